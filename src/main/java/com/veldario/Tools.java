/*
 * Groups stateless helpers used across the screens. It covers preference access in one private
 * preferences file, with marker values for unset keys, JSON arrays stored as files in the external
 * cache directory, and JSON objects read from raw resources. It also holds date arithmetic and
 * formatting plus small UI and text utilities. File and resource reads share readAll. The public
 * file, resource and hash helpers log their failures and answer with null, "" or nothing instead
 * of throwing.
 */
package com.veldario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared helpers: preferences, the JSON data files in the external cache dir, raw JSON resources,
 * dates, colours and message boxes.
 */
public class Tools {
    /**
     * Every preference method below reads or writes this one file.
     */
    static final String preferenceFile = "translate_perference";

    //-----preferences: an unset number reads -9999, an unset string reads ""
    public void preference_saveInt(Context context, String key, int value) {
        // commit writes synchronously before returning.
        preferences(context).edit().putInt(key, value).commit();
    }

    public int preference_readInt(Context context, String key) {
        // A stored -9999 can't be told apart from an unset key.
        return preferences(context).getInt(key, -9999);
    }

    public void preference_saveFloat(Context context, String key, float value) {
        preferences(context).edit().putFloat(key, value).commit();
    }

    public float preference_readFloat(Context context, String key) {
        return preferences(context).getFloat(key, -9999);
    }

    public void preference_saveString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public String preference_readString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public void preference_saveDate(Context context, String key, Date date) {
        preferences(context).edit().putLong(key, date.getTime()).commit();
    }

    /**
     * Null when nothing was saved under the key.
     */
    public Date preference_readDate(Context context, String key) {
        SharedPreferences sp = preferences(context);
        // Checked first, because a stored 0 would otherwise look the same as an absent key.
        if (!sp.contains(key)) return null;
        return new Date(sp.getLong(key, 0));
    }

    SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
    }

    //-----dates
    /**
     * Whole days from fromDate to toDate; 23 hours count as 0 days.
     */
    public int betweenDaysByDate(Date fromDate, Date toDate) {
        // Integer division truncates toward zero: 49 hours gives 2, and 25 hours backwards gives
        // -1.
        return (int) ((toDate.getTime() - fromDate.getTime()) / (24L * 60 * 60 * 1000));
    }

    public String getCurrentDateTimeInString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }

    //-----UI
    public ColorStateList createColorStateList(int normal, int pressed, int focused, int disabled) {
        // ColorStateList takes the first matching state set, so disabled is checked before pressed
        // and focused, and the empty set, which matches anything, must come last.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{}
        };
        // Colours are listed in the same order as the state sets.
        return new ColorStateList(states, new int[]{disabled, pressed, focused, normal});
    }

    public void makeEditTextKeyboardDismissWhenNotFocus(EditText editText, Activity activity) {
        // Hides the keyboard for this field's window, then drops focus.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }

    public void simpleMessageBox(Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null listener lets OK simply dismiss the dialog.
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    //-----text
    public String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes positive and %02x pads to two digits, so
                // byte 10 becomes "0a" and the 16-byte digest becomes 32 hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            Log.d("mydebug", e.toString());
            return "";
        }
    }

    /**
     * Turns the HTML entities that translate APIs put in their replies back into characters.
     */
    public String replaceSpecialChar(String text) {
        // &amp; is replaced last, so "&amp;lt;" ends as "&lt;" instead of being decoded twice into
        // "<".
        return text.replace("&#39;", "'").replace("&#x27;", "'").replace("&apos;", "'")
                .replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    //-----JSON files in getExternalCacheDir()
    /**
     * Null when the file is absent or not a JSON array.
     */
    public JSONArray readJSONArrayFile(Context context, String fileName) {
        try {
            File file = new File(context.getExternalCacheDir(), fileName);
            // An absent file returns null without a log entry.
            if (!file.exists()) return null;
            return new JSONArray(readAll(new FileInputStream(file)));
        } catch (Exception e) {
            Log.d("mydebug", e.toString());
            return null;
        }
    }

    /**
     * The file's entries newest (last) first; empty when the file is absent.
     */
    public JSONArray readJSONArrayFileAndReverse(Context context, String fileName) {
        JSONArray inFile = readJSONArrayFile(context, fileName);
        return inFile == null ? new JSONArray() : reverseJSONArray(inFile);
    }

    public JSONArray reverseJSONArray(JSONArray array) {
        JSONArray reversed = new JSONArray();
        for (int i = array.length() - 1; i >= 0; i--) {
            // Copies back to front: [A, B, C] becomes [C, B, A], and the input array is left
            // unchanged.
            reversed.put(array.opt(i));
        }
        return reversed;
    }

    public void writeJSONFile(Context context, String jsonText, String fileName) {
        try {
            // Replaces the whole file.
            FileOutputStream out = new FileOutputStream(new File(context.getExternalCacheDir(), fileName));
            out.write(jsonText.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            // Failures are only logged; the caller is not told that the write failed.
            Log.d("mydebug", e.toString());
        }
    }

    /**
     * Reads res/raw/<name>; null when there is no such resource or it is not a JSON object.
     */
    public JSONObject readJSONObjectFromRaw(Context context, String name) {
        try {
            int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            // getIdentifier returns 0 for a missing resource, and opening id 0 throws into the
            // catch, giving null.
            return new JSONObject(readAll(context.getResources().openRawResource(id)));
        } catch (Exception e) {
            Log.d("mydebug", e.toString());
            return null;
        }
    }

    String readAll(InputStream is) throws Exception {
        byte[] buffer = new byte[4096];
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = is.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        // Closes the stream the caller passed in.
        is.close();
        // Decoding only after all bytes are collected keeps intact any multibyte character that
        // straddles two 4096-byte chunks.
        return bytes.toString("UTF-8");
    }
}
