/*
 * Groups name constants for a tasks table and its columns; the private constructor blocks
 * instantiation, and TaskEntry inherits the _ID and _COUNT names from BaseColumns.
 */
package com.vellatra.eschool.data.local;

import android.provider.BaseColumns;

final class TasksPersistenceContract {

    private TasksPersistenceContract() {
    }

    abstract static class TaskEntry implements BaseColumns {
        static final String TABLE_NAME = "tasks";
        static final String COLUMN_NAME_ENTRY_ID = "entryid";
        static final String COLUMN_NAME_TITLE = "title";
        static final String COLUMN_NAME_DESCRIPTION = "description";
        static final String COLUMN_NAME_COMPLETED = "completed";
    }
}
