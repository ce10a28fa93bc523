/*
 * Drives the settings screens under Robolectric through the base class's start, click and fragment
 * helpers. It covers the language picker, the UI tab's language spinner and skin carousel, the
 * Other tab's choices, and the locked speed and accent controls. Expected texts are read from the
 * app's per-language JSON asset files, so the assertions follow those files rather than fixed
 * strings. Persistence is checked by restarting, which rebuilds singletons while keeping
 * preferences. Several tests change the JVM default locale, so it is captured before each test and
 * put back after it.
 */
package com.veldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase {
    /**
     * JUnit builds a new instance for each test, so this holds the default locale in force before
     * that test changes anything.
     */
    final Locale deviceLocale = Locale.getDefault();

    /**
     * Runs after every test, failed ones included, so a locale set by one test cannot leak into
     * the next.
     */
    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    JSONObject texts(String lang) throws Exception {
        // The path is relative to the working directory, so tests must run from the module root.
        // For "ko" it reads src/main/assets/ko_constanttext.json.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets", lang + "_constanttext.json")), StandardCharsets.UTF_8));
    }

    /** A new start of the app: singletons gone, preferences kept. */
    void restart() throws Exception {
        // Clearing comes before start(), so the new start rebuilds from the kept preferences
        // instead of reusing objects from the earlier run.
        freshAppState();
        start();
    }

    void unlock(String featureId) {
        // The activity is only built, not set up, and serves only as the context the unlock is
        // saved through. Later starts read that saved unlock.
        Features.getInstance().saveFeatureUnlockedDetails(Robolectric.buildActivity(TranslateChinese.class).get(), featureId);
    }

    boolean checked(int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    int imageOf(ImageView view) {
        // Returns the resource id the view's drawable was created from, read through Robolectric's
        // shadow, so backgrounds and covers can be compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    int imageOf(int id) {
        return imageOf((ImageView) activity.findViewById(id));
    }

    SeekBar speedBar() {
        return activity.findViewById(R.id.setting_base_other_ttsSpeedSeekBar);
    }

    void moveSpeedBar(int progress) {
        speedBar().setProgress(progress);
        // Runs pending main-looper work, so effects of the progress change, such as a shown
        // dialog, are in place before the caller asserts.
        idle();
    }

    ViewPager skinPager() {
        // The carousel view is a container whose first child is the ViewPager. The cast fails if
        // that child is something else.
        return (ViewPager) ((ViewGroup) activity.findViewById(R.id.setting_base_ui_tab_skinCarouselView)).getChildAt(0);
    }

    void openOtherTab() {
        openTool(R.id.tool_SettingBtn);
        click(R.id.setting_base_seg_other_rBtn);
    }

    @Test
    public void thePickerPreselectsTheDeviceCountrysLanguage() throws Exception {
        // Brazilian Portuguese matches none of the picker's buttons, and English is expected to be
        // preselected for it.
        Locale.setDefault(new Locale("pt", "BR"));
        start();
        assertTrue(checked(R.id.chooseLang_langSeg_enBtn));
        Locale.setDefault(Locale.JAPAN);
        // The first start was never confirmed, so after the restart the picker shows again and now
        // preselects Japanese. Confirming applies the Japanese texts to the main screen.
        restart();
        assertTrue(checked(R.id.chooseLang_langSeg_jaBtn));
        click(R.id.chooseLang_okBtn);
        assertEquals(texts("ja").getString("mainView_toolBtn"), text(R.id.main_toolBtn));
    }

    @Test
    public void aChosenLanguageShowsOnEveryScreenIsSavedAndThePickerStaysAway() throws Exception {
        start();
        click(R.id.chooseLang_langSeg_koBtn);
        click(R.id.chooseLang_okBtn);
        JSONObject ko = texts("ko");
        // Confirming removes the picker, and the Korean texts then appear on the main screen and
        // in the settings tab.
        assertNull(fragment(ChooseLangFragment.class));
        assertEquals(ko.getString("mainView_toolBtn"), text(R.id.main_toolBtn));
        openTool(R.id.tool_SettingBtn);
        assertEquals(ko.getString("settingView_uiStr"), text(R.id.setting_base_seg_ui_rBtn));
        assertEquals(ko.getString("ui_lang"), text(R.id.setting_base_ui_tab_uiLangLabel));

        // After a restart the saved choice keeps the picker away, and the texts stay Korean.
        restart();
        assertNull(fragment(ChooseLangFragment.class));
        assertEquals(ko.getString("mainView_toolBtn"), text(R.id.main_toolBtn));
    }

    @Test
    public void everyTextFileHoldsEveryKeyTheCodeReads() throws Exception {
        Set<String> keys = new HashSet<>();
        // Captures the quoted key of calls such as getConstentText("mainView_toolBtn") or
        // getConstentInt("settingViewFontSize"). Keys that are not written as a string literal in
        // the call are not found.
        Pattern read = Pattern.compile("getConstent(?:Text|Int)\\(\"([^\"]+)\"\\)");
        // Feature titles are keys too, written as put("title", "...") entries. This pattern is
        // applied only to Features.java.
        Pattern title = Pattern.compile("put\\(\"title\", \"([^\"]+)\"\\)");
        List<Path> sources;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            sources = files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path source : sources) {
            String code = new String(Files.readAllBytes(source), StandardCharsets.UTF_8);
            // Path.endsWith compares whole name elements, so only a file named exactly
            // Features.java gets both patterns. A file named MyFeatures.java gets only the first.
            for (Pattern p : source.endsWith("Features.java") ? new Pattern[]{read, title} : new Pattern[]{read}) {
                Matcher m = p.matcher(code);
                while (m.find()) keys.add(m.group(1));
            }
        }
        // Guards against a vacuous pass. If the patterns stopped matching, the set would be small
        // or would lack these two known keys, and the test fails here instead of checking nothing.
        assertTrue(keys.contains("reward_fav_backup") && keys.contains("settingViewFontSize") && keys.size() > 50);
        // Each of the five language files must hold every key found. Its settingViewFontSize must
        // also be a positive int, and getInt throws if the value is missing or not numeric.
        for (String lang : new String[]{"zh", "ch", "ja", "ko", "en"}) {
            JSONObject file = texts(lang);
            for (String key : keys) assertTrue(lang + " lacks " + key, file.has(key));
            assertTrue(lang, file.getInt("settingViewFontSize") > 0);
        }
    }

    @Test
    public void theUiTabListsTwelveLanguagesAndAPickReloadsBothTabs() throws Exception {
        pickerConfirmed();
        start();
        openTool(R.id.tool_SettingBtn);
        Spinner spinner = activity.findViewById(R.id.setting_base_ui_tab_uiLangSpinner);
        // There are twelve entries, with Japanese at index 2 and Vietnamese at index 11. Index 2
        // is the value a later test expects to be saved as uiLangIndex.
        assertEquals(12, spinner.getAdapter().getCount());
        assertEquals("日本語", spinner.getAdapter().getItem(2));
        assertEquals("Tiếng Việt", spinner.getAdapter().getItem(11));
        // The selection listener's work runs through the looper, hence idle(). After it, the UI
        // tab's labels and the segment buttons must read from the Japanese file.
        spinner.setSelection(2);
        idle();
        JSONObject ja = texts("ja");
        assertEquals(ja.getString("ui_lang"), text(R.id.setting_base_ui_tab_uiLangLabel));
        assertEquals(ja.getString("general_installManual"), text(R.id.setting_base_ui_tab_installTTSBtn));
        assertEquals(ja.getString("settingView_othersStr"), text(R.id.setting_base_seg_other_rBtn));
        // The Other tab, opened only after the pick, is Japanese as well, which shows the pick
        // reloads both tabs.
        click(R.id.setting_base_seg_other_rBtn);
        assertEquals(ja.getString("settingView_voiceForTChineseLabel"), text(R.id.setting_base_other_tChineseVoiceLabel));
    }

    @Test
    public void theCarouselShowsEachSkinAndAPickReskinsSettingsThenTheMainScreen() {
        pickerConfirmed();
        start();
        openTool(R.id.tool_SettingBtn);
        ViewPager pager = skinPager();
        Set<Integer> covers = new HashSet<>();
        // Collects the cover drawable of every page view the pager holds. The first two skins must
        // be among them.
        for (int i = 0; i < pager.getChildCount(); i++) covers.add(imageOf((ImageView) pager.getChildAt(i)));
        assertTrue(covers.contains(R.drawable.skin0001_cover_all) && covers.contains(R.drawable.skin0002_cover_all));

        // Page 1, the second skin, restyles the settings screen at once: its background changes,
        // and a label takes the colour rgb(78, 52, 46).
        pager.setCurrentItem(1);
        idle();
        assertEquals(R.drawable.skin0002bg, imageOf(R.id.setting_base_bgImageView));
        assertEquals(Color.rgb(78, 52, 46), ((TextView) activity.findViewById(R.id.setting_base_ui_tab_uiLangLabel)).getCurrentTextColor());
        // The main screen keeps the first skin while settings is open and takes the second only
        // after settings closes.
        assertEquals(R.drawable.skin0001bg, imageOf(R.id.main_bgImageView));
        click(R.id.setting_base_closeBtn);
        assertEquals(R.drawable.skin0002bg, imageOf(R.id.main_bgImageView));
    }

    @Test
    public void theInstallButtonsOpenTheHelpPageWhoseCloseRefreshesTheTab() {
        pickerConfirmed();
        start();
        openTool(R.id.tool_SettingBtn);
        for (int button : new int[]{R.id.setting_base_ui_tab_installTTSBtn, R.id.setting_base_ui_tab_installSpeechBtn}) {
            click(button);
            assertNotNull(fragment(SpeechHelpFragment.class));
            TextView label = activity.findViewById(R.id.setting_base_ui_tab_skinLabel);
            // Overwriting the label gives the later check its meaning. It passes only if closing
            // the help page makes the tab set its texts again.
            label.setText("stale");
            click(R.id.speech_help_closeBtn);
            assertNull(fragment(SpeechHelpFragment.class));
            assertEquals(constText("skinLabel"), label.getText().toString());
        }
    }

    @Test
    public void theOtherTabKeepsTheHideAndVoiceChoices() {
        pickerConfirmed();
        start();
        openOtherTab();
        // The choices are made, settings is closed, then the tab is reopened, so the checked
        // buttons must come back from the kept values.
        click(R.id.setting_base_other_isHideTChineseSeg_yesBtn);
        click(R.id.setting_base_other_tChineseVoice_manBtn);
        click(R.id.setting_base_closeBtn);
        openOtherTab();
        assertTrue(checked(R.id.setting_base_other_isHideTChineseSeg_yesBtn));
        assertTrue(checked(R.id.setting_base_other_tChineseVoice_manBtn));
    }

    @Test
    public void theLockedSpeedBarSnapsBackAndAsksOnce() {
        pickerConfirmed();
        start();
        openOtherTab();
        // With the speed feature locked, moving to 80 snaps the bar back to 50 and leaves the rate
        // at 1.0. It also shows exactly one unlock question.
        moveSpeedBar(80);
        assertEquals(50, speedBar().getProgress());
        assertEquals(1.0f, AppSingleton.getInstance().ttsSpeedRate, 0f);
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertEquals(constText("general_ask_unlock_this_function"), dialogMessage());
        // Declining closes the dialog and opens no feature screen.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog().isShowing());
        assertNull(fragment(FeatureFragment.class));

        // A second move asks again, making two dialogs in all. Accepting this one opens the
        // feature unlock screen.
        moveSpeedBar(20);
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(fragment(FeatureFragment.class));
    }

    @Test
    public void theLockedAccentStaysUsAndAsks() {
        pickerConfirmed();
        start();
        openOtherTab();
        // While the feature is locked, tapping GB leaves US checked and englishVoiceStyle at 1,
        // and asks to unlock.
        click(R.id.setting_base_other_englishVoiceStyle_gbBtn);
        assertTrue(checked(R.id.setting_base_other_englishVoiceStyle_usBtn));
        assertEquals(1, AppSingleton.getInstance().englishVoiceStyle);
        assertEquals(constText("general_ask_unlock_this_function"), dialogMessage());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(fragment(FeatureFragment.class));
    }

    @Test
    public void closingSettingsSavesEveryValueAndTheNextStartKeepsThem() throws Exception {
        // Both features are unlocked first, so the speed and accent changes go through without
        // dialogs, as the assertNull(dialog()) check confirms.
        unlock("translate_tts_speed");
        unlock("translate_english_voice_style");
        pickerConfirmed();
        start();
        openTool(R.id.tool_SettingBtn);
        ((Spinner) activity.findViewById(R.id.setting_base_ui_tab_uiLangSpinner)).setSelection(2);
        skinPager().setCurrentItem(1);
        idle();
        click(R.id.setting_base_seg_other_rBtn);
        click(R.id.setting_base_other_isHideTChineseSeg_yesBtn);
        click(R.id.setting_base_other_tChineseVoice_manBtn);
        click(R.id.setting_base_other_englishVoiceStyle_gbBtn);
        // Progress 37 shows 0.8 in the label. After the restart, the bar is set from 0.8 to
        // progress 40, not back to 37, so only the rate is kept.
        moveSpeedBar(37);
        assertNull(dialog());
        assertTrue(text(R.id.setting_base_other_ttsSpeedLabel).endsWith(" 0.8"));
        click(R.id.setting_base_closeBtn);

        // Closing stores the rate under the ttsSpeed preference and in the singleton. The main
        // screen then shows the Japanese texts and takes input again.
        assertEquals(0.8f, tools.preference_readFloat(context(), "ttsSpeed"), 0f);
        assertEquals(0.8f, AppSingleton.getInstance().ttsSpeedRate, 0f);
        assertEquals(texts("ja").getString("mainView_toolBtn"), text(R.id.main_toolBtn));
        assertTrue(activity.findViewById(R.id.main_toolBtn).isEnabled());
        // After recreation neither settings tab comes back, because settings had been closed.
        recreate();
        assertNull(fragment(SettingFragmentUI.class));
        assertNull(fragment(SettingFragmentOther.class));

        // A full restart must read back all five values: language index 2, hide 1, man voice 1, GB
        // style 0 (US was 1 above) and rate 0.8. The main screen must also show the second skin.
        restart();
        AppSingleton app = AppSingleton.getInstance();
        assertEquals(2, app.uiLangIndex);
        assertEquals(1, app.isHideTChineseSeg);
        assertEquals(1, app.tChineseVoice);
        assertEquals(0, app.englishVoiceStyle);
        assertEquals(0.8f, app.ttsSpeedRate, 0f);
        assertEquals(R.drawable.skin0002bg, imageOf(R.id.main_bgImageView));
        openOtherTab();
        assertEquals(40, speedBar().getProgress());
        assertTrue(checked(R.id.setting_base_other_englishVoiceStyle_gbBtn));
        assertTrue(checked(R.id.setting_base_other_isHideTChineseSeg_yesBtn));
    }
}
