package org.galrirel.osman.reader;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import org.galrirel.osman.R;
import org.galrirel.osman.tools.Reader;

/**
 * Loads one page, chosen by the PAGEID extra, from the pages provider into a WebView and marks it
 * read. It then lets the user share, or save as a note, whatever text is on the clipboard. Each
 * touch on the WebView sends a synthetic shift key press. The share and note buttons both read the
 * clipboard through clipboardText and show the same toast when it is empty.
 */
public class HTMLViewActivity extends ReaderActivity {
    private WebView wv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_view);
        setTitleFromActivityLabel(R.id.title_text);

        //Get database info
        int pageId = getIntent().getIntExtra("PAGEID", 0);

        // A missing PAGEID gives 0, so the filter becomes "_id==0"; PAGEID 7 gives "_id==7". The
        // same filter is reused for the read-mark update below.
        String where = "_id==" + pageId;

        Cursor cursor = getContentResolver().query(Reader.Pages.CONTENT_URI, Reader.Pages.projection, where, null, null);
        startManagingCursor(cursor);
        // The code expects the query to return the page row, because column 2 is read from the
        // first row without a check.
        cursor.moveToFirst();

        wv = (WebView)findViewById(R.id.webView);
        wv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectText();
                // Returning false leaves the touch unconsumed, so the WebView still scrolls and
                // zooms as usual.
                return false;
            }
        });
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.loadUrl("file://" + getExternalFilesDir(null).toString() + cursor.getString(2));

        // Mark the page as read
        ContentValues cvalues = new ContentValues();
        // Setting isNew to 0 on the same _id row marks the page as read once it has been opened.
        cvalues.put("isNew", 0);
        getContentResolver().update(Reader.Pages.CONTENT_URI, cvalues, where, null);
    }



    public void selectText() {
        try {
            // Sends a left-shift key-down to the WebView on every touch. Any exception from
            // building or dispatching it is rethrown as an AssertionError rather than swallowed.
            KeyEvent shiftPressEvent = new KeyEvent(0,0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT,0,0);
            shiftPressEvent.dispatch(wv);
        } catch (Exception e){
            throw new AssertionError(e);
        }
    }

    public void onClickShare(View view)
    {
        shareText();
    }

    public void onClickToNotes(View view)
    {
        // Declared final so the Ok listener below can still use the clipboard text after this
        // method has returned.
        final String note = clipboardText();
        if (note!=null&&!note.equals(""))
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle(R.string.newNoteTitle);
            alert.setMessage(R.string.newNoteMessage);

            // Set an EditText view to get user input
            final EditText input = new EditText(this);
            alert.setView(input);

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    ContentValues cv = new ContentValues();
                    cv.put("title", value);
                    cv.put("note", note);
                    // Stores the typed title, which may be empty, with the clipboard text as the
                    // note body. Cancel only closes the dialog and inserts nothing.
                    getContentResolver().insert(Reader.Notes.CONTENT_URI,cv);
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            alert.show();
        }
        else
        {
            Toast.makeText(this, getString(R.string.noteAndShareEmptyMEssage), Toast.LENGTH_LONG).show();
        }
    }
    private void shareText()
    {
        String text = clipboardText();
        if (text!=null&&!text.equals(""))
        {
            // ACTION_SEND with text/plain, shown through a chooser, lets the user pick any app
            // that accepts shared text.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(sharingIntent, "Share using"));
        }
        else
        {
            Toast.makeText(this, getString(R.string.noteAndShareEmptyMEssage), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The clipboard text as a String, or null when it holds none. The clipboard may hold styled
     * text, so it is converted rather than cast.
     */
    private String clipboardText()
    {
        ClipboardManager clipBoardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        CharSequence clip = clipBoardManager.getText();
        return clip == null ? null : clip.toString();
    }

}
