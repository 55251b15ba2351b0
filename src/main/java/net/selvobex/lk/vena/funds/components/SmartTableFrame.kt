/*
 * Wraps a SmartTable in a frame and styles it with no title, no sequence columns, no grid lines
 * and white 12sp text on a transparent header. It also exposes setters for hooks the table calls
 * back into. Column interception goes to an optional handler. A size change goes to an optional
 * listener, or else grows the frame and its inner layout to fit the table. Each measure keeps the
 * table's minimum width at least as wide as the measured width.
 */
package net.selvobex.lk.vena.funds.components

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bin.david.form.data.format.bg.BaseBackgroundFormat
import com.bin.david.form.data.style.FontStyle
import com.bin.david.form.data.style.LineStyle
import com.bin.david.form.data.table.PageTableData
import com.blankj.utilcode.util.SizeUtils
import net.selvobex.lk.vena.R

class SmartTableFrame<T> @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(
    ctx, attrs, defStyle
) {
    /**
     * Found in the inflated layout; the hooks set in initTable read the nullable fields below on
     * every call, so a setter used after construction still takes effect.
     */
    private val mTable: com.bin.david.form.core.SmartTable<T>

    private val mTableLs: MutableList<T> = ArrayList()
    private var mTableData: PageTableData<T>? = null

    private val mTabLay: FrameLayout

    private var mColumnsHandler: com.bin.david.form.core.SmartTable.ColumnsHandler? = null
    private var mViewSizeChange: ((Int, Int) -> Unit)? = null
    private var mTableInitExtra: ((com.bin.david.form.core.SmartTable<T>) -> Unit)? = null
    private var mTableSetData: ((com.bin.david.form.core.SmartTable<T>, List<T>) -> PageTableData<T>)? =
        null

    init {
        inflate(ctx, R.layout.g_base_smart_table_frame, this)
        mTable = findViewById(R.id.table)
        mTabLay = findViewById(R.id.mTabLay)
        initTable()
    }

    private fun initTable() {
        mTable.getConfig()?.setShowTableTitle(false)
        mTable.getConfig()?.setShowXSequence(false)
        mTable.getConfig()?.setShowYSequence(false)

        mTable.getConfig()?.setColumnTitleVerticalPadding(SizeUtils.dp2px(5f))
        mTable.getConfig()?.setColumnTitleHorizontalPadding(SizeUtils.dp2px(5f))
        mTable.getConfig()?.setVerticalPadding(SizeUtils.dp2px(5f))
        mTable.getConfig()?.setHorizontalPadding(SizeUtils.dp2px(5f))

        mTable.getConfig()?.setColumnTitleStyle(FontStyle()
            .setTextSize(SizeUtils.sp2px(12f))
            .setTextColor(Color.WHITE)
            .setIsBold(true))
        mTable.getConfig()?.setContentStyle(FontStyle()
            .setTextSize(SizeUtils.sp2px(12f))
            .setTextColor(Color.WHITE))
        mTable.getConfig()?.setContentGridStyle(LineStyle(0f, Color.TRANSPARENT))
        mTable.getConfig()?.setColumnTitleGridStyle(LineStyle(0f, Color.TRANSPARENT))
        mTable.getConfig()?.setColumnTitleBackground(BaseBackgroundFormat(Color.TRANSPARENT))

        // With no handler set, the call does nothing.
        mTable.setColumnsHandler { column, s ->
            mColumnsHandler?.onIntercept(column, s)
        }
        // A non-null mViewSizeChange replaces the default growth entirely.
        mTable.setViewSizeChange { w, h ->
            if (mViewSizeChange != null) {
                mViewSizeChange!!.invoke(w, h)
            } else {
                // Only grows, never shrinks. For example, if the layout height is 200px and the
                // table reports h = 300, both the inner layout and this frame become 300 +
                // dp2px(10), which is 330px at 3x density, and then the table redraws. This needs
                // the frame to already have layout params.
                if (mTabLay.layoutParams.height < h) {
                    val newHeight = h +SizeUtils.dp2px(10f)
                    val tabLayParams = mTabLay.layoutParams
                    tabLayParams.height = newHeight
                    mTabLay.layoutParams = tabLayParams
                    val frameParams = layoutParams
                    frameParams.height = newHeight
                    layoutParams = frameParams
                    mTable.notifyDataChanged()
                }
            }
        }
    }

    /**
     * For example, if the minimum width is 0 and the measured width is 1080, the minimum becomes
     * 1080 and the table redraws; a later measure at 1080 or less leaves it unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // 最小宽度小于view宽度时调整最小宽度
        if ((mTable.getConfig()?.minTableWidth ?: 0) < width) {
            mTable.getConfig()?.setMinTableWidth(width)
            mTable.notifyDataChanged()
        }
    }

    // 更新全部数据
    fun upTableData(data: List<T>) {
        // The init hook runs before every full replacement, so it can reconfigure the table for
        // the new data set; addTableData does not run it.
        if (mTableInitExtra != null) mTableInitExtra!!.invoke(mTable)
        mTable.setData(data)
    }

    // 增量更新
    fun addTableData(data: List<T>, isFoot: Boolean) {
        // isFoot is passed straight to the table's addData.
        mTable.addData(data, isFoot)
    }

    fun setColumnsHandler(mColumnsHandler: com.bin.david.form.core.SmartTable.ColumnsHandler?) {
        this.mColumnsHandler = mColumnsHandler
    }

    fun setTableInitExtra(mTableInitExtra: ((com.bin.david.form.core.SmartTable<T>) -> Unit)?) {
        this.mTableInitExtra = mTableInitExtra
    }

    fun setTableSetData(mTableSetData: ((com.bin.david.form.core.SmartTable<T>, List<T>) -> PageTableData<T>)?) {
        this.mTableSetData = mTableSetData
    }

    fun setViewSizeChange(mViewSizeChange: ((Int, Int) -> Unit)?) {
        this.mViewSizeChange = mViewSizeChange
    }
}
