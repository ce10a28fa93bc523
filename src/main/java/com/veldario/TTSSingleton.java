/*
 * Wraps one shared Android TextToSpeech engine and maps app language codes to the Locale values
 * that engine is asked to speak in. init stores the Context and builds a first engine. speak later
 * uses that stored Context to shut the current engine down and build a new one, and the text is
 * spoken only inside that engine's onInit callback. When the requested locale is unavailable,
 * speak retries with a broader locale for yue-HK and en-GB and then shows a one-time dialog, or it
 * shows a general message box when no voice fits. The two getTTSLocal methods produce the locales
 * that speak checks against.
 */
package com.veldario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

/**
 * Process-wide holder: getInstance creates it lazily, so tts and myContext are shared by every
 * caller and persist between screens.
 */
public class TTSSingleton {
    /**
     * Created on the first getInstance call and reused afterwards; nothing here resets it.
     */
    private static TTSSingleton _instance;

    /**
     * Current engine. It is null until init or speak runs, and every speak call that does not just
     * stop playback replaces it.
     */
    public TextToSpeech tts;

    /**
     * Context used to build every engine and to read and write the dialog preferences. Only init
     * sets it, so init must run before speak or the display methods.
     */
    public Context myContext;

    Tools tools = new Tools();

    /**
     * Lazily creates the instance on the first call; later calls return that same object.
     */
    public static TTSSingleton getInstance() {
        if (_instance == null) {
            _instance = new TTSSingleton();
        }
        return _instance;
    }

    /**
     * Builds the initial engine. Engine setup is asynchronous, so the result arrives later in
     * onInit, which only logs it when the debug flag on AppSingleton is set.
     */
    public void init(Context appContext){

        myContext = appContext;

        tts = new TextToSpeech(myContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                final AppSingleton appSingleton = AppSingleton.getInstance();

                // Only TextToSpeech.ERROR is treated as a failure; every other status falls to the
                // default branch.
                switch (status){
                    case    TextToSpeech.ERROR:{
                        if(appSingleton.isDebug){Log.d("mydebug","TTS init error"); }
                        break;
                    }
                    default:{
                        if(appSingleton.isDebug){Log.d("mydebug","TTS init success"); }
                    }
                }
            }
        });

    }

    /**
     * Does nothing when no engine exists yet or the engine is idle, so it can be called at any
     * point.
     */
    public void stopSpeakNowIfSpeaking(){

        if(tts!=null&&tts.isSpeaking()){
            tts.stop();
        }

    }

    /**
     * Works as a toggle. If the current engine is speaking, the call only stops it and nothing new
     * is said. Otherwise the old engine is shut down, a fresh engine is built and the text is
     * spoken later, from onInit, once that engine is ready.
     */
    public void speak( final Locale locale, final String text, final float ttsSpeedRate,final Activity curActivity,final String extraText){

        // A call made while speech is playing only stops it. The next call then takes the else
        // branch and speaks again.
        if(tts!=null&&tts.isSpeaking()){
            tts.stop();
        }else{
            if(tts!=null){
                // The old engine is released before the field is overwritten, because a new engine
                // is created for each spoken text.
                tts.shutdown();
            }

            // The parameters are final so this listener can use them when onInit runs, after speak
            // has already returned. onInit reads the tts field, which by then holds this new
            // engine.
            tts = new TextToSpeech(myContext, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    final AppSingleton appSingleton = AppSingleton.getInstance();

                    switch (status){
                        // If init fails, nothing is spoken and no message is shown.
                        case    TextToSpeech.ERROR:{
                            break;
                        }
                        default:{

                            // The language is set before the availability check, and the result of
                            // that check decides whether the text is spoken.
                            tts.setLanguage(locale);

                                    int supportResult = tts.isLanguageAvailable(locale);

                                    // Only these two results count as usable; any other result
                                    // goes to the fallback branch.
                                    if (supportResult == TextToSpeech.LANG_AVAILABLE || supportResult == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                        tts.setSpeechRate(ttsSpeedRate);
                                        // QUEUE_FLUSH discards anything still queued on this
                                        // engine, so only this text plays.
                                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                                    } else {

                                        // Fall back to a more general locale for Cantonese and British English
                                        boolean isHaveSpecialHandling = false;

                                        // Matches the yue-HK locale built by the two getTTSLocal
                                        // methods. Plain Chinese is tried instead, and the notice
                                        // dialog appears only when that fallback actually speaks.
                                        if(locale.getLanguage().equals("yue")&&locale.getCountry().equals("HK")){
                                            Locale newLocal = Locale.CHINESE;
                                            tts.setLanguage(newLocal);
                                            supportResult = tts.isLanguageAvailable(newLocal);
                                            if (supportResult == TextToSpeech.LANG_AVAILABLE || supportResult == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                                tts.setSpeechRate(ttsSpeedRate);
                                                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                                                isHaveSpecialHandling = true;
                                                displayCantoneseLangAlert(curActivity);
                                            }

                                        }else if(locale.getLanguage().equals("en")&&locale.getCountry().equals("GB")){
                                            // Same fallback for en-GB. Locale("en", "gb") stores
                                            // its country in upper case, so getCountry() returns
                                            // "GB" and this test matches; the retry uses
                                            // language-only English.
                                            Locale newLocal = Locale.ENGLISH;
                                            tts.setLanguage(newLocal);
                                            supportResult = tts.isLanguageAvailable(newLocal);
                                            if (supportResult == TextToSpeech.LANG_AVAILABLE || supportResult == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                                tts.setSpeechRate(ttsSpeedRate);
                                                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                                                isHaveSpecialHandling = true;
                                                displayEN_GBLangAlert(curActivity);
                                            }
                                        }

                                        // Reached for every locale outside the two special cases,
                                        // and for those two when the fallback locale is also
                                        // unavailable. The user then sees a localized
                                        // not-supported message.
                                        if(!isHaveSpecialHandling){
                                            tools.simpleMessageBox(curActivity,"",appSingleton.getConstentText("thisLangTTSnotSupported"));
                                        }

                                    }

                        }
                    }
                }
            });

        }



    }

    /**
     * Tells the user that Cantonese was replaced by generic Chinese. It runs from onInit each time
     * the fallback speaks, unless the user has opted out.
     */
    public void displayCantoneseLangAlert(Activity curActivity){

        AppSingleton appSingleton = AppSingleton.getInstance();


        String dialogTxt = appSingleton.getConstentText("notSupportCantonese");
        String noShowAgainBtnTxt = appSingleton.getConstentText("noShowAgain");

        // Only a stored value of 1 suppresses the dialog; any other value read here lets it show.
        int isShowCantNotSupportAlert = tools.preference_readInt(myContext,"isShowCantNotSupportAlert");


        if(isShowCantNotSupportAlert!=1){


            AlertDialog.Builder builder = new AlertDialog.Builder(curActivity);

            builder.setTitle("");
            builder.setMessage(dialogTxt);
            // The localized opt-out button writes 1 under the same key read above, so the dialog
            // stops appearing. The OK button only closes the dialog.
            builder.setPositiveButton(noShowAgainBtnTxt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    tools.preference_saveInt(myContext,"isShowCantNotSupportAlert",1);
                }
            });
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            // Not cancelable, so the back key or a tap outside cannot dismiss it; the user must
            // pick one of the two buttons.
            builder.setCancelable(false);

            AlertDialog dialog = builder.create();
            dialog.show();


        }
    }

    /**
     * Same one-time dialog pattern for the en-GB fallback. It uses its own preference key, so
     * opting out of one dialog leaves the other active.
     */
    public void displayEN_GBLangAlert(Activity curActivity){

        AppSingleton appSingleton = AppSingleton.getInstance();


        String dialogTxt = appSingleton.getConstentText("notSupoortEN_GB");
        String noShowAgainBtnTxt = appSingleton.getConstentText("noShowAgain");

        int isShowENGBNotSupportAlert = tools.preference_readInt(myContext,"isShowENGBNotSupportAlert");


        if(isShowENGBNotSupportAlert!=1){


            AlertDialog.Builder builder = new AlertDialog.Builder(curActivity);

            builder.setTitle("");
            builder.setMessage(dialogTxt);
            builder.setPositiveButton(noShowAgainBtnTxt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    tools.preference_saveInt(myContext,"isShowENGBNotSupportAlert",1);
                }
            });
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            builder.setCancelable(false);

            AlertDialog dialog = builder.create();
            dialog.show();

        }
    }


    /**
     * Maps the app's short language codes, case-insensitively, to a speech locale. langCode must
     * not be null, and an unknown code returns null. Example: "zh-TW" with tChineseVoice 0 gives
     * yue-HK, and any other tChineseVoice gives Locale.CHINESE; "no" gives nb-NO.
     */
    public Locale getTTSLocalByLangCode(String langCode) {
        AppSingleton appSingleton = AppSingleton.getInstance();
        if (langCode.equalsIgnoreCase("zh-CN")) {
            return Locale.CHINESE;
        } else if (langCode.equalsIgnoreCase("zh-TW") || langCode.equalsIgnoreCase("wyw")) {
            // Traditional Chinese and "wyw" share this branch, so both follow the same voice
            // setting.
            if(appSingleton.tChineseVoice==0){
                return new Locale("yue", "HK");
            }else{
                return Locale.CHINESE;
            }
        } else if (langCode.equalsIgnoreCase("en")) {
            // English becomes en-GB only when the style option is enabled and its value is 0;
            // otherwise the language-only Locale.ENGLISH is used.
            if(appSingleton.isEnglishVoiceStyleEnabled) {
                if (appSingleton.englishVoiceStyle == 0) {
                    return new Locale("en", "gb");
                } else {
                    return Locale.ENGLISH;
                }
            }else{
                return Locale.ENGLISH;
            }
        } else if (langCode.equalsIgnoreCase("ja")) {
            return Locale.JAPANESE;
        } else if (langCode.equalsIgnoreCase("ko")) {
            return Locale.KOREAN;
        } else if (langCode.equalsIgnoreCase("th")) {
            return new Locale("th", "TH");
        } else if (langCode.equalsIgnoreCase("vi")) {
            return new Locale("vi", "VN");
        } else if (langCode.equalsIgnoreCase("fr")) {
            return Locale.FRENCH;
        } else if (langCode.equalsIgnoreCase("es")) {
            return new Locale("es", "ES");
        } else if (langCode.equalsIgnoreCase("it")) {
            return Locale.ITALIAN;
        } else if (langCode.equalsIgnoreCase("de")) {
            // Unlike most entries, this constant carries a country (de-DE), while FRENCH and
            // ITALIAN are language-only.
            return Locale.GERMANY;
        } else if (langCode.equalsIgnoreCase("ru")) {
            return new Locale("ru", "ru");
        } else if (langCode.equalsIgnoreCase("pt")) {
            return new Locale("pt", "pt");
        } else if (langCode.equalsIgnoreCase("nl")) {
            return new Locale("nl", "NL");
        } else if (langCode.equalsIgnoreCase("fi")) {
            return new Locale("fi", "FI");
        } else if (langCode.equalsIgnoreCase("el")) {
            return new Locale("el", "GR");
        } else if (langCode.equalsIgnoreCase("no")) {
            return new Locale("nb", "NO");
        } else if (langCode.equalsIgnoreCase("id")) {
            return new Locale("id", "ID");
        } else if (langCode.equalsIgnoreCase("ar")){
            return new Locale("ar");
        } else if (langCode.equalsIgnoreCase("pl")){
            return new Locale("pl","PL");
        } else if (langCode.equalsIgnoreCase("bg")){
            return new Locale("bg","BG");
        } else if (langCode.equalsIgnoreCase("et")){
            return new Locale("et","EE");
        } else if (langCode.equalsIgnoreCase("da")){
            return new Locale("da","DK");
        } else if (langCode.equalsIgnoreCase("cs")){
            return new Locale("cs","CZ");
        } else if (langCode.equalsIgnoreCase("sl")){
            return new Locale("sl","SI");
        } else if (langCode.equalsIgnoreCase("sv")){
            return new Locale("sv","SE");
        } else if (langCode.equalsIgnoreCase("hu")){
            return new Locale("hu","HU");
        } else {
            return  null;
        }
    }

    /**
     * Same mapping, keyed case-insensitively by full language-region codes, with "ar" as the only
     * entry without a region. zh-HK and en-GB map straight to yue-HK and en-GB with no setting
     * check, so speak's fallbacks and dialogs can apply. Unknown codes return null.
     */
    public Locale getTTSLocalByVoiceOutCodeOnlyForTravel(String voiceOutCode){
        if(voiceOutCode.equalsIgnoreCase("zh-CN")){
            return Locale.CHINESE;
        }else if(voiceOutCode.equalsIgnoreCase("zh-HK")){
            return new Locale("yue", "HK");
        }else if(voiceOutCode.equalsIgnoreCase("en-US")){
            return Locale.ENGLISH;
        }else if(voiceOutCode.equalsIgnoreCase("en-GB")){
            return new Locale("en", "gb");
        }else if(voiceOutCode.equalsIgnoreCase("ja-JP")){
            return Locale.JAPANESE;
        }else if(voiceOutCode.equalsIgnoreCase("ko-KR")){
            return Locale.KOREAN;
        }else if(voiceOutCode.equalsIgnoreCase("th-TH")){
            return new Locale("th", "TH");
        }else if(voiceOutCode.equalsIgnoreCase("vi-VN")){
            return new Locale("vi", "VN");
        }else if(voiceOutCode.equalsIgnoreCase("fr-FR")) {
            return Locale.FRENCH;
        }else if(voiceOutCode.equalsIgnoreCase("es-ES")) {
            return new Locale("es", "ES");
        }else if(voiceOutCode.equalsIgnoreCase("it-IT")) {
            return Locale.ITALIAN;
        }else if(voiceOutCode.equalsIgnoreCase("de-DE")) {
            return Locale.GERMANY;
        }else if(voiceOutCode.equalsIgnoreCase("ru-RU")) {
            return new Locale("ru", "ru");
        }else if(voiceOutCode.equalsIgnoreCase("pt-PT")) {
            return new Locale("pt", "pt");
        }else if(voiceOutCode.equalsIgnoreCase("nl-NL")) {
            return new Locale("nl", "NL");
        }else if(voiceOutCode.equalsIgnoreCase("fi-FI")) {
            return new Locale("fi", "FI");
        }else if(voiceOutCode.equalsIgnoreCase("el-GR")) {
            return new Locale("el", "GR");
        }else if(voiceOutCode.equalsIgnoreCase("no-NO")) {
            return new Locale("nb", "NO");
        }else if(voiceOutCode.equalsIgnoreCase("id-ID")) {
            return new Locale("id", "ID");
        }else if(voiceOutCode.equalsIgnoreCase("ar")) {
            return new Locale("ar");
        }else if(voiceOutCode.equalsIgnoreCase("pl-PL")) {
            return new Locale("pl","PL");
        }else if(voiceOutCode.equalsIgnoreCase("bg-BG")) {
            return new Locale("bg","BG");
        }else if(voiceOutCode.equalsIgnoreCase("et-EE")) {
            return new Locale("et","EE");
        }else if(voiceOutCode.equalsIgnoreCase("da-DK")) {
            return new Locale("da","DK");
        }else if(voiceOutCode.equalsIgnoreCase("cs-CZ")) {
            return new Locale("cs","CZ");
        }else if(voiceOutCode.equalsIgnoreCase("sl-SI")) {
            return new Locale("sl","SI");
        }else if(voiceOutCode.equalsIgnoreCase("sv-SE")) {
            return new Locale("sv","SE");
        }else if(voiceOutCode.equalsIgnoreCase("hu-HU")) {
            return new Locale("hu","HU");
        }else{
            return null ;
        }

    }

}
