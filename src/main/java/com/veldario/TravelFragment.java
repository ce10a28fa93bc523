/*
 * Shows a two-way spoken travel phrasebook: the fragment sizes and skins its layout from the
 * screen and the chosen skin, restores the saved input and output countries, and lists past
 * translations kept in a JSON file. Tapping either flag button records which side spoke in
 * curSelected and asks translateChinese to start speech recognition. The recognised text comes
 * back through callBackFromSpeechRecogResult, which uses the Baidu engine when it supports the
 * language pair and Google otherwise. Baidu replies call afterTranslated directly, while Google
 * replies travel through MyHandler as a Message before reaching it. afterTranslated appends the
 * entry to allData, trims it to maxEntry, writes the file and rebuilds the list adapter.
 */
package com.veldario;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds state shared between the setup methods and the async callbacks: the country fields loaded
 * by initInOutputBtn are read by every translation request and copied into every saved entry.
 */
public class TravelFragment extends Fragment {

    RelativeLayout topBtnRL;
    RelativeLayout bottomBtnRL;
    ImageView bgImageView;
    TextView titleLabel;
    ImageButton trashAllBtn;
    ImageButton closeBtn;

    ImageButton inputImageBtn;
    ImageButton outputImageBtn;
    TextView inputLangLabel;    // show input country lang name on results
    TextView outputLangLabel;   // show output country lang name on results

    ImageButton menuImageBtn;   // show select country dialog
    ListView listview;
    PMChatListAdapter listViewAdapter;

    private AdView adView;
    /**
     * Label text colour read from the skin setting file; it is also handed to each
     * PMChatListAdapter built here, so initUISkin has to run before an adapter is built for the
     * colour to reach the list.
     */
    int textColorInt;

    /**
     * afterTranslated drops only the first entry once the count goes over this cap, so with one
     * append per call the history settles at exactly this many entries.
     */
    int maxEntry = 300;  //Max stored entries

    /**
     * Reference to the fragment for use inside anonymous listeners, where this means the listener;
     * the menu button hands it to the language chooser.
     */
    TravelFragment mySelf = this;
    Tools tools = new Tools();
    BaiduTranslateEngine baiduTranslateEngine = new BaiduTranslateEngine();

    /**
     * Translation history, oldest first; array order is list order, and the list scrolls to the
     * last index after each rebuild.
     */
    JSONArray allData;
    /**
     * File that tools reads at startup and rewrites in full after every change to allData.
     */
    String allDataFilename = "travelTranslate.json";
    /**
     * Settings for the left flag button, filled by initInOutputBtn from the country object: the
     * code selects the translation language, the reg code goes to speech recognition, and the
     * voice-out code is stored with each entry.
     */
    String inputCountryName;
    String inputFlag;
    String inputTitle;
    String inputCode;
    String inputRegCode;
    String inputVoiceOutCode;

    /**
     * Same settings for the right flag button, loaded from the output country object.
     */
    String outputCountryName;
    String outputFlag;
    String outputTitle;
    String outputCode;
    String outputRegCode;
    String outputVoiceOutCode;

    /**
     * Skin id used to compose drawable and raw resource names such as skin + code + bg; it becomes
     * 0001 when the skin list lookup fails.
     */
    String skinCode;
    /**
     * Used with getIdentifier to find drawables by composed name; both are set in onCreateView
     * before initUISkin and initInOutputBtn need them.
     */
    Resources res;
    String packageName;

    //For internet callback define
    MyHandler handler = new MyHandler();

    //translateChinese
    TranslateChinese translateChinese;


    //curSelected: 0 => start from input, 1 => start from output
    int curSelected = 0;     // Which button started the speech recognition

/**
 * Loads the history first so the adapters built later have data, then runs setup in a fixed order:
 * initUISize finds the views that initUISkin decorates, initUISkin sets skinCode and textColorInt
 * that initUIText passes to the adapter, and initUIText also loads the country buttons.
 */
@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        allData = tools.readJSONArrayFile(getActivity(), allDataFilename);
        // A missing or unreadable file yields null; createEmptyTravelTranslate then writes an
        // empty array and returns early because the list view has not been found yet.
        if (allData == null) { createEmptyTravelTranslate(); }

        res = getActivity().getResources();
        packageName = getActivity().getPackageName();


        View rootView = inflater.inflate(R.layout.fragment_travel, container, false);



        // Forces the root to fill its parent whatever sizes the layout file gives it.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        initUISize(rootView);
        initUISkin();
        initUIText();
        initUIAction();

        initAdsBanner(rootView);

        return rootView;
    }

    /**
     * A banner is requested only when both singleton flags are on; the listener is attached either
     * way and only logs when a load actually happens.
     */
    public void initAdsBanner(View rootV) {


        AppSingleton appSingleton = AppSingleton.getInstance();

        adView = (AdView) rootV.findViewById(R.id.travel_adView);

        if (appSingleton.isBannerAdOn && appSingleton.isBannerAdsProduction)  {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        addAdviewCallback();
    }


    /**
     * Sizes the bars and buttons as fractions of the screen. Example on 1080x1920: topHeight 134,
     * topBtnHeight 93, bottomHeight 384, bottomBtnHeight 115, flagBtnHeight 268, labelMargin 40.
     */
    public void initUISize(View rootV) {

        //Get Device Screen Size
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;


        int topHeight = (int) (screenHeight * 0.07);
        int topBtnHeight = (int)(topHeight * 0.7);
        int bottomHeight = (int) (screenHeight * 0.2);
        int bottomBtnHeight = (int)(bottomHeight * 0.3);
        int flagBtnHeight = (int)(bottomHeight * 0.7);
        int labelMargin = (int)(flagBtnHeight * 0.15);
        // Leaves labelMargin of space between each flag and the screen centre: with the numbers
        // above, 540 - 40 - 268 = 232, so the input flag spans 232 to 500 and the output flag
        // mirrors it from the right edge.
        int inoutbtnMarginLeft = screenWidth / 2 - labelMargin - flagBtnHeight;
        // The label is wider than the flag by labelMargin on each side and shifted left by the
        // same amount, so it sits centred over the flag: 192 + 348/2 = 366, and 232 + 268/2 = 366.
        int langLabelMarginLeft = screenWidth / 2 - labelMargin*2 - flagBtnHeight;
        int langLabelWidth = labelMargin*2 + flagBtnHeight;

        //TOP
        topBtnRL = (RelativeLayout) rootV.findViewById(R.id.travel_topBtnRL);
        RelativeLayout.LayoutParams langHeadRelativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight);

        // The top bar is placed under the ad view rather than at the top of the parent.
        langHeadRelativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.travel_adView);
        topBtnRL.setLayoutParams(langHeadRelativeLayoutParams);


        bgImageView = (ImageView) rootV.findViewById(R.id.travel_bgImageView);
        titleLabel = (TextView) rootV.findViewById(R.id.travel_titleLabel);

        trashAllBtn = (ImageButton) rootV.findViewById(R.id.travel_trashAllBtn);
        // The trash button is 80 percent of the close button's size, for example 74 px against 93
        // px.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams((int) (topBtnHeight * 0.8), (int) (topBtnHeight * 0.8));
        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        lp1.leftMargin = 20;
        trashAllBtn.setLayoutParams(lp1);

        closeBtn = (ImageButton) rootV.findViewById(R.id.travel_closeBtn);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(topBtnHeight, topBtnHeight);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2.rightMargin = 20;
        closeBtn.setLayoutParams(lp2);

        //Bottom
        bottomBtnRL = (RelativeLayout) rootV.findViewById(R.id.travel_bottomBtnRL);
        RelativeLayout.LayoutParams langBtnRelativeLayoutPArams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);
        langBtnRelativeLayoutPArams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBtnRL.setLayoutParams(langBtnRelativeLayoutPArams);

        menuImageBtn = (ImageButton) rootV.findViewById(R.id.travel_menuImageBtn);
        RelativeLayout.LayoutParams menulp1 = new RelativeLayout.LayoutParams(bottomBtnHeight, bottomBtnHeight);
        menulp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        menulp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        menulp1.leftMargin = 20;
        menulp1.bottomMargin = 20;
        menuImageBtn.setLayoutParams(menulp1);

        inputImageBtn = (ImageButton) rootV.findViewById(R.id.travel_inputImageBtn);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(flagBtnHeight, flagBtnHeight);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Same offset as the output flag's right margin, which keeps the pair symmetric about the
        // centre.
        lp3.leftMargin = inoutbtnMarginLeft;
        inputImageBtn.setLayoutParams(lp3);

        inputLangLabel = (TextView) rootV.findViewById(R.id.travel_inputLangLabel);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(langLabelWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp4.addRule(RelativeLayout.ABOVE, R.id.travel_inputImageBtn);
        lp4.leftMargin = langLabelMarginLeft;
        lp4.bottomMargin = 10;
        inputLangLabel.setLayoutParams(lp4);

        outputImageBtn = (ImageButton) rootV.findViewById(R.id.travel_outputImageBtn);
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(flagBtnHeight, flagBtnHeight);
        lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp5.rightMargin = inoutbtnMarginLeft;
        outputImageBtn.setLayoutParams(lp5);

        outputLangLabel = (TextView) rootV.findViewById(R.id.travel_outputLangLabel);
        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(langLabelWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp6.addRule(RelativeLayout.ABOVE, R.id.travel_outputImageBtn);
        lp6.rightMargin = langLabelMarginLeft;
        lp6.bottomMargin = 10;
        outputLangLabel.setLayoutParams(lp6);

        //Middle
        listview = (ListView) rootV.findViewById(R.id.travel_listView);
    }


    /**
     * Must run after initUISkin because the adapter takes skinCode and textColorInt; it also loads
     * the country buttons through initInOutputBtn.
     */
    public void initUIText() {
        AppSingleton appSingleton = AppSingleton.getInstance();

        initInOutputBtn();

        titleLabel.setText(appSingleton.getConstentText("travelViewTitle"));

        listViewAdapter = new PMChatListAdapter(getActivity(), allData, this, skinCode, textColorInt);
        listViewAdapter.skinCode = skinCode;
        listview.setAdapter(listViewAdapter);

        if (allData.length() > 0) {
            // Scrolls to the newest entry, which is the last index.
            listview.setSelection(allData.length() - 1);
        }

    }

    /**
     * Picks the skin from the singleton's list and index, then loads that skin's drawables and
     * label colour by composed resource names.
     */
    public void initUISkin() {
        String default_skinCode = "0001";  // In case fatal error
        AppSingleton appSingleton = AppSingleton.getInstance();

        // Any failure here, such as a missing list, a bad index or a missing code, falls back to
        // the default skin.
        try {
            JSONObject skinObj = appSingleton.skingArray.getJSONObject(appSingleton.skinIndex);
            skinCode = skinObj.getString("code");

        } catch (Exception e) {
            //default String
            skinCode = default_skinCode;
        }

        //Change UI here
        bgImageView.setImageResource(res.getIdentifier("skin" + skinCode + "bg", "drawable", packageName));
        trashAllBtn.setImageResource(res.getIdentifier("skin" + skinCode + "_trash_selector", "drawable", packageName));
        closeBtn.setImageResource(res.getIdentifier("skin" + skinCode + "_closebtn_selector", "drawable", packageName));
        menuImageBtn.setImageResource(res.getIdentifier("skin" + skinCode + "_menu_selector", "drawable", packageName));

        // Colour channels come from a raw resource named after the skin; if any key is missing the
        // exception is swallowed and textColorInt and the label colours keep their previous
        // values.
        JSONObject jsonObj = tools.readJSONObjectFromRaw(getActivity(), "skin" + skinCode + "_setting");
        try {
            int r = jsonObj.getInt("inOutLabel_fontColor_R");
            int g = jsonObj.getInt("inOutLabel_fontColor_G");
            int b = jsonObj.getInt("inOutLabel_fontColor_B");

            textColorInt = Color.rgb(r, g, b);

            titleLabel.setTextColor(textColorInt);

            inputLangLabel.setTextColor(textColorInt);
            outputLangLabel.setTextColor(textColorInt);


        } catch (Exception e) {
        }

    }


    /**
     * Reads both country names from preferences, filling defaults on first use, then copies each
     * country object's codes into the input and output fields and sets the flag images and labels.
     */
    public void initInOutputBtn() {
        AppSingleton appSingleton = AppSingleton.getInstance();

        inputCountryName = tools.preference_readString(getActivity(), "travelInputCountryName");
        if (inputCountryName.equals("") == true) {

            // Pick the default input country from the system locale
            Locale locale = Locale.getDefault();
            // Example: a system country of JPN maps to japan, while any country outside the five
            // listed, such as USA, maps to hongkong. The result is saved, so this branch runs only
            // while the preference is empty.
            String sysCountryCode = locale.getISO3Country();

            if (sysCountryCode.equals("HKG"))  { sysCountryCode = "hongkong"; }
            else if (sysCountryCode.equals("TWN")) { sysCountryCode = "taiwan"; }
            else if (sysCountryCode.equals("CHN")) { sysCountryCode = "china"; }
            else if (sysCountryCode.equals("JPN")) { sysCountryCode = "japan"; }
            else if (sysCountryCode.equals("KOR")) { sysCountryCode = "southkorea"; }

            else { sysCountryCode = "hongkong"; }

            inputCountryName = sysCountryCode;

            tools.preference_saveString(getActivity(), "travelInputCountryName", inputCountryName);
        }

        JSONObject inoutObj = appSingleton.getTravelCountryObjectByCountryName(inputCountryName);


        outputCountryName = tools.preference_readString(getActivity(), "travelOutputCountryName");
        if (outputCountryName.equals("") == true) {
            // The output side defaults to us and is saved the same way.
            outputCountryName = "us";
            tools.preference_saveString(getActivity(), "travelOutputCountryName", outputCountryName);
        }

        JSONObject inoutObj2 = appSingleton.getTravelCountryObjectByCountryName(outputCountryName);

        // A null country object or a missing key throws here and shows the retry message; fields
        // assigned before the failure keep their new values, later ones keep their old ones.
        try {
            inputCode = inoutObj.getString("code");
            inputRegCode = inoutObj.getString("voiceReg");
            inputVoiceOutCode = inoutObj.getString("voiceOut");
            inputTitle =  inoutObj.getString("title");
            inputLangLabel.setText(inoutObj.getString("title_label"));

            inputFlag = inoutObj.getString("flag");
            // Flag names end in a four-character extension, so abc.png becomes abc, which is then
            // looked up as a drawable.
            String id = inputFlag.substring(0, inputFlag.length()-4); //remove string .png
            int imageResId = res.getIdentifier(id, "drawable", packageName);
            inputImageBtn.setImageResource(imageResId);

            outputCode = inoutObj2.getString("code");
            outputRegCode = inoutObj2.getString("voiceReg");
            outputVoiceOutCode = inoutObj2.getString("voiceOut");
            outputTitle = inoutObj2.getString("title");
            outputLangLabel.setText(inoutObj2.getString("title_label"));

            outputFlag = inoutObj2.getString("flag");
            id = outputFlag.substring(0, outputFlag.length()-4); //remove string .png
            imageResId = res.getIdentifier(id, "drawable", packageName);
            outputImageBtn.setImageResource(imageResId);


        } catch (Exception e) {
            tools.simpleMessageBox(getActivity(),"", appSingleton.getConstentText("errorTryAgain"));
        }

    }

    /**
     * Wires the five buttons; both flag buttons follow the same path and differ only in the
     * curSelected value and recognition code they pass.
     */
    public void initUIAction() {

        trashAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trashAllBtnPressed();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Turns the host's banner back on before this fragment removes itself from its
                // manager.
                translateChinese.setAdsBannerVisibility(true);

                getFragmentManager().beginTransaction().remove(TravelFragment.this).commitAllowingStateLoss();

            }
        });


        menuImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //show select country dialog
                TravelChooseLangFragment travelChooseLangFragment = new TravelChooseLangFragment();
                // The chooser gets the current names and a reference back to this fragment, and is
                // added on top in the main frame rather than replacing this view.
                travelChooseLangFragment.inputCountryName = inputCountryName;
                travelChooseLangFragment.outputCountryName = outputCountryName;
                travelChooseLangFragment.travelFragment = mySelf;

                getActivity().
                        getSupportFragmentManager().
                        beginTransaction().
                        add(R.id.mainFrameLayout, travelChooseLangFragment).
                        commitAllowingStateLoss();

            }
        });

        inputImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSingleton appSingleton = AppSingleton.getInstance();
                // Speech input is refused when the singleton reports a China system locale;
                // otherwise curSelected is set before recognition starts so the returned text can
                // be routed in the right direction.
                if (appSingleton.isSystemLocaleIsChina(getActivity()) == true) {
                    tools.simpleMessageBox(getActivity(), "", appSingleton.getConstentText("systemChinaCannotUseSpeech"));
                } else {
                    //Start microphone input activity
                    curSelected = 0;
                    translateChinese.startVoiceRecognitionActivity(6789, inputRegCode);
                }
            }
        });


        outputImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSingleton appSingleton = AppSingleton.getInstance();
                if (appSingleton.isSystemLocaleIsChina(getActivity()) == true) {
                    tools.simpleMessageBox(getActivity(), "", appSingleton.getConstentText("systemChinaCannotUseSpeech"));
                } else {
                    //Start microphone input activity
                    curSelected = 1;
                    translateChinese.startVoiceRecognitionActivity(6789, outputRegCode);
                }
            }
        });
    }

    public void trashAllBtnPressed() {
        // Clearing writes an empty array to the file at once; there is no confirmation step.
        createEmptyTravelTranslate();
    }

    /**
     * Replaces allData with an empty array, saves it and builds a new adapter; when called from
     * onCreateView the list view is still null, so it stops after saving and initUIText later
     * builds the adapter again with the skin values.
     */
    public void createEmptyTravelTranslate() {
        allData = new JSONArray();
        tools.writeJSONFile(getActivity(), allData.toString(), allDataFilename);
        listViewAdapter = new PMChatListAdapter(getActivity(), allData, this, skinCode, textColorInt);

        // The list view does not exist yet when called before the UI is built
        if (listview == null) {
            return;
        }
        listview.setAdapter(listViewAdapter);

        if (allData.length() > 0) {
            listview.setSelection(allData.length() - 1);
        }
    }

    /**
     * Routes recognised speech: curSelected 0 translates input to output, 1 the reverse. Example:
     * with input code A and output code B, tapping the output button gives a request from B to A.
     */
    public void callBackFromSpeechRecogResult(String requestText) {
        AppSingleton appSingleton = AppSingleton.getInstance();

        String final_from;
        String final_to;


        if (curSelected == 0) {
            final_from = inputCode;
            final_to = outputCode;
        } else {
            final_from = outputCode;
            final_to = inputCode;
        }

        // Identical codes on both sides are rejected with a toast; otherwise Baidu handles the
        // pairs it supports and Google the rest.
        if (final_from.equals(final_to) == false) {
            if (baiduTranslateEngine.isBaiduSupportedTranslate(final_from, final_to)) {
                baiduTranslateAsync(final_from, final_to, requestText);
            } else {
                googleTranslate(final_from, final_to, requestText);

            }

        } else {
            //Alert translate the same lang
            String myMessage = appSingleton.getConstentText("inputOutputCannotSame");
            Toast.makeText(getActivity(), myMessage, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds one history entry and saves it. When curSelected is 1 the country fields are written
     * swapped, so in each entry input* describes the spoken language and output* the target, while
     * position records which button was used.
     */
    public void afterTranslated(String fromCode, String fromText, String toCode, String toText) {
        //Write translated data to json file
        try {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put("fromCode", fromCode);
            jsonObj.put("fromText", fromText);
            jsonObj.put("toCode", toCode);
            jsonObj.put("toText", toText);
            jsonObj.put("position", curSelected);
            jsonObj.put("createdate", tools.getCurrentDateTimeInString());

            if (curSelected == 0) { //Input => Output
                jsonObj.put("inputCountryName", inputCountryName);
                jsonObj.put("inputRegCode", inputRegCode);
                jsonObj.put("inputVoiceOutCode", inputVoiceOutCode);
                jsonObj.put("outputCountryName", outputCountryName);
                jsonObj.put("outputRegCode", outputRegCode);
                jsonObj.put("outputVoiceOutCode", outputVoiceOutCode);
            } else {
                jsonObj.put("inputCountryName", outputCountryName); //reverse
                jsonObj.put("inputRegCode", outputRegCode);
                jsonObj.put("inputVoiceOutCode", outputVoiceOutCode);
                jsonObj.put("outputCountryName", inputCountryName);
                jsonObj.put("outputRegCode", inputRegCode);
                jsonObj.put("outputVoiceOutCode", inputVoiceOutCode);
            }

            //Append, then drop the oldest entry when over the limit
            allData.put(jsonObj);
            // Example: after an append makes 301 entries, indices 1 to 300 are copied into a new
            // array, leaving 300 with the oldest removed.
            if (allData.length() > maxEntry) {
                JSONArray resizejsonArray = new JSONArray();
                for (int i=1; i<allData.length(); i++) { resizejsonArray.put(allData.getJSONObject(i)); }
                allData = resizejsonArray;
            }

            //export file and refresh view
            tools.writeJSONFile(getActivity(), allData.toString(), allDataFilename);
            // A new adapter is built on each save instead of updating the old one, then the list
            // scrolls to the new last entry.
            listViewAdapter = new PMChatListAdapter(getActivity(), allData, this, skinCode, textColorInt);
            listview.setAdapter(listViewAdapter);

            if (allData.length() > 0) {
                listview.setSelection(allData.length() - 1);
            }

        } catch (Exception e) {
            // Errors while building, trimming or saving are logged, and a retry toast is shown
            // only while the fragment is still attached.
            Log.d("mydebug", e.toString());
            if (getActivity() != null) {
                Toast.makeText(getActivity(), AppSingleton.getInstance().getConstentText("errorTryAgain"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends a signed GET to the Baidu endpoint and falls back to googleTranslate on any failure,
     * except for the four pairs between zh-TW or zh-CN and wyw, which only get an error toast.
     */
    public void baiduTranslateAsync(final String finalFrom, final String finalTo, final String finalWord) {
        final AppSingleton appSingleton = AppSingleton.getInstance();

        if (appSingleton.isDebug) {
            Log.d("mydebug", "Active Baidu request");
        }

        // Baidu takes its own language codes, so both are mapped, while the original codes are
        // kept for the fallback and the saved entry.
        final String baiduFinalFrom = baiduTranslateEngine.baiduChangeLangCode(finalFrom);
        final String baiduFinalTo = baiduTranslateEngine.baiduChangeLangCode(finalTo);


        try {
            String baiduId = "YOUR_BAIDU_APP_ID";
            String baiduKey = "YOUR_BAIDU_SECRET_KEY";

            Random rand = new Random();
            // nextInt(80000) returns 0 to 79999, so salt lies between 10000 and 89999.
            int salt = rand.nextInt(80000) + 10000;

            // The signature is the MD5 of app id, raw word, salt and key joined in that order; the
            // word is signed unencoded but sent URL-encoded, and the same salt goes into the
            // query.
            String src = baiduId + finalWord + salt + baiduKey;

            String sign = tools.md5(src);

            String url = appSingleton.baiduApiUrl + "/api/trans/vip/translate?";
            String query = String.format("q=%s&appid=%s&salt=%s&from=%s&to=%s&sign=%s",
                    URLEncoder.encode(finalWord, "UTF-8"),
                    baiduId,
                    salt,
                    baiduFinalFrom,
                    baiduFinalTo,
                    sign);

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url + query, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // called before request is started
                }

                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    String toWord = "";

                    try {

                        String jsonString = new String(responseBody, "UTF-8");
                        JSONObject jsonRootObject = new JSONObject(jsonString);
                        JSONArray jsonArray = jsonRootObject.getJSONArray("trans_result");

                        toWord = "";
                        // Each result segment's dst is cleaned and followed by a newline, so two
                        // segments A and B give A, newline, B, newline, with a trailing newline.
                        for (int i=0; i<jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);

                            String s = obj.getString("dst");

                            toWord = toWord + tools.replaceSpecialChar(s) + "\n";
                        }

                        // Calls afterTranslated directly with the original codes, unlike the
                        // Google path, which goes through the handler.
                        afterTranslated(finalFrom, finalWord, finalTo, toWord);

                    } catch (Exception e) {
                        //Conversions involving "wyw" have no Google fallback, show an error instead
                        if ((finalFrom.equals("zh-TW") && finalTo.equals("wyw")) ||
                                (finalFrom.equals("wyw") && finalTo.equals("zh-TW")) ||
                                (finalFrom.equals("zh-CN") && finalTo.equals("wyw")) ||
                                (finalFrom.equals("wyw") && finalTo.equals("zh-CN"))) {

                            // The callback may arrive after the fragment has detached, so the
                            // toast needs an attached activity.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), appSingleton.getConstentText("errorTryAgain"), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            googleTranslate(finalFrom, finalTo, finalWord);
                        }
                    }

                }

                // Network or HTTP failures take the same route as an unreadable response: an error
                // for the wyw pairs, Google otherwise.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // called when the request fails

                    //Conversions involving "wyw" have no Google fallback, show an error instead
                    if ((finalFrom.equals("zh-TW") && finalTo.equals("wyw")) ||
                            (finalFrom.equals("wyw") && finalTo.equals("zh-TW")) ||
                            (finalFrom.equals("zh-CN") && finalTo.equals("wyw")) ||
                            (finalFrom.equals("wyw") && finalTo.equals("zh-CN"))) {

                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), appSingleton.getConstentText("errorTryAgain"), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        googleTranslate(finalFrom, finalTo, finalWord);
                    }
                }
            });


        } catch (Exception e) {
            //Conversions involving "wyw" have no Google fallback, show an error instead
            if ((finalFrom.equals("zh-TW") && finalTo.equals("wyw")) ||
                    (finalFrom.equals("wyw") && finalTo.equals("zh-TW")) ||
                    (finalFrom.equals("zh-CN") && finalTo.equals("wyw")) ||
                    (finalFrom.equals("wyw") && finalTo.equals("zh-CN"))) {
                // Reached when building the request fails before anything is sent, for example in
                // encoding or signing; the same wyw rule applies.
                Toast.makeText(getActivity(), appSingleton.getConstentText("errorTryAgain"), Toast.LENGTH_LONG).show();


            } else {
                googleTranslate(finalFrom, finalTo, finalWord);
            }
        }
    }



    /**
     * Requests a Google translation without touching the UI from the callback; success and failure
     * are posted as Messages to handler, which applies them.
     */
    public void googleTranslate(String final_from, String final_to, String final_word) {

        AppSingleton appSingleton = AppSingleton.getInstance();


        if (appSingleton.isDebug) {
            Log.d("mydebug", "Active google request");
        }
        try {


            //*** ASYNC START a google translate request ***
            String url;
            String google_api_key = "YOUR_GOOGLE_API_KEY";
            // Language codes are inserted as given; only the text is URL-encoded.
            url = appSingleton.googleApiUrl + "/language/translate/v2?key=" + google_api_key
                    + "&source=" + final_from + "&target=" + final_to
                    + "&q=" + URLEncoder.encode(final_word, "UTF-8");

            HttpGetRequest getRequest = new HttpGetRequest(new HttpGetRequestJSONHandler() {

                public void onSuccess(String result) {


                    try {
                        //Parse the JSON response
                        JSONObject jSonRoot = new JSONObject(result);
                        // The data member is read as a string and parsed again into an object, and
                        // only the first translation's text is kept.
                        JSONObject jSonData = new JSONObject(jSonRoot.getString("data"));
                        JSONArray trans = jSonData.getJSONArray("translations");
                        JSONObject transObj = trans.getJSONObject(0); //Only first item we will use
                        String s = transObj.getString("translatedText");
                        String toWord = tools.replaceSpecialChar(s);

                        //pass the result, with the request it answers, to the handler
                        Message message = new Message();
                        message.obj = toWord;

                        // The request values travel with the result in the Message bundle, so the
                        // handler can record which codes and text the result answers.
                        Bundle request = new Bundle();
                        request.putString("h_fromCode", final_from);
                        request.putString("h_toCode", final_to);
                        request.putString("h_inputText", final_word);
                        message.setData(request);
                        handler.sendMessage(message);


                    } catch (Exception ex) {
                        Message message = new Message();
                        // Failures are reported as sentinel strings in obj with no bundle;
                        // MyHandler compares against these exact values.
                        message.obj = "sys_somethingGoesWrong";
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFail(Exception e) {
                    Message message = new Message();
                    // A failed request uses its own sentinel, though the handler shows the same
                    // retry toast for both.
                    message.obj = "sys_internetFail";
                    handler.sendMessage(message);
                }

            });
            getRequest.execute(url);
            //*** ASYNC END a google translate request ***
        } catch (Exception e) {
            Message message = new Message();
            message.obj = "sys_somethingGoesWrong";
            handler.sendMessage(message);

        }

    }


    public void addAdviewCallback() {
        // The listener only logs load success and failure; the other events do nothing.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("mydebug", "success onAdLoaded");
            }
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                Log.d("mydebug", "onAdFailedToLoad" + errorCode.toString());
            }
            @Override
            public void onAdOpened() {
            }
            @Override
            public void onAdClicked() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Created in a field initializer, so it delivers messages on the looper of the thread that
     * constructed the fragment; in this file its messages come only from googleTranslate.
     */
    public class MyHandler extends Handler { //handle for google translate for speech translation
        @Override
        public void handleMessage(Message msg) {
            // a reply that comes after the screen closed has nothing left to show it on
            if (getActivity() == null) {
                return;
            }
            // obj is a String here: either one of the two sentinels or the translated text.
            String ms = (String) msg.obj;

            AppSingleton appS = AppSingleton.getInstance();

            String chkFail1 = "sys_somethingGoesWrong";
            String chkFail2 = "sys_internetFail";

            if (ms.equals(chkFail1)) {
                Toast.makeText(getActivity(), appS.getConstentText("errorTryAgain"), Toast.LENGTH_LONG).show();

            } else if (ms.equals(chkFail2)) {
                Toast.makeText(getActivity(), appS.getConstentText("errorTryAgain"), Toast.LENGTH_LONG).show();
            } else {

                Bundle request = msg.getData();
                // Success messages carry the request bundle, so the saved entry records the text
                // and codes of the request it answers.
                afterTranslated(request.getString("h_fromCode"), request.getString("h_inputText"), request.getString("h_toCode"), ms);
            }
        }
    }

}
