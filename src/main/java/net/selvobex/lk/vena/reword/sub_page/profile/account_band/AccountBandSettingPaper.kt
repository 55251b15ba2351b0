/*
 * Shows which third-party logins and a mobile number are linked to the account, plus a list of
 * question titles, and lets the user link or unlink each one. lazyInit calls requestBandSetting,
 * which posts "/accountList" and hands the response to fillData to fill both grids. A tap on a row
 * goes to onFunEvent, which picks the sign-in flow by the row's id. A finished third-party sign-in
 * is sent to the server by accountThird, and every successful change fetches the list again so the
 * status labels update. The mLoading layout switches between loading, content and error as each
 * request progresses.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.account_band

import android.os.Bundle
import android.util.Log
import android.view.View
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.third_auth.FaceBookSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.GoogleSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.LineSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.SevenPlayTwitterManager
import net.selvobex.lk.vena.funds.components.statelayout.StateLayout
import net.selvobex.lk.vena.funds.components.xview.XGridLayout
import net.selvobex.lk.vena.funds.components.xview.adapter.CommAdapter
import net.selvobex.lk.vena.funds.components.xview.adapter.XBaseAdapter
import net.selvobex.lk.vena.funds.components.xview.adapter.XQuickViewHolder
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.profile.account_band.bean.AccountBandSettingData
import net.selvobex.lk.vena.reword.sub_page.profile.account_band.bean.AccountBandSettingList
import net.selvobex.lk.vena.reword.sub_page.profile.account_band.bean.AccountBandSettingQuestion

class AccountBandSettingPaper : KBasePaper(), View.OnClickListener {

    companion object {
        private const val TAG = "AccountBandSettingFragm"

        /**
         * The fragment gets an empty Bundle, so arguments is never null even though no values are
         * passed.
         */
        fun newInstance(): AccountBandSettingPaper {
            val args = Bundle()
            val fragment = AccountBandSettingPaper()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.lk_account_band_setting_fragment

    /**
     * Both grids and their adapters stay null until onInitView runs, so every later use goes
     * through safe calls.
     */
    private var funList: XGridLayout? = null
    private var funListAdapter: CommAdapter<AccountBandSettingList>? = null
    private var questionList: XGridLayout? = null
    private var questionListAdapter: CommAdapter<AccountBandSettingQuestion>? = null

    /**
     * requestBandSetting switches this layout to loading, then to content or error.
     */
    private var mLoading: StateLayout? = null

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener(this)

        funList = view.findViewById(R.id.funList)
        questionList = view.findViewById(R.id.questionList)
        mLoading = view.findViewById(R.id.mLoading)

        // Each row view keeps its item in the plain view tag, and the click handler reads that tag
        // only at click time.
        funListAdapter =
            object :
                CommAdapter<AccountBandSettingList>(
                    _mActivity, R.layout.lk_account_band_setting_fun_list
                ) {
                override fun convert(holder: XQuickViewHolder, t: AccountBandSettingList, p: Int) {
                    val mFunTag = holder.getView<View>(R.id.mFunTag)
                    mFunTag.tag = t

                    // The click listener is cached on the view so recycled rows reuse it
                    val tag = mFunTag.getTag(R.id.mFunTag + 1)
                    if (tag is View.OnClickListener) {
                        mFunTag.setOnClickListener(tag)
                    }
                    else {
                        val funEvent = object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val item= v?.tag
                                if (item is AccountBandSettingList) {
                                    onFunEvent(item)
                                }
                            }
                        }
                        // The listener is stored under the key R.id.mFunTag + 1 so it does not
                        // overwrite the item in the plain tag. Because it reads v.tag, a recycled
                        // row that now shows a different item acts on the new item.
                        mFunTag.setTag(R.id.mFunTag + 1, funEvent)
                        mFunTag.setOnClickListener(funEvent)
                    }

                    holder.setText(R.id.mBandName, t.name)
                    val mBandStatus = holder.getTextView(R.id.mBandStatus)
                    // Only the exact string "0" shows the not-bound label. Any other value,
                    // including null, shows bound.
                    mBandStatus.text = if (t.isLogin == "0") {
                        getString(R.string.lk_account_band_status_un_band)
                    }
                    else {
                        getString(R.string.lk_account_band_status_band)
                    }
                }
            }
        funList?.setAdapter(funListAdapter as XBaseAdapter)


        questionListAdapter =
            object :
                CommAdapter<AccountBandSettingQuestion>(_mActivity, R.layout.lk_account_band_setting_question_list) {
                override fun convert(holder: XQuickViewHolder, t: AccountBandSettingQuestion, p: Int) {
                    holder.setText(R.id.mQuestionTitle, t.title)
                }
            }
        questionList?.setAdapter(questionListAdapter as XBaseAdapter)
    }

    /**
     * Id mapping: "1" Facebook, "2" Line, "3" Google and "5" Twitter each run their sign-in and
     * then accountThird. "4" opens the mobile dialog and then refreshes the list. Any other id
     * does nothing. A null item is logged and then ignored.
     */
    internal fun onFunEvent(data: AccountBandSettingList?) {
        Log.d(TAG, "onFunEvent: id ${data?.id}")
        Log.d(TAG, "onFunEvent: name ${data?.name}")

        if (data == null) {
            return
        }

        when (data.id) {
            "1" -> onFaceBook { accountThird(data, it) }
            "2" -> onLine { accountThird(data, it) }
            "3" -> onGoogle { accountThird(data, it) }
            "4" -> onMobile { requestBandSetting() }
            "5" -> onTwitter { accountThird(data, it) }
            else -> {}
        }
    }

    private fun onTwitter(result: (AuthData) -> Unit) {
        SevenPlayTwitterManager.getInstance().logIn(
            _mActivity, object : SevenPlayTwitterManager.AuthTwitterCallback {
                override fun success(authData: AuthData) {
                    // Only a completed login calls back; a cancelled one is dropped silently.
                    if (authData != null) {
                        result(authData)
                    }
                }
            }
        )
    }

    private var mAccountBand: AccountBandWithMobileDialog? = null

    /**
     * A non-null mAccountBand means a dialog is already open, so a second tap returns without
     * opening another one.
     */
    private fun onMobile(result: () -> Unit) {
        if (mAccountBand != null) {
            return
        }

        mAccountBand = AccountBandWithMobileDialog.newInstance()

        // The reference is cleared on either outcome so the next tap can open a new dialog. Only a
        // true result refreshes the list.
        mAccountBand?.isBindOver = {
            if (it) {
                result()
            }
            mAccountBand = null
        }

        mAccountBand?.show(childFragmentManager, "AccountBandWithMobileDialog")
    }

    /**
     * login_type comes from the lowercased item name, for example "Google" becomes "google". type
     * is "bind" when isLogin is "0" (not bound, as the status label reads it), otherwise "unbind".
     */
    private fun accountThird(list: AccountBandSettingList, config: AuthData) {
        // type 绑定:bind,解绑:unbind
        post("/accountThird")
            .addParam("type", if (list.isLogin == "0") "bind" else "unbind")
            .addParam("login_type", list.name.lowercase())
            .addParam("openid_login_type", config.mOpenID)
            .addParam("nickname", config.mNickName)
            .asyncJsonString(_mActivity, true) { resultCall ->
                resultCall.successRaw {
                    // The server changed the binding, so the list is fetched again to redraw the
                    // bound and not-bound labels.
                    requestBandSetting()
                }
                resultCall.failure {
                    // On failure the list is not fetched again, and the old labels stay on screen.
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                resultCall.cancel {
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.lk_str_not_network))
                }
            }
    }

    /**
     * Google, Line and Facebook all pass their AuthData straight to result. The caller then sends
     * it to accountThird.
     */
    private fun onGoogle(result: (AuthData) -> Unit) {
        GoogleSdkManager.getInstance().auth(_mActivity) {
            result(it)
        }
    }

    private fun onLine(result: (AuthData) -> Unit) {
        LineSdkManager.getInstance().auth(_mActivity) {
            result(it)
        }
    }

    private fun onFaceBook(result: (AuthData) -> Unit) {
        FaceBookSdkManager.getInstance().resultRegister(_mActivity) {
            result(it)
        }
    }

    /**
     * The first fetch waits for lazyInit rather than onInitView, so the adapters already exist
     * when fillData runs.
     */
    override fun lazyInit() {
        super.lazyInit()
        requestBandSetting()
    }

    /**
     * This holds a copy of the rows from the last successful fetch. fillData clears it and fills
     * it again each time.
     */
    val list: MutableList<AccountBandSettingList> = ArrayList()

    private fun requestBandSetting() {
        // Loading is shown before every fetch, including the refreshes after a bind change.
        mLoading?.showLoading()
        post("/accountList")
            .asyncObj(clazz = ModulesClazz(AccountBandSettingData::class.java)) { resultCall ->
                resultCall.success { response ->
                    mLoading?.showContent()
                    fillData(response)
                }
                resultCall.failure {
                    mLoading?.setErrorTextEx(it.msg)
                    mLoading?.showError()
                }
                resultCall.cancel {
                    // The message is read through LKAccording's context, not _mActivity.
                    mLoading?.setErrorTextEx(LKAccording.getContext().getString(R.string.lk_str_not_network))
                    mLoading?.showError()
                }
            }
    }

    /**
     * A null response or null list leaves the list empty. setMaxItem uses the list size, so 3 rows
     * give 3. It falls back to 10 only when that list is null. An empty list gives 0.
     */
    private fun fillData(it: AccountBandSettingData?) {
        list.clear()
        list.addAll(it?.list ?: listOf())

        funListAdapter?.replaceAll(it?.list)
        funList?.setMaxItem(it?.list?.size ?: 10)
        questionListAdapter?.replaceAll(it?.questionList)
        questionList?.setMaxItem(it?.questionList?.size ?: 10)
    }

    /**
     * Only the back button is wired to this listener, and it pops this page.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
        }
    }

}
