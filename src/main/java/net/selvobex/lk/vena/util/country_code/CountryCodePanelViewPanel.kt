/*
 * Shows a searchable, letter-grouped list of country codes built from the device's available
 * locales. initView finds the views, attaches the adapter, parses all locales into mCountryCodeLs
 * through onParseList and scrolls to the current code. After that, each text change or IME search
 * action runs onSearch, which filters the full set into mList. onSorted orders entries by
 * onFirstLetter and marks the first entry of each letter through mLast. onConvert uses that mark
 * to show per-row letter headers, and the scroll listener keeps the floating mLetterText on the
 * top visible row's letter. A row click hands the entry to callback and removes the panel only
 * when isAutoDis is true.
 */
package net.selvobex.lk.vena.util.country_code

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.util.JssSpannableString
import net.selvobex.lk.vena.funds.util.listview_adapter.CommonListviewAdapter
import net.selvobex.lk.vena.funds.util.listview_adapter.ListviewViewHolder
import net.selvobex.lk.vena.util.PinyinConverter
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.Locale

class CountryCodePanelViewPanel constructor(
    context: Context,
    mParentView: ViewGroup,
) : AbsViewPanel(context, mParentView), AdapterView.OnItemClickListener {
    companion object {
        private const val TAG = "CountryCodePanelViewHol"
    }

    //region View|Variate
    private var mSearchTv: EditTextWithDelete? = null
    private var mLetterText: TextView? = null
    private var mCountryList: ListView? = null
    private var mAnchor: View? = null
    var anchorHeight = 0
    var callback: ((CountryCodingV2) -> Unit)? = null
    private var mAdapter: CommonListviewAdapter<CountryCodingV2>? = null
    //endregion

    private val mCountryCodeLs: MutableSet<CountryCodingV2> = LinkedHashSet()
    /**
     * Holds the list the adapter draws and onItemClick indexes, so row positions and entries stay
     * aligned; it is only cleared and refilled, never replaced.
     */
    private val mList: MutableList<CountryCodingV2> = ArrayList()
    /**
     * When false, the owner removes the panel after a pick.
     */
    var isAutoDis = true

    var mCurrentCountryCode: CountryCodingV2? = null


    override fun getLayoutId(): Int {
        return R.layout.lk_dialog_country_picker
    }

    override fun initView() {
        //region initView
        mAnchor = mContentView?.findViewById(R.id.mAnchor)

        // Stays hidden until onSorted finds a first row to label.
        mLetterText = mContentView?.findViewById<TextView>(R.id.mLetterText)?.apply {
            visibility = View.GONE
        }

        mSearchTv = mContentView?.findViewById(R.id.mSearchTv)
        mCountryList = mContentView?.findViewById(R.id.rv_country)

        mAdapter = object :
            CommonListviewAdapter<CountryCodingV2>(mContext, R.layout.lk_item_country, mList) {
            override fun convert(viewHolder: ListviewViewHolder?, item: CountryCodingV2?, position: Int) {
                onConvert(viewHolder,item,position)
            }
        }
        mCountryList?.adapter = mAdapter

        mSearchTv?.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_SEARCH

        mSearchTv?.setOnAfterTextChanged {
            onSearch()
        }

        mSearchTv?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mSearchTv?.let { KeyboardUtils.hideSoftInput(it) }
                onSearch()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // A failure while parsing or preselecting is printed and skipped, so the panel still
        // opens, possibly with a partial list.
        try {
            onParseList()

            // Preselect the row of the current country code
            var i = 0
            for (it in mList) {
                if (it.code == mCurrentCountryCode?.code) {
                    break
                }
                ++i
            }
            mCountryList?.setSelection(i)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        mCountryList?.onItemClickListener = this

        mCountryList?.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int,
            ) {
                // Skips an empty list so that getItem is never asked for a row that does not
                // exist.
                if (visibleItemCount > 0) {
                    val item = mAdapter?.getItem(firstVisibleItem)
                    mLetterText?.text = item?.onFirstLetter
                }

            }
        })
        //endregion
    }

    fun onKeyboardHeightChange(height: Int) {
    }

    //region onConvert
    private fun onConvert(viewHolder: ListviewViewHolder?, item: CountryCodingV2?, position: Int) {
        //region Initial
        viewHolder?.apply {
            setText(R.id.tv_name, JssSpannableString(mContext, item?.countryName ?: "").apply {
                item?.relatedKeyWord?.forEach {
                    first(it).textColor(R.color.lk_cs_line)
                }
            })

            setText(R.id.tv_code, item?.onCode)

            setText(R.id.iv_flag_tv, item?.flagUnicode)

            setText(R.id.mLeText, item?.onFirstLetter)


            // The current country's row shows its code and its name in lk_cs_line; every other row
            // shows them in white.
            setTextColor(
                R.id.tv_code,
                ContextCompat.getColor(
                    mContext,
                    if (item?.code == mCurrentCountryCode?.code) R.color.lk_cs_line else R.color.lk_white
                )
            )

            setTextColor(
                R.id.tv_name,
                ContextCompat.getColor(
                    mContext,
                    if (item?.code == mCurrentCountryCode?.code) R.color.lk_cs_line else R.color.lk_white
                )
            )

            // A row shows its letter only when onSorted marked it as the first of its letter group;
            // row 0 never does, because the floating mLetterText already shows that letter.
            setVisible(R.id.mLeText, item?.mLast != null&&position>0)
        }
        //endregion
    }
    //endregion

    //region onSearch
    private fun onSearch() {
        //region Initial
        val searchText = mSearchTv?.textString.orEmpty().trim()
        Log.d(TAG, "onSearch: $searchText")
        mList.clear()
        val mLists: MutableList<CountryCodingV2> = ArrayList()
        for (value in mCountryCodeLs) {
            // Every entry, matching or not, gets the latest search text before compared() decides
            // whether it stays.
            value.keyWord = searchText
            if (value.compared(searchText)) {
                mLists.add(value)
            }
        }
        // The filtered result goes through onSorted again so that the headers and the floating
        // letter match the new list.
        mList.addAll(onSorted(mLists))
        Log.d(TAG, "onSearch: " + mList.size)
        mAdapter?.notifyDataSetChanged()
        //endregion
    }
    //endregion

    //region onParseList
    private fun onParseList() {
        mCountryCodeLs.clear()
        // Goes through every available locale; a locale with no code from JCountryUtils is
        // skipped.
        for (locale in Locale.getAvailableLocales()) {
            //region Initial
            val countryCodeByLanguage = JCountryUtils.getCountryCodeByLanguage(locale).orEmpty()
            val countryName = locale.displayCountry
            val countryNameEn = locale.getDisplayCountry(Locale.US)
            if (countryCodeByLanguage == "") continue
            val value = CountryCodingV2(countryCodeByLanguage, locale.country, countryNameEn, countryName)

            // The grouping letter is the first character of the trimmed, converted country name.
            value.firstLetter = PinyinConverter.onConverter(value.countryName.trim()).get(0).toString()

            mCountryCodeLs.add(value)
            //endregion
        }
        mList.addAll(onSorted(mCountryCodeLs))
        Log.d(TAG, "onParseList: " + mList.size)
        mAdapter?.notifyDataSetChanged()
    }
    //endregion

    //region onSorted
    private fun onSorted(mCountryCodeLs: MutableCollection<CountryCodingV2>): Collection<CountryCodingV2> {
        //region Initial
        val mList = ArrayList<CountryCodingV2>()
        mList.addAll(mCountryCodeLs)

        if (mList.size > 1) {
            // sortBy is stable, so entries with the same letter keep their parsed order.
            mList.sortBy { it.onFirstLetter }
        }

        // Mark the first entry of each letter group
        var mCountryCodeLast: CountryCodingV2? = null
        for (countryCodingV2 in mList) {
            // Letters A, A, B mark the first A and the B; the second A gets mLast = null because
            // it matches the letter of the last marked entry.
            if (countryCodingV2.onFirstLetter != (mCountryCodeLast?.onFirstLetter ?: "")) {
                countryCodingV2.mLast = countryCodingV2
                mCountryCodeLast = countryCodingV2
            } else countryCodingV2.mLast = null
        }

        // Row 0's letter goes to the floating mLetterText, which is hidden when the list is empty
        // or row 0 is unmarked.
        if (mList.isNotEmpty()) {
            val element = mList[0]
            if (element.mLast != null) {
                mLetterText?.visibility = View.VISIBLE
                mLetterText?.text = element.onFirstLetter
            } else {
                mLetterText?.visibility = View.GONE
            }
        } else {
            mLetterText?.visibility = View.GONE
        }
        return mList
        //endregion
    }
    //endregion


    //region onItemClick
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        // The position indexes mList, the currently filtered and sorted list, not the full set.
        callback?.invoke(mList[position])
        if (isAutoDis) {
            removeFromParent()
        }

    }
    //endregion

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Makes the panel fill its parent in both directions.
        return super.layoutParams().also {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * The anchor view's height becomes the status bar height.
     */
    fun onStatusBar(mStatusBarHeight: Int) {
        mAnchor?.apply {
            val mParams = layoutParams
            mParams?.height = mStatusBarHeight
            layoutParams = mParams
        }
    }

}
