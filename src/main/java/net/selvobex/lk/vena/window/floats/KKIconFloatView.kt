/*
 * Shows a small floating icon whose image depends on four pieces of state: the screen side, a
 * first-state flag, whether the vip or yz count is positive, and a pressed flag. The pressed flag
 * also shows an overlay view. The KKFloatView hooks onInvalidate and clickFloat feed this state
 * in: onInvalidate records the side and pressed flag, then redraws through setIcon. Clicks go to
 * an optional ClickFloat listener after the base class has handled them.
 */
package net.selvobex.lk.vena.window.floats

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.LuContext

/**
 * @description : 浮窗小图标
 */
class KKIconFloatView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : KKFloatView(context, attrs, defStyle) {

    /**
     * Image view whose drawable setIcon replaces on each call.
     */
    private val sevenPlayIv: ImageView

    /**
     * Overlay view that is visible only while isBlack is true.
     */
    private val sevenPlayBack: View

    private val mReadIcon: View

    private var mViewWidth = 0
    /**
     * The vip, yz, isBlack and isFirst fields hold the last values passed to setIcon, so later
     * calls that omit an argument reuse them.
     */
    private var vip = 0
    private var yz = 0
    private var isBlack = false
    private var isFirst = false
    /**
     * Only onInvalidate changes this, so setIcon picks right-side drawables until onInvalidate
     * first reports the left side.
     */
    private var isLeft = false

    private var clickFloat: ClickFloat? = null

    init {
        FrameLayout.inflate(context, R.layout.lk_july_floating_view, this)

        sevenPlayIv = this.findViewById(R.id.img_f_iv)
        sevenPlayBack = this.findViewById(R.id.v_back)
        mReadIcon = this.findViewById(R.id.mReadIcon)
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Stores the size part of the incoming width spec, which can differ from the width finally
        // measured.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec)
    }

    override fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {
        isLeft = isOnLeft
        // Changes only the pressed flag and keeps the stored vip, yz and isFirst; for example,
        // onInvalidate(true, true) gives a left-side image with the overlay shown.
        setIcon(isBlack = isActionDown)
    }

    override fun clickFloat() {
        super.clickFloat()
        // The listener runs after the base click handling and is skipped when none is set.
        clickFloat?.onClick()
    }

    /**
     * The defaults read the current fields, so setIcon(isFirst = true) changes only that flag and
     * redraws with everything else as before.
     */
    fun setIcon(vip: Int = this.vip, yz: Int = this.yz, isBlack : Boolean = this.isBlack, isFirst:Boolean = this.isFirst) {
        this.vip = vip
        this.yz = yz
        this.isBlack = isBlack
        this.isFirst = isFirst

        // Either count being positive is enough: vip 0 and yz 3 gives true, while 0 and 0 gives
        // false.
        val isShowCount = vip > 0 || yz > 0
        val drawable: Drawable?
        if (isLeft) {
            //左边
            if (isFirst) {
                if (isShowCount) {
                    drawable = ContextCompat.getDrawable(
                        LuContext.getContext(),
                        R.drawable.btn_float_s_left_nor_gift_vip_v
                    )
                } else {
                    drawable = ContextCompat.getDrawable(
                        LuContext.getContext(),
                        R.drawable.btn_float_s_left_hg_v
                    )
                }
            } else {
                if (isShowCount) {
                    drawable = ContextCompat.getDrawable(
                        LuContext.getContext(),
                        R.drawable.btn_float_s_left_hg_gift_vip_v
                    )
                } else {
                    drawable = ContextCompat.getDrawable(
                        LuContext.getContext(),
                        R.drawable.btn_float_s_left_hg_gift_v
                    )
                }
            }
        } else {
            if (isFirst) {
                if (isShowCount) {
                    drawable = ContextCompat.getDrawable(
                        LuContext.getContext(),
                        R.drawable.btn_float_s_right_nor_gift_vip_v
                    )
                } else {
                    drawable = ContextCompat.getDrawable(
                        LuContext.getContext(),
                        R.drawable.btn_float_s_right_nor_vip_v
                    )
                }
            } else {
                if (isShowCount) {
                    drawable = ContextCompat.getDrawable(
                        LuContext.getContext(),
                        R.drawable.btn_float_s_right_hg_gift_vip_v
                    )
                } else {
                    drawable = ContextCompat.getDrawable(
                        LuContext.getContext(),
                        R.drawable.btn_float_s_right_nor_vip_v
                    )
                }
            }
        }
        // If no drawable resolves, the image view keeps whatever image it showed before.
        drawable?.let { sevenPlayIv.setImageDrawable(it) }
        sevenPlayBack.visibility = if (isBlack) View.VISIBLE else View.GONE
    }

    fun getClickFloat(): ClickFloat? {
        return clickFloat
    }

    fun setClickFloat(clickFloat: ClickFloat?) {
        this.clickFloat = clickFloat
    }

    fun readIcon():View{
        return mReadIcon
    }

    interface ClickFloat {
        fun onClick()
    }
}
