/*
 * Turns the row a Cursor currently points at into a SearchHistory by copying its id, type, text
 * and extra columns; the cursor position is not moved.
 */
package com.galvirix.qmzsmarket.database;

import android.database.Cursor;

import com.galvirix.qmzsmarket.model.SearchHistory;

public class SearchHistoryBuilder implements DatabaseBuilder<SearchHistory> {

    @Override
    public SearchHistory build(final Cursor query) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the query
        // must select all four.
        final int idColumn = query.getColumnIndexOrThrow(SearchHistory.COLUMN_ID);
        final int typeColumn = query.getColumnIndexOrThrow(SearchHistory.COLUMN_TYPE);
        final int textColumn = query.getColumnIndexOrThrow(SearchHistory.COLUMN_TEXT);
        final int extraColumn = query.getColumnIndexOrThrow(SearchHistory.COLUMN_EXTRA);

        final SearchHistory history = new SearchHistory();
        history.mId = query.getInt(idColumn);
        history.mType = query.getInt(typeColumn);
        history.mText = query.getString(textColumn);
        history.mExtra = query.getString(extraColumn);

        return history;
    }
}
