/*
 * A screen that lists saved translation entries, shows the selected entry's input and output text,
 * and lets the user speak, copy, share or delete them. onCreateView sizes the views, applies the
 * skin, sets the title, wires the buttons, then attaches the row listener and loads data. The size
 * step must run first because it assigns every view field the later steps touch. The JSON array
 * from tools.readJSONArrayFileAndReverse backs the list, and curSelectedIndex, curInputCode and
 * curOutputCode carry the current selection from loading and row taps to the share and speaker
 * handlers. Closing calls back into parentTC and removes the fragment, while delete-all removes
 * the cache file and reloads.
 */
package com.veldario;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentFragment extends Fragment {
    /**
     * Must be assigned by whoever adds this fragment, because the close handler calls
     * reloadVariableGetReady(true) on it without a null check.
     */
    public TranslateChinese parentTC;

    RelativeLayout topBtnRL;
    ImageView recent_bgImageView;
    TextView recent_titleLabel;
    ImageButton trashAllBtn;
    ImageButton closeBtn;
    ListView listview;
    MyListRowAdapter myListRowAdapter;

    //for 2nd RL displaying r count
    TextView recentCountLabel;
    ImageButton shareBtn;

    //for 3rd and 4th RL displaying inoutputs
    TextView inputLabelTV;
    TextView inputTV;
    TextView outputLabelTV;
    TextView outputTV;

    ImageButton inputSpeakerBtn;
    ImageButton copyInputBtn;
    ImageButton outputSpeakerBtn;
    ImageButton copyOutputBtn;

    /**
     * Shared speech instance; the speaker handlers ask it for a Locale per language code and pass
     * it the text to speak.
     */
    TTSSingleton ttsSingleton = TTSSingleton.getInstance();
    Tools tools = new Tools();
    /**
     * Entries read by initListViewData, each read with the keys rInputCode, rOutputCode, rInput
     * and rOutput; its indexes match the ListView row positions, so curSelectedIndex indexes it
     * directly.
     */
    JSONArray listOfRecentRev;
    /**
     * Name of the file both loaded by initListViewData and deleted under the external cache
     * directory by deleteAllRecent.
     */
    String recentFileName = "recentdata.json";
    /**
     * -1 means nothing is selected, and shareBtnPressed then does nothing; loading sets 0 when
     * entries exist, and a row tap sets the tapped position.
     */
    int curSelectedIndex = -1;
    /**
     * Last text sent to speech, overwritten on each speaker press; "en" is the language code only
     * until the first press.
     */
    public String myTTS_myText = "";
    public String myTTS_myLangCode = "en";
    /**
     * Language codes of the entry shown in detail, stored by displayDetail so the speaker handlers
     * can pick a speech locale for each side.
     */
    public String curInputCode = "";
    public String curOutputCode = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View reView = inflater.inflate(R.layout.fragment_recentview, container, false);
        reView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Binds all the view fields as well as sizing them, so it has to run before the skin, text
        // and action setup that use those fields.
        initUISize(reView);
        initUISkin();
        initUIText();
        initUIAction();

        // The row listener is set before loading, and loading itself shows entry 0 in detail, so
        // the detail area is filled without any tap.
        setListViewItemPressed();
        initListViewData();

        return reView;
    }

    public void initUISize(View reView){
        // All sizes below are fractions of the display height in pixels, so the layout scales with
        // the screen rather than with density.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int gap = 20;
        int myScreenHeight = size.y;

        // Example with a 2000 px tall screen: top bar 140, list and each text area 480, btnSize
        // (int)(0.7*140)=98, smallBtnSize 120.
        int topBtnRLHeight = (int)(0.07 * myScreenHeight);
        int listViewHeight = (int)(0.24 * myScreenHeight);

        // The trash button below uses 0.8 of this, e.g. (int)(0.8*98)=78 px, so it is drawn
        // smaller than the close and share buttons.
        int btnSize = (int)(0.7*topBtnRLHeight);
        int smallBtnSize = (int)(0.06*myScreenHeight);

        // Rows are stacked with BELOW rules in this order: top bar, list, count bar, input text,
        // third bar, output text; renaming any id breaks the chain.
        topBtnRL = (RelativeLayout) reView.findViewById(R.id.recent_topBtnRL);
        RelativeLayout.LayoutParams topBtnRLParam =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, topBtnRLHeight);
        topBtnRLParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Every stacked row gets the same 20 px side margins so their edges line up.
        topBtnRLParam.leftMargin = gap;
        topBtnRLParam.rightMargin = gap;
        topBtnRL.setLayoutParams(topBtnRLParam);

        recent_bgImageView = (ImageView) reView.findViewById(R.id.recent_bgImageView);

        recent_titleLabel = (TextView) reView.findViewById(R.id.recent_titleLabel);

        trashAllBtn = (ImageButton) reView.findViewById(R.id.recent_trashAllBtn);
        RelativeLayout.LayoutParams trashAllBtnParam =  new RelativeLayout.LayoutParams((int)( 0.8*btnSize), (int)( 0.8*btnSize));
        trashAllBtnParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        trashAllBtnParam.addRule(RelativeLayout.CENTER_VERTICAL);
        trashAllBtn.setLayoutParams(trashAllBtnParam);

        closeBtn = (ImageButton) reView.findViewById(R.id.recent_closeBtn);
        RelativeLayout.LayoutParams closeBtnParam =  new RelativeLayout.LayoutParams(btnSize, btnSize);
        closeBtnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtnParam.addRule(RelativeLayout.CENTER_VERTICAL);
        closeBtn.setLayoutParams(closeBtnParam);

        //for listview size
        listview = (ListView) reView.findViewById(R.id.recent_listView);
        RelativeLayout.LayoutParams lvParam =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, listViewHeight);
        lvParam.addRule(RelativeLayout.BELOW, R.id.recent_topBtnRL);
        lvParam.leftMargin = gap;
        lvParam.rightMargin = gap;
        listview.setLayoutParams(lvParam);

        //for 2nd RL displaying r count
        RelativeLayout secondBtnRL = (RelativeLayout) reView.findViewById(R.id.recent_secondBtnRL);
        RelativeLayout.LayoutParams secondBtnRLParam =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, topBtnRLHeight);
        secondBtnRLParam.addRule(RelativeLayout.BELOW, R.id.recent_listView);
        secondBtnRLParam.leftMargin = gap;
        secondBtnRLParam.rightMargin = gap;
        secondBtnRL.setLayoutParams(secondBtnRLParam);

        recentCountLabel = (TextView) reView.findViewById(R.id.recent_recentCountLabel);

        shareBtn = (ImageButton) reView.findViewById(R.id.recent_shareBtn);
        RelativeLayout.LayoutParams shareBtnParam =  new RelativeLayout.LayoutParams(btnSize, btnSize);
        shareBtnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        shareBtnParam.addRule(RelativeLayout.CENTER_VERTICAL);
        shareBtn.setLayoutParams(shareBtnParam);

        //for 3rd RL and 4th RL
        inputLabelTV  = (TextView)reView.findViewById(R.id.recent_inputLabelTV);
        inputTV = (TextView) reView.findViewById(R.id.recent_inputTextView);
        RelativeLayout.LayoutParams inputTVParam =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, listViewHeight);
        inputTVParam.addRule(RelativeLayout.BELOW, R.id.recent_secondBtnRL);
        inputTVParam.leftMargin = gap;
        inputTVParam.rightMargin = gap;
        inputTV.setLayoutParams(inputTVParam);

        RelativeLayout thirdBtnRL = (RelativeLayout) reView.findViewById(R.id.recent_thirdBtnRL);
        RelativeLayout.LayoutParams thirdBtnRLParam =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, topBtnRLHeight);
        thirdBtnRLParam.addRule(RelativeLayout.BELOW, R.id.recent_inputTextView);
        thirdBtnRLParam.leftMargin = gap;
        thirdBtnRLParam.rightMargin = gap;
        thirdBtnRL.setLayoutParams(thirdBtnRLParam);

        outputLabelTV  = (TextView)reView.findViewById(R.id.recent_outputLabelTV);
        outputTV = (TextView) reView.findViewById(R.id.recent_outputTextView);
        RelativeLayout.LayoutParams outputTVParam =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, listViewHeight);
        outputTVParam.addRule(RelativeLayout.BELOW, R.id.recent_thirdBtnRL);
        outputTVParam.leftMargin = gap;
        outputTVParam.rightMargin = gap;
        outputTV.setLayoutParams(outputTVParam);

        // With smallBtnSize 120 this margin is 36, so a speaker button sits 36 px from the right
        // edge and 24 px (0.2*120) above the bar below it.
        int inoutBtnMargin = (int)(0.3*smallBtnSize);
        inputSpeakerBtn = (ImageButton) reView.findViewById(R.id.recent_inputSpeaker);
        RelativeLayout.LayoutParams inputSpeakerParam =  new RelativeLayout.LayoutParams(smallBtnSize, smallBtnSize);
        inputSpeakerParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Placing the input buttons ABOVE the third bar puts them over the bottom-right corner of
        // the input text area.
        inputSpeakerParam.addRule(RelativeLayout.ABOVE, R.id.recent_thirdBtnRL);
        inputSpeakerParam.setMargins(0, 0, inoutBtnMargin, (int)(0.2*smallBtnSize));
        inputSpeakerBtn.setLayoutParams(inputSpeakerParam);

        copyInputBtn = (ImageButton) reView.findViewById(R.id.recent_copyInputBtn);
        RelativeLayout.LayoutParams copyInputParam =  new RelativeLayout.LayoutParams(smallBtnSize, smallBtnSize);
        copyInputParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        copyInputParam.addRule(RelativeLayout.ABOVE, R.id.recent_thirdBtnRL);
        // Right margin 36+120+36=192 puts the copy button just left of the speaker button with a
        // 36 px gap between them.
        copyInputParam.setMargins(0, 0, inoutBtnMargin + smallBtnSize + inoutBtnMargin, (int)(0.2*smallBtnSize));
        copyInputBtn.setLayoutParams(copyInputParam);

        outputSpeakerBtn = (ImageButton) reView.findViewById(R.id.recent_outputSpeaker);
        RelativeLayout.LayoutParams outputSpeakerParam =  new RelativeLayout.LayoutParams(smallBtnSize, smallBtnSize);
        outputSpeakerParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The output buttons are placed ABOVE recent_fourBtnRL, which this method does not
        // position, so their position depends on where that view sits.
        outputSpeakerParam.addRule(RelativeLayout.ABOVE, R.id.recent_fourBtnRL);
        outputSpeakerParam.setMargins(0, 0, inoutBtnMargin, (int)(0.2*smallBtnSize));
        outputSpeakerBtn.setLayoutParams(outputSpeakerParam);

        copyOutputBtn = (ImageButton) reView.findViewById(R.id.recent_copyOutputBtn);
        RelativeLayout.LayoutParams copyOutputParam =  new RelativeLayout.LayoutParams(smallBtnSize, smallBtnSize);
        copyOutputParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        copyOutputParam.addRule(RelativeLayout.ABOVE, R.id.recent_fourBtnRL);
        copyOutputParam.setMargins(0, 0, inoutBtnMargin + smallBtnSize + inoutBtnMargin, (int)(0.2*smallBtnSize));
        copyOutputBtn.setLayoutParams(copyOutputParam);
    }

    public void initUISkin(){
        AppSingleton appSingleton = AppSingleton.getInstance();

        // The skin code comes from the skin list at the current index; if the lookup or the "code"
        // key throws, the default "0001" is kept.
        int curSkinIndex = appSingleton.skinIndex;
        String skinCode = "0001";

        try{
            JSONObject skinObj = appSingleton.skingArray.getJSONObject(curSkinIndex);
            skinCode = skinObj.getString("code");
        }catch(Exception e){
        }

        Resources resources = getResources();
        final String PACKAGE_NAME = getActivity().getPackageName();

        // Drawable names are built at runtime as skin code plus suffix and resolved with
        // getIdentifier, which returns 0 when no drawable has that name.
        recent_bgImageView.setImageResource(resources.getIdentifier("skin" + skinCode + "bg", "drawable", PACKAGE_NAME));
        trashAllBtn.setImageResource(resources.getIdentifier("skin" + skinCode + "_trash_selector", "drawable", PACKAGE_NAME));
        closeBtn.setImageResource(resources.getIdentifier("skin" + skinCode + "_closebtn_selector", "drawable", PACKAGE_NAME));
        shareBtn.setImageResource(resources.getIdentifier("skin" + skinCode + "_shareicon_selector", "drawable", PACKAGE_NAME));

        //speaker btn bg
        inputSpeakerBtn.setBackgroundResource(resources.getIdentifier("speakeroff" + skinCode + "_selector", "drawable", PACKAGE_NAME));
        outputSpeakerBtn.setBackgroundResource(resources.getIdentifier("speakeroff" + skinCode + "_selector", "drawable", PACKAGE_NAME));

        copyOutputBtn.setBackgroundResource(resources.getIdentifier("skin" + skinCode + "_copyicon_selector", "drawable", PACKAGE_NAME));
        copyInputBtn.setBackgroundResource(resources.getIdentifier("skin" + skinCode + "_copyicon_selector", "drawable", PACKAGE_NAME));

        // Per-skin colour settings are read from a raw resource named from the skin code, e.g.
        // "skin0001_setting" for the default.
        String curSkinFileName = "skin" + skinCode + "_setting";
        JSONObject curSkinSettingObj = tools.readJSONObjectFromRaw(getActivity(), curSkinFileName);
        try{
            int inOutLabel_fontColor_R = curSkinSettingObj.getInt("inOutLabel_fontColor_R");
            int inOutLabel_fontColor_G = curSkinSettingObj.getInt("inOutLabel_fontColor_G");
            int inOutLabel_fontColor_B = curSkinSettingObj.getInt("inOutLabel_fontColor_B");

            // Each channel is an int from the settings object; a missing key, or a null settings
            // object, throws and is caught, leaving all four labels at their existing colour.
            int inOutLabelTextColor = Color.rgb(inOutLabel_fontColor_R, inOutLabel_fontColor_G, inOutLabel_fontColor_B);

            recent_titleLabel.setTextColor(inOutLabelTextColor);
            inputLabelTV.setTextColor(inOutLabelTextColor);
            outputLabelTV.setTextColor(inOutLabelTextColor);
            recentCountLabel.setTextColor(inOutLabelTextColor);

        }catch(Exception e){

        }

    }

    public void initUIText(){
        AppSingleton appSingleton = AppSingleton.getInstance();

        recent_titleLabel.setText(appSingleton.getConstentText("recentLabel"));
    }

    public void initUIAction(){
        trashAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllRecent();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is told to reload before the fragment is removed, so it refreshes
                // while this fragment is still attached.
                parentTC.reloadVariableGetReady(true);

                FragmentTransaction needToRemove = getFragmentManager().beginTransaction().remove(RecentFragment.this);
                // commitAllowingStateLoss avoids the exception a plain commit would throw if the
                // activity has already saved its state.
                needToRemove.commitAllowingStateLoss();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBtnPressed();
            }
        });

        inputSpeakerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakerInputBtnPressed();
            }
        });

        outputSpeakerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakerOutputBtnPressed();
            }
        });

        copyInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 selects the input side; any other value selects the output side in
                // copyBtnPressed.
                copyBtnPressed(0);
            }
        });
        copyOutputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyBtnPressed(1);
            }
        });

    }

    public void shareBtnPressed(){
        AppSingleton appSingleton = AppSingleton.getInstance();

        // Sharing needs at least one entry and a selection; otherwise the press does nothing.
        if (listOfRecentRev.length() > 0 ){
            if (curSelectedIndex > -1){
                try{
                    // Unlike the speaker and copy buttons, sharing reads the entry from the array
                    // rather than from the text views.
                    JSONObject curSelectedObj = listOfRecentRev.getJSONObject(curSelectedIndex);

                    String rInputCode  = curSelectedObj.getString("rInputCode");
                    String rOutputCode = curSelectedObj.getString("rOutputCode");

                    String inLangName  = appSingleton.getLangNameByLangCode(rInputCode);
                    String outLangName = appSingleton.getLangNameByLangCode(rOutputCode);

                    String inputStr  = curSelectedObj.getString("rInput");
                    String outputStr = curSelectedObj.getString("rOutput");

                    // Message layout: from-label with input language name, newline, input text,
                    // blank line, result-label with output language, newline, output, three
                    // newTwoline gaps, then the app line and two download lines.
                    String toShareStr = appSingleton.getConstentText("shareStr_from") + "(" + inLangName + "):" + appSingleton.getConstentText("general_newline");
                    toShareStr +=  inputStr + appSingleton.getConstentText("general_newTwoline");
                    toShareStr +=  appSingleton.getConstentText("shareStr_result")  + "(" + outLangName + "):" + appSingleton.getConstentText("general_newline") + outputStr +  appSingleton.getConstentText("general_newTwoline") + appSingleton.getConstentText("general_newTwoline") + appSingleton.getConstentText("general_newTwoline");
                    toShareStr +=  appSingleton.getConstentText("shareStr_fromApp") + appSingleton.getConstentText("general_newline") + appSingleton.getConstentText("shareStr_dlLink_ios") + appSingleton.getConstentText("general_newline") + appSingleton.getConstentText("shareStr_dlLink_android");

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, toShareStr);
                    sendIntent.setType("text/plain");
                    // ACTION_SEND with plain text is started directly without a chooser; if no app
                    // can handle it the thrown exception is caught below like a JSON error.
                    startActivity(sendIntent);

                }catch(Exception e){

                    tools.simpleMessageBox(getActivity(), "", appSingleton.getConstentText("errorTryAgain"));
                }
            }
        }

    }

    public void initListViewData(){
        AppSingleton appSingleton = AppSingleton.getInstance();

        // The labels and detail texts are reset first so a deleted or stale entry does not stay on
        // screen when the reload finds no entries.
        inputLabelTV.setText(appSingleton.getConstentText("recentInputFrom") + ":");
        outputLabelTV.setText(appSingleton.getConstentText("recentOutputTo") + ":");
        inputTV.setText("");
        outputTV.setText("");

        // The array is rebuilt and a new adapter set on each call, so this is also how
        // deleteAllRecent refreshes the list.
        listOfRecentRev = tools.readJSONArrayFileAndReverse(getActivity(), recentFileName);
        myListRowAdapter = new MyListRowAdapter(getActivity(), listOfRecentRev);
        listview.setAdapter(myListRowAdapter);

        // Trash and share are enabled and fully opaque only when entries exist; with none they are
        // disabled and dimmed to 0.3 alpha.
        if (listOfRecentRev.length() > 0){
            curSelectedIndex = 0;
            trashAllBtn.setEnabled(true);
            trashAllBtn.setAlpha(1.0f);
            shareBtn.setEnabled(true);
            shareBtn.setAlpha(1.0f);

            try{
                JSONObject curShowingObj = listOfRecentRev.getJSONObject(0);
                // Entry 0 is the first element of the loaded array, matching curSelectedIndex = 0
                // above.
                displayDetail(curShowingObj);
            }catch(Exception e){

            }

        }else{
            curSelectedIndex = -1;
            trashAllBtn.setEnabled(false);
            trashAllBtn.setAlpha(0.3f);
            shareBtn.setEnabled(false);
            shareBtn.setAlpha(0.3f);
        }
        // Shows count against the limit, e.g. 3 entries with recentMaxEntry 20 gives "3/20".
        recentCountLabel.setText(listOfRecentRev.length() + "/" + appSingleton.recentMaxEntry);
    }

    public void setListViewItemPressed(){
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                curSelectedIndex = position;

                // The cast relies on the adapter returning the JSONObject for each row position.
                JSONObject curSelectedObj = (JSONObject) parent.getItemAtPosition(position);
                displayDetail(curSelectedObj);
            }
        });
    }

    /**
     * Fills the detail area from one entry and records its language codes for the speaker buttons.
     */
    public void displayDetail(JSONObject curShowingObj){
        AppSingleton appSingleton = AppSingleton.getInstance();

        try{
            String rInputCode = curShowingObj.getString("rInputCode");
            String fromLangName = appSingleton.getLangNameByLangCode(rInputCode);
            // Label text is e.g. "<recentInputFrom> [<language name>]:" with the name looked up
            // from the entry's input code.
            inputLabelTV.setText(appSingleton.getConstentText("recentInputFrom") + " [" + fromLangName + "]:");
            inputTV.setText(curShowingObj.getString("rInput"));

            String rOutputCode = curShowingObj.getString("rOutputCode");
            String toLangName = appSingleton.getLangNameByLangCode(rOutputCode);
            outputLabelTV.setText(appSingleton.getConstentText("recentOutputTo") + " [" + toLangName + "]:");
            outputTV.setText(curShowingObj.getString("rOutput"));

            curInputCode =  curShowingObj.getString("rInputCode");
            curOutputCode =  curShowingObj.getString("rOutputCode");

        }catch(Exception e){
            tools.simpleMessageBox(getActivity(), "", appSingleton.getConstentText("errorTryAgain"));
        }

        // Only the input speaker image is reset to "off" when a new entry is shown; the output
        // speaker image is left as it was.
        changeSoundInputBtnImage(appSingleton.skinIndex, false);

    }

    public void deleteAllRecent(){
        final AppSingleton appSingleton = AppSingleton.getInstance();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("");
        alertDialog.setMessage(appSingleton.getConstentText("deleteAll"));
        alertDialog.setPositiveButton(appSingleton.getConstentText("yes"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms; the file's delete result is ignored
                        // and the list is reloaded either way.
                        File fileDir = new File(getActivity().getExternalCacheDir(), recentFileName);
                        fileDir.delete();
                        initListViewData();
                    }
                });
        alertDialog.setNegativeButton(appSingleton.getConstentText("no"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // Not cancelable, so the dialog closes only through the yes or no button.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void speakerInputBtnPressed(){
        AppSingleton appSingleton = AppSingleton.getInstance();

        // The text is taken from the input view, so an empty view (no entry shown) makes the press
        // do nothing.
        myTTS_myText = inputTV.getText().toString();

        if (myTTS_myText.length() > 0 ){
            myTTS_myLangCode = curInputCode;
            Locale curTTSLocale = ttsSingleton.getTTSLocalByLangCode(myTTS_myLangCode);
            // A null locale means speech has no voice for this language code, so a message is
            // shown and the icon stays "off".
            if (curTTSLocale == null){
                tools.simpleMessageBox(getActivity(), "", appSingleton.getConstentText("thisLangTTSnotSupported"));
            }else{
                // The "in" tag is passed so the speech call can tell the input side from "out";
                // the icon is switched to "on" after speaking starts.
                ttsSingleton.speak(curTTSLocale, myTTS_myText, appSingleton.ttsSpeedRate, getActivity(), "in");
                changeSoundInputBtnImage(appSingleton.skinIndex, true);
            }
        }
    }

    public void speakerOutputBtnPressed(){
        AppSingleton appSingleton = AppSingleton.getInstance();

        myTTS_myText = outputTV.getText().toString();

        // Same flow as the input side, but it reads the output view and code and tags the speech
        // "out".
        if (myTTS_myText.length() > 0 ){
            myTTS_myLangCode = curOutputCode;
            Locale curTTSLocale = ttsSingleton.getTTSLocalByLangCode(myTTS_myLangCode);
            if (curTTSLocale == null){
                tools.simpleMessageBox(getActivity(), "", appSingleton.getConstentText("thisLangTTSnotSupported"));
            }else{
                ttsSingleton.speak(curTTSLocale, myTTS_myText, appSingleton.ttsSpeedRate, getActivity(), "out");
                changeSoundOutputBtnImage(appSingleton.skinIndex, true);
            }
        }
    }

    public void changeSoundInputBtnImage(int skinIndex, boolean isPlaying){
        AppSingleton appSingleton = AppSingleton.getInstance();

        Resources resources = getResources();
        final String PACKAGE_NAME = getActivity().getPackageName();

        // The skin code lookup repeats initUISkin's, with the same "0001" fallback when the index
        // or key is missing.
        String skinCode = "0001";
        try{
            JSONObject skinObj = appSingleton.skingArray.getJSONObject(skinIndex);
            skinCode = skinObj.getString("code");
        }catch(Exception e){

        }

        // true selects the "speakeron" drawable and false the "speakeroff" one for the current
        // skin.
        if (isPlaying){
            inputSpeakerBtn.setBackgroundResource(resources.getIdentifier("speakeron" + skinCode + "_selector", "drawable", PACKAGE_NAME));
        }else{
            inputSpeakerBtn.setBackgroundResource(resources.getIdentifier("speakeroff" + skinCode + "_selector", "drawable", PACKAGE_NAME));
        }
    }

    public void changeSoundOutputBtnImage(int skinIndex, boolean isPlaying){
        AppSingleton appSingleton = AppSingleton.getInstance();

        Resources resources = getResources();
        final String PACKAGE_NAME = getActivity().getPackageName();

        String skinCode = "0001";
        try{
            JSONObject skinObj = appSingleton.skingArray.getJSONObject(skinIndex);
            skinCode = skinObj.getString("code");
        }catch(Exception e){

        }

        if (isPlaying){
            outputSpeakerBtn.setBackgroundResource(resources.getIdentifier("speakeron" + skinCode + "_selector", "drawable", PACKAGE_NAME));
        }else{
            outputSpeakerBtn.setBackgroundResource(resources.getIdentifier("speakeroff" + skinCode + "_selector", "drawable", PACKAGE_NAME));
        }
    }

    public void copyBtnPressed(int fromWhichSpeaker){
        AppSingleton appSingleton = AppSingleton.getInstance();

        String toBeText;
        String emptyMessage;

        // 0 copies from the input view; any other value copies from the output view, each with its
        // own empty-text message.
        if (fromWhichSpeaker == 0){
            toBeText = inputTV.getText().toString();
            emptyMessage = appSingleton.getConstentText("cannotCopyInput");
        }else{
            toBeText = outputTV.getText().toString();
            emptyMessage = appSingleton.getConstentText("cannotCopyOutput");
        }

        if (toBeText.length() > 0){
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is plain text with an empty label, replacing whatever was on the clipboard.
            ClipData clip = ClipData.newPlainText("", toBeText);
            clipboard.setPrimaryClip(clip);

            Toast.makeText(getActivity().getApplicationContext(), appSingleton.getConstentText("copySuccess"), Toast.LENGTH_SHORT).show();
        }
        else{
            // Empty text copies nothing and shows the side-specific message instead.
            Toast.makeText(getActivity().getApplicationContext(), emptyMessage, Toast.LENGTH_SHORT).show();
        }
    }

}// end RecentFragment
