/*
 * Reuses MyListRowAdapter's count and item lookup over a travel language array, but draws each row
 * from the entry's flag and title fields.
 */
package com.veldario;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per travel language: its flag and title.
 */
public class List_item_image_textAdapter extends MyListRowAdapter {
    public List_item_image_textAdapter(Activity activity, JSONArray langArray) {
        super(activity, langArray);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when no recycled one is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_image_text, parent, false);
        }
        JSONObject langObj = getItem(position);
        // A flag value of "flag_japan.png" resolves to the drawable flag_japan; the value needs at
        // least four characters, or substring throws.
        String flag = langObj.optString("flag");
        // the flag file name less its ".png" is the drawable name
        int flagId = activity.getResources().getIdentifier(flag.substring(0, flag.length() - 4), "drawable", activity.getPackageName());
        ((ImageView) convertView.findViewById(R.id.list_item_image)).setImageResource(flagId);
        ((TextView) convertView.findViewById(R.id.list_item_text)).setText(langObj.optString("title"));
        return convertView;
    }
}
