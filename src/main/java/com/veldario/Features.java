/*
 * Holds the fixed catalogue of rewardable features and reads and writes each feature's unlock
 * state in preferences. getInstance builds the list on first use from header entries (type 0,
 * title key only) and feature entries (type 1, adding featureId and an expiry period in days). A
 * feature's state is stored under keys made from its id plus _isUnlocked, _rewardDate or
 * _isShowExpired. saveFeatureUnlockedDetails marks a feature unlocked as of now.
 * recalculateAllFeaturesIsEnable relocks any feature whose reward date is more than its period ago
 * and flags it to show as expired.
 */
package com.veldario;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Features {

    private static final Features ourInstance = new Features();
    private static Features _instance;
    /**
     * Entries are in on-screen order, and the adapter's list positions are used directly as
     * indexes into this list.
     */
    ArrayList featureDataArr;
    Tools tools = new Tools();

    /**
     * Creates and fills the shared instance on the first call; later calls return that same
     * instance.
     */
    public static Features getInstance() {
        if(_instance == null) {
            _instance = new Features();
            _instance.loadFeatureData();
        }
        return _instance;
    }

    //-----get feature data--------------
    void loadFeatureData() {
        // Indexes 0 and 4 are headers; 1 to 3 are the translate features and 5 to 7 the favourite
        // features.
        featureDataArr = new ArrayList();
        //--translate
        Map dicMap = new HashMap();
        dicMap.put("type", new Integer(0));
        dicMap.put("title", "reward_translate_category");
        featureDataArr.add(dicMap);

        dicMap = new HashMap();
        dicMap.put("type", new Integer(1));
        dicMap.put("title", "reward_translate_char_limit");
        dicMap.put("featureId", "translate_max_char");
        dicMap.put("expPeriod", new Integer(60));//days
        featureDataArr.add(dicMap);

        dicMap = new HashMap();
        dicMap.put("type", new Integer(1));
        dicMap.put("title", "reward_translate_tts_speed");
        dicMap.put("featureId", "translate_tts_speed");
        dicMap.put("expPeriod", new Integer(60));//days
        featureDataArr.add(dicMap);

        dicMap = new HashMap();
        dicMap.put("type", new Integer(1));
        dicMap.put("title", "reward_translate_english_voice_style");
        dicMap.put("featureId", "translate_english_voice_style");
        dicMap.put("expPeriod", new Integer(60));//days
        featureDataArr.add(dicMap);
        //--fav
        dicMap = new HashMap();
        dicMap.put("type", new Integer(0));
        dicMap.put("title", "reward_fav_category");
        featureDataArr.add(dicMap);

        dicMap = new HashMap();
        dicMap.put("type", new Integer(1));
        dicMap.put("title", "reward_fav_max_entry");
        dicMap.put("featureId", "fav_max_entry");
        dicMap.put("expPeriod", new Integer(60));//days
        featureDataArr.add(dicMap);

        dicMap = new HashMap();
        dicMap.put("type", new Integer(1));
        dicMap.put("title", "reward_fav_note_char_limit");
        dicMap.put("featureId", "fav_note_max");
        dicMap.put("expPeriod", new Integer(60));//days
        featureDataArr.add(dicMap);

        dicMap = new HashMap();
        dicMap.put("type", new Integer(1));
        dicMap.put("title", "reward_fav_backup");
        dicMap.put("featureId", "fav_backup");
        // The backup feature lasts 7 days; every other feature here lasts 60.
        dicMap.put("expPeriod", new Integer(7));//days
        featureDataArr.add(dicMap);
    }

    /**
     * Header entries have no featureId, so this returns null for them; the size check covers only
     * an empty list, and an index past the end still throws.
     */
    public String getFeatureIdByIndex(int index) {
        if (featureDataArr.size() > 0) {
            HashMap obj = (HashMap) featureDataArr.get(index);
            return (String) obj.get("featureId");
        } else {
            return "";
        }
    }

    public int getFeatureTypeByIndex(int index) {
        if (featureDataArr.size() > 0) {
            HashMap obj = (HashMap) featureDataArr.get(index);
            return (int) obj.get("type");
        } else {
            return -1;
        }
    }

    public int getFeatureExpireDaysByIndex(int index) {
        if (featureDataArr.size() > 0) {
            HashMap obj = (HashMap) featureDataArr.get(index);
            // Valid only for type 1 entries: a header has no expPeriod, and unboxing the null
            // throws NullPointerException.
            return (int) obj.get("expPeriod");
        } else {
            return 0;
        }
    }

    public Date getFeatureRewardDate(Activity activity, String featureId) {
        return tools.preference_readDate(activity, featureId + "_rewardDate");
    }

    public int getFeatureIsUnlocked(Activity activity, String featureId) {
        int IsUnlocked = tools.preference_readInt(activity, featureId + "_isUnlocked");
        // A stored -9999 is reported as 0 and any other value passes through, so callers see 1
        // only after saveFeatureUnlockedDetails has run.
        if (IsUnlocked == -9999) {
            return 0;
        } else {
            return IsUnlocked;
        }
    }

    public void saveFeaturelocked(Activity activity, String featureId) {
        // Relocking writes only the flag, so the reward date stays stored.
        tools.preference_saveInt(activity, featureId + "_isUnlocked", 0);
    }

    public int getFeatureIsShowExpired(Activity activity, String featureId) {
        int IsUnlocked = tools.preference_readInt(activity, featureId + "_isShowExpired");
        if (IsUnlocked == -9999) {
            return 0;//not show expired
        } else {
            return IsUnlocked;//already been show expired text
        }
    }

    public void saveFeatureIsShowExpired(Activity activity, String featureId) {
        // Only ever set to 1; while the feature is unlocked the adapter ignores it, so it counts
        // again only after the next relock.
        tools.preference_saveInt(activity, featureId + "_isShowExpired", 1);
    }

    public void saveFeatureUnlockedDetails(Activity activity, String featureId) {
        // Writes three keys: the bare id set to 1, the reward date set to now, and _isUnlocked set
        // to 1; this class reads back only the last two.
        tools.preference_saveInt(activity, featureId, 1);
        tools.preference_saveDate(activity, featureId + "_rewardDate", new Date());
        tools.preference_saveInt(activity, featureId + "_isUnlocked", 1);// 0 for false, 1 for true
        //--check date saved
        Date rewardDate = tools.preference_readDate(activity, featureId + "_rewardDate");
    }

    /**
     * Checks each type 1 entry: an unlocked feature whose day difference from its reward date
     * exceeds expDays is relocked and flagged as expired. Example: if betweenDaysByDate gives 8
     * for fav_backup, then 8 > 7 and it relocks; at 7 it stays unlocked.
     */
    public void recalculateAllFeaturesIsEnable(Activity activity) {//need to update running, for expired items
        AppSingleton app = AppSingleton.getInstance();
        Features features = Features.getInstance();
        if (app.isDebug) Log.d("mydebug", "---recalculateAllFeaturesIsEnable---");
        //-----by index
        for (int i = 0; i < features.featureDataArr.size(); i++) {
            int mType = getFeatureTypeByIndex(i);
            if (mType == 1) {
                String featureId = features.getFeatureIdByIndex(i);
                int expDays = features.getFeatureExpireDaysByIndex(i);
                int isUnlocked = features.getFeatureIsUnlocked(activity, featureId);
                if (isUnlocked == 1) {
                    Date rewardDate = features.getFeatureRewardDate(activity, featureId);
                    int differ = tools.betweenDaysByDate(rewardDate, new Date());
                    if (app.isDebug) Log.d("mydebug", "daysDiff=" + differ);
                    if (differ > expDays) {
                        saveFeaturelocked(activity, featureId);
                        saveFeatureIsShowExpired(activity, featureId);
                        if (app.isDebug)
                            Log.d("mydebug", "(expired) featureId=" + featureId + ", rewardDate=" + rewardDate.toString() + ", expireDays=" + expDays + ", differceDays=" + differ);
                    } else {
                        if (app.isDebug)
                            Log.d("mydebug", "(still valid) featureId=" + featureId + ", rewardDate=" + rewardDate.toString() + ", expireDays=" + expDays + ", differceDays=" + differ);
                    }
                } else {
                    if (app.isDebug) Log.d("mydebug", "(keep lock)featureId=" + featureId);
                }
            }
        }
    }

    //---quick funciton---------------------
    public int is_translate_max_char_enable(Activity activity) {
        // Each quick check returns the unlock flag for one fixed feature id: 1 when unlocked,
        // otherwise the stored value or 0.
        Features features = Features.getInstance();
        return features.getFeatureIsUnlocked(activity, "translate_max_char");
    }

    public int is_translate_tts_speed_enable(Activity activity) {
        Features features = Features.getInstance();
        return features.getFeatureIsUnlocked(activity, "translate_tts_speed");
    }

    public float get_translate_tts_speed(Activity activity) {
        // Returns the stored ttsSpeed only when the feature is unlocked and the value lies between
        // 0 and 2.0 inclusive. Example: 1.5 comes back as is, while 2.5, a negative value or a
        // locked feature gives 1.0.
        if (is_translate_tts_speed_enable(activity) == 1) {//0 or 1
            float speed = tools.preference_readFloat(activity, "ttsSpeed");
            if (speed < 0 || speed > 2.0f) {
                return 1.0f;
            } else {
                return speed;//real value
            }
        } else {
            return 1.0f;
        }
    }

    public int is_translate_english_voice_style_enable(Activity activity) {
        Features features = Features.getInstance();
        return features.getFeatureIsUnlocked(activity, "translate_english_voice_style");
    }

    //----fav related---------------------
    public int is_fav_note_max_enable(Activity activity) {
        Features features = Features.getInstance();
        return features.getFeatureIsUnlocked(activity, "fav_note_max");
    }

    public int is_fav_max_entry_enable(Activity activity) {
        Features features = Features.getInstance();
        return features.getFeatureIsUnlocked(activity, "fav_max_entry");
    }

    public int is_fav_backup_enable(Activity activity) {
        Features features = Features.getInstance();
        return features.getFeatureIsUnlocked(activity, "fav_backup");
    }
}
