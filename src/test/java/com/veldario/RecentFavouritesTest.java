/*
 * Tests the recent-translations and favourites overlays. Each test writes JSON data files into the
 * app's external cache directory, starts the app, opens the page from the tool menu, and checks
 * the list, the panes, the clipboard, the share intent, text-to-speech calls, and note saving with
 * its length limit. Lists show entries newest first, the reverse of file order, so row 0 is the
 * file's last entry. Speech is checked through Robolectric's TextToSpeech shadow, whose engines
 * report ready only when engineReady fires their init listener.
 */
package com.veldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class RecentFavouritesTest extends AppTestBase {
    // file order, oldest first
    static final String RECENT = "[{rInput:'thank you',rOutput:'谢谢',rInputCode:'en',rOutputCode:'zh-CN'},"
            + "{rInput:'guten Tag',rOutput:'bonjour',rInputCode:'de',rOutputCode:'fr'},"
            + "{rInput:'hello',rOutput:'こんにちは',rInputCode:'en',rOutputCode:'ja'}]";
    /**
     * File index 1 (dog) is list row 0. Index 0 (cat), the only entry with a note, is row 1.
     */
    static final String FAV = "[{rInput:'cat',rOutput:'猫',rInputCode:'en',rOutputCode:'ja',rNoteText:'old note'},"
            + "{rInput:'dog',rOutput:'犬',rInputCode:'en',rOutputCode:'ja'}]";

    File dataFile(String name) {
        return new File(context().getExternalCacheDir(), name);
    }

    void writeData(String name, String json) throws Exception {
        // The test data uses single quotes and unquoted keys, which org.json's parser accepts;
        // rewriting it through JSONArray.toString() stores strict JSON.
        Files.writeString(dataFile(name).toPath(), new JSONArray(json).toString());
    }

    JSONArray readData(String name) throws Exception {
        return new JSONArray(Files.readString(dataFile(name).toPath()));
    }

    void startWith(String recent, String fav) throws Exception {
        // A null argument writes no file for that list.
        if (recent != null) writeData("recentdata.json", recent);
        if (fav != null) writeData("favdata.json", fav);
        pickerConfirmed();
        start();
    }

    void tapRow(int listId, int position) {
        // Goes through the ListView's item click path, as a tap on that row would.
        shadowOf((ListView) activity.findViewById(listId)).performItemClick(position);
        idle();
    }

    String rowInput(int listId, int position) {
        ListView list = activity.findViewById(listId);
        return ((TextView) list.getChildAt(position).findViewById(R.id.list_row_inputTV)).getText().toString();
    }

    void typeNote(String note) {
        ((EditText) activity.findViewById(R.id.note_noteET)).setText(note);
        idle();
    }

    String savedNote(int fileIndex) throws Exception {
        // Reads by file index, not list row. A favourite without a note gives "" from optString.
        return readData("favdata.json").getJSONObject(fileIndex).optString("rNoteText");
    }

    void yes() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The engine TTSSingleton just built reports ready. */
    TextToSpeech engineReady() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Fires the newest engine's init listener with SUCCESS, as if the engine had just finished
        // starting; what it spoke is checked only after this.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        return tts;
    }

    // ---- Recent

    @Test
    public void recentListsNewestFirstShowsTheNewestThenATappedRowAndCloses() throws Exception {
        startWith(RECENT, null);
        // Opening Recent closes the tool overlay, but the main buttons stay disabled until Recent
        // itself is closed.
        openTool(R.id.tool_RecentBtn);
        assertNull(fragment(ToolFragment.class));
        assertFalse(activity.findViewById(R.id.main_toolBtn).isEnabled());
        // Row 0 is the file's last entry and row 1 its middle one. The panes open on the newest
        // entry, and the labels name each language in that language.
        assertEquals("hello", rowInput(R.id.recent_listView, 0));
        assertEquals("guten Tag", rowInput(R.id.recent_listView, 1));
        // The label is the entry count followed by /100.
        assertEquals("3/100", text(R.id.recent_recentCountLabel));
        assertEquals("hello", text(R.id.recent_inputTextView));
        assertEquals("こんにちは", text(R.id.recent_outputTextView));
        assertEquals("Original [English]:", text(R.id.recent_inputLabelTV));
        assertEquals("Translation [日本語]:", text(R.id.recent_outputLabelTV));

        tapRow(R.id.recent_listView, 1);
        assertEquals("guten Tag", text(R.id.recent_inputTextView));
        assertEquals("bonjour", text(R.id.recent_outputTextView));
        assertEquals("Original [Deutsch]:", text(R.id.recent_inputLabelTV));
        assertEquals("Translation [Français]:", text(R.id.recent_outputLabelTV));

        click(R.id.recent_closeBtn);
        assertNull(fragment(RecentFragment.class));
        assertTrue(activity.findViewById(R.id.main_toolBtn).isEnabled());
    }

    @Test
    public void shareSendsBothTextsOfTheTappedRow() throws Exception {
        startWith(RECENT, null);
        openTool(R.id.tool_RecentBtn);
        // Row 2 is file index 0, so the shared text must hold that entry's two texts and nothing
        // from the newest one.
        tapRow(R.id.recent_listView, 2);
        click(R.id.recent_shareBtn);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String shared = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("thank you") && shared.contains("谢谢"));
        assertFalse(shared.contains("hello"));
    }

    @Test
    public void eachSpeakerSpeaksItsPaneInItsLanguageLocale() throws Exception {
        // Voices are registered for English and Japanese only. Each speaker tap yields an engine
        // that must be made ready before anything is spoken.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ja", "JP"));
        startWith(RECENT, null);
        openTool(R.id.tool_RecentBtn);
        click(R.id.recent_inputSpeaker);
        TextToSpeech tts = engineReady();
        assertEquals("hello", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.ENGLISH, shadowOf(tts).getCurrentLanguage());

        click(R.id.recent_outputSpeaker);
        tts = engineReady();
        assertEquals("こんにちは", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.JAPANESE, shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void speakerWithoutAVoiceForTheLanguageSaysSoAndSpeaksNothing() throws Exception {
        // "xx" has no locale in the app; "ko" has one but the engine holds no Korean voice
        startWith("[{rInput:'annyeong',rOutput:'hi',rInputCode:'ko',rOutputCode:'xx'}]", null);
        openTool(R.id.tool_RecentBtn);
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        click(R.id.recent_outputSpeaker);
        // For the output pane the refusal comes before any engine is built, so the latest instance
        // is unchanged.
        assertEquals(constText("thisLangTTSnotSupported"), dialogMessage());
        assertSame(before, ShadowTextToSpeech.getLastTextToSpeechInstance());
        dialog().dismiss();

        click(R.id.recent_inputSpeaker);
        TextToSpeech tts = engineReady();
        // The input pane gets an engine and reaches readiness; the refusal appears only then, with
        // nothing spoken.
        assertNull(shadowOf(tts).getLastSpokenText());
        assertEquals(constText("thisLangTTSnotSupported"), dialogMessage());
    }

    @Test
    public void copyPutsEachPaneOnTheClipboard() throws Exception {
        startWith(RECENT, null);
        openTool(R.id.tool_RecentBtn);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // Each copy button replaces the clipboard with its pane's text and shows the copySuccess
        // toast.
        click(R.id.recent_copyInputBtn);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(constText("copySuccess"), ShadowToast.getTextOfLatestToast());
        click(R.id.recent_copyOutputBtn);
        assertEquals("こんにちは", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void trashAsksAndOnlyYesDeletesTheFileAndEmptiesTheList() throws Exception {
        startWith(RECENT, null);
        openTool(R.id.tool_RecentBtn);
        click(R.id.recent_trashAllBtn);
        assertEquals(constText("deleteAll"), dialogMessage());
        // The negative button leaves the file and the count untouched.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(dataFile("recentdata.json").exists());
        assertEquals("3/100", text(R.id.recent_recentCountLabel));

        click(R.id.recent_trashAllBtn);
        // Yes deletes the file itself rather than writing an empty list. The page then clears its
        // panes and disables trash and share.
        yes();
        assertFalse(dataFile("recentdata.json").exists());
        assertEquals(0, ((ListView) activity.findViewById(R.id.recent_listView)).getChildCount());
        assertEquals("0/100", text(R.id.recent_recentCountLabel));
        assertEquals("", text(R.id.recent_inputTextView));
        assertFalse(activity.findViewById(R.id.recent_trashAllBtn).isEnabled());
        assertFalse(activity.findViewById(R.id.recent_shareBtn).isEnabled());
    }

    @Test
    public void emptyRecentDisablesTrashAndShareAndCannotCopy() throws Exception {
        // With no files written, each copy button reports its own message and nothing reaches the
        // clipboard.
        startWith(null, null);
        openTool(R.id.tool_RecentBtn);
        assertEquals("0/100", text(R.id.recent_recentCountLabel));
        assertFalse(activity.findViewById(R.id.recent_trashAllBtn).isEnabled());
        assertFalse(activity.findViewById(R.id.recent_shareBtn).isEnabled());
        click(R.id.recent_copyInputBtn);
        assertEquals(constText("cannotCopyInput"), ShadowToast.getTextOfLatestToast());
        click(R.id.recent_copyOutputBtn);
        assertEquals(constText("cannotCopyOutput"), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getSystemService(ClipboardManager.class).hasPrimaryClip());
    }

    // ---- Favourites and notes

    @Test
    public void favouritesListNewestFirstAndARowOpensItsNote() throws Exception {
        startWith(null, FAV);
        openTool(R.id.tool_FavBtn);
        assertNull(fragment(ToolFragment.class));
        assertEquals("dog", rowInput(R.id.fav_listView, 0));
        assertEquals("cat", rowInput(R.id.fav_listView, 1));

        // Row 1 is the favourite with a note, and that note is shown; row 0 has none and shows an
        // empty box.
        tapRow(R.id.fav_listView, 1);
        assertNotNull(fragment(NoteFragment.class));
        assertEquals("old note", text(R.id.note_noteET));
        click(R.id.note_closeBtn);

        tapRow(R.id.fav_listView, 0);
        assertEquals("", text(R.id.note_noteET));
        click(R.id.note_closeBtn);
        assertNull(fragment(NoteFragment.class));

        click(R.id.fav_closeBtn);
        assertNull(fragment(FavFragment.class));
        assertTrue(activity.findViewById(R.id.main_toolBtn).isEnabled());
    }

    @Test
    public void savingWritesTheNoteIntoThatFavouriteAndReopeningShowsIt() throws Exception {
        startWith(null, FAV);
        openTool(R.id.tool_FavBtn);
        // The note is saved by file index, so row 0 writes into index 1 and the other favourite's
        // note stays as it was.
        tapRow(R.id.fav_listView, 0);
        typeNote("walk at six");
        click(R.id.note_saveBtn);
        assertEquals(constText("str_saved"), text(R.id.note_notifyLabel));

        assertEquals("walk at six", savedNote(1));
        assertEquals("old note", savedNote(0));

        click(R.id.note_closeBtn);
        click(R.id.fav_closeBtn);
        // After both overlays close, a newly opened favourites page must show the saved note.
        openTool(R.id.tool_FavBtn);
        tapRow(R.id.fav_listView, 0);
        assertEquals("walk at six", text(R.id.note_noteET));
    }

    @Test
    public void unlockedNoteLimitAllowsLongerNotesAndOverItSaysSo() throws Exception {
        // The feature is unlocked through a separate throwaway activity before the app starts, so
        // the higher limit is in force from launch.
        Features.getInstance().saveFeatureUnlockedDetails(Robolectric.buildActivity(Activity.class).get(), "fav_note_max");
        startWith(null, FAV);
        openTool(R.id.tool_FavBtn);
        tapRow(R.id.fav_listView, 1);
        typeNote("x".repeat(600));
        click(R.id.note_saveBtn);
        // Once unlocked, 600 characters save. One character over noteMaxChar is refused with the
        // upper-limit dialog, and the file keeps the 600.
        assertEquals(600, savedNote(0).length());

        typeNote("x".repeat(AppSingleton.getInstance().noteMaxChar + 1));
        click(R.id.note_saveBtn);
        assertEquals(constText("favNoteReachUpperLimit"), dialogMessage());
        assertEquals(600, savedNote(0).length());
    }

    @Test
    public void lockedNoteLimitSavesUpToItAndOverItPromptsToUnlock() throws Exception {
        startWith(null, FAV);
        openTool(R.id.tool_FavBtn);
        tapRow(R.id.fav_listView, 1);
        // Without the unlock the limit is 500: at 500 the notify label stays empty and saving
        // works.
        typeNote("x".repeat(500));
        assertEquals("", text(R.id.note_notifyLabel));
        click(R.id.note_saveBtn);
        assertEquals(500, savedNote(0).length());

        typeNote("x".repeat(501));
        // At 501 the label shows the count with the word suffix and saving is refused with the
        // upgrade prompt. Only pressing yes opens the feature page.
        assertEquals("501" + constText("wordText"), text(R.id.note_notifyLabel));
        click(R.id.note_saveBtn);
        assertEquals(constText("favNoteUpgrade"), dialogMessage());
        assertEquals(500, savedNote(0).length());
        assertNull(fragment(FeatureFragment.class));
        yes();
        assertNotNull(fragment(FeatureFragment.class));
    }
}
