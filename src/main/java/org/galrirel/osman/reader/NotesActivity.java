package org.galrirel.osman.reader;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.galrirel.osman.R;
import org.galrirel.osman.tools.Reader;

/**
 * Lists saved notes by title from the notes provider and opens NotesDetailsActivity for a tapped
 * note.
 */
public class NotesActivity extends ReaderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes);
        setTitleFromActivityLabel(R.id.title_text);

        ListView lv = (ListView)findViewById(R.id.notesList);
        int resType = R.layout.list_item;
        Cursor cursor = getContentResolver().query(Reader.Notes.CONTENT_URI,
                Reader.Notes.projection, null, null, null);

        startManagingCursor(cursor);

        cursor.moveToFirst();

        // Each row's title is bound into listItemTextView. Flags 0 means the adapter registers no
        // content observer, so new notes appear only when the managed cursor is requeried, for
        // example when the activity restarts.
        String[] columns={"title","_id"};
        int[] to = {R.id.listItemTextView};
        int flags = 0;


        SimpleCursorAdapter sCAdapter = new SimpleCursorAdapter(this, resType, cursor, columns, to,flags);
        lv.setAdapter(sCAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
                          {
                              @Override
                              public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                  SimpleCursorAdapter simpleCursorAdapter = (SimpleCursorAdapter) adapterView.getAdapter();
                                  Cursor cursor = simpleCursorAdapter.getCursor();
                                  // The adapter shares this cursor, so it is moved to the tapped
                                  // position before column 0 is read. The adapter repositions it
                                  // on its own when it binds rows.
                                  cursor.moveToPosition(position);

                                  Intent intent = new Intent(getApplicationContext(), NotesDetailsActivity.class);
                                  // Column 0 is sent as ID, which NotesDetailsActivity uses in its
                                  // "_id==" filter to load the note body.
                                  intent.putExtra("ID", cursor.getInt(0));
                                  startActivity(intent);
                              }
                          }

        );
    }

}
