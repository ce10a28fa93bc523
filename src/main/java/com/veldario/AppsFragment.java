/*
 * Builds a full-screen panel that shows an intro text and one promotional banner, styled from the
 * current skin and labelled in the current UI language. onCreateView inflates the layout and then
 * runs four setup steps in a fixed order. initUISize looks up the views and stores them in fields,
 * and the skin, text and action steps all read those fields, so it has to run first. The skin
 * index and language index come from the AppSingleton instance. Both button handlers call back
 * into parentTC before leaving the panel.
 */
package com.veldario;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;

public class AppsFragment extends Fragment {
    Tools tools = new Tools();
    /**
     * Owning screen, assigned from outside this class; it must be non-null before the close or
     * banner button is tapped, since both handlers call reloadVariableGetReady on it.
     */
    TranslateChinese parentTC;

    EditText banner1Title;

    ImageButton banner1ImageBtn;
    TextView titleLabel;
    ImageButton closeBtn;			//close button
    ImageView bgImageView;
    TextView appIntro;

    public AppsFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View finalView = inflater.inflate(
                R.layout.fragment_appsview, container, false);
        // Forces the inflated root to fill its container, whatever size the layout file's root
        // declares.
        finalView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        initUISize(finalView);
        initUISkin();
        initUIText();
        initUIAction();
        return finalView;
    }


    public void initUISize(View v){
        //size set
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        // The top bar is 7% of screen height and the close button is 70% of that, truncated each
        // time; a 1920-pixel-high display gives 134 and 93 pixels.
        int topBtnHeight = (int)(height * 0.07);
        int closeBtnSize = (int)(topBtnHeight * 0.7);
        RelativeLayout.LayoutParams rl;
        RelativeLayout topBtnLayout = (RelativeLayout)v.findViewById(R.id.apps_topBtnRL);
        rl  = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBtnHeight);
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rl.leftMargin = 20;
        rl.rightMargin = 20;
        topBtnLayout.setLayoutParams(rl);

        bgImageView = (ImageView)v.findViewById(R.id.apps_bgImageView);
        titleLabel = (TextView)v.findViewById(R.id.apps_titleLabel);
        appIntro = (TextView)v.findViewById(R.id.apps_appIntro);

        banner1Title = (EditText)v.findViewById(R.id.apps_banner1_ET);
        banner1ImageBtn = (ImageButton)v.findViewById(R.id.apps_banner1ImageBtn);

        closeBtn = (ImageButton)v.findViewById(R.id.apps_closeBtn);
        rl  = new RelativeLayout.LayoutParams(closeBtnSize, closeBtnSize);
        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        closeBtn.setLayoutParams(rl);

    }

    public void initUISkin(){
        AppSingleton as = AppSingleton.getInstance();
        // Fallback skin code, used when the skin list, the index or its "code" entry cannot be
        // read; that failure is only logged.
        String code = "0001";
        try {
            code = as.skingArray.getJSONObject(as.skinIndex).getString("code");
        }
        catch (Exception e){
            Log.d("mydebug", e.toString());
        }

        Resources resources = getResources();
        final String PACKAGE_NAME = getActivity().getPackageName();

        // Skin assets are found by building names from the code: code 0001 looks up the drawables
        // skin0001bg and skin0001_closebtn_selector and the raw resource skin0001_setting.
        int bgId = resources.getIdentifier("skin" + code+"bg", "drawable", PACKAGE_NAME);
        bgImageView.setImageResource(bgId);

        int closeBtnId = resources.getIdentifier("skin" + code+"_closebtn_selector", "drawable", PACKAGE_NAME);
        closeBtn.setImageResource(closeBtnId);


        JSONObject skinObj = tools.readJSONObjectFromRaw(getActivity(), "skin" + code+ "_setting");
        int fontColor;
        try {
            // One text color is built from the three channel values in the skin settings. If the
            // settings object is null or a key is missing, the exception is swallowed and all
            // three views keep their layout colors.
            fontColor = Color.rgb(skinObj.getInt("inOutLabel_fontColor_R"), skinObj.getInt("inOutLabel_fontColor_G"), skinObj.getInt("inOutLabel_fontColor_B"));
            
            titleLabel.setTextColor(fontColor);
            banner1Title.setTextColor(fontColor);
            appIntro.setTextColor(fontColor);
        }
        catch (Exception e){}
    }

    public void initUIText(){
        AppSingleton as = AppSingleton.getInstance();

        // The title is fixed text, while the intro and banner captions come from the language text
        // table.
        titleLabel.setText("Apps");
        appIntro.setText(as.getConstentText("apps_intro"));
        banner1Title.setText(as.getConstentText("apps_sellga_intro"));
        // The banner artwork follows uiLangIndex: 0 picks the _zh image, 1 the _cn image, and
        // every other index, including 2 to 11, the _en image.
        if (as.uiLangIndex == 0)
            banner1ImageBtn.setImageResource(R.drawable.sellgapromotebanner_zh);
        else if (as.uiLangIndex == 1)
            banner1ImageBtn.setImageResource(R.drawable.sellgapromotebanner_cn);
        else
            banner1ImageBtn.setImageResource(R.drawable.sellgapromotebanner_en);
        // Scales the banner to fit while keeping its aspect ratio, aligned to the start edge.
        banner1ImageBtn.setScaleType(ImageView.ScaleType.FIT_START);
    }

    /**
     * The caption EditText is made read-only by removing its key listener, so it shows text but
     * ignores typing.
     */
    public void initUIAction(){
        //banner (read only)
        banner1Title.setKeyListener(null);

        //close
        closeBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                //set ready
                parentTC.reloadVariableGetReady(true);
                // The parent is readied first, then this fragment is removed.
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state, but that change is then not kept in the saved state.
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().remove(AppsFragment.this).commitAllowingStateLoss();
            }
        });


        //banner image btn
        banner1ImageBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                String url = "https://play.google.com/store/apps/details?id=com.veldario.takeithk&hl=zh_TW";
                // The parent is readied before leaving, then an ACTION_VIEW intent hands the fixed
                // web URL to whichever app handles it.
                parentTC.reloadVariableGetReady(true);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });
    }
}
