/*
 * Builds one PMChatListView per element of chatArr up front, each given the skin code, text colour
 * and activity. getView returns the prebuilt row for that position, ignoring convertView, and
 * refills it from the matching JSON object. The row count is fixed when the adapter is
 * constructed.
 */
package com.veldario;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMChatListAdapter extends BaseAdapter{
    AppSingleton appSingleton = AppSingleton.getInstance();
    Tools tools = new Tools();

    Context myContext;
    Activity myActivity; //for app.alert  box
    TravelFragment travelFragment;
    ArrayList<PMChatListView> listrow = new ArrayList<PMChatListView>();

    JSONArray chatArr;
    String skinCode;

    int textColorInt = Color.WHITE;

    public PMChatListAdapter(Activity container , JSONArray chatArr , TravelFragment travelFragment, String skin_code , int fontColorInt) {
        this.myContext = container.getApplicationContext();
        this.myActivity = container;
        this.travelFragment = travelFragment;

        this.chatArr = chatArr;

        skinCode = skin_code;
        textColorInt = fontColorInt;

        for (int i=0; i < this.chatArr.length(); i++) {
            PMChatListView lv = new PMChatListView(myContext);
            lv.skinCode = skinCode;
            lv.textColorInt = textColorInt;
            lv.myActivity = this.myActivity;
            // Needs the container to be a FragmentActivity, otherwise the constructor throws
            // ClassCastException.
            lv.parentActivity = (FragmentActivity)myActivity;

            listrow.add( lv );
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PMChatListView new_listrow = listrow.get(position);

        try {
            JSONObject insideJSON =  this.chatArr.getJSONObject(position);
            // A missing or malformed element is ignored, and the row keeps whatever it showed
            // before.
            new_listrow.initUI(insideJSON);
        }catch (Exception e) {}

        return new_listrow;

    }

    @Override
    public int getCount() {
        // Counts the rows built in the constructor, so elements added to chatArr later never show.
        return listrow.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }
}
