/*
 * Holds the state that the screens share through one instance, created on first use. The
 * constructor builds the skin and UI language lists. loadSettings adds the travel languages and
 * the saved settings, and reloadAllFeaturesEnable sets the values that come from Features.
 * Settings pass through Tools preferences, where -9999 or an empty string marks an unset key, so
 * each field keeps its default until a saved value replaces it. Calling reloadAllFeaturesEnable
 * after loadSettings replaces the loaded TTS speed with the feature's value. The lookup helpers
 * resolve language codes and travel country names against these lists.
 */
package com.veldario;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App-wide state: the app data (skins, UI languages, travel languages), the settings and the
 * values the unlocked features change.
 */
public class AppSingleton {
    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static AppSingleton _instance = null;
    Tools tools = new Tools();

    /**
     * Gates the debug log line in reloadAllFeaturesEnable.
     */
    public boolean isDebug = false;

    //-----app data
    public JSONArray skingArray = new JSONArray();
    public ArrayList<HashMap<String, String>> uiLangList = new ArrayList<HashMap<String, String>>();
    /**
     * Stays empty until loadSettings reads the travel_lang_data raw resource.
     */
    public JSONArray travelLangArray = new JSONArray();

    //-----settings
    public int uiLangIndex = 4;
    public int skinIndex = 0;
    public int tChineseVoice = 0;        //0=Cantonese, 1=Mandarin
    public int englishVoiceStyle = 1;    //0=UK, 1=US
    public int isHideTChineseSeg = 0;
    public float ttsSpeedRate = 1.0f;

    /**
     * Base URLs of the outside services; preferences "baiduApiUrl", "googleApiUrl" and
     * "accountApiUrl" point them elsewhere.
     */
    public String baiduApiUrl = "http://api.fanyi.baidu.com";
    public String googleApiUrl = "https://www.googleapis.com";
    public String accountApiUrl = "https://account.veldario.com";

    //-----feature dependent
    public boolean isEnglishVoiceStyleEnabled = false;
    public int noteMaxChar = 500;
    public int recentMaxEntry = 100;

    public boolean isBannerAdOn = true;
    public boolean isBannerAdsProduction = true;
    public boolean isSubmitToHuawei = false;

    public static AppSingleton getInstance() {
        if (_instance == null) {
            _instance = new AppSingleton();
        }
        return _instance;
    }

    public AppSingleton() {
        try {
            // skinIndex 0 and 1 pick these codes; the skinning screens fall back to "0001" when
            // skinIndex has no entry here.
            skingArray.put(new JSONObject().put("code", "0001"));
            skingArray.put(new JSONObject().put("code", "0002"));
        } catch (Exception e) {
        }
        // Same order as ChooseLangFragment's indexes.
        String[][] uiLangs = {{"繁體中文", "zh-TW"}, {"简体中文", "zh-CN"}, {"日本語", "ja"}, {"한국어", "ko"},
                {"English", "en"}, {"Español", "es"}, {"Русский", "ru"}, {"Deutsch", "de"},
                {"Français", "fr"}, {"Italiano", "it"}, {"ไทย", "th"}, {"Tiếng Việt", "vi"}};
        // One map per pair, kept in array order, so index 4, the default uiLangIndex, is English
        // and index 0 is 繁體中文.
        for (String[] uiLang : uiLangs) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("langName", uiLang[0]);
            map.put("langCode", uiLang[1]);
            uiLangList.add(map);
        }
    }

    //-----text
    public String getConstentText(String key) {
        // Returns "" when ConstantText has no text loaded or the key is missing, so labels come
        // out blank instead of failing.
        JSONObject textObj = ConstantText.getInstance().textJSONObj;
        return textObj == null ? "" : textObj.optString(key, "");
    }

    public int getConstentInt(String key) {
        JSONObject textObj = ConstantText.getInstance().textJSONObj;
        // 0 stands for unloaded text and for a missing or non-numeric key alike.
        return textObj == null ? 0 : textObj.optInt(key);
    }

    public void reloadLanguage(Activity activity, int langIndex) {
        // The index is stored before the text loads, so saveSettings writes the language now
        // shown.
        uiLangIndex = langIndex;
        ConstantText.getInstance().loadText(langIndex, activity);
    }

    //-----settings
    /**
     * Loads the travel language data and every saved setting; unset ones keep their defaults.
     */
    public void loadSettings(Activity activity) {
        JSONObject travelData = tools.readJSONObjectFromRaw(activity, "travel_lang_data");
        // The old array is kept when the raw resource can't be read.
        if (travelData != null) travelLangArray = travelData.optJSONArray("travelLang");

        // Each call passes the current field as the fallback, so a key that was never saved leaves
        // the default in place; a saved -9999 also reads as unset.
        uiLangIndex = readInt(activity, "uiLangIndex", uiLangIndex);
        skinIndex = readInt(activity, "skinIndex", skinIndex);
        tChineseVoice = readInt(activity, "tChineseVoice", tChineseVoice);
        englishVoiceStyle = readInt(activity, "englishVoiceStyle", englishVoiceStyle);
        isHideTChineseSeg = readInt(activity, "isHideTChineseSeg", isHideTChineseSeg);
        float speed = tools.preference_readFloat(activity, "ttsSpeed");
        // -9999 is the unset marker returned by preference_readFloat.
        if (speed != -9999) ttsSpeedRate = speed;

        // An empty saved string keeps the built-in URL; saveSettings does not write these three
        // keys.
        baiduApiUrl = readString(activity, "baiduApiUrl", baiduApiUrl);
        googleApiUrl = readString(activity, "googleApiUrl", googleApiUrl);
        accountApiUrl = readString(activity, "accountApiUrl", accountApiUrl);
    }

    public void saveSettings(Activity activity) {
        tools.preference_saveInt(activity, "uiLangIndex", uiLangIndex);
        tools.preference_saveInt(activity, "skinIndex", skinIndex);
        tools.preference_saveInt(activity, "tChineseVoice", tChineseVoice);
        tools.preference_saveInt(activity, "englishVoiceStyle", englishVoiceStyle);
        tools.preference_saveInt(activity, "isHideTChineseSeg", isHideTChineseSeg);
        tools.preference_saveFloat(activity, "ttsSpeed", ttsSpeedRate);
    }

    int readInt(Activity activity, String key, int defaultValue) {
        int value = tools.preference_readInt(activity, key);
        return value == -9999 ? defaultValue : value;
    }

    String readString(Activity activity, String key, String defaultValue) {
        String value = tools.preference_readString(activity, key);
        // An empty value counts as unset, so a preference can't set a URL to "".
        return value.length() == 0 ? defaultValue : value;
    }

    /**
     * Locks expired features, then sets the values that depend on the unlocked ones.
     */
    public void reloadAllFeaturesEnable(Activity activity) {
        Features features = Features.getInstance();
        // Recalculates first, so the reads below already see expired features locked.
        features.recalculateAllFeaturesIsEnable(activity);
        isEnglishVoiceStyleEnabled = features.is_translate_english_voice_style_enable(activity) == 1;
        // Overwrites the speed that loadSettings read.
        ttsSpeedRate = features.get_translate_tts_speed(activity);
        // With the feature on, a note may hold 2000 characters; with it off, 500, the default.
        noteMaxChar = features.is_fav_note_max_enable(activity) == 1 ? 2000 : 500;
        if (isDebug) Log.d("mydebug", "ttsSpeedRate=" + ttsSpeedRate + ", noteMaxChar=" + noteMaxChar);
    }

    //-----languages
    /**
     * The UI language name, else the travel language title, else the code itself.
     */
    public String getLangNameByLangCode(String langCode) {
        for (HashMap<String, String> uiLang : uiLangList) {
            // UI languages are searched first, so "en" resolves to "English" even when a travel
            // entry shares that code.
            if (uiLang.get("langCode").equals(langCode)) return uiLang.get("langName");
        }
        for (int i = 0; i < travelLangArray.length(); i++) {
            JSONObject travelLang = travelLangArray.optJSONObject(i);
            // Travel entries match on their code field and answer with their title.
            if (travelLang.optString("code").equals(langCode)) return travelLang.optString("title");
        }
        return langCode;
    }

    public JSONObject getTravelCountryObjectByCountryName(String countryName) {
        for (int i = 0; i < travelLangArray.length(); i++) {
            JSONObject travelLang = travelLangArray.optJSONObject(i);
            // Returns the first entry whose name equals countryName; null when none does, which
            // getTravelCountryFlagNameByCountryName turns into "".
            if (travelLang.optString("name").equals(countryName)) return travelLang;
        }
        return null;
    }

    /**
     * The flag file name, e.g. "flag_japan.png"; "" for an unknown country.
     */
    public String getTravelCountryFlagNameByCountryName(String countryName) {
        JSONObject travelLang = getTravelCountryObjectByCountryName(countryName);
        return travelLang == null ? "" : travelLang.optString("flag");
    }

    public boolean isSystemLocaleIsChina(Activity activity) {
        // Compares the country of the resources' locale, so zh-CN gives true and zh-TW or en-US
        // gives false.
        return activity.getResources().getConfiguration().locale.getCountry().equals("CN");
    }
}
