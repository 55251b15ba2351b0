/*
 * Builds the header of a charge screen: a horizontal list of account types, plus text views for
 * the selected type's receiving name, account, remark and amounts. The selected index is kept in
 * the bean's info, not in this view, so each lookup calls mChargeBeanSource again. upData picks
 * the default type, fills the list and refreshes the text. A click changes the stored index,
 * redraws the rows and fires mCallback. Item add, remove and contains calls go to the selected
 * type, so mChargeBeanSource must be set before any of them do anything.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.viewholder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.xview.LineLayout
import net.selvobex.lk.vena.funds.list.ls.KBaseQuickAdapter
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.charge.bean.ChargeBean
import net.selvobex.lk.vena.reword.sub_page.charge.bean.ChargeBeanFameAccountType
import net.selvobex.lk.vena.reword.sub_page.charge.bean.ChargeItem

/**
 * 收钱页面的 header
 */
class ChargeFragmentHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LineLayout(context, attrs, defStyle), OnItemClickListener {
    // The layout must be inflated before the views below are looked up
    init {
        LineLayout.inflate(context, R.layout.lk_charge_fragment_list_header, this)
    }

    private val receiving: TextView = findViewById(R.id.receiving)
    private val account: TextView = findViewById(R.id.account)
    private val remark: TextView = findViewById(R.id.remark)
    private val money: TextView = findViewById(R.id.money)
    private val to_money: TextView = findViewById(R.id.to_money)
    private val accountTypeList: RecyclerView = findViewById(R.id.accountTypeList)
    private var mAccountTypeAdapter: KBaseQuickAdapter<ChargeBeanFameAccountType>? = null


    var mCallback: (() -> Unit)? = null

    init {
        accountTypeList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        accountTypeList?.setHasFixedSize(true)

        mAccountTypeAdapter = object : KBaseQuickAdapter<ChargeBeanFameAccountType>(R.layout.lk_charge_fragment_money_type) {
            override fun convert(holder: KBaseViewHolder?, item: ChargeBeanFameAccountType?) {
                super.convert(holder, item)
                // A row is highlighted when its position equals the index stored in the bean, so
                // every row has to be rebound for the highlight to move.
                holder?.setText(R.id.mAccountTv, item?.name)
                        ?.setViewSelect(R.id.mAccountTv, accountTypeListIndexOfSelected() == holder?.layoutPosition)
            }
        }

        accountTypeList?.adapter = mAccountTypeAdapter
        mAccountTypeAdapter?.setOnItemClickListener(this)

        findViewById<View>(R.id.gift_bag_charge_copy)?.setOnClickListener { onCopy() }
    }

    /**
     * 这币选择了那个
     */
    fun accountTypeListIndexOfSelected(): Int {
        // Gives -1 when the source, the bean or its info is missing.
        return mChargeBeanSource?.invoke()?.info?.accountTypeListIndexOfSelected ?: -1
    }

    /**
     * 获取选择的钱包的数据
     */
    fun accountTypeSelectedItem(): ChargeBeanFameAccountType? {
        val index = accountTypeListIndexOfSelected()
        // The index refers to adapter rows, which line up with info.accountTypeList only after
        // upData has passed that list to the adapter.
        return if (index >= 0) mAccountTypeAdapter?.getItem(index) else null
    }

    var mChargeBeanSource: (() -> ChargeBean?)? = null

    fun upData() {
        val mEntity = mChargeBeanSource?.invoke()
        var index = 0
        // If several types are flagged "1", the last one wins: with flags at 0 and 2 the index
        // becomes 2. With none flagged, the earlier index stays.
        mEntity?.info?.accountTypeList?.forEach {
            if (it.isDefault() == "1") {
                mEntity.info?.accountTypeListIndexOfSelected = index
            }
            index++
        }
        // With no selection the adapter is not given the list and keeps its previous rows.
        if (accountTypeListIndexOfSelected() >= 0) {
            mAccountTypeAdapter?.setList(mEntity?.info?.accountTypeList)
        }
        refreshTv()
        mCallback?.invoke()
    }

    private fun onCopy() {
        // With nothing selected, nothing is copied and no toast is shown.
        val selectedItem = accountTypeSelectedItem() ?: return
        ClipboardUtils.copyText(selectedItem.account)
        ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext().getString(R.string.lk_july_copy))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        mChargeBeanSource?.invoke()?.info?.accountTypeListIndexOfSelected = position
        // The callback fires before refreshTv, so a listener that reads the text views still sees
        // the previous type's values.
        mAccountTypeAdapter?.notifyDataSetChanged()
        mCallback?.invoke()
        refreshTv()
    }

    private fun refreshTv() {
        // With no selection the previous text is left in place.
        if (accountTypeListIndexOfSelected() < 0) return
        val item = accountTypeSelectedItem()
        receiving.text = item?.receiving
        account.text = item?.account
        remark.text = item?.remark
        // Only the first selected charge item is used for the amounts.
        upDataMoney(item?.chargeItemSelectedList?.firstOrNull())
    }

    fun upDataMoney(item: ChargeItem?) {
        if (item == null) {
            // Only money is cleared; to_money keeps its last text.
            money.text = ""
            return
        }
        val selectedType = accountTypeSelectedItem()
        // The item is linked to the current type before that type computes the amounts. An
        // exception leaves money set but to_money unchanged.
        item.setParent(selectedType)
        try {
            money.text = selectedType?.toAccountNum()
            to_money.text = selectedType?.toMoney()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun containItem(item: ChargeItem?): Boolean {
        // Returns false when no type is selected.
        return accountTypeSelectedItem()?.containsItem(item) ?: false
    }

    /**
     * 添加
     */
    fun addItem(item: ChargeItem?) {
        // Does nothing when no type is selected.
        accountTypeSelectedItem()?.addItem(item)
    }

    fun isHaveAddCus(): Boolean {
        // Returns false when no type is selected.
        return accountTypeSelectedItem()?.isHaveCus() ?: false
    }

    /**
     * 移除收钱商品
     */
    fun removeItem(item: ChargeItem?) {
        // Does nothing when no type is selected.
        accountTypeSelectedItem()?.remove(item)
    }
}
