/*
 * Converts the app's language codes into the codes used by a translation service, and reports
 * which language pairs that service accepts. The two methods share no state.
 * isBaiduSupportedTranslate rejects exactly the four codes that baiduChangeLangCode returns
 * unchanged with a not-available note: tl, ms, no and id.
 */
package com.veldario;

public class BaiduTranslateEngine {
    /**
     * Returns false when either side of the pair is tl, ms, no or id, and true for every other
     * pair, including codes that baiduChangeLangCode does not know. A null argument throws
     * NullPointerException from equals.
     */
    public boolean isBaiduSupportedTranslate(String tlLangCode, String toLangCode){
        if (tlLangCode.equals("tl") || toLangCode.equals("tl"))
            return false;
        else if (tlLangCode.equals("ms") || toLangCode.equals("ms"))
            return false;
        else if (tlLangCode.equals("no") || toLangCode.equals("no"))
            return false;
        else if (tlLangCode.equals("id") || toLangCode.equals("id"))
            return false;
        return true;
    }

    /**
     * Maps one code by exact, case-sensitive match. For example, zh-TW becomes cht, ko becomes kor
     * and vi becomes vie, while en, it or de come back as they are. Any code that no branch
     * matches, such as zh-tw in lower case, reaches the last branch and is returned unchanged. A
     * null input throws NullPointerException.
     */
    public String baiduChangeLangCode(String input){
        if (input.equals("zh-CN"))
            return "zh";
        else if (input.equals("zh-TW"))
            return "cht";
        else if (input.equals("ja"))
            return "jp";
        else if (input.equals("en"))
            return "en";
        else if (input.equals("ja"))
            return "jp";
        else if (input.equals("ko"))
            return "kor";
        else if (input.equals("th"))
            return "th";
        else if (input.equals("vi"))
            return "vie";
        else if (input.equals("fr"))
            return "fra";
        else if (input.equals("es"))
            return "spa";
        else if (input.equals("it"))
            return "it";
        else if (input.equals("de"))
            return "de";
        else if (input.equals("ru"))
            return "ru";
        else if (input.equals("pt"))
            return "pt";
        else if (input.equals("nl"))
            return "nl";

        else if (input.equals("tl")) //not available
            return "tl";
        else if (input.equals("fi"))
            return "fin";
        else if (input.equals("el"))
            return "el";
        else if (input.equals("ms")) //not available
            return "ms";
        else if (input.equals("no")) //not available
            return "no";
        else if (input.equals("id"))  //not available
            return "id";
        else if (input.equals("ar"))
            return "ara";
        else if (input.equals("pl"))
            return "pl";
        else if (input.equals("bg"))
            return "bul";
        else if (input.equals("et"))
            return "est";
        else if (input.equals("da"))
            return "dan";

        else if (input.equals("cs"))
            return "cs";
        else if (input.equals("sl"))
            return "slo";
        else if (input.equals("sv"))
            return "swe";
        else if (input.equals("hu"))
            return "hu";
        else
            return input;
    }
}
