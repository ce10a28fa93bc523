/*
 * Drives the travel translation screen end to end under Robolectric. Each test seeds preferences
 * or the conversation file travelTranslate.json first, then opens the screen through openTravel
 * and works the UI with the base class helpers. Speech input is answered by hand on the recognizer
 * intent that a flag tap starts. Translation failures are forced by pointing the service URL
 * preferences at local ports. Text-to-speech is moved on by firing its init callback. Assertions
 * read the list adapter, the saved file, preferences, toasts and dialogs.
 */
package com.veldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class TravelTest extends AppTestBase {
    /**
     * JUnit builds a new instance for each test, so this holds the default locale from before the
     * test body changes it. restoreLocale puts it back, so a test that sets Locale.JAPAN cannot
     * leak into the next test.
     */
    final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    /**
     * Tests that seed preferences or the conversation file do so before calling this, so the
     * screen finds them when it opens.
     */
    void openTravel() {
        pickerConfirmed();
        start();
        click(R.id.main_travelBtn);
    }

    ListView list() {
        return activity.findViewById(R.id.travel_listView);
    }

    PMChatListView bubble(int position) {
        // Builds a fresh row straight from the adapter with no recycled view, so each call shows
        // the adapter's data at that moment and not what the ListView has laid out.
        return (PMChatListView) list().getAdapter().getView(position, null, list());
    }

    String bubbleText(int position) {
        return bubble(position).chatMessage.getText().toString();
    }

    JSONArray savedFile() {
        return tools.readJSONArrayFile(context(), "travelTranslate.json");
    }

    /**
     * Builds one saved record with the keys the screen reads back. Position 0 gives a bubble with
     * leftSpeaker and 1 one with rightSpeaker, as the speaker tests use them.
     */
    static JSONObject entry(String fromText, String toText, int position, String creator, String voiceOut) throws Exception {
        return new JSONObject().put("fromText", fromText).put("toText", toText).put("position", position)
                .put("inputCountryName", creator).put("outputVoiceOutCode", voiceOut).put("createdate", "2024-05-01 10:00");
    }

    void saveConversation(JSONObject... entries) {
        tools.writeJSONFile(context(), new JSONArray(Arrays.asList(entries)).toString(), "travelTranslate.json");
    }

    static int flag(View imageView) {
        // Robolectric records the resource id a drawable was loaded from, so a flag can be
        // compared with R.drawable constants.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /** Taps a flag and answers the speech recognition it started, as Android would. */
    Intent speak(int flagId, String recognised) {
        click(flagId);
        // The recognizer must be started for a result. Checking the request code and the action
        // makes a wrong launch fail here rather than later.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6789, started.requestCode);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
        // Recognised phrases come back as a string list under EXTRA_RESULTS; a single-element list
        // is one recognised phrase.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(recognised)));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        // Lets the main looper run what the result handler posted before the caller inspects the
        // screen.
        idle();
        // Returning the started intent lets callers check which recognition language the tapped
        // side asked for.
        return started.intent;
    }

    void waitForBubbles(int count) throws InterruptedException {
        waitUntil(() -> list().getAdapter().getCount() == count);
        // Repeating the check reports both counts if the wait ended without the count being
        // reached.
        assertEquals(count, list().getAdapter().getCount());
    }

    /** The engine the speaker built reports ready (Robolectric's never does by itself). */
    TextToSpeech engineReady() {
        // TTSSingleton holds the engine built most recently. After a bubble speaker tap this is
        // the replacement, not the engine that was shut down.
        TextToSpeech tts = TTSSingleton.getInstance().tts;
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        return tts;
    }

    static String closedPortUrl() throws Exception {
        // ServerSocket(0) lets the system pick a free port. The socket closes when the try block
        // exits, so nothing this test opened listens at the returned URL and requests there fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * With the JVM locale set to Japan, the input side defaults to Japanese and the output side to
     * US English. The one seeded record shows as a left bubble: source, a blank line, then the
     * translation.
     */
    @Test
    public void travelScreenShowsTheSavedConversationAndDefaultsFromTheDeviceCountry() throws Exception {
        Locale.setDefault(Locale.JAPAN);
        saveConversation(entry("こんにちは", "hello", 0, "japan", "en-US"));
        openTravel();
        assertEquals("日本語", text(R.id.travel_inputLangLabel));
        assertEquals("English (US)", text(R.id.travel_outputLangLabel));
        assertEquals(R.drawable.flag_japan, flag(activity.findViewById(R.id.travel_inputImageBtn)));
        assertEquals(R.drawable.flag_us, flag(activity.findViewById(R.id.travel_outputImageBtn)));
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("こんにちは\n\nhello", bubbleText(0));
        assertEquals(View.VISIBLE, bubble(0).leftSpeaker.getVisibility());
    }

    /**
     * Row 3 of the chooser is Japan and row 9 France. A row click sets whichever side is selected,
     * and the chooser's output flag switches to the output side before the second click. Closing
     * removes the chooser, stores both country names and relabels each side in that language's own
     * name.
     */
    @Test
    public void theChooserSetsEachSideFromTheListAndCloseSavesBoth() {
        openTravel();
        click(R.id.travel_menuImageBtn);
        ListView langs = activity.findViewById(R.id.travel_chooseLang_listView);
        View row = langs.getAdapter().getView(3, null, langs);
        assertEquals("Japan - Japanese", ((TextView) row.findViewById(R.id.list_item_text)).getText().toString());
        assertEquals(R.drawable.flag_japan, flag(row.findViewById(R.id.list_item_image)));

        shadowOf(langs).performItemClick(3);
        click(R.id.travel_chooseLang_outputImageBtn);
        shadowOf(langs).performItemClick(9);
        click(R.id.travel_chooseLang_closeBtn);

        assertNull(fragment(TravelChooseLangFragment.class));
        assertEquals("japan", tools.preference_readString(context(), "travelInputCountryName"));
        assertEquals("france", tools.preference_readString(context(), "travelOutputCountryName"));
        assertEquals("日本語", text(R.id.travel_inputLangLabel));
        assertEquals("Français", text(R.id.travel_outputLangLabel));
    }

    /**
     * Row 5 on the input side, with the output side left at its default, is refused on close. The
     * travelView_cannotSameLang dialog shows, the chooser stays open and the stored input country
     * is still hongkong.
     */
    @Test
    public void theSameLanguageOnBothSidesIsRefused() {
        openTravel();
        click(R.id.travel_menuImageBtn);
        shadowOf((ListView) activity.findViewById(R.id.travel_chooseLang_listView)).performItemClick(5);
        click(R.id.travel_chooseLang_closeBtn);
        assertEquals(constText("travelView_cannotSameLang"), dialogMessage());
        assertNotNull(fragment(TravelChooseLangFragment.class));
        assertEquals("hongkong", tools.preference_readString(context(), "travelInputCountryName"));
    }

    /**
     * The input flag (hongkong by default) asks for yue-Hant-HK recognition and the output flag
     * for en-US. Each result becomes a bubble on the tapped side. Its text is the recognised
     * phrase, a blank line, then a reply with the target code in brackets and a trailing newline.
     */
    @Test
    public void speechFromEitherFlagIsTranslatedThroughBaiduIntoABubbleOnThatSide() throws Exception {
        openTravel();
        Intent recognizer = speak(R.id.travel_inputImageBtn, "你好");
        assertEquals("yue-Hant-HK", recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        waitForBubbles(1);
        assertEquals("你好\n\n[en] 你好\n", bubbleText(0));
        assertEquals(View.VISIBLE, bubble(0).leftSpeaker.getVisibility());

        recognizer = speak(R.id.travel_outputImageBtn, "thank you");
        assertEquals("en-US", recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        waitForBubbles(2);
        assertEquals("thank you\n\n[cht] thank you\n", bubbleText(1));
        assertEquals(View.VISIBLE, bubble(1).rightSpeaker.getVisibility());
        // The date label must be a four-digit year followed by month, day, hour and minute, each
        // two digits.
        assertTrue(bubble(1).datetimeLabel.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // The second record names us as its input country and zh-HK as the voice its translation
        // is spoken in.
        JSONObject saved = savedFile().getJSONObject(1);
        assertEquals("us", saved.getString("inputCountryName"));
        assertEquals("zh-HK", saved.getString("outputVoiceOutCode"));
    }

    /**
     * With philippines on the output side, the reply has the zh-TW target and no trailing newline,
     * unlike the default pair's reply. The saved record's fromCode is tl.
     */
    @Test
    public void aPairBaiduDoesNotSupportGoesThroughGoogle() throws Exception {
        tools.preference_saveString(context(), "travelOutputCountryName", "philippines");
        openTravel();
        speak(R.id.travel_outputImageBtn, "salamat");
        waitForBubbles(1);
        assertEquals("salamat\n\n[zh-TW] salamat", bubbleText(0));
        assertEquals("tl", savedFile().getJSONObject(0).getString("fromCode"));
    }

    @Test
    public void aBaiduFailureFallsBackToGoogle() throws Exception {
        // A closed port for baiduApiUrl makes that request fail. The bubble still appears, in the
        // zh-TW form without a trailing newline.
        tools.preference_saveString(context(), "baiduApiUrl", closedPortUrl());
        openTravel();
        speak(R.id.travel_outputImageBtn, "thank you");
        waitForBubbles(1);
        assertEquals("thank you\n\n[zh-TW] thank you", bubbleText(0));
    }

    @Test
    public void speechThatCannotBeTranslatedAddsNoBubble() throws Exception {
        // Both service URLs point at closed ports, so every translation request made here fails.
        for (String service : new String[]{"baiduApiUrl", "googleApiUrl"}) {
            tools.preference_saveString(context(), service, closedPortUrl());
        }
        // With taiwan on the output side and the default input, the first attempt stops with the
        // inputOutputCannotSame toast.
        tools.preference_saveString(context(), "travelOutputCountryName", "taiwan");
        openTravel();
        speak(R.id.travel_inputImageBtn, "你好");
        assertEquals(constText("inputOutputCannotSame"), ShadowToast.getTextOfLatestToast());

        // Moving the output side to row 5 gives a pair that close accepts. The next attempt then
        // reaches the dead services and ends in the errorTryAgain toast.
        click(R.id.travel_menuImageBtn);
        click(R.id.travel_chooseLang_outputImageBtn);
        shadowOf((ListView) activity.findViewById(R.id.travel_chooseLang_listView)).performItemClick(5);
        click(R.id.travel_chooseLang_closeBtn);
        speak(R.id.travel_inputImageBtn, "你好");
        waitUntil(() -> constText("errorTryAgain").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(constText("errorTryAgain"), ShadowToast.getTextOfLatestToast());
        // A failed translation adds nothing to the list or to the saved file.
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(0, savedFile().length());
    }

    @Test
    public void aTranslationThatFailsAfterTheScreenClosedShowsNothing() throws Exception {
        tools.preference_saveString(context(), "travelOutputCountryName", "philippines");
        // The socket stays bound but never accepts, so the request gets no answer while the screen
        // is closed. Leaving the try block closes it, so any failure can only arrive after the
        // fragment is gone.
        try (ServerSocket silent = new ServerSocket(0)) {
            tools.preference_saveString(context(), "googleApiUrl", "http://127.0.0.1:" + silent.getLocalPort());
            openTravel();
            speak(R.id.travel_outputImageBtn, "salamat");
            click(R.id.travel_closeBtn);
        }
        // Waits about a second of wall time for that failure to arrive. The asserts then show that
        // no fragment came back and no toast appeared.
        long failed = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > failed);
        assertNull(fragment(TravelFragment.class));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theConversationKeepsTheNewest300Entries() throws Exception {
        // 299 seeded records plus "300th" make 300, and old 0 is still first. "301st" would make
        // 301, so the oldest is dropped. The file then starts at old 1, ends at 301st and holds
        // 300, and the list shows 300 bubbles.
        JSONObject[] entries = new JSONObject[299];
        for (int i = 0; i < 299; i++) entries[i] = entry("old " + i, "alt " + i, 0, "hongkong", "en-US");
        saveConversation(entries);
        openTravel();
        speak(R.id.travel_inputImageBtn, "300th");
        waitUntil(() -> savedFile().length() == 300);
        assertEquals("old 0", savedFile().getJSONObject(0).getString("fromText"));
        speak(R.id.travel_inputImageBtn, "301st");
        // The length stays at 300 after the second phrase, so the wait watches for the last record
        // to change instead.
        waitUntil(() -> "301st".equals(savedFile().optJSONObject(299).optString("fromText")));
        JSONArray saved = savedFile();
        assertEquals(300, saved.length());
        assertEquals("old 1", saved.getJSONObject(0).getString("fromText"));
        assertEquals("301st", saved.getJSONObject(299).getString("fromText"));
        assertEquals(300, list().getAdapter().getCount());
    }

    /**
     * Under the zh-rCN qualifier, a flag tap shows the systemChinaCannotUseSpeech dialog and
     * starts no recognizer.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void aDeviceInChinaGetsTheCannotUseSpeechMessage() {
        openTravel();
        click(R.id.travel_outputImageBtn);
        assertEquals(constText("systemChinaCannotUseSpeech"), dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * Japanese is made available in the text-to-speech shadow. Tapping the right speaker shuts
     * down the engine created when the screen opened and builds another. Once that one is ready,
     * it speaks the translation in Japanese, taken from the record's ja-JP code.
     */
    @Test
    public void aBubbleSpeakerSpeaksTheTranslationInTheOutputVoice() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.JAPAN);
        saveConversation(entry("hello", "こんにちは", 1, "us", "ja-JP"));
        openTravel();
        TextToSpeech started = TTSSingleton.getInstance().tts;
        click(bubble(0).rightSpeaker);
        assertTrue(shadowOf(started).isShutdown());
        TextToSpeech tts = engineReady();
        assertEquals("こんにちは", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.JAPANESE, shadowOf(tts).getCurrentLanguage());
    }

    /**
     * The fil-PH speaker shows thisLangTTSnotSupported at once. The fr-FR speaker builds an
     * engine, but no French voice was added to the shadow. Once the engine is ready it speaks
     * nothing, and a new dialog with the same message appears.
     */
    @Test
    public void anUnsupportedVoiceGivesItsMessage() throws Exception {
        saveConversation(entry("salamat", "thank you", 0, "philippines", "fil-PH"), entry("hello", "bonjour", 1, "us", "fr-FR"));
        openTravel();
        click(bubble(0).leftSpeaker);
        AlertDialog noVoiceKnown = dialog();
        assertEquals(constText("thisLangTTSnotSupported"), dialogMessage());
        click(bubble(1).rightSpeaker);
        assertNull(shadowOf(engineReady()).getLastSpokenText());
        assertNotSame(noVoiceKnown, dialog());
        assertEquals(constText("thisLangTTSnotSupported"), dialogMessage());
    }

    /**
     * While the travel screen is open, the main banner is GONE. Trash empties the list and the
     * file, and close removes the fragment and makes the banner VISIBLE again.
     */
    @Test
    public void trashEmptiesTheConversationAndCloseShowsTheBannerAgain() throws Exception {
        saveConversation(entry("hello", "bonjour", 0, "us", "fr-FR"));
        openTravel();
        assertEquals(View.GONE, activity.findViewById(R.id.main_adView).getVisibility());
        click(R.id.travel_trashAllBtn);
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(0, savedFile().length());
        click(R.id.travel_closeBtn);
        assertNull(fragment(TravelFragment.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_adView).getVisibility());
    }
}
