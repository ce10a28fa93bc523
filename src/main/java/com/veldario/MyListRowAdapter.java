/*
 * Adapts a JSONArray of saved translations to a ListView. Count, item and id come straight from
 * the array and the position, and each row shows the entry's rInput and rOutput strings.
 */
package com.veldario;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per saved translation (rInput over rOutput); getItem returns the entry's JSONObject.
 */
public class MyListRowAdapter extends BaseAdapter {
    Activity activity;
    /**
     * Held by reference, not copied, so changes to the array show after notifyDataSetChanged.
     */
    JSONArray listData;

    public MyListRowAdapter(Activity activity, JSONArray listData) {
        this.activity = activity;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Null when the position holds something other than a JSON object.
        return listData.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_row, parent, false);
        }
        // Missing fields display as empty text.
        JSONObject entry = getItem(position);
        ((TextView) convertView.findViewById(R.id.list_row_inputTV)).setText(entry.optString("rInput"));
        ((TextView) convertView.findViewById(R.id.list_row_outputTV)).setText(entry.optString("rOutput"));
        return convertView;
    }
}
