// Replacement for SmartTable (com.bin.david.form): one cell as handed to the draw and grid formats.
package com.bin.david.form.data;

import com.bin.david.form.data.column.Column;

public class CellInfo<T> {
    public final Column<T> column;
    public final T value;
    /** The row's index in the table's data. */
    public final int row;

    public CellInfo(Column<T> column, T value, int row) {
        this.column = column;
        this.value = value;
        this.row = row;
    }
}
