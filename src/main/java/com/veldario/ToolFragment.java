/*
 * Shows an overlay toolbar: a row of image buttons in a horizontal scroll view pinned to the
 * bottom of the screen, with a close button above it. onCreateView inflates the layout and then
 * runs initUISize, initUISkin, initUIText and initUIAction in that order. initUISize must come
 * first because it looks up the views that the later steps use. Sizes are fractions of the display
 * height, and the background drawable is chosen from the current skin. Every button removes this
 * fragment and then hands its action to parentTC.
 */
package com.veldario;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class ToolFragment extends Fragment {

    HorizontalScrollView hSV;
    ImageButton closeBtn;
    ImageButton recentBtn,favBtn,accountBtn,appsBtn,inviteBtn,settingBtn,helpBtn,featureBtn;

    /**
     * Host screen that receives every button action. Nothing here assigns it, so the creator must
     * set it before any button is tapped.
     */
    TranslateChinese parentTC;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_toolview, container, false);
        // Forces the root view to fill its parent regardless of the layout file.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initUISize(view);
        initUISkin();
        initUIText();
        initUIAction();
        return view;
    }

    /**
     * All sizes scale with the display height in pixels. Example: a height of 1920 gives a 288 px
     * scroll view, a 96 px close button and 144 px square buttons, since btn_w is half of hs_h.
     */
    public void initUISize(View view){
        AppSingleton appSingleton = AppSingleton.getInstance();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        int hs_h = (int)(height*0.15);
        int closeBtn_h = (int)(height*0.05);
        int btn_w = (int)(hs_h*0.5);


        hSV = (HorizontalScrollView) view.findViewById(R.id.tool_horSV);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hs_h);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // These margins are raw pixels and are not scaled to screen density.
        params.bottomMargin = 20;
        params.leftMargin = 20;
        params.rightMargin = 20;
        hSV.setLayoutParams(params);

        closeBtn = (ImageButton) view.findViewById(R.id.tool_closeBtn);
        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(closeBtn_h, closeBtn_h);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Places the close button at the right edge, directly above the scroll view; this depends
        // on the scroll view carrying the id R.id.tool_horSV.
        closeBtnParams.addRule(RelativeLayout.ABOVE, R.id.tool_horSV);
        closeBtn.setLayoutParams(closeBtnParams);

        recentBtn = (ImageButton) view.findViewById(R.id.tool_RecentBtn);
        // Each toolbar button is square and centred in the row with a 50 px left gap. The same
        // pattern repeats for every button below.
        LinearLayout.LayoutParams recentBtnParams = new LinearLayout.LayoutParams(btn_w, btn_w);
        recentBtnParams.gravity = Gravity.CENTER;
        recentBtnParams.leftMargin=50;
        recentBtn.setLayoutParams(recentBtnParams);

        favBtn = (ImageButton) view.findViewById(R.id.tool_FavBtn);
        LinearLayout.LayoutParams favBtnParams = new LinearLayout.LayoutParams(btn_w, btn_w);
        favBtnParams.gravity = Gravity.CENTER;
        favBtnParams.leftMargin=50;
        favBtn.setLayoutParams(favBtnParams);

        featureBtn = (ImageButton) view.findViewById(R.id.tool_FeatureBtn);
        LinearLayout.LayoutParams featureBtnParams = new LinearLayout.LayoutParams(btn_w, btn_w);
        featureBtnParams.gravity = Gravity.CENTER;
        featureBtnParams.leftMargin=50;
        featureBtn.setLayoutParams(featureBtnParams);

        accountBtn = (ImageButton) view.findViewById(R.id.tool_AccountBtn);
        LinearLayout.LayoutParams accountBtnParams = new LinearLayout.LayoutParams(btn_w, btn_w);
        accountBtnParams.gravity = Gravity.CENTER;
        accountBtnParams.leftMargin=50;
        accountBtn.setLayoutParams(accountBtnParams);

        appsBtn = (ImageButton) view.findViewById(R.id.tool_AppsBtn);
        LinearLayout.LayoutParams appsBtnParams = new LinearLayout.LayoutParams(btn_w, btn_w);
        appsBtnParams.gravity = Gravity.CENTER;
        appsBtnParams.leftMargin=50;
        appsBtn.setLayoutParams(appsBtnParams);

        // When this flag is set, the apps button is GONE, so the row closes up with no empty slot.
        // Its listener is still attached, but the button cannot be tapped.
        if(appSingleton.isSubmitToHuawei){
            appsBtn.setVisibility(View.GONE);
        }

        inviteBtn = (ImageButton) view.findViewById(R.id.tool_InviteBtn);
        LinearLayout.LayoutParams inviteBtnParams = new LinearLayout.LayoutParams(btn_w, btn_w);
        inviteBtnParams.gravity = Gravity.CENTER;
        inviteBtnParams.leftMargin=50;
        inviteBtn.setLayoutParams(inviteBtnParams);

        settingBtn = (ImageButton) view.findViewById(R.id.tool_SettingBtn);
        LinearLayout.LayoutParams settingBtnParams = new LinearLayout.LayoutParams(btn_w, btn_w);
        settingBtnParams.gravity = Gravity.CENTER;
        settingBtnParams.leftMargin=50;
        settingBtn.setLayoutParams(settingBtnParams);

        helpBtn = (ImageButton) view.findViewById(R.id.tool_HelpBtn);
        LinearLayout.LayoutParams helpBtnParams = new LinearLayout.LayoutParams(btn_w, btn_w);
        helpBtnParams.gravity = Gravity.CENTER;
        helpBtnParams.leftMargin=50;
        helpBtn.setLayoutParams(helpBtnParams);

    }

    public void initUISkin(){
        AppSingleton appSingleton = AppSingleton.getInstance();

        // Default skin code. It is kept if the skin array lookup or the "code" field throws,
        // because the exception is ignored.
        String skinCode = "0001";
        try {
            JSONObject skinJObj = appSingleton.skingArray.getJSONObject(appSingleton.skinIndex);
            skinCode = skinJObj.getString("code");
        }catch (Exception e){
        }

        Resources resources =getResources() ;
        String pkgName = getActivity().getPackageName();


        // The drawable name is built from the skin code. If no such drawable exists, getIdentifier
        // returns 0, and a resource id of 0 leaves the view without a background.
        hSV.setBackgroundResource(resources.getIdentifier("skin"+skinCode+"_tool_bg_selector","drawable",pkgName));
    }

    public void initUIText(){
    }

    public void initUIAction(){

        // commitAllowingStateLoss lets the removal be scheduled even after the activity has saved
        // its state. The commit is asynchronous, so the parent callback on the following line runs
        // before the fragment is actually removed.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().remove(ToolFragment.this).commitAllowingStateLoss();

                // Closing passes true to reloadVariableGetReady; each of the other buttons calls
                // its own handler on the parent instead.
                parentTC.reloadVariableGetReady(true);
            }
        });

        recentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().remove(ToolFragment.this).commitAllowingStateLoss();

                parentTC.toolRecentBtnPressed();
            }
        });

        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().remove(ToolFragment.this).commitAllowingStateLoss();

                parentTC.toolFavBtnPressed();
            }
        });

        accountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().remove(ToolFragment.this).commitAllowingStateLoss();

                parentTC.toolAccountBtnPressed();
            }
        });

        appsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().remove(ToolFragment.this).commitAllowingStateLoss();

                parentTC.toolAppsBtnPressed();
            }
        });

        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().remove(ToolFragment.this).commitAllowingStateLoss();

                parentTC.toolInviteBtnPressed();
            }
        });

        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().remove(ToolFragment.this).commitAllowingStateLoss();

                parentTC.toolSettingBtnPressed();
            }
        });
        // Same remove-then-notify pattern; this handler alone among the button actions receives a
        // true argument.
        featureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().remove(ToolFragment.this).commitAllowingStateLoss();

                parentTC.toolFeatureBtnPressed(true);
            }
        });
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().remove(ToolFragment.this).commitAllowingStateLoss();

                parentTC.toolHelpBtnPressed();
            }
        });



    }
}
