package com.lorvelia.android.data.provider.util;

/**
 * Describes one column of a table by its name, position and SQL type.
 */
public interface ColumnMetadata {

    /**
     * Returns the name of the column.
     */
    String getName();

    /**
     * Returns the index of the column.
     */
    int getIndex();

    /**
     * Returns the type of the column ex : TEXT, INTEGER ...
     */
    String getType();

}
