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
 * Lists the categories from the category provider by title and opens PagesListActivity for a
 * tapped one. The cursor stays with the adapter, so the click handler moves that same cursor to
 * the tapped position before reading the row.
 */
public class IPagesCategActivity extends ReaderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pages_categ);
        setTitleFromActivityLabel(R.id.title_text);

        ListView lv = (ListView) findViewById(R.id.internetCategList);
        Cursor cursor = getContentResolver().query(Reader.Category.CONTENT_URI, Reader.Category.projection, null, null, null);

        startManagingCursor(cursor);

        cursor.moveToFirst();
        int resType = R.layout.list_item;
        String[] columns = {"title", "_id"};
        int[] to = {R.id.listItemTextView};
        // With flags 0 the adapter registers no content observer, so the list reflects changes
        // only when the managed cursor is requeried.
        int flags = 0;

        SimpleCursorAdapter sCAdapter = new SimpleCursorAdapter(this, resType, cursor, columns, to, flags);
        lv.setAdapter(sCAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SimpleCursorAdapter simpleCursorAdapter= (SimpleCursorAdapter) adapterView.getAdapter();
                Cursor cursor= simpleCursorAdapter.getCursor();
                cursor.moveToPosition(position);

                Intent intent = new Intent(getApplicationContext(),PagesListActivity.class);
                // Column 0 of the category row is sent as ID, which PagesListActivity matches
                // against the category_id of the pages.
                intent.putExtra("ID", cursor.getInt(0));
                startActivity(intent);
            }});
    }

}
