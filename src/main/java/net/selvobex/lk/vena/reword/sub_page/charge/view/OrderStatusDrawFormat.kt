/*
 * Measures and draws the cells of the status column. The width comes from the status label's text
 * and the height from the paint's font metrics. The label is drawn centred in the cell, in the
 * colour of its status.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.core.content.ContextCompat
import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.format.draw.IDrawFormat
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.charge.bean.StoreExChangeOrderStatus

/**
 * Draws an order's status in the colour of that status.
 */
class OrderStatusDrawFormat : IDrawFormat<StoreExChangeOrderStatus> {

    /**
     * Colours are looked up by status: 0 checking, 1 done, 2 refused.
     */
    private val colors = intArrayOf(R.color.lk_rw_status_checking, R.color.lk_rw_status_done, R.color.lk_rw_status_refused)

    override fun measureWidth(cell: CellInfo<StoreExChangeOrderStatus>, paint: Paint): Int =
        paint.measureText(cell.value?.toString() ?: "").toInt()

    override fun measureHeight(cell: CellInfo<StoreExChangeOrderStatus>, paint: Paint): Int =
        paint.fontMetricsInt.let { it.descent - it.ascent }

    override fun draw(canvas: Canvas, rect: Rect, cell: CellInfo<StoreExChangeOrderStatus>, paint: Paint) {
        val status = cell.value?.status ?: return
        // For any other status the paint keeps the colour it already had.
        if (status in colors.indices) paint.color = ContextCompat.getColor(LKAccording.getContext(), colors[status])
        paint.textAlign = Paint.Align.CENTER
        val fm = paint.fontMetricsInt
        // Subtracting half of ascent plus descent puts the text's vertical middle on the rect's
        // centre. For example, ascent -20 and descent 6 lower the baseline by 7.
        canvas.drawText(cell.value.toString(), rect.exactCenterX(), rect.exactCenterY() - (fm.ascent + fm.descent) / 2f, paint)
    }
}
