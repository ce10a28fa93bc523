/*
 * Builds the UI tab of a settings screen: a language spinner, a carousel of skin cover images, and
 * two buttons that open a speech-engine help overlay. onCreateView looks up the views, then
 * applies the skin, the localized text, the listeners and the data, in that order. Skin and
 * language state live in AppSingleton (skinIndex, uiLangIndex, skingArray, uiLangList). A change
 * to either is written to the singleton first, and then this tab and sfBase are re-skinned or
 * re-labelled. isComeFromCover connects the carousel listener to the spinner listener, so that a
 * spinner rebuilt after a skin change does not reload the carousel.
 */
package com.veldario;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SettingFragmentUI extends Fragment {
    //for tap UI
    //--- ui index on this tap
    TextView uiLangLabel;
    Spinner uiLangSpinner;
    ImageView uiIndexSpinnerDownArrow;
    RelativeLayout uiIndexSpinnerRL;
    TextView skinLabel;
    CarouselView skinCarouselView;
    Button googleTTSBtn;
    TextView googleTTSLabel;
    Button googleSpeechBtn;
    TextView googleSpeechLabel;

    /**
     * Not assigned in this class, so the creator must set it before any spinner selection or
     * carousel page change, because both listeners call into it.
     */
    SettingFragmentBase sfBase;
    Tools tools = new Tools();
    /**
     * Drawable ids of each skin's cover image, indexed like skingArray. The carousel is given this
     * array's length (6) as its page count, and any slot past the last skin stays 0.
     */
    int[] skinThumbImages = new int[6];
    /**
     * Becomes true only after onCreateView has looked up and initialized every view.
     */
    boolean isThisFragmentCreated = false;
    /**
     * Set by the carousel page listener and cleared by the next spinner selection.
     */
    boolean isComeFromCover = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View setting_base_ui_tab = inflater.inflate(R.layout.fragment_setting_ui_tab, container, false );
        setting_base_ui_tab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //init ui size
        initUISize(setting_base_ui_tab);
        // These steps all use fields assigned by initUISize, so it must run first. initUIData runs
        // after initUIAction, so the spinner listener is already installed when the adapter and
        // the selection are set.
        initUISkin();
        initUIText();
        initUIAction();
        initUIData();


        isThisFragmentCreated = true;


        return setting_base_ui_tab;
    }
    //end onCreateView
    public void initUISize(View setting_base_ui_tab){
        // ui index
        uiLangLabel = (TextView) setting_base_ui_tab.findViewById(R.id.setting_base_ui_tab_uiLangLabel);
        uiLangSpinner = (Spinner) setting_base_ui_tab.findViewById(R.id.setting_base_ui_tab_uiLangSpinner);

        skinLabel = (TextView) setting_base_ui_tab.findViewById(R.id.setting_base_ui_tab_skinLabel);
        skinCarouselView = (CarouselView) setting_base_ui_tab.findViewById(R.id.setting_base_ui_tab_skinCarouselView);
        uiIndexSpinnerRL = (RelativeLayout) setting_base_ui_tab.findViewById(R.id.setting_base_ui_tab_uiLangSpinner_RL);
        uiIndexSpinnerDownArrow =(ImageView) setting_base_ui_tab.findViewById(R.id.setting_base_ui_tab_uiLangSpinner_arrowdown);

        //google
        googleSpeechBtn = (Button)setting_base_ui_tab.findViewById(R.id.setting_base_ui_tab_installSpeechBtn);
        googleTTSBtn = (Button)setting_base_ui_tab.findViewById(R.id.setting_base_ui_tab_installTTSBtn);

        googleSpeechLabel = (TextView) setting_base_ui_tab.findViewById(R.id.setting_base_ui_tab_installSpeechLabel);
        googleTTSLabel = (TextView) setting_base_ui_tab.findViewById(R.id.setting_base_ui_tab_installTTSLabel);

    }
    //end initUISize
    public void initUISkin(){
        AppSingleton appSingleton=AppSingleton.getInstance();
        // Kept as the code whenever the skingArray lookup throws, such as for an index out of
        // range or a missing "code" key.
        String skinCode="0001";
        try{
            JSONObject currentSkin=appSingleton.skingArray.getJSONObject(appSingleton.skinIndex);
            skinCode = currentSkin.getString("code");
        }catch (Exception e){
            Log.d("mydebug",e.toString());
        }

        Resources res = getResources();

        // getActivity requires the fragment to be attached, which holds during onCreateView and
        // inside the listeners.
        final String PACKAGE_NAME = getActivity().getPackageName();
        int resourceId;
        // getIdentifier returns 0 when no drawable has that name.
        resourceId = res.getIdentifier("skin" + skinCode + "_down_arrow", "drawable", PACKAGE_NAME);
        uiIndexSpinnerDownArrow.setImageResource(resourceId);
        resourceId = res.getIdentifier("skin" + skinCode + "_my_spinner_text_background", "drawable", PACKAGE_NAME);
        uiIndexSpinnerRL.setBackgroundResource(resourceId);

        JSONObject skinSettingObj=
                tools.readJSONObjectFromRaw(getActivity(),"skin"+skinCode+"_setting");

        // All six colour channels are read before any view is touched. So a missing key or a null
        // skinSettingObj throws before the first setTextColor, and the views keep their previous
        // colours.
        try {
            int rColor,gColor,bColor;
            //inoutLabel
            rColor=skinSettingObj.getInt("inOutLabel_fontColor_R");
            gColor=skinSettingObj.getInt("inOutLabel_fontColor_G");
            bColor=skinSettingObj.getInt("inOutLabel_fontColor_B");
            int inoutFontColor= Color.rgb(rColor,gColor,bColor);
            rColor=skinSettingObj.getInt("pressed_R");
            gColor=skinSettingObj.getInt("pressed_G");
            bColor=skinSettingObj.getInt("pressed_B");
            int pressedColor=Color.rgb(rColor,gColor,bColor);

            uiLangLabel.setTextColor(inoutFontColor);
            skinLabel.setTextColor(inoutFontColor);
            googleSpeechLabel.setTextColor(inoutFontColor);
            googleTTSLabel.setTextColor(inoutFontColor);
            // The buttons take pressedColor in the second slot of the colour state list and the
            // normal font colour in the other three.
            googleSpeechBtn.setTextColor(tools.createColorStateList(inoutFontColor,pressedColor,inoutFontColor,inoutFontColor));
            googleTTSBtn.setTextColor(tools.createColorStateList(inoutFontColor,pressedColor,inoutFontColor,inoutFontColor));

        }catch (Exception ex){ }

        uiLangSpinner.setBackgroundColor(Color.TRANSPARENT);
    }
    //end initUISkin
    public void initUIText(){
        AppSingleton appSingleton=AppSingleton.getInstance();
        if(appSingleton.isDebug){
            Log.d("mydebug","initUIText");
        }
        //ui index

        uiLangLabel.setText(appSingleton.getConstentText("ui_lang"));
        skinLabel.setText(appSingleton.getConstentText("skinLabel"));
        googleTTSLabel.setText(appSingleton.getConstentText("settingview_ttsLabel"));
        googleSpeechLabel.setText(appSingleton.getConstentText("settingview_speechLabel"));

        googleTTSBtn.setText(appSingleton.getConstentText("general_installManual"));
        googleSpeechBtn.setText(appSingleton.getConstentText("general_installManual"));

        // A single size from the constants is applied to all six labels and buttons.
        int fontSize = appSingleton.getConstentInt("settingViewFontSize");
        googleTTSLabel.setTextSize(fontSize);
        googleTTSBtn.setTextSize(fontSize);
        googleSpeechLabel.setTextSize(fontSize);
        googleSpeechBtn.setTextSize(fontSize);
        uiLangLabel.setTextSize(fontSize);
        skinLabel.setTextSize(fontSize);
    }


    /**
     * Wires the spinner, the carousel and both install buttons. The listeners reuse the init
     * methods to refresh the tab in place.
     */
    public void initUIAction(){
        //---------ui langugae spinner
        uiLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppSingleton appSingleton=AppSingleton.getInstance();
                // The index is stored and the language reloaded before either initUIText call, so
                // that both tabs' lookups already see the new language.
                appSingleton.uiLangIndex=position;
                appSingleton.reloadLanguage(getActivity(),position);
                initUIText();
                sfBase.initUIText();
                // a selection re-applied after a skin change does not reload the thumbnails
                if(isComeFromCover){
                    isComeFromCover=false;
                }else{
                    reloadSkinThumbByLang(position);
                }
            }
            //啥都沒選到
            public void onNothingSelected(AdapterView<?> a) { }
        });



        //----------skin carouselView
        skinCarouselView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                AppSingleton appSingleton = AppSingleton.getInstance();
                // skinIndex must be updated before the two initUISkin calls, because they read it
                // to pick the skin code.
                appSingleton.skinIndex = position;

                sfBase.initUISkin();
                initUISkin();


                // The flag is set before the spinner adapter is rebuilt, so the selection callback
                // that follows skips reloading the carousel pages.
                isComeFromCover=true;
                onlyUpdateSpinnerSkin();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // Both buttons open the same help overlay.
        googleTTSBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInstallGoogleSpeechAndTTSView();
            }
        });
        googleSpeechBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInstallGoogleSpeechAndTTSView();
            }
        });
    }//end initUIAction
    /**
     * Adds the help fragment on top of mainFrameLayout with add rather than replace, so this tab
     * stays underneath. commitAllowingStateLoss lets the commit go through even after the
     * activity's state has been saved.
     */
    public void openInstallGoogleSpeechAndTTSView(){
        SpeechHelpFragment speechHelpFragment = new SpeechHelpFragment();
        //remember this, for the other view to map.
        speechHelpFragment.openFromView=1;//1 is for setting view.
        // The back reference, together with openFromView 1, lets the overlay's close button re-run
        // this tab's initUIText.
        speechHelpFragment.settingFragmentUI=this;

        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mainFrameLayout, speechHelpFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Fills the spinner with each uiLangList entry's "langName", using a row layout named per skin
     * and the platform dropdown layout. It then selects the stored language and loads the
     * carousel.
     */
    public void initUIData(){
        AppSingleton appSingleton=AppSingleton.getInstance();
        String skinCode="0001";
        try{
            JSONObject currentSkin=appSingleton.skingArray.getJSONObject(appSingleton.skinIndex);
            skinCode = currentSkin.getString("code");
        }catch (Exception e){
            Log.d("mydebug",e.toString());
        }
        final String PACKAGE_NAME = getActivity().getPackageName();

        //ui lang spinner
        List<String> uiLangSpinnerStrList = new ArrayList<>();
        for (int i=0;i<appSingleton.uiLangList.size();i++){
            uiLangSpinnerStrList.add(appSingleton.uiLangList.get(i).get("langName"));
        }
        Resources res = getResources();
        // For code "0001", this looks up the layout "skin0001_my_spinner_text".
        int resourceId = res.getIdentifier("skin" + skinCode + "_my_spinner_text", "layout", PACKAGE_NAME);
        ArrayAdapter<String> uiIndexSpinnerAdapter = new ArrayAdapter<String>(getActivity(), resourceId,uiLangSpinnerStrList);
        uiIndexSpinnerAdapter.setDropDownViewResource(
                android.R.layout.simple_dropdown_item_1line);
        uiLangSpinner.setAdapter(uiIndexSpinnerAdapter);
        // uiLangIndex must be a valid position in uiLangList. The same index is passed to
        // reloadSkinThumbByLang, whose list lookup is not inside a try.
        uiLangSpinner.setSelection(appSingleton.uiLangIndex);
        reloadSkinThumbByLang(appSingleton.uiLangIndex);

    }
    /**
     * Rebuilds the spinner exactly as initUIData does, so that its rows use the new skin's layout,
     * but it leaves the carousel pages alone.
     */
    public void onlyUpdateSpinnerSkin(){
        AppSingleton appSingleton=AppSingleton.getInstance();
        String skinCode="0001";
        try{
            JSONObject currentSkin=appSingleton.skingArray.getJSONObject(appSingleton.skinIndex);
            skinCode = currentSkin.getString("code");
        }catch (Exception e){
            Log.d("mydebug",e.toString());
        }
        final String PACKAGE_NAME = getActivity().getPackageName();

        //ui lang spinner
        List<String> uiLangSpinnerStrList = new ArrayList<>();
        for (int i=0;i<appSingleton.uiLangList.size();i++){
            uiLangSpinnerStrList.add(appSingleton.uiLangList.get(i).get("langName"));
        }
        Resources res = getResources();
        int resourceId = res.getIdentifier("skin" + skinCode + "_my_spinner_text", "layout", PACKAGE_NAME);
        ArrayAdapter<String> uiIndexSpinnerAdapter = new ArrayAdapter<String>(getActivity(), resourceId,uiLangSpinnerStrList);
        uiIndexSpinnerAdapter.setDropDownViewResource(
                android.R.layout.simple_dropdown_item_1line);
        uiLangSpinner.setAdapter(uiIndexSpinnerAdapter);
        uiLangSpinner.setSelection(appSingleton.uiLangIndex);
    }

    /**
     * Throws IndexOutOfBoundsException before anything else if index is outside uiLangList. It
     * then records each skin's "_cover_all" drawable id in skinThumbImages, in skingArray order.
     */
    public void reloadSkinThumbByLang(int index){
        AppSingleton appSingleton = AppSingleton.getInstance();
        final String uiLangCodeStr=appSingleton.uiLangList.get(index).get("langCode");

        Resources res = getResources();
        int resourceId;
        final String PACKAGE_NAME = getActivity().getPackageName();
        // A lookup failure, or a skin past the sixth (which overflows the array), throws into the
        // empty catch. This stops the loop and keeps the slots filled so far.
        try{
            for(int i=0;i<appSingleton.skingArray.length();i++){
                JSONObject currentSkin=appSingleton.skingArray.getJSONObject(i);
                String skinCode = currentSkin.getString("code");
                resourceId = res.getIdentifier("skin" + skinCode + "_cover_all", "drawable", PACKAGE_NAME);
                skinThumbImages[i]=resourceId;

            }
        }catch (Exception e){
        }



        skinCarouselView.setPageCount(skinThumbImages.length);

        // The listener reads the array each time a page is bound, so it always shows the ids
        // stored most recently.
        skinCarouselView.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                imageView.setImageResource(skinThumbImages[position]);
            }
        });
        // Restores the carousel to the selected skin after the page count and listener have been
        // reset.
        skinCarouselView.setCurrentItem(appSingleton.skinIndex);
    }
}
