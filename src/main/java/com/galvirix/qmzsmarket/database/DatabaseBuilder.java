/*
 * Converts the cursor's current row into one object of type T.
 */
package com.galvirix.qmzsmarket.database;

import android.database.Cursor;

public interface DatabaseBuilder<T> {
    public T build(Cursor cr);
}
