package com.allavo.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Builds a table and selection for the provider. Values are bound as parameters: those of the
 * table (subquery) first, then those of each where clause, in the order they were added.
 */
public class SelectionBuilder {
    private String mTable;
    private final List<String> mArgs = new ArrayList<>();
    private final StringBuilder mSelection = new StringBuilder();
    private final HashMap<String, String> mProjectionMap = new HashMap<>();

    /**
     * Binds one table value per "?" in the table, in order; callers may pass more values than
     * that (the single photo's ids twice, a hashtag feed's search string), which are left out.
     */
    public SelectionBuilder table(String table, String... tableArgs) {
        mTable = table;
        int placeholders = table.length() - table.replace("?", "").length();
        mArgs.addAll(0, Arrays.asList(tableArgs).subList(0, Math.min(placeholders, tableArgs.length)));
        return this;
    }

    /**
     * Clauses are joined with AND; an empty selection adds nothing.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            mArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    /**
     * A projection column named here is read from the given table of a join.
     */
    public SelectionBuilder mapToTable(String column, String table) {
        mProjectionMap.put(column, table + "." + column + " AS " + column);
        return this;
    }

    public Cursor query(SQLiteDatabase db, boolean distinct, String[] columns, String orderBy, String limit) {
        String[] mapped = null;
        if (columns != null) {
            mapped = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                String target = mProjectionMap.get(columns[i]);
                mapped[i] = target != null ? target : columns[i];
            }
        }
        return db.query(distinct, mTable, mapped, getSelection(), getArgs(), null, null, orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, getSelection(), getArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(mTable, getSelection(), getArgs());
    }

    private String getSelection() {
        return mSelection.length() > 0 ? mSelection.toString() : null;
    }

    private String[] getArgs() {
        return mArgs.toArray(new String[mArgs.size()]);
    }
}
