package org.galrirel.osman.reader;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import org.galrirel.osman.R;
import org.galrirel.osman.tools.Reader;

/**
 * Shows the full text of the note whose _id arrives in the "ID" extra.
 */
public class NotesDetailsActivity extends ReaderActivity {

    private TextView noteTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_details);

        setTitleFromActivityLabel(R.id.title_text);

        int noteId = getIntent().getIntExtra("ID", 0);

        String where = "_id==" + noteId;

        Cursor cursor = getContentResolver().query(Reader.Notes.CONTENT_URI, Reader.Notes.projection, where, null, null);

        startManagingCursor(cursor);
        cursor.moveToFirst();

        noteTextView = (TextView)findViewById(R.id.notesDetail);
        // Column 2 of the notes projection holds the note body; a missing row makes this read
        // throw.
        noteTextView.setText(cursor.getString(2));

        // The note is read once, so the cursor is taken back from the activity before it is
        // closed; a closed managed cursor would be requeried, and throw, when the screen returns.
        stopManagingCursor(cursor);
        cursor.close();

    }

}
