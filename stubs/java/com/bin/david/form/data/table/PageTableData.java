// Replacement for SmartTable (com.bin.david.form): the rows a table shows and the columns made from them.
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;

import java.util.ArrayList;
import java.util.List;

public class PageTableData<T> {
    public final List<T> rows = new ArrayList<>();
    public final List<Column<?>> columns = new ArrayList<>();
}
