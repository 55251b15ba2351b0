// Replacement for SmartTable (com.bin.david.form), which no registry serves: a table view drawn from a list of rows.
package com.bin.david.form.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.bin.david.form.annotation.SmartColumn
import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.draw.IDrawFormat
import com.bin.david.form.data.table.PageTableData

/**
 * The columns come from the row class's fields marked @SmartColumn (by id), titled by the
 * annotation or the ColumnsHandler. Each column is as wide as its widest cell or title (widened to
 * the config's minTableWidth), each row as tall as its tallest cell, all with the config's
 * paddings; the table scrolls when it is larger than the view.
 */
class SmartTable<T>(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** Called for each column made from the data, with the field's name, to retitle or restyle it. */
    fun interface ColumnsHandler {
        fun onIntercept(column: Column<Nothing>, fieldName: String)
    }

    private val config = TableConfig()
    private val data = PageTableData<T>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = Rect()
    private var columnsHandler: ColumnsHandler? = null
    private var viewSizeChange: ((Int, Int) -> Unit)? = null
    private var widths = IntArray(0)
    private var heights = IntArray(0)
    private var titleHeight = 0
    private var tableWidth = 0
    private var tableHeight = 0
    private val scroller = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            scrollTo(scrollX + dx.toInt(), scrollY + dy.toInt())
            return true
        }
    })

    fun getConfig() = config

    fun setColumnsHandler(handler: ColumnsHandler?) {
        columnsHandler = handler
    }

    /** Told the table's full width and height whenever they change. */
    fun setViewSizeChange(listener: ((Int, Int) -> Unit)?) {
        viewSizeChange = listener
    }

    fun setData(rows: List<T>) {
        data.rows.clear()
        data.columns.clear()
        scrollTo(0, 0)
        addData(rows, true)
    }

    fun addData(rows: List<T>, isFoot: Boolean) {
        data.rows.addAll(if (isFoot) data.rows.size else 0, rows)
        if (data.columns.isEmpty() && data.rows.isNotEmpty()) {
            for (f in data.rows[0]!!::class.java.declaredFields) {
                val a = f.getAnnotation(SmartColumn::class.java) ?: continue
                val column = Column<Nothing>(a.id, a.name, f)
                data.columns.add(column)
                columnsHandler?.onIntercept(column, f.name)
            }
            data.columns.sortBy { it.getId() }
        }
        notifyDataChanged()
    }

    /** Measures the table again from its data and config, and redraws it. */
    fun notifyDataChanged() {
        val n = data.columns.size
        widths = IntArray(n)
        heights = IntArray(data.rows.size)
        config.columnTitleStyle.fillPaint(paint)
        titleHeight = textHeight() + 2 * config.columnTitleVerticalPadding
        for (i in 0 until n) {
            widths[i] = paint.measureText(data.columns[i].getColumnName()).toInt() + 2 * config.columnTitleHorizontalPadding
        }
        config.contentStyle.fillPaint(paint)
        for (r in heights.indices) for (i in 0 until n) {
            val cell = cell(i, r)
            widths[i] = maxOf(widths[i], format(cell).measureWidth(cell, paint) + 2 * config.horizontalPadding)
            heights[r] = maxOf(heights[r], format(cell).measureHeight(cell, paint) + 2 * config.verticalPadding)
        }
        val extra = config.minTableWidth - widths.sum()
        if (extra > 0) for (i in 0 until n) widths[i] += extra / n + if (i < extra % n) 1 else 0
        val w = widths.sum()
        val h = titleHeight + heights.sum()
        if (w != tableWidth || h != tableHeight) {
            tableWidth = w
            tableHeight = h
            viewSizeChange?.invoke(w, h)
        }
        scrollTo(scrollX, scrollY)
        invalidate()
    }

    @Suppress("UNCHECKED_CAST")
    private fun cell(col: Int, row: Int): CellInfo<Any?> {
        val column = data.columns[col] as Column<Any?>
        return CellInfo(column, column.getValue(data.rows[row]), row)
    }

    private fun format(cell: CellInfo<Any?>) = cell.column.getDrawFormat() ?: text

    private val text = object : IDrawFormat<Any?> {
        override fun measureWidth(cell: CellInfo<Any?>, paint: Paint) = paint.measureText(cell.value?.toString() ?: "").toInt()

        override fun measureHeight(cell: CellInfo<Any?>, paint: Paint) = textHeight()

        override fun draw(canvas: Canvas, rect: Rect, cell: CellInfo<Any?>, paint: Paint) = drawText(canvas, rect, cell.value?.toString() ?: "")
    }

    private fun textHeight() = paint.fontMetricsInt.let { it.descent - it.ascent }

    private fun drawText(canvas: Canvas, rect: Rect, text: String) {
        val fm = paint.fontMetricsInt
        canvas.drawText(text, rect.exactCenterX(), rect.exactCenterY() - (fm.ascent + fm.descent) / 2f, paint)
    }

    override fun onDraw(canvas: Canvas) {
        var top = titleHeight
        for (r in heights.indices) {
            var left = 0
            for (i in widths.indices) {
                rect.set(left, top, left + widths[i], top + heights[r])
                val cell = cell(i, r)
                config.contentStyle.fillPaint(paint)
                format(cell).draw(canvas, rect, cell, paint)
                config.contentGridStyle.fillPaint(paint)
                config.tableGridFormat.drawContentGrid(canvas, i, r, rect, cell, paint)
                left += widths[i]
            }
            top += heights[r]
        }
        // The titles last, over the rows when they stay fixed at the top.
        top = if (config.fixedXSequence) scrollY else 0
        var left = 0
        for (i in widths.indices) {
            rect.set(left, top, left + widths[i], top + titleHeight)
            config.columnTitleBackground?.drawBackground(canvas, rect, paint)
            config.columnTitleStyle.fillPaint(paint)
            drawText(canvas, rect, data.columns[i].getColumnName())
            config.columnTitleGridStyle.fillPaint(paint)
            canvas.drawRect(rect, paint)
            left += widths[i]
        }
    }

    override fun onTouchEvent(event: MotionEvent) = scroller.onTouchEvent(event)

    /** Keeps the scroll within the table. */
    override fun scrollTo(x: Int, y: Int) {
        super.scrollTo(x.coerceAtMost(tableWidth - width).coerceAtLeast(0), y.coerceAtMost(tableHeight - height).coerceAtLeast(0))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = scrollTo(scrollX, scrollY)

    override fun computeHorizontalScrollRange() = tableWidth

    override fun computeVerticalScrollRange() = tableHeight
}
