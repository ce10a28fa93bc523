/*
 * Builds the settings screen: a top bar with a two-button segmented tab switch and a close button
 * above a content area that hosts one of two tab fragments. onCreateView looks up and sizes the
 * views from the screen height, then applies the skin, labels and click handlers, creates the two
 * tabs with a back-reference to this fragment, and shows the first tab. The tab fragments write
 * their changes into AppSingleton. The close button saves those settings, asks parentTC to reload
 * its variables and skin, and removes this fragment. parentTC is read but not assigned in this
 * class, so it has to be set before the close button is tapped.
 */
package com.veldario;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.json.JSONObject;

public class SettingFragmentBase extends Fragment {
    /**
     * Receives the reload calls when settings close; the Other tab also reaches it through sfBase
     * to offer the feature-unlock action.
     */
    TranslateChinese parentTC;

    Tools tools = new Tools();

    ImageView bgImageView;
    RelativeLayout topBtnRL;
    FrameLayout baseContainer;
    SegmentedGroup seg;
    RadioButton seg_ui_rBtn;
    RadioButton seg_other_rBtn;
    ImageButton closeBtn;

    /**
     * Each onCreateView builds new tab instances, and tab switches then swap these same two
     * objects in and out of the container.
     */
    SettingFragmentUI sfUI;
    SettingFragmentOther sfOther;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_base, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Order matters: initUISize fills the view fields that the skin, text and action methods
        // dereference, so it must run first.
        initUISize(rootView);
        initUISkin();
        initUIText();
        initUIAction();

        // The tabs must exist before changeView(0) runs, because replace needs a non-null
        // fragment.
        sfUI = new SettingFragmentUI();
        sfUI.sfBase = this;
        sfOther = new SettingFragmentOther();
        sfOther.sfBase = this;

        // Starts on the UI tab, matching seg_ui_rBtn being checked in initUIText.
        changeView(0);
        return rootView;
    }
    public void initUISize(View rootView) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;

        // Close button side is 70% of 7% of screen height, e.g. 1920 px tall gives (int)(0.049 *
        // 1920) = 94 px square.
        int closeBtn_size = (int) (0.7 * (0.07 * screenHeight));

        bgImageView = (ImageView) rootView.findViewById(R.id.setting_base_bgImageView);

        topBtnRL = (RelativeLayout) rootView.findViewById(R.id.setting_base_topBtnRL);
        // Top bar takes 10% of screen height (192 px at 1920); the 20 px side margins are raw
        // pixels, not dp.
        RelativeLayout.LayoutParams topBtnRL_layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.10 * screenHeight));
        topBtnRL_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBtnRL_layoutParams.leftMargin = 20;
        topBtnRL_layoutParams.rightMargin = 20;
        topBtnRL.setLayoutParams(topBtnRL_layoutParams);

        baseContainer = (FrameLayout) rootView.findViewById(R.id.setting_base_baseContainer);
        // Content area takes 88% of the height below the top bar, e.g. (int)(0.88 * 1920) = 1689
        // px, so the two together use 98% of the screen.
        RelativeLayout.LayoutParams baseContainer_layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.88 * screenHeight));
        baseContainer_layoutParams.leftMargin = 20;
        baseContainer_layoutParams.rightMargin = 20;
        baseContainer_layoutParams.addRule(RelativeLayout.BELOW, R.id.setting_base_topBtnRL);
        baseContainer.setLayoutParams(baseContainer_layoutParams);


        seg = (SegmentedGroup) rootView.findViewById(R.id.setting_base_seg);

        seg_ui_rBtn = (RadioButton) rootView.findViewById(R.id.setting_base_seg_ui_rBtn);
        seg_other_rBtn = (RadioButton) rootView.findViewById(R.id.setting_base_seg_other_rBtn);

        closeBtn = (ImageButton) rootView.findViewById(R.id.setting_base_closeBtn);
        RelativeLayout.LayoutParams closeBtn_layoutParams =  new RelativeLayout.LayoutParams(closeBtn_size, closeBtn_size);
        // Pinned to the right edge and centred vertically in its parent.
        closeBtn_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtn_layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeBtn.setLayoutParams(closeBtn_layoutParams);
    }
    public void initUISkin() {
        AppSingleton app = AppSingleton.getInstance();

        String skinCode;
        // Any failure reading the skin entry at skinIndex (missing array, index out of range, no
        // "code" key) falls back to skin "0001".
        try {
            JSONObject skinJson = app.skingArray.getJSONObject(app.skinIndex);
            skinCode = skinJson.getString("code");
        } catch (Exception e) {
            Log.d("mydebug", e.toString());
            skinCode = "0001";
        }
        Resources resources = getResources();
        final String packageName = getActivity().getPackageName();

        // Load bgImg
        int bgImgResId = resources.getIdentifier("skin"+skinCode+"bg", "drawable", packageName);
        bgImageView.setImageResource(bgImgResId);
        // Load closeBtn
        int closeBtnResId = resources.getIdentifier("skin"+skinCode+"_closebtn_selector", "drawable", packageName);
        closeBtn.setImageResource(closeBtnResId);

        JSONObject settingJson = tools.readJSONObjectFromRaw(getActivity(), "skin"+skinCode+"_setting");
        // Any exception while reading the colour keys is swallowed, leaving the segmented group
        // with its default tint.
        try {

            int R = settingJson.getInt("inOutLabel_fontColor_R");
            int G = settingJson.getInt("inOutLabel_fontColor_G");
            int B = settingJson.getInt("inOutLabel_fontColor_B");
            int fontColor = Color.rgb(R, G, B);

            // Only skin "0001" passes black as the second colour to setTintColor; every other skin
            // passes white.
            if (skinCode.equals("0001")) {
                seg.setTintColor(fontColor, Color.BLACK);
            } else {
                seg.setTintColor(fontColor, Color.WHITE);
            }

        } catch (Exception e) {
            // do nothing
        }
    }
    public void initUIText() {
        AppSingleton app = AppSingleton.getInstance();

        seg_ui_rBtn.setChecked(true);

        seg_ui_rBtn.setText(app.getConstentText("settingView_uiStr"));
        seg_other_rBtn.setText(app.getConstentText("settingView_othersStr"));
    }
    public void initUIAction() {
        // Settings are saved before the reloads so parentTC works from the values the tabs just
        // changed, including a new skinIndex. Removal goes through the manager that holds this
        // fragment, and commitAllowingStateLoss lets it proceed even after the activity state has
        // been saved.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSingleton app = AppSingleton.getInstance();
                app.saveSettings(getActivity());

                // reset the setting affected values
                parentTC.reloadVariableGetReady(true);
                // reset skin
                parentTC.reloadSkin(app.skinIndex);
                // remove Setting fragment
                getFragmentManager().beginTransaction().remove(SettingFragmentBase.this).commitAllowingStateLoss();
            }
        });

        seg_ui_rBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeView(0);
            }
        });
        seg_other_rBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeView(1);
            }
        });
    }

    /**
     * Index 0 shows the UI tab and 1 the Other tab; any other index does nothing. replace drops
     * whichever tab currently sits in the container.
     */
    public void changeView(int index) {
        // Tabs go through this fragment's child manager into a container inside its view, so they
        // are removed and restored together with it.
        FragmentManager manager = getChildFragmentManager();

        switch (index) {
            case 0: {
                manager.beginTransaction().replace(R.id.setting_base_baseContainer, sfUI).commitAllowingStateLoss();
                break;
            }
            case 1: {
                manager.beginTransaction().replace(R.id.setting_base_baseContainer, sfOther).commitAllowingStateLoss();
                break;
            }
            default: {}
        }
    }
}
