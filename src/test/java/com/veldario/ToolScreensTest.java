/*
 * Opens screens from the tool menu and checks their texts against constText, the intents they
 * start, and that closing gives input back to the main screen. Feature tests find rows by
 * featureId in Features' featureDataArr and read each row's title and icon. They back-date reward
 * dates through the tools preference helpers to reach the unlocked, expired and locked states. A
 * tap on a row passes through a loading screen before it settles. Rewards are judged by values
 * AppSingleton exposes, such as ttsSpeedRate and noteMaxChar.
 */
package com.veldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Apps, Invite, Help and Feature unlock screens of the tool menu. */
public class ToolScreensTest extends AppTestBase {
    /**
     * Milliseconds in one day, 86,400,000, used to back-date reward dates.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Opening a screen closes the menu itself, while the main screen stays disabled beneath the
     * new screen.
     */
    void openFromMenu(int toolButtonId) {
        openTool(toolButtonId);
        assertNull(fragment(ToolFragment.class));
        assertFalse(activity.findViewById(R.id.main_travelBtn).isEnabled());
    }

    /**
     * True only when all three main buttons are enabled, meaning no tool screen blocks the main
     * screen.
     */
    boolean mainTakesInput() {
        return activity.findViewById(R.id.main_toolBtn).isEnabled() && activity.findViewById(R.id.main_travelBtn).isEnabled()
                && activity.findViewById(R.id.main_visionBtn).isEnabled();
    }

    Intent nextStarted() {
        // Robolectric removes the returned intent from its queue, so each call yields the next
        // started activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    int drawableId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void appsShowsItsTextsAndTheBannerOfTheUiLanguageWhichOpensTheStore() {
        pickerConfirmed();
        // uiLangIndex 0 is expected to select the banner drawable with the _zh suffix.
        tools.preference_saveInt(context(), "uiLangIndex", 0);
        start();
        openFromMenu(R.id.tool_AppsBtn);
        assertNotNull(fragment(AppsFragment.class));
        assertEquals(constText("apps_intro"), text(R.id.apps_appIntro));
        assertEquals(constText("apps_sellga_intro"), text(R.id.apps_banner1_ET));
        assertFalse(text(R.id.apps_banner1_ET).isEmpty());
        assertEquals(R.drawable.sellgapromotebanner_zh, drawableId(activity.findViewById(R.id.apps_banner1ImageBtn)));

        // The banner tap starts a view intent for a Play Store details page.
        click(R.id.apps_banner1ImageBtn);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));

        click(R.id.apps_closeBtn);
        assertNull(fragment(AppsFragment.class));
        assertTrue(mainTakesInput());
    }

    @Test
    public void inviteSendsTheInviteText() {
        pickerConfirmed();
        start();
        // Invite opens no screen of its own. The menu closes and a text/plain ACTION_SEND intent
        // is started whose text contains all three share strings.
        openTool(R.id.tool_InviteBtn);
        assertNull(fragment(ToolFragment.class));
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String invite = send.getStringExtra(Intent.EXTRA_TEXT);
        for (String key : new String[]{"shareStr_fromApp", "shareStr_dlLink_ios", "shareStr_dlLink_android"}) {
            assertTrue(invite.contains(constText(key)));
        }
        assertTrue(mainTakesInput());
    }

    @Test
    public void helpTabsSwitchTextsAndStoreButtonsAndAStoreButtonOpensItsLink() {
        pickerConfirmed();
        start();
        openTool(R.id.tool_HelpBtn);
        assertNull(fragment(ToolFragment.class));
        assertNotNull(fragment(SpeechHelpFragment.class));
        assertEquals(constText("googleSpeechEngineHelpTitle"), text(R.id.speech_help_titleLabel));
        int[] storeButtons = {R.id.speech_help_TTS_playstoreBtn, R.id.speech_help_TTS_baiduBtn,
                R.id.speech_help_speech_playstoreBtn, R.id.speech_help_speech_huaweiBtn, R.id.speech_help_speech_baiduBtn};

        // The China tab swaps the help texts and hides all five store buttons and the step note.
        click(R.id.speech_help_china_rBtn);
        assertEquals(constText("googleSpeechEngineHelp_ttsLabel_china"), text(R.id.speech_help_ttsLabel));
        assertEquals(constText("googleSpeechEngineHelp_speechStepByStep_china"), text(R.id.speech_help_speechStepByStep));
        for (int id : storeButtons) assertFalse(activity.findViewById(id).isShown());
        assertFalse(activity.findViewById(R.id.speech_help_stepByStepNote).isShown());

        // The general tab shows them again, but the Huawei TTS button stays hidden there.
        click(R.id.speech_help_general_rBtn);
        assertEquals(constText("googleSpeechEngineHelp_ttsLabel"), text(R.id.speech_help_ttsLabel));
        assertEquals(constText("googleSpeechEngineHelp_speechStepByStep"), text(R.id.speech_help_speechStepByStep));
        for (int id : storeButtons) assertTrue(activity.findViewById(id).isShown());
        assertTrue(activity.findViewById(R.id.speech_help_stepByStepNote).isShown());
        assertFalse(activity.findViewById(R.id.speech_help_TTS_huaweiBtn).isShown());

        click(R.id.speech_help_TTS_playstoreBtn);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.tts", store.getDataString());

        click(R.id.speech_help_closeBtn);
        assertNull(fragment(SpeechHelpFragment.class));
        assertTrue(mainTakesInput());
    }

    //-----feature unlock
    ListView featureList() {
        return activity.findViewById(R.id.feature_listView);
    }

    int position(String featureId) {
        for (int i = 0; i < Features.getInstance().featureDataArr.size(); i++) {
            // Returns the index of the entry whose featureId matches, and fails the test with the
            // id as message if none does. The index is used as the list position, so each
            // featureDataArr entry is expected to be one list row.
            if (featureId.equals(((HashMap) Features.getInstance().featureDataArr.get(i)).get("featureId"))) return i;
        }
        throw new AssertionError(featureId);
    }

    View row(String featureId) {
        ListView list = featureList();
        // setSelection scrolls the row into view. The ListView holds views only for visible rows,
        // so the child index is the position minus the first visible one, for example position 12
        // with 9 first visible is child 3.
        list.setSelection(position(featureId));
        idle();
        return list.getChildAt(position(featureId) - list.getFirstVisiblePosition());
    }

    String rowText(String featureId) {
        return ((TextView) row(featureId).findViewById(R.id.feature_row_title)).getText().toString();
    }

    int rowIcon(String featureId) {
        return drawableId(row(featureId).findViewById(R.id.feature_row_leftImageView));
    }

    void tapRow(String featureId) {
        featureList().performItemClick(row(featureId), position(featureId), position(featureId));
        // Runs a single queued task, so the loading screen can be seen before idle() lets the rest
        // finish and remove it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotNull(fragment(LoadingFragment.class));
        idle();
        assertNull(fragment(LoadingFragment.class));
    }

    @Test
    public void featureListShowsLockedRowsAndWithNoAdNothingUnlocks() {
        pickerConfirmed();
        start();
        openFromMenu(R.id.tool_FeatureBtn);
        assertEquals(constText("reward_expand"), text(R.id.feature_titleLabel));
        ListView list = featureList();
        // Child 0 is the category header.
        TextView header = list.getChildAt(0).findViewById(R.id.feature_header_title);
        assertEquals(constText("reward_translate_category"), header.getText().toString());
        assertEquals(constText("reward_fav_note_char_limit"), rowText("fav_note_max"));
        assertEquals(R.drawable.skin0001_lockicon, rowIcon("fav_note_max"));

        // Tapping a locked row with no ad leaves the feature off: the flag stays 0, the note limit
        // stays 500 and the lock icon remains.
        tapRow("fav_note_max");
        assertEquals(0, Features.getInstance().is_fav_note_max_enable(activity));
        assertEquals(500, AppSingleton.getInstance().noteMaxChar);
        assertEquals(R.drawable.skin0001_lockicon, rowIcon("fav_note_max"));

        click(R.id.feature_closeBtn);
        assertNull(fragment(FeatureFragment.class));
        assertTrue(mainTakesInput());
    }

    @Test
    public void aRewardUnlocksTheRowAndTheFeaturesThatReadIt() {
        pickerConfirmed();
        // A saved rate of 1.5 is ignored while the speed feature is locked, so the singleton
        // starts at 1.0.
        tools.preference_saveFloat(context(), "ttsSpeed", 1.5f);
        // The controller is kept instead of calling start(), so the test can pause and resume the
        // activity itself.
        ActivityController<TranslateChinese> main = Robolectric.buildActivity(TranslateChinese.class).setup();
        activity = main.get();
        idle();
        AppSingleton app = AppSingleton.getInstance();
        assertEquals(1.0f, app.ttsSpeedRate, 0);
        assertEquals(500, app.noteMaxChar);
        // Lets the rewarded ad load, so a row tap earns the reward.
        RewardedAd.fillForTests = true;
        openFromMenu(R.id.tool_FeatureBtn);

        tapRow("translate_tts_speed");
        // a real rewarded ad is a full-screen activity: the main screen pauses and resumes when it closes
        main.pause().resume();
        idle();
        assertEquals(1.5f, app.ttsSpeedRate, 0);
        assertEquals(500, app.noteMaxChar);
        assertEquals(R.drawable.skin0001_tick, rowIcon("translate_tts_speed"));
        // A fresh reward shows the tick and 60 remaining days in the title, and the speed reward
        // leaves the note limit at 500.
        assertEquals(constText("reward_translate_tts_speed") + " (" + constText("general_remain") + "60" + constText("general_day") + ")",
                rowText("translate_tts_speed"));

        // The note reward raises noteMaxChar from 500 to 2000.
        tapRow("fav_note_max");
        main.pause().resume();
        idle();
        assertEquals(2000, app.noteMaxChar);
        assertEquals(R.drawable.skin0001_tick, rowIcon("fav_note_max"));
    }

    @Test
    public void aRewardOlderThanItsPeriodShowsExpiredAndIsLockedAgain() {
        pickerConfirmed();
        tools.preference_saveFloat(context(), "ttsSpeed", 1.5f);
        start();
        Features features = Features.getInstance();
        long now = new Date().getTime();
        String[] ids = {"translate_tts_speed", "fav_note_max", "fav_backup"};
        long[] daysAgo = {60, 61, 8}; // periods: 60, 60, 7 days
        for (int i = 0; i < ids.length; i++) {
            features.saveFeatureUnlockedDetails(activity, ids[i]);
            // Each date is set one extra minute back: 60 days and a minute for the speed reward,
            // 61 days for the note reward, and 8 days for backup.
            tools.preference_saveDate(context(), ids[i] + "_rewardDate", new Date(now - daysAgo[i] * DAY - 60000));
        }
        openFromMenu(R.id.tool_FeatureBtn);
        AppSingleton app = AppSingleton.getInstance();
        String expired = " (" + constText("general_expire") + ")";

        // The speed reward, 60 days and a minute old against its 60-day period, still counts as
        // unlocked, so the saved 1.5 applies. The two older rewards show the expire suffix, the
        // lock icon and their defaults.
        assertEquals(R.drawable.skin0001_tick, rowIcon("translate_tts_speed"));
        assertEquals(1.5f, app.ttsSpeedRate, 0);
        assertEquals(constText("reward_fav_note_char_limit") + expired, rowText("fav_note_max"));
        assertEquals(R.drawable.skin0001_lockicon, rowIcon("fav_note_max"));
        assertEquals(0, features.is_fav_note_max_enable(activity));
        assertEquals(500, app.noteMaxChar);
        assertEquals(constText("reward_fav_backup") + expired, rowText("fav_backup"));
        assertEquals(0, features.is_fav_backup_enable(activity));

        click(R.id.feature_closeBtn);
        // Reopening the list shows the same expired state, so the result does not depend on the
        // first opening.
        openFromMenu(R.id.tool_FeatureBtn);
        assertEquals(constText("reward_fav_note_char_limit") + expired, rowText("fav_note_max"));
        assertEquals(R.drawable.skin0001_lockicon, rowIcon("fav_note_max"));
    }
}
