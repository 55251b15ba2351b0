// Replacement for SmartTable (com.bin.david.form), which no registry serves: one column, made from a row field marked @SmartColumn.
package com.bin.david.form.data.column

import com.bin.david.form.data.format.draw.IDrawFormat
import java.lang.reflect.Field

/** T: the type of the column's values (covariant, so a handler can take any column as its own type). */
class Column<out T>(private val id: Int, private var columnName: String, private val field: Field) {
    private var drawFormat: IDrawFormat<@UnsafeVariance T>? = null

    init {
        field.isAccessible = true
    }

    fun getId() = id

    fun getColumnName() = columnName

    fun setColumnName(name: String?) {
        columnName = name ?: ""
    }

    /** Draws this column's cells; null draws each value as text. */
    fun getDrawFormat(): IDrawFormat<@UnsafeVariance T>? = drawFormat

    fun setDrawFormat(format: IDrawFormat<@UnsafeVariance T>?) {
        drawFormat = format
    }

    /** The cell's value in the given row. */
    @Suppress("UNCHECKED_CAST")
    fun getValue(row: Any?) = field.get(row) as T
}
