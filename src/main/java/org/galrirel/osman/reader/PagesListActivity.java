package org.galrirel.osman.reader;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.galrirel.osman.R;
import org.galrirel.osman.tools.Reader;

/**
 * Lists the pages of one category and opens HTMLViewActivity for a tapped page. The category is
 * chosen by the ID extra that IPagesCategActivity sends. A where clause built from that ID filters
 * the pages provider query. Its cursor then backs the list adapter and is read again in the click
 * handler.
 */
public class PagesListActivity extends ReaderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pages_list);
        setTitleFromActivityLabel(R.id.title_text);

        //Create Cursor to query pages table
        int categId = getIntent().getIntExtra("ID", 0);

        // A missing ID gives 0, so the filter is "category_id==0". An ID of 3 lists only pages
        // whose category_id is 3. The clause is logged at verbose level.
        String where = "category_id==" + categId;
        Log.v("where", where);

        Cursor cursor = getContentResolver().query(Reader.Pages.CONTENT_URI, Reader.Pages.projection, where, null, null);
        startManagingCursor(cursor);

        cursor.moveToFirst();

        //Cursor is initialized
        String[] columns={"title","_id"};
        int[] to = {R.id.listItemTextView};
        ListView lv = (ListView) findViewById(R.id.internetPages);


        // Flags 0 leaves the adapter without a content observer, so changes to the pages table are
        // not pushed to this list while it is shown.
        SimpleCursorAdapter pListAdapter = new SimpleCursorAdapter(this, R.layout.list_item, cursor, columns, to, 0);
        lv.setAdapter(pListAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
                          {
                              @Override
                              public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                  SimpleCursorAdapter simpleCursorAdapter= (SimpleCursorAdapter) adapterView.getAdapter();
                                  Cursor cursor= simpleCursorAdapter.getCursor();
                                  cursor.moveToPosition(position);

                                  Intent intent = new Intent(getApplicationContext(),HTMLViewActivity.class);
                                  Log.v("page_id", cursor.getInt(0)+"");
                                  // Column 0 of the page row goes out as PAGEID, which
                                  // HTMLViewActivity turns into its "_id==" filter.
                                  intent.putExtra("PAGEID", cursor.getInt(0));
                                  startActivity(intent);
                              }
                          }

        );
    }
}
