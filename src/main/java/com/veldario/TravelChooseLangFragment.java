/*
 * Lets the user pick two travel languages, an input and an output, by tapping one of two flag
 * buttons and then a row in a list. onCreateView runs four setup steps in order: it sizes views
 * from the screen dimensions, applies the current skin, fills the list and flags, then attaches
 * listeners. The caller must set inputCountryName, outputCountryName and travelFragment before the
 * view is created, because initUIText and the close handler read them. Closing saves both names to
 * preferences, tells travelFragment to refresh and removes this fragment, but only if the two
 * names differ.
 */
package com.veldario;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class TravelChooseLangFragment extends Fragment {
    Tools tools = new Tools();

    Resources res;
    String packageName;

    RelativeLayout topBtnRL;
    ImageView bgImageView;
    TextView titleLabel;
    ImageButton closeBtn;

    RelativeLayout secBtnRL;
    ImageButton inputImageBtn;
    ImageButton outputImageBtn;

    ListView listview;

    List_item_image_textAdapter listViewAdapter;

    /**
     * Decides which side a list tap updates. initUIText resets it to 0, so the input button starts
     * as the active side.
     */
    int curSelected = 0;        //0: input, 1: output

    /**
     * Each holds a "name" value from travelLangArray. It is also the key used to look up the
     * matching flag drawable.
     */
    String inputCountryName;
    String outputCountryName;

    /**
     * Not assigned in this class. The close handler calls initInOutputBtn on it, so it must be set
     * before the user closes.
     */
    TravelFragment travelFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // res and packageName are kept for the getIdentifier lookups, which find drawables by name
        // at runtime.
        res = getActivity().getResources();
        packageName = getActivity().getPackageName();

        View view = inflater.inflate(R.layout.fragment_travel_chooselang, container, false);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(param);

        // initUISize must run first because it assigns every view field the later steps use.
        initUISize(view);
        initUISkin();
        initUIText();
        initUIAction();

        return view;
    }

    public void initUISize(View view){
        WindowManager w = getActivity().getWindowManager();
        Display d = w.getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        // Sizes are derived from screen height. For a 1080x2000 screen: top bar 140, close button
        // 98, second bar 280, flag buttons 224, gap 33, margin 540-33-224 = 283. Each flag button
        // then ends 33 px from the horizontal center.
        int toplay_height = (int)(screenHeight*0.07);
        int topbutton_width = (int)(toplay_height*0.7d);

        int seclay_height = (int)(screenHeight*0.14d);
        int secbutton_width = (int)(seclay_height*0.8d);
        int secbutton_gap = (int)(secbutton_width*0.15d);
        int secbutton_margin = screenWidth/2 - secbutton_gap - secbutton_width;

        topBtnRL = view.findViewById(R.id.travel_chooseLang_topBtnRL);
        RelativeLayout.LayoutParams toplp =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,toplay_height);
        toplp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBtnRL.setLayoutParams(toplp);

        bgImageView = view.findViewById(R.id.travel_chooseLang_bgImageView);
        titleLabel = view.findViewById(R.id.travel_chooseLang_titleLabel);
        closeBtn = view.findViewById(R.id.travel_chooseLang_closeBtn);
        RelativeLayout.LayoutParams closelp =  new RelativeLayout.LayoutParams(topbutton_width, topbutton_width);
        closelp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closelp.addRule(RelativeLayout.CENTER_VERTICAL);
        // A fixed 20 pixels that does not scale with screen size.
        closelp.rightMargin = 20;
        closeBtn.setLayoutParams(closelp);

        secBtnRL = view.findViewById(R.id.travel_chooseLang_secBtnRL);
        RelativeLayout.LayoutParams seclp =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,seclay_height);
        // Places the flag-button bar directly under the top bar, which needs the top bar's id to
        // exist in the same RelativeLayout.
        seclp.addRule(RelativeLayout.BELOW, R.id.travel_chooseLang_topBtnRL);
        secBtnRL.setLayoutParams(seclp);

        inputImageBtn = view.findViewById(R.id.travel_chooseLang_inputImageBtn);
        RelativeLayout.LayoutParams inputlp =  new RelativeLayout.LayoutParams(secbutton_width, secbutton_width);
        inputlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        inputlp.addRule(RelativeLayout.CENTER_VERTICAL);
        inputlp.leftMargin = secbutton_margin;
        inputImageBtn.setLayoutParams(inputlp);

        outputImageBtn = view.findViewById(R.id.travel_chooseLang_outputImageBtn);
        RelativeLayout.LayoutParams outputlp =  new RelativeLayout.LayoutParams(secbutton_width, secbutton_width);
        outputlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        outputlp.addRule(RelativeLayout.CENTER_VERTICAL);
        outputlp.rightMargin = secbutton_margin;
        outputImageBtn.setLayoutParams(outputlp);

        listview = view.findViewById(R.id.travel_chooseLang_listView);
    }

    public void initUISkin(){
        AppSingleton appSingleton = AppSingleton.getInstance();

        //get skin code
        String skinCode = "0001";
        // If the skin array or index lookup throws, the exception is swallowed and "0001" stays
        // the skin code.
        try {
            skinCode = appSingleton.skingArray.getJSONObject(appSingleton.skinIndex).getString("code");
        }catch (Exception e){}

        // Builds drawable names from the skin code, e.g. "skin0001bg". getIdentifier returns 0
        // when no such drawable exists.
        bgImageView.setImageResource(res.getIdentifier("skin"+skinCode +"bg", "drawable", packageName));
        closeBtn.setImageResource(res.getIdentifier("skin"+skinCode +"_closebtn_selector", "drawable", packageName));

        // If the raw settings lack any of the three color keys, or reading fails, the exception is
        // swallowed and the title keeps its layout color.
        JSONObject skinObject = tools.readJSONObjectFromRaw(getActivity(), "skin"+skinCode +"_setting");
        try {
            int fontColorInt = Color.rgb(skinObject.getInt("inOutLabel_fontColor_R"), skinObject.getInt("inOutLabel_fontColor_G"), skinObject.getInt("inOutLabel_fontColor_B"));
            titleLabel.setTextColor(fontColorInt);
        }catch (Exception e){}
    }

    public void initUIText(){
        AppSingleton appSingleton = AppSingleton.getInstance();

        // The adapter and the click handler both index travelLangArray, so a list position maps
        // directly to an array element.
        listViewAdapter = new List_item_image_textAdapter(getActivity(), appSingleton.travelLangArray);
        listview.setAdapter(listViewAdapter);

        curSelected = 0;

        String inputFlagName = appSingleton.getTravelCountryFlagNameByCountryName(inputCountryName);
        // Drops the last four characters of the flag name, e.g. "flag_xx.png" becomes "flag_xx". A
        // name shorter than four characters throws here, and this code does not catch it.
        inputFlagName = inputFlagName.substring(0,inputFlagName.length()-4);
        int inputflagId = res.getIdentifier(inputFlagName, "drawable", packageName);
        inputImageBtn.setImageResource(inputflagId);
        // The white background marks the active side. Here it matches curSelected = 0.
        inputImageBtn.setBackgroundResource(R.drawable.circle_white_imagebtn);

        String outputFlagName = appSingleton.getTravelCountryFlagNameByCountryName(outputCountryName);
        outputFlagName = outputFlagName.substring(0,outputFlagName.length()-4);
        int outputflagId = res.getIdentifier(outputFlagName, "drawable", packageName);
        outputImageBtn.setImageResource(outputflagId);
        outputImageBtn.setBackgroundResource(R.drawable.circle_transparent_imagebtn);

        titleLabel.setText(appSingleton.getConstentText("travelView_chooseLang"));
    }

    public void initUIAction(){
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppSingleton appSingleton = AppSingleton.getInstance();
                // Picking the same language for both sides is only blocked at this point. List
                // taps allow it, and the close then shows a message instead of saving.
                if(inputCountryName.equals(outputCountryName)){
                    tools.simpleMessageBox(getActivity(), "", appSingleton.getConstentText("travelView_cannotSameLang"));
                }else {
                    tools.preference_saveString(getActivity(), "travelInputCountryName", inputCountryName);
                    tools.preference_saveString(getActivity(), "travelOutputCountryName", outputCountryName);

                    // travelFragment is refreshed after the preferences are saved, so it can read
                    // the new names.
                    travelFragment.initInOutputBtn();

                    // commitAllowingStateLoss lets the removal go ahead even after the activity
                    // has saved its state.
                    getFragmentManager().beginTransaction().remove(TravelChooseLangFragment.this).commitAllowingStateLoss();
                }
            }
        });

        inputImageBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switches the active side and swaps the white and transparent backgrounds so
                // exactly one button looks selected.
                curSelected = 0;
                inputImageBtn.setBackgroundResource(R.drawable.circle_white_imagebtn);
                outputImageBtn.setBackgroundResource(R.drawable.circle_transparent_imagebtn);
            }
        });

        outputImageBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                curSelected = 1;
                outputImageBtn.setBackgroundResource(R.drawable.circle_white_imagebtn);
                inputImageBtn.setBackgroundResource(R.drawable.circle_transparent_imagebtn);
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                try {
                    // Any failure here, such as a missing "name" or "flag" key, is swallowed and
                    // leaves the current choices unchanged.
                    JSONObject travelLangObject = AppSingleton.getInstance().travelLangArray.getJSONObject(position);
                    String langName = travelLangObject.getString("name");
                    String flagName = travelLangObject.getString("flag");

                    // Applies the same four-character strip as initUIText, so list flags resolve
                    // to the same drawable names.
                    flagName = flagName.substring(0,flagName.length()-4);
                    int flagID = res.getIdentifier(flagName, "drawable", packageName);

                    // Only the side chosen by curSelected changes. Its stored name and its flag
                    // image are updated together.
                    if(curSelected==0) {
                        inputCountryName = langName;
                        inputImageBtn.setImageResource(flagID);
                    }
                    else {
                        outputCountryName = langName;
                        outputImageBtn.setImageResource(flagID);
                    }
                }catch (Exception e){}
            }
        });
    }

}
