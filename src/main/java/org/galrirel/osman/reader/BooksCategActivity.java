package org.galrirel.osman.reader;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.galrirel.osman.R;
import org.galrirel.osman.tools.Reader;

/**
 * Shows the categories as a plain text list: getCategories copies column 1 of each row from the
 * category provider into a String array, and onCreate hands that array to an ArrayAdapter.
 */
public class BooksCategActivity extends ReaderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.books_categ);
        setTitleFromActivityLabel(R.id.title_text);

        String[] myCategs = getCategories();
        ListView lv = (ListView) findViewById(R.id.internetCategList);
        // The array is a one-time copy, so later changes to the category table do not reach this
        // list.
        lv.setAdapter(new ArrayAdapter(this, R.layout.list_item, myCategs));
    }

    /**
     * Fetches the list of categories from the category content provider
     * @return projected category names
     */
    private String[] getCategories() {
        // Create local cursor for category table
        Cursor cursor = getContentResolver().query(Reader.Category.CONTENT_URI,
                Reader.Category.projection, null, null, null);
        startManagingCursor(cursor);
        cursor.moveToFirst();
        // The array is sized from the row count. With zero rows it is empty, the loop never reads
        // the cursor, and the list is blank. With three rows, column 1 of rows 0, 1 and 2 is read
        // in that order.
        String[] result = new String[cursor.getCount()];
        for (int i=0; i<result.length; i++) {
            result[i] = cursor.getString(1);
            cursor.moveToNext();
        }

        return result;
    }

}
