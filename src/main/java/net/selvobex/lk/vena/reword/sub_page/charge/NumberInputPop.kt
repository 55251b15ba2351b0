/*
 * Bottom popup for typing either a custom money amount or a goods count, chosen by mType, which
 * must be set together with mSelectedItem before onCreate runs. onCreate picks the input filter
 * for that mode, prefills the field from the selected item and moves the cursor to the end. The
 * confirm button copies the field into text and dismisses, so callers read text after dismissal.
 * If mType matches neither constant, the field starts empty with no filter.
 */
package net.selvobex.lk.vena.reword.sub_page.charge

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText

import com.lxj.xpopup.core.BottomPopupView

import kotlin.math.pow

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.reword.sub_page.charge.bean.ChargeItem

class NumberInputPop(context: Context) : BottomPopupView(context) {

    var mSelectedItem: ChargeItem? = null

    var text: String = ""

    var mType: String = CusMoney

    private var mInput: EditText? = null
    private var mSureTv: View? = null

    override fun getImplLayoutId(): Int = R.layout.lk_cus_money_input_pop

    override fun onCreate() {
        super.onCreate()
        mInput = findViewById<EditText>(R.id.mInput)
        mSureTv = findViewById<View>(R.id.mSureTv)
        var value = ""
        // The money mode passes 10^10 as the maximum to MoneyInputFilter, and a zero custom amount
        // leaves the field blank rather than prefilled.
        if (mType == CusMoney) {
            mInput?.filters =
                arrayOf<InputFilter>(MoneyInputFilter(max = 10.toDouble().pow(10.toDouble())))
            mInput?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            if (mSelectedItem?.isCusMoneyZero() != true) {
                value = mSelectedItem?.mCusMoney ?: ""
            }
            mInput?.setText(value)
            mInput?.setSelection(value.length)
        } else if (mType == GoodsNum) {
            // The goods mode passes 1,000,000 as the maximum to MaxValueInputFilter.
            mInput?.filters =
                arrayOf<InputFilter>(MaxValueInputFilter(10.toDouble().pow(6.toDouble()).toInt()))
            mInput?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            value = mSelectedItem?.goodsNumText() ?: ""
            mInput?.setText(value)
            mInput?.setSelection(value.length)
        }

        mSureTv?.setOnClickListener {
            text = textValue()
            dismiss()
        }
    }


    private fun textValue(): String = mInput?.text?.toString() ?: ""


    // Dismiss once the keyboard has been shown and then hidden again
    override fun onKeyboardHeightChange(mHeight: Int) {
        super.onKeyboardHeightChange(mHeight)
        Log.d("HeightChange", "onKeyboardHeightChange: $mHeight")
        // lastHeight starts at 1, so a zero height before any keyboard appears does not dismiss (1
        // is not greater than 1). Once a height such as 600 is recorded, the next height of 0
        // dismisses. A dismissal on this path leaves text unchanged, because only the confirm
        // button assigns it.
        if (lastHeight > 1 && mHeight <= 0) {
            dismiss()
        }
        if (mHeight > 0) {
            lastHeight = mHeight
        }
    }

    private var lastHeight = 1

    companion object {

        const val CusMoney = "CusMoney"

        const val GoodsNum = "GoodsNum"
    }
}
