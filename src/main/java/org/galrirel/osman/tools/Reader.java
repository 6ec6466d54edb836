package org.galrirel.osman.tools;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The contract of ReaderProvider. The callers read columns by position, so the order of each
 * projection is fixed.
 */
public final class Reader {
    public static final String AUTHORITY = "org.galrirel.osman.tools.reader";

    private Reader() {
    }

    public static final class Pages implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/pages");
        /**
         * Positions 0 to 5 follow this order, so the tests read getInt(4) as isNew and getLong(5)
         * as alarmTime.
         */
        public static final String[] projection = {_ID, "title", "path", "category_id", "isNew", "alarmTime"};
    }

    public static final class Category implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/category");
        public static final String[] projection = {_ID, "title"};
    }

    public static final class Notes implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notes");
        public static final String[] projection = {_ID, "title", "note"};
    }
}
