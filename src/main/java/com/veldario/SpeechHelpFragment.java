/*
 * Shows a help overlay for installing speech-to-text and text-to-speech engines. Store buttons
 * open links in an external viewer, and a two-option segmented control switches between general
 * and China-specific instructions. onCreateView sizes and looks up the views, then skins, labels
 * and wires them. The selected segment is held only in six link strings and the visibility of six
 * buttons, which generalSegPressed and chinaSegPressed set; the click handlers read the strings at
 * click time. Closing removes the overlay and, when SettingFragmentUI opened it, refreshes that
 * tab's text.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.json.JSONObject;

public class SpeechHelpFragment extends Fragment {
    ImageView bgImageView;
    TextView helpTitleLabel;//Title

    ImageButton closeBtn;

    TextView tts_label;//: Google, 文字变语音
    Button tts_googlePlayBtn;//: Play Store下载
    Button tts_huaweiBtn;//: 华为商店下载
    Button tts_baiduBtn;//: 百度商店下载
    TextView tts_stepByStep;//: 设定方法
    TextView speech_label;//: Google, 语音变文字
    Button speech_googlePlayBtn;//: Play Store下载
    Button speech_huaweiBtn;//: 华为商店下载
    Button speech_baiduBtn;//: 百度商店下载
    TextView speech_stepByStep;//: 设定方法

    SegmentedGroup seg;
    RadioButton seg_general_rBtn;
    RadioButton seg_china_rBtn;

    TextView stepByStepNote;

    Tools tools = new Tools();

    //-----------------

    int openFromView=0;//1:from SettingFragmentUI
    /**
     * Read only when openFromView is 1, so the opener must set it together with that value.
     */
    SettingFragmentUI settingFragmentUI;
    /**
     * These start empty. generalSegPressed, called during initUISize, fills them before any button
     * can be clicked, and chinaSegPressed leaves them unchanged.
     */
    String ttsPlayStoreStr = "";
    String ttsHuaweiStr = "";
    String ttsBaiduStr = "";

    String speechPlayStoreStr = "";
    String speechHuaweiStr = "";
    String speechBaiduStr = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View speech_help = inflater.inflate(R.layout.fragment_speech_helpview, container, false );
        speech_help.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //init ui size
        initUISize(speech_help);
        initUISkin();
        initUIText();
        initUIAction();
        return speech_help;
    }
    /**
     * Sizes the top bar from the display height: 7% for the bar and 70% of that for the square
     * close button. For a height of 2000 px, the bar is 140 px and the button 98 px.
     */
    public void initUISize(View mainView){
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        int topBarHeight=(int) (height*(0.07));
        int closeBtnSize=(int)(topBarHeight*(0.7));

        //set top btn positon & size
        RelativeLayout topBtnRL = (RelativeLayout)mainView.findViewById(R.id.speech_help_topBtnRL);
        RelativeLayout.LayoutParams topBtnRLLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight);
        topBtnRLLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Raw pixel margins, not converted from dp.
        topBtnRLLP.leftMargin=20;
        topBtnRLLP.rightMargin=20;
        topBtnRL.setLayoutParams(topBtnRLLP);

        bgImageView = (ImageView) mainView.findViewById(R.id.speech_help_bgImageView);
        helpTitleLabel = (TextView) mainView.findViewById(R.id.speech_help_titleLabel);
        closeBtn = (ImageButton) mainView.findViewById(R.id.speech_help_closeBtn);
        RelativeLayout.LayoutParams closeBtnLP=new RelativeLayout.LayoutParams(closeBtnSize, closeBtnSize);
        closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtnLP.addRule(RelativeLayout.CENTER_VERTICAL);
        closeBtn.setLayoutParams(closeBtnLP);


        tts_label = (TextView) mainView.findViewById(R.id.speech_help_ttsLabel);
        tts_googlePlayBtn = (Button) mainView.findViewById(R.id.speech_help_TTS_playstoreBtn);
        tts_huaweiBtn = (Button) mainView.findViewById(R.id.speech_help_TTS_huaweiBtn);
        tts_huaweiBtn.setVisibility(View.GONE);
        tts_baiduBtn = (Button) mainView.findViewById(R.id.speech_help_TTS_baiduBtn);
        tts_stepByStep = (TextView) mainView.findViewById(R.id.speech_help_ttsStepByStep);
        speech_label = (TextView) mainView.findViewById(R.id.speech_help_speechLabel);
        speech_googlePlayBtn = (Button) mainView.findViewById(R.id.speech_help_speech_playstoreBtn);
        speech_huaweiBtn = (Button) mainView.findViewById(R.id.speech_help_speech_huaweiBtn);
        speech_baiduBtn = (Button) mainView.findViewById(R.id.speech_help_speech_baiduBtn);
        speech_stepByStep = (TextView) mainView.findViewById(R.id.speech_help_speechStepByStep);
        stepByStepNote = (TextView) mainView.findViewById(R.id.speech_help_stepByStepNote);


        seg = (SegmentedGroup) mainView.findViewById(R.id.speech_help_seg);
        seg_general_rBtn = (RadioButton) mainView.findViewById(R.id.speech_help_general_rBtn);
        // General is preselected and applied here. generalSegPressed uses the buttons, labels and
        // stepByStepNote looked up above, so this call must stay after those lookups. It does not
        // use seg_china_rBtn, which is why that lookup can come later.
        seg_general_rBtn.setChecked(true);
        generalSegPressed();

        seg_china_rBtn = (RadioButton) mainView.findViewById(R.id.speech_help_china_rBtn);
    }

    /**
     * Uses the same skin-code lookup as the settings tab. The background name has no underscore
     * before "bg"; for code "0001" it is "skin0001bg".
     */
    public void initUISkin(){
        AppSingleton appSingleton=AppSingleton.getInstance();
        String skinCode="0001";
        try{
            JSONObject currentSkin=appSingleton.skingArray.getJSONObject(appSingleton.skinIndex);
            skinCode = currentSkin.getString("code");
        }catch (Exception e){
            Log.d("mydebug",e.toString());
        }

        Resources res = getResources();
        final String PACKAGE_NAME = getActivity().getPackageName();
        int resourceId;
        resourceId = res.getIdentifier("skin" + skinCode + "bg", "drawable", PACKAGE_NAME);
        bgImageView.setImageResource(resourceId);

        resourceId = res.getIdentifier("skin" + skinCode + "_closebtn_selector", "drawable", PACKAGE_NAME);
        closeBtn.setImageResource(resourceId);

        JSONObject skinSettingObj=
                tools.readJSONObjectFromRaw(getActivity(),"skin"+skinCode+"_setting");

        // The three channels are read before any view is coloured, so a missing key or a null
        // skinSettingObj leaves every colour, including the segment tint, unchanged.
        try {
            //setting color
            int rColor,gColor,bColor;
            //inoutLabel
            rColor=skinSettingObj.getInt("inOutLabel_fontColor_R");
            gColor=skinSettingObj.getInt("inOutLabel_fontColor_G");
            bColor=skinSettingObj.getInt("inOutLabel_fontColor_B");
            int settingFontColor= Color.rgb(rColor,gColor,bColor);

            helpTitleLabel.setTextColor(settingFontColor);
            tts_label.setTextColor(settingFontColor);
            speech_label.setTextColor(settingFontColor);
            tts_stepByStep.setTextColor(settingFontColor);
            speech_stepByStep.setTextColor(settingFontColor);
            stepByStepNote.setTextColor(settingFontColor);

            // The second tint colour is black only for skin code "0001" and white for every other
            // code.
            if(skinCode.equals("0001")){
                seg.setTintColor(settingFontColor,Color.BLACK);
            }else{
                seg.setTintColor(settingFontColor,Color.WHITE);
            }



        }catch (Exception ex){ }


    }
    /**
     * Does not set the tts and speech labels or the step texts, because the segment handlers set
     * those according to the selected region.
     */
    public void initUIText(){
        AppSingleton appSingleton=AppSingleton.getInstance();
        helpTitleLabel.setText(appSingleton.getConstentText("googleSpeechEngineHelpTitle"));

        tts_googlePlayBtn.setText(appSingleton.getConstentText("googleSpeechEngineHelp_googleplay"));
        tts_huaweiBtn.setText(appSingleton.getConstentText("googleSpeechEngineHelp_huawei"));
        tts_baiduBtn.setText(appSingleton.getConstentText("googleSpeechEngineHelp_baidu"));

        speech_googlePlayBtn.setText(appSingleton.getConstentText("googleSpeechEngineHelp_googleplay"));
        speech_huaweiBtn.setText(appSingleton.getConstentText("googleSpeechEngineHelp_huawei"));
        speech_baiduBtn.setText(appSingleton.getConstentText("googleSpeechEngineHelp_baidu"));

        stepByStepNote.setText(appSingleton.getConstentText("googleSpeechEngineHelp_stepByStepNote"));

        seg_general_rBtn.setText(appSingleton.getConstentText("general_generalStr"));
        seg_china_rBtn.setText(appSingleton.getConstentText("general_chinaStr"));
    }
    public void initUIAction(){
        // Refreshes the opener's labels before removing itself. Removal uses the fragment manager
        // that added this overlay, with state loss allowed.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(openFromView==1){
                    //settingFragment
                    settingFragmentUI.initUIText();
                }

                getFragmentManager().beginTransaction().remove(SpeechHelpFragment.this).commitAllowingStateLoss();

            }
        });

        tts_googlePlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the link held at click time with ACTION_VIEW. startActivity throws
                // ActivityNotFoundException if no app can handle the link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ttsPlayStoreStr));
                startActivity(intent);
            }
        });
        tts_huaweiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ttsHuaweiStr));
                startActivity(intent);
            }
        });
        tts_baiduBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ttsBaiduStr));
                startActivity(intent);
            }
        });
        speech_googlePlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(speechPlayStoreStr));
                startActivity(intent);
            }
        });
        speech_huaweiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(speechHuaweiStr));
                startActivity(intent);
            }
        });
        speech_baiduBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(speechBaiduStr));
                startActivity(intent);
            }
        });
        // These are click listeners rather than checked-change listeners, so tapping the already
        // selected segment re-applies its content.
        seg_general_rBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generalSegPressed();
            }
        });
        seg_china_rBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chinaSegPressed();
            }
        });

    }//end action


    /**
     * Shows every store button except tts_huaweiBtn and assigns the links each one opens. It then
     * switches the labels and step texts to the general keys and shows the note.
     */
    public void generalSegPressed(){
        AppSingleton appSingleton=AppSingleton.getInstance();
        tts_googlePlayBtn.setVisibility(View.VISIBLE);
        ttsPlayStoreStr="https://play.google.com/store/apps/details?id=com.google.android.tts";
        tts_huaweiBtn.setVisibility(View.GONE);
        ttsHuaweiStr="xxx";
        tts_baiduBtn.setVisibility(View.VISIBLE);
        ttsBaiduStr="https://shouji.baidu.com/software/10088978.html";
        speech_googlePlayBtn.setVisibility(View.VISIBLE);
        speechPlayStoreStr="https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox";
        speech_huaweiBtn.setVisibility(View.VISIBLE);
        speechHuaweiStr="http://a.vmall.com/uowap/index.html#/detailApp/C20988";
        speech_baiduBtn.setVisibility(View.VISIBLE);
        speechBaiduStr="https://shouji.baidu.com/software/22854347.html";
        tts_label.setText(appSingleton.getConstentText("googleSpeechEngineHelp_ttsLabel"));
        tts_stepByStep.setText(appSingleton.getConstentText("googleSpeechEngineHelp_ttsStepByStep"));
        speech_label.setText(appSingleton.getConstentText("googleSpeechEngineHelp_speechLabel"));
        speech_stepByStep.setText(appSingleton.getConstentText("googleSpeechEngineHelp_speechStepByStep"));
        stepByStepNote.setVisibility(View.VISIBLE);


    }
    /**
     * Hides all six store buttons, so the stored link strings cannot be reached in this mode. It
     * switches the labels and step texts to the "_china" keys and hides the note.
     */
    public void chinaSegPressed(){
        AppSingleton appSingleton=AppSingleton.getInstance();
        tts_googlePlayBtn.setVisibility(View.GONE);
        tts_huaweiBtn.setVisibility(View.GONE);tts_baiduBtn.setVisibility(View.GONE);
        speech_googlePlayBtn.setVisibility(View.GONE);
        speech_huaweiBtn.setVisibility(View.GONE);
        speech_baiduBtn.setVisibility(View.GONE);
        tts_label.setText(appSingleton.getConstentText("googleSpeechEngineHelp_ttsLabel_china"));
        tts_stepByStep.setText(appSingleton.getConstentText("googleSpeechEngineHelp_ttsStepByStep_china"));
        speech_label.setText(appSingleton.getConstentText("googleSpeechEngineHelp_speechLabel_china"));
        speech_stepByStep.setText(appSingleton.getConstentText("googleSpeechEngineHelp_speechStepByStep_china"));
        stepByStepNote.setVisibility(View.GONE);
    }
}//end class
