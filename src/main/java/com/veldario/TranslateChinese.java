/*
 * Runs the app's main screen. It loads saved settings, the user, the UI language, speech output
 * and feature flags, builds its three buttons, and shows every other screen by stacking a fragment
 * over mainFrameLayout. Opened fragments get a back reference to this activity and call its public
 * methods, such as reloadVariableGetReady or the tool*BtnPressed methods, to open further overlays
 * or to hand input back. The tool and vision buttons disable all three main buttons while their
 * overlay is open; the travel button hides the banner instead. Speech recognition is started here
 * for the travel screen, and its first result is routed back to the last travel fragment opened.
 */
package com.veldario;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The main screen. Every other screen is a fragment added on top of it in mainFrameLayout.
 */
public class TranslateChinese extends FragmentActivity {
    Tools tools = new Tools();

    ImageView bgImageView;
    AdView adView;
    Button toolBtn, travelBtn, visionBtn;

    /**
     * 1 once the language picker was confirmed; the picker is then not shown again.
     */
    int isHideChooseLang = 0;
    /**
     * Holds the travel screen most recently opened so onActivityResult can hand it recognized
     * speech. It stays null until the travel button is first pressed, and results are dropped
     * while it is null.
     */
    TravelFragment travelFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_chinese);

        // The singleton's saved settings are loaded first, because the calls below read
        // uiLangIndex, skinIndex and isBannerAdOn from it.
        AppSingleton appSingleton = AppSingleton.getInstance();
        appSingleton.loadSettings(this);
        User.getInstance().loadLoggedInUserDetail(this);
        appSingleton.reloadLanguage(this, appSingleton.uiLangIndex);
        TTSSingleton.getInstance().init(getApplicationContext());
        appSingleton.reloadAllFeaturesEnable(this);

        // initUISize must run first. It looks up the views that the text, click and skin steps
        // after it use, and those steps would hit null views otherwise.
        initUISize();
        initUIText();
        initUIAction();
        reloadSkin(appSingleton.skinIndex);

        if (appSingleton.isBannerAdOn) {
            adView.loadAd(new AdRequest.Builder().build());
        }

        isHideChooseLang = tools.preference_readInt(this, "isHideChooseLang");
        // Any stored value other than 1 opens the language picker as the first overlay, with this
        // activity handed to it.
        if (isHideChooseLang != 1) {
            ChooseLangFragment chooseLangFragment = new ChooseLangFragment();
            chooseLangFragment.parentTC = this;
            addOverlay(chooseLangFragment);
        }
    }

    /**
     * Binds the five views to fields and sets no sizes.
     */
    public void initUISize() {
        bgImageView = (ImageView) findViewById(R.id.main_bgImageView);
        adView = (AdView) findViewById(R.id.main_adView);
        toolBtn = (Button) findViewById(R.id.main_toolBtn);
        travelBtn = (Button) findViewById(R.id.main_travelBtn);
        visionBtn = (Button) findViewById(R.id.main_visionBtn);
    }

    public void initUIText() {
        AppSingleton appSingleton = AppSingleton.getInstance();
        toolBtn.setText(appSingleton.getConstentText("mainView_toolBtn"));
        travelBtn.setText(appSingleton.getConstentText("mainView_travelBtn"));
        visionBtn.setText(appSingleton.getConstentText("mainView_visionBtn"));
    }

    public void initUIAction() {
        // Tool and vision disable the three main buttons before their overlay opens.
        // reloadVariableGetReady(true) is the call in this class that enables them again.
        toolBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setMainInputEnabled(false);
                ToolFragment toolFragment = new ToolFragment();
                toolFragment.parentTC = TranslateChinese.this;
                addOverlay(toolFragment);
            }
        });

        travelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Travel leaves the buttons enabled and hides the banner. The new fragment is kept
                // in travelFragment so speech results can reach it.
                setAdsBannerVisibility(false);
                travelFragment = new TravelFragment();
                travelFragment.translateChinese = TranslateChinese.this;
                addOverlay(travelFragment);
            }
        });

        visionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setMainInputEnabled(false);
                VisionFragment visionFragment = new VisionFragment();
                visionFragment.parentTC = TranslateChinese.this;
                addOverlay(visionFragment);
            }
        });
    }

    /**
     * The fragment is added rather than replacing anything, so earlier overlays stay underneath
     * and each closes on its own. commitAllowingStateLoss lets the commit run even after the
     * activity state was saved, at the cost that such a transaction may not be restored.
     */
    void addOverlay(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.mainFrameLayout, fragment).commitAllowingStateLoss();
    }

    void setMainInputEnabled(boolean isEnabled) {
        toolBtn.setEnabled(isEnabled);
        travelBtn.setEnabled(isEnabled);
        visionBtn.setEnabled(isEnabled);
    }

    /**
     * Re-reads what settings and unlocked features change; with true the main screen takes input
     * again.
     */
    public void reloadVariableGetReady(boolean isReady) {
        AppSingleton.getInstance().reloadAllFeaturesEnable(this);
        initUIText();
        // With false, only the feature flags and texts are refreshed, and the buttons stay as they
        // are.
        if (isReady) {
            setMainInputEnabled(true);
        }
    }

    /**
     * Looks up the skin's code by index and builds drawable names from it. For code "0001" the
     * names are skin0001bg and skin0001_button_state_selector, and all three buttons share that
     * one selector.
     */
    public void reloadSkin(int skinIndex) {
        AppSingleton appSingleton = AppSingleton.getInstance();
        String skinCode = "0001";
        // Any failure reading the entry, such as an index past the array's end or an entry without
        // a code, leaves the default code in place.
        try {
            JSONObject skinObj = appSingleton.skingArray.getJSONObject(skinIndex);
            skinCode = skinObj.getString("code");
        } catch (Exception e) {
        }
        Resources res = getResources();
        String packageName = getPackageName();
        bgImageView.setImageResource(res.getIdentifier("skin" + skinCode + "bg", "drawable", packageName));
        int buttonBg = res.getIdentifier("skin" + skinCode + "_button_state_selector", "drawable", packageName);
        toolBtn.setBackgroundResource(buttonBg);
        travelBtn.setBackgroundResource(buttonBg);
        visionBtn.setBackgroundResource(buttonBg);
    }

    public void setAdsBannerVisibility(boolean isVisible) {
        adView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    //-----speech recognition, used by TravelFragment
    public void startVoiceRecognitionActivity(int requestCode, String langCode) {
        // Opens the system recognizer in free-form mode for langCode. The result comes back
        // through onActivityResult under the given requestCode.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, langCode);
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No speech engine installed: the help page tells how to get one.
            toolHelpBtnPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 6789 with an OK result is handled, and only once a travel screen
        // exists. Any other result code is ignored.
        if (requestCode == 6789 && resultCode == RESULT_OK && data != null && travelFragment != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first candidate is forwarded. An empty or missing list forwards nothing.
            if (results != null && results.size() > 0) {
                travelFragment.callBackFromSpeechRecogResult(results.get(0));
            }
        }
    }

    //-----tool menu buttons (ToolFragment)
    public void toolRecentBtnPressed() {
        // The recent, favourites, account, apps, settings and feature pages each open as a new
        // overlay holding this activity as parentTC. These methods leave the main buttons as they
        // are.
        RecentFragment recentFragment = new RecentFragment();
        recentFragment.parentTC = this;
        addOverlay(recentFragment);
    }

    public void toolFavBtnPressed() {
        FavFragment favFragment = new FavFragment();
        favFragment.parentTC = this;
        addOverlay(favFragment);
    }

    public void toolAccountBtnPressed() {
        ProfileFragment_base profileFragment = new ProfileFragment_base();
        profileFragment.parentTC = this;
        addOverlay(profileFragment);
    }

    public void toolAppsBtnPressed() {
        AppsFragment appsFragment = new AppsFragment();
        appsFragment.parentTC = this;
        addOverlay(appsFragment);
    }

    public void toolInviteBtnPressed() {
        AppSingleton appSingleton = AppSingleton.getInstance();
        // Unlike the other tool actions, this one enables the main buttons itself, because it
        // opens an external share activity instead of an overlay.
        reloadVariableGetReady(true);
        // The shared text is the share line, a newline, the iOS link, a newline and the Android
        // link, all read through getConstentText.
        String inviteStr = appSingleton.getConstentText("shareStr_fromApp") + appSingleton.getConstentText("general_newline")
                + appSingleton.getConstentText("shareStr_dlLink_ios") + appSingleton.getConstentText("general_newline")
                + appSingleton.getConstentText("shareStr_dlLink_android");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, inviteStr);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void toolSettingBtnPressed() {
        SettingFragmentBase settingFragment = new SettingFragmentBase();
        settingFragment.parentTC = this;
        addOverlay(settingFragment);
    }

    public void toolFeatureBtnPressed(boolean isMakeTranslateInputEnable) {
        FeatureFragment featureFragment = new FeatureFragment();
        featureFragment.parentTC = this;
        // The flag is passed to the feature page unchanged; what it enables is decided there.
        featureFragment.isMakeTranslateInputEnable = isMakeTranslateInputEnable;
        addOverlay(featureFragment);
    }

    /**
     * The help page has no way back to this screen, so input is enabled before it opens; the page
     * covers the screen until closed.
     */
    public void toolHelpBtnPressed() {
        reloadVariableGetReady(true);
        // Help opens without a parentTC, unlike the other overlays.
        addOverlay(new SpeechHelpFragment());
    }
}
