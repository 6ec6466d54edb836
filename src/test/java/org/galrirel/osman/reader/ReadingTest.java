/*
 * Checks the reading screens against rows inserted through the provider. The tests open a saved
 * page from its category, turn clipboard text into a note or a share, open a note and list book
 * categories. tapRow and tapButton click as a user would, and tapRow then starts the screen the
 * click requested, so each step runs the next activity with the exact intent the app built.
 */
package org.galrirel.osman.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.galrirel.osman.R;
import org.galrirel.osman.Rows;
import org.galrirel.osman.tools.Reader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Taps the list row that shows this text and starts the screen that the tap asks for. */
    private static <T extends Activity> T tapRow(Activity screen, int list, String text, Class<T> next) {
        // clickFirstItemContainingText matches visible row text, so when rows repeat a text the
        // first one is taken.
        shadowOf((ListView) screen.findViewById(list)).clickFirstItemContainingText(text);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Fails early when the tap asked for a different screen than the caller expects.
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    private static void tapButton(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // With this flag only text matches, and the first view found is clicked.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private HTMLViewActivity viewer() {
        // The first category in a fresh table gets id 1, and the page rows below reference it
        // directly.
        int category = Rows.insert(Reader.Category.CONTENT_URI, "title", "Tech");
        // Other page sits in category id + 1, which has no row, so the Tech list must show only
        // Saved page.
        Rows.insert(Reader.Pages.CONTENT_URI, "title", "Other page", "path", "/other.html", "category_id", category + 1, "isNew", 1, "alarmTime", 0);
        Rows.insert(Reader.Pages.CONTENT_URI, "title", "Saved page", "path", "/saved.html", "category_id", category, "isNew", 1, "alarmTime", 0);
        IPagesCategActivity categories = Robolectric.buildActivity(IPagesCategActivity.class).setup().get();
        PagesListActivity pages = tapRow(categories, R.id.internetCategList, "Tech", PagesListActivity.class);
        // Exactly one row proves that the list filters by category_id.
        assertEquals(1, ((ListView) pages.findViewById(R.id.internetPages)).getCount());
        // Returns the viewer opened with the intent that the page tap built.
        return tapRow(pages, R.id.internetPages, "Saved page", HTMLViewActivity.class);
    }

    /** Copies the text with a style on it, as text copied from a styled view arrives. */
    private void copy(String text) {
        SpannableString styled = new SpannableString(text);
        // A styled CharSequence in the clip checks that notes and shares keep only its plain text.
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copied", styled));
    }

    @Test
    public void browsingOpensSavedPageAndMarksItRead() {
        HTMLViewActivity viewer = viewer();
        // The viewer loads the row's path under the files directory as a file URL.
        assertEquals("file://" + app.getExternalFilesDir(null) + "/saved.html",
                shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
        // Opening marks only the viewed page as read: its isNew drops to 0 while the other page
        // stays at 1.
        assertEquals(0, Rows.query(Reader.Pages.CONTENT_URI, Reader.Pages.projection, "title='Saved page'").getInt(4));
        assertEquals(1, Rows.query(Reader.Pages.CONTENT_URI, Reader.Pages.projection, "title='Other page'").getInt(4));
    }

    @Test
    public void noteFromClipboardIsStoredUnderTheGivenTitle() {
        HTMLViewActivity viewer = viewer();
        copy("Copied words");
        // With text on the clipboard, the notes button asks for a title in a dialog.
        tapButton(viewer, app.getString(R.string.description_notes));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("My note");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so that any work the click posted has finished before the query.
        shadowOf(Looper.getMainLooper()).idle();

        Cursor note = Rows.query(Reader.Notes.CONTENT_URI, Reader.Notes.projection, null);
        assertEquals(1, note.getCount());
        assertEquals("My note", note.getString(1));
        // The title comes from the dialog and the body from the clipboard, at projection positions
        // 1 and 2.
        assertEquals("Copied words", note.getString(2));
    }

    @Test
    public void shareSendsClipboardTextAndEmptyClipboardOnlyToasts() {
        HTMLViewActivity viewer = viewer();
        // On an empty clipboard both buttons must only toast: no dialog, no started activity and
        // no note row.
        tapButton(viewer, app.getString(R.string.description_notes));
        tapButton(viewer, app.getString(R.string.description_share));
        assertEquals(app.getString(R.string.noteAndShareEmptyMEssage), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertEquals(0, Rows.query(Reader.Notes.CONTENT_URI, Reader.Notes.projection, null).getCount());

        copy("Copied words");
        tapButton(viewer, app.getString(R.string.description_share));
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Copied words", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notesListOpensTheTappedNote() {
        Rows.insert(Reader.Notes.CONTENT_URI, "title", "First", "note", "First text");
        Rows.insert(Reader.Notes.CONTENT_URI, "title", "Second", "note", "Second text");
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class).setup().get();
        // Tapping Second must open its own text, not the first row's.
        NotesDetailsActivity details = tapRow(notes, R.id.notesList, "Second", NotesDetailsActivity.class);
        assertEquals("Second text", ((TextView) details.findViewById(R.id.notesDetail)).getText().toString());
        // Coming back to a screen requeries each cursor that it still manages, and a closed one throws.
        for (Cursor managed : shadowOf(details).getManagedCursors()) assertFalse(managed.isClosed());
    }

    @Test
    public void booksCategoriesListsCategoryNames() {
        Rows.insert(Reader.Category.CONTENT_URI, "title", "Tech");
        Rows.insert(Reader.Category.CONTENT_URI, "title", "News");
        // This screen lists titles in insert order, and its items are plain strings rather than
        // cursors.
        ListView list = (ListView) Robolectric.buildActivity(BooksCategActivity.class).setup().get().findViewById(R.id.internetCategList);
        assertEquals(2, list.getCount());
        assertEquals("Tech", list.getItemAtPosition(0));
        assertEquals("News", list.getItemAtPosition(1));
    }
}
