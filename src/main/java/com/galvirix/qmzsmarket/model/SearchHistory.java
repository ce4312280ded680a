/*
 * Plain record of one search-history entry, with constants naming the columns its fields map to.
 */
package com.galvirix.qmzsmarket.model;

public class SearchHistory {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TEXT = "_text";
    public static final String COLUMN_DATE = "_date";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_EXTRA = "extra";

    public int mId;
    public String mText;
    public String mExtra;
    public int mType;
}
