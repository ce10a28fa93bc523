/*
 * Holds the UI text table as one JSON object, shared through a lazily created single instance, and
 * fills it from a per-language JSON asset.
 */
package com.veldario;

import android.app.Activity;
import android.util.Log;

import java.io.InputStream;

import org.json.JSONObject;

public class ConstantText {
    private static ConstantText _instance = null;
    JSONObject textJSONObj;

    public static ConstantText getInstance(){
        if (_instance == null)
        {
            _instance = new ConstantText();
        }
        return _instance;
    }

    /**
     * Indexes 0 to 4 select the zh, ch, ja, ko or en asset; index 3, for example, loads
     * ko_constanttext.json. Any other index, such as 7, keeps the zh file.
     */
    public void loadText(int uiLangIndex, Activity activity){
        String fileName = "zh_constanttext.json";
        switch (uiLangIndex){
            case 0: //zh
                fileName = "zh_constanttext.json";
                break;
            case 1: //ch
                fileName = "ch_constanttext.json";
                break;
            case 2: //ja
                fileName = "ja_constanttext.json";
                break;
            case 3: //ko
                fileName = "ko_constanttext.json";
                break;
            case 4: //en
                fileName = "en_constanttext.json";
                break;
        }

        try {
            InputStream is = activity.getAssets().open(fileName);

            // The whole asset is read into a buffer sized by available() and decoded as UTF-8
            // before parsing. If opening, reading or parsing fails, the error is only logged and
            // textJSONObj keeps its previous contents, which is null before the first successful
            // load.
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            textJSONObj = new JSONObject(json);
        }
        catch (Exception e){
            Log.d("mydebug", e.toString());
        }
    }
}
