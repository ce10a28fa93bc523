/*
 * Supplies the feature list rows from the shared Features singleton's featureDataArr, inflating a
 * header layout for type 0 entries and a row layout for type 1 entries. The constructor resolves
 * the skin's normal and pressed text colours once. getView then gives each feature row its
 * localized title, a lock or tick icon, and a suffix showing either the days left or that it has
 * expired. That state is computed from the stored unlock flag, the reward date and the entry's
 * expiry period.
 */
package com.veldario;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class FeatureListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    Activity activity;
    Tools tools = new Tools();
    AppSingleton app = AppSingleton.getInstance();
    Features features = Features.getInstance();
    /**
     * These defaults stay in effect when the skin lookup or the colour keys fail.
     */
    String skinCode = "0001";
    int skinTextColor = Color.BLACK;
    int skinTextPressedColor = Color.BLACK;
    Resources res;
    String packageName;

    public FeatureListAdapter(Activity context) {
        activity = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = context.getResources();
        packageName = context.getPackageName();
        try {
            // Same skin lookup as in FeatureFragment, except that a failure is logged.
            skinCode = app.skingArray.getJSONObject(app.skinIndex).getString("code");
        }catch (Exception ex) {
            Log.d("mydebug", ex.toString());
        }
        JSONObject skinObj = tools.readJSONObjectFromRaw(context, "skin" + skinCode + "_setting");
        try {
            int R = skinObj.getInt("inOutLabel_fontColor_R");
            int G = skinObj.getInt("inOutLabel_fontColor_G");
            int B = skinObj.getInt("inOutLabel_fontColor_B");
            skinTextColor = Color.rgb(R, G, B);
            // Skin 0001 always uses black text, whatever its setting file says.
            if (skinCode.equals("0001")) skinTextColor = Color.BLACK;

            // The pressed colour is read after the normal colour, so a missing pressed key leaves
            // skinTextPressedColor black but keeps the normal colour already set.
            int PR = skinObj.getInt("pressed_R");
            int PG = skinObj.getInt("pressed_G");
            int PB = skinObj.getInt("pressed_B");
            skinTextPressedColor = Color.rgb(PR, PG, PB);
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        // The count includes headers and feature rows alike, one per featureDataArr entry.
        return features.featureDataArr.size();
    }

    @Override
    public HashMap getItem(int position) {
        return (HashMap) features.featureDataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh view instead of reusing convertView; an entry whose type is
        // neither 0 nor 1 returns convertView as it was passed in.
        HashMap obj = (HashMap) features.featureDataArr.get(position);
        int mType = (int) obj.get("type");
        switch (mType) {
            case 0:
                convertView = mInflater.inflate(R.layout.feature_header_item, null);
                FeatureHeader featureHeader = new FeatureHeader();
                featureHeader.feature_header_title = (TextView) convertView.findViewById(R.id.feature_header_title);
                String title = (String) obj.get("title");
                featureHeader.feature_header_title.setTextSize(16);
                featureHeader.feature_header_title.setText(app.getConstentText(title));
                featureHeader.feature_header_title.setTextColor(skinTextColor);
                // The background uses the text colour itself, and setting its alpha to 30 out of
                // 255 turns it into a faint tint behind the title.
                featureHeader.feature_header_title.setBackgroundColor(skinTextColor);
                featureHeader.feature_header_title.getBackground().setAlpha(30);
                break;
            case 1:
                convertView = mInflater.inflate(R.layout.feature_row_item, null);
                FeatureRow holder = new FeatureRow();
                holder.feature_row_leftImageView = (ImageView) convertView.findViewById(R.id.feature_row_leftImageView);
                holder.feature_row_title = (TextView) convertView.findViewById(R.id.feature_row_title);
                title = (String) obj.get("title");
                // The title colour comes from a state list built from the normal and pressed skin
                // colours.
                holder.feature_row_title.setTextColor(tools.createColorStateList(skinTextColor, skinTextPressedColor, skinTextColor, skinTextColor));
                //----get text extension
                String extText = "";
                Features features = Features.getInstance();
                String featureId = features.getFeatureIdByIndex(position);
                int expDays = features.getFeatureExpireDaysByIndex(position);
                int isUnlocked = features.getFeatureIsUnlocked(activity, featureId);
                if (isUnlocked == 1) {
                    Date rewardDate = features.getFeatureRewardDate(activity, featureId);
                    // Example: with expDays 60, a differ of 45 gives a tick and "remain 15 day";
                    // at 60 the row is still valid and shows 0 days left; at 61 it shows expired
                    // with a lock.
                    int differ = tools.betweenDaysByDate(rewardDate, new Date());
                    if (differ > expDays) {
                        extText = " (" + app.getConstentText("general_expire") + ")";
                        holder.feature_row_leftImageView.setImageResource(res.getIdentifier("skin" + skinCode + "_lockicon", "drawable", packageName));
                    } else {
                        extText = " (" + app.getConstentText("general_remain")+ (expDays - differ) + app.getConstentText("general_day") + ")";
                        holder.feature_row_leftImageView.setImageResource(res.getIdentifier("skin" + skinCode + "_tick", "drawable", packageName));
                    }
                } else {
                    // The expired suffix appears only once recalculateAllFeaturesIsEnable has
                    // relocked the feature and set its flag; a feature never unlocked shows just
                    // the lock.
                    if (features.getFeatureIsShowExpired(activity, featureId) == 1) {
                        extText = " (" + app.getConstentText("general_expire") + ")";
                    }
                    holder.feature_row_leftImageView.setImageResource(res.getIdentifier("skin" + skinCode + "_lockicon", "drawable", packageName));
                }
                holder.feature_row_title.setText(app.getConstentText(title) + extText);
                break;
        }
        return convertView;
    }

    public static class FeatureHeader {
        TextView feature_header_title;
    }

    public static class FeatureRow {
        ImageView feature_row_leftImageView;
        TextView feature_row_title;
    }
}
