/*
 * Drives the share-to-save flow end to end. A local HTTP server serves a page with one image, and
 * a shared link starts whichever activity the manifest resolves for it. The tests then add
 * categories, set a reminder and press save through the real views. Results are read back from the
 * provider and from the external files directory, where the row's path names the HTML file
 * relative to that directory. The error cases check the dialog message and that no page row was
 * written.
 */
package org.galrirel.osman.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galrirel.osman.R;
import org.galrirel.osman.Rows;
import org.galrirel.osman.tools.Reader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SavePageTest {
    /**
     * These bytes are served as the image and compared byte for byte with the saved copy.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which share reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The relative src dot.png resolves against the page URL to /site/dot.png, served below.
        serve("/site/page.html", "<html><body><p>Offline text</p><img alt=\"d\" src=\"dot.png\"></body></html>".getBytes(StandardCharsets.US_ASCII));
        serve("/site/dot.png", IMAGE);
        server.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The save runs its download at once on the main thread, so the test need not wait for it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /** Shares a link as a browser does and starts the activity that the manifest resolves for it. */
    private BrowserHandlerActivity share(String path) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "A page")
                .putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1:" + server.getAddress().getPort() + path);
        // Resolving through the package manager also checks that the manifest routes a plain-text
        // ACTION_SEND to a BrowserHandlerActivity.
        String handler = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(handler).asSubclass(BrowserHandlerActivity.class), intent).setup().get();
    }

    private static void addCategory(BrowserHandlerActivity activity, String name) {
        activity.findViewById(R.id.newCategory).performClick();
        // The category dialog's view is a single EditText, so the name is typed straight into it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that whatever the click posted has run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(BrowserHandlerActivity activity) {
        activity.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Cursor pages() {
        return Rows.query(Reader.Pages.CONTENT_URI, Reader.Pages.projection, null);
    }

    /** The text of the file that the page row's path names, as HTMLViewActivity loads it. */
    private String savedHtml(Cursor page) throws Exception {
        return new String(Files.readAllBytes(new File(app.getExternalFilesDir(null) + page.getString(2)).toPath()),
                StandardCharsets.US_ASCII);
    }

    private static void assertError(int message) {
        assertEquals(RuntimeEnvironment.getApplication().getString(message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, pages().getCount());
    }

    @Test
    public void savesSharedPageWithItsImageIntoChosenCategoryWithReminder() throws Exception {
        BrowserHandlerActivity activity = share("/site/page.html");
        addCategory(activity, "Old");
        addCategory(activity, "News");
        Spinner spinner = (Spinner) activity.findViewById(R.id.categSpinner);
        // Both categories added above appear in the spinner, and index 1 is News, the second
        // insert.
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        assertEquals("News", ((Cursor) spinner.getSelectedItem()).getString(1));

        activity.findViewById(R.id.checkBox1).performClick();
        DatePicker date = (DatePicker) activity.findViewById(R.id.datePicker1);
        TimePicker time = (TimePicker) activity.findViewById(R.id.timePicker1);
        assertEquals(View.VISIBLE, date.getVisibility());
        assertEquals(View.VISIBLE, time.getVisibility());
        // Months count from 0 as in Calendar, which matches the GregorianCalendar built for the
        // check below.
        date.updateDate(2030, 0, 5);
        time.setCurrentHour(9);
        time.setCurrentMinute(30);
        save(activity);

        assertTrue(activity.isFinishing());
        Cursor page = pages();
        assertEquals(1, page.getCount());
        // Columns are read by projection position: 1 is the title taken from EXTRA_SUBJECT, 3 is
        // category_id, 4 is isNew and 5 is alarmTime.
        assertEquals("A page", page.getString(1));
        // Category id 2 is News, the second row inserted into a fresh table.
        assertEquals(2, page.getInt(3));
        assertEquals(1, page.getInt(4));
        assertEquals(new GregorianCalendar(2030, 0, 5, 9, 30).getTimeInMillis(), page.getLong(5));
        String html = savedHtml(page);
        assertTrue(html.contains("<p>Offline text</p>"));
        // The saved src must now point at a path relative to the files directory, where the
        // downloaded copy lies.
        Matcher src = Pattern.compile("src=\"([^\"]+)\"").matcher(html);
        assertTrue(src.find());
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(app.getExternalFilesDir(null), src.group(1)).toPath()));
        // Saving with a reminder sends an explicit broadcast to BootReceiver, the receiver that
        // ReminderTest shows rescheduling alarms.
        assertEquals(BootReceiver.class.getName(), shadowOf(activity).getBroadcastIntents().get(0).getComponent().getClassName());
    }

    @Test
    public void imagesDisabledSavesThePageAloneWithoutReminder() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("downloaderImgOption", "Disabled").commit();
        BrowserHandlerActivity activity = share("/site/page.html");
        addCategory(activity, "News");
        save(activity);

        Cursor page = pages();
        // Without the checkbox ticked, the row stores isNew 0 and alarmTime 0.
        assertEquals(0, page.getInt(4));
        assertEquals(0, page.getLong(5));
        // With images disabled, PageDownloader leaves the src as the page gave it.
        assertTrue(savedHtml(page).contains("src=\"dot.png\""));
        // No _files folder is created, so the directory holds only the page file.
        assertEquals(1, app.getExternalFilesDir(null).list().length);
    }

    @Test
    public void saveWithNoCategoryShowsErrorAndSavesNothing() throws Exception {
        BrowserHandlerActivity activity = share("/site/page.html");
        // Saving before any category exists must show the empty-list error and keep the screen
        // open.
        save(activity);
        assertError(R.string.categoryListIsEmpty);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageThatCannotBeSavedShowsErrorAndCloses() throws Exception {
        // The server has no context for missing.html, so the fetch fails and the save reports the
        // same storage error as unmounted storage does.
        BrowserHandlerActivity missing = share("/site/missing.html");
        addCategory(missing, "News");
        save(missing);
        assertError(R.string.externalStorageNotFound);

        // No category is added here, yet the storage error appears, so storage is checked before
        // the category list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        BrowserHandlerActivity unmounted = share("/site/page.html");
        save(unmounted);
        assertError(R.string.externalStorageNotFound);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unmounted.isFinishing());
    }
}
