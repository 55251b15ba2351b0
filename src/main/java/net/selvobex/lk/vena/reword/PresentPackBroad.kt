/*
 * Shows a fragment inside a start drawer that opens on every resume, and finishes the activity
 * when that drawer closes. The companion entry points start it, some with a page index extra that
 * defaults to 1 when missing. While alive, it keeps one local broadcast receiver registered. A
 * token-out broadcast whose result extra is true sends the user to AuthBroad and finishes. Taps on
 * the background close the drawer only when two come within one second, while the back icon closes
 * it at once.
 */
package net.selvobex.lk.vena.reword

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.KeyboardUtils
import com.effective.android.panel.utils.hideSoftInput
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.receiver.PresentPackListenerReceiver
import net.selvobex.lk.vena.reword.receiver.PresentPackReceiver
import net.selvobex.lk.vena.reword.sub_page.PresentPackFramePaper
import kotlin.math.abs

class PresentPackBroad : KBaseBroad(), DrawerLayout.DrawerListener, View.OnClickListener,
    PresentPackListenerReceiver {

    companion object {

        @JvmStatic
        fun entry(mContext: Context) {
            val mIntent = Intent(mContext, PresentPackBroad::class.java)
            mContext.startActivity(mIntent)
        }

        @JvmStatic
        fun entryUserCenter(mContext: Context) {
            // Passes page index 4 to the hosted fragment.
            entryPage(mContext, 4)
        }

        @JvmStatic
        fun entryService(mContext: Context) {
            // Passes page index 2 to the hosted fragment.
            entryPage(mContext, 2)
        }

        private fun entryPage(mContext: Context, mPageIndex: Int) {
            val mIntent = Intent(mContext, PresentPackBroad::class.java)
            // The key must match the one read in onCreate.
            mIntent.putExtra("mPageIndex", mPageIndex)
            mContext.startActivity(mIntent)
        }

        @JvmStatic
        fun entryForResult(activity: Activity, requestCode: Int) {
            val mIntent = Intent(activity, PresentPackBroad::class.java)
            // Sets no page index, so the fragment gets the default of 1.
            activity.startActivityForResult(mIntent, requestCode)
        }
    }

    private var mRootContainer: DrawerLayout? = null
    private var mMenusFrame: View? = null
    /**
     * Time of the previous background tap, used to detect two taps within one second.
     */
    private var lastClickTime: Long = 0
    private var mPresentPackReceiver: PresentPackReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_gift_bag_v2_activity)
        mRootContainer = findViewById(R.id.mRootContainer)
        mMenusFrame = findViewById(R.id.mMenusFrame)
        // Falls back to 1 when the starting intent has no index.
        val mPageIndex = intent.getIntExtra("mPageIndex", 1)
        loadRootFragment(R.id.mRootGiftContainer, PresentPackFramePaper.newInstance(mPageIndex))
        // Locking it closed blocks the swipe gesture only. The openDrawer call in onResume still
        // opens it.
        mRootContainer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED) //关闭手势滑动
        //左边布局边框阴影及背景色
        mRootContainer?.setDrawerShadow(ColorDrawable(Color.TRANSPARENT), Gravity.START)
        mRootContainer?.setScrimColor(Color.TRANSPARENT) //设置主布局背景色
        //右边的抽屉布局布局边框阴影及背景色
        mRootContainer?.setDrawerShadow(ColorDrawable(Color.TRANSPARENT), Gravity.END)
        mRootContainer?.setElevation(0f)
        mRootContainer?.addDrawerListener(this)
        val viewIds = intArrayOf(R.id.mCloseBackIcon, R.id.mainLayout, R.id.emptyLayout)
        viewIds.forEach {
            // Each of the three ids must exist in the layout. A missing one gives null here and
            // throws.
            findViewById<View>(it).setOnClickListener(this)
        }
        onRegisterBroadcast()
    }

    private fun onRegisterBroadcast() {
        // Unregisters any earlier receiver first, so at most one stays registered.
        if (null != mPresentPackReceiver) {
            onUnRegisterBroadcast()
        }
        mPresentPackReceiver = PresentPackReceiver()
        mPresentPackReceiver?.setListenerReceiver(this)
        // Registers and unregisters through the same application-context LocalBroadcastManager.
        val mBroadcastManager = LocalBroadcastManager.getInstance(LKAccording.getContext())
        mBroadcastManager.registerReceiver(
            mPresentPackReceiver!!,
            PresentPackReceiver.getIntentFilter()
        )
    }

    private fun onUnRegisterBroadcast() {
        val mBaseReceiver = mPresentPackReceiver ?: return
        // Detaches this activity from the receiver before unregistering it.
        mBaseReceiver.setListenerReceiver(null)
        val mBroadcastManager = LocalBroadcastManager.getInstance(LKAccording.getContext())
        mBroadcastManager.unregisterReceiver(mBaseReceiver)
        mPresentPackReceiver = null

    }

    override fun onListenerReceiver(context: Context?, intent: Intent?) {
        when (intent?.action) {
            // Only this action with the result extra set to true acts. A false or missing extra
            // does nothing.
            PresentPackReceiver.USER_INFO_OUT_TOKEN -> if (intent.getBooleanExtra(
                    PresentPackReceiver.GIFT_BAG_V2_RESULT,
                    false
                )
            ) {
                AuthBroad.outTokenEntry(this)
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Animates the drawer open each time the activity resumes with it closed.
        if (mRootContainer?.isDrawerOpen(Gravity.START) == false)
            mRootContainer?.openDrawer(Gravity.START, true)
    }

    override fun onDrawerStateChanged(newState: Int) {}
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
    override fun onDrawerOpened(drawerView: View) {}

    override fun onDrawerClosed(drawerView: View) {
        // Closing the drawer by any path ends the activity. The match is by view id against
        // mMenusFrame.
        if (mMenusFrame?.id == drawerView.id) finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        onUnRegisterBroadcast()
        mRootContainer?.removeDrawerListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.emptyLayout,
            R.id.mainLayout -> {
                val currentTimeMillis = System.currentTimeMillis()
                // First tap at 5000 ms with a last tap at 0: the gap is 5000, so the tap is only
                // recorded. A tap at 5600 (gap 600) hides the keyboard if it is shown, and
                // otherwise closes the drawer.
                if (abs(currentTimeMillis - lastClickTime) < 1000) {
                     if (KeyboardUtils.isSoftInputVisible(this)) hideSoftInput(this)
                     else mRootContainer?.closeDrawer(Gravity.START, true)
                }
                // Updated on every background tap, so three quick taps trigger the action twice.
                lastClickTime = currentTimeMillis
            }
            // Closes the drawer at once, without the double-tap check.
            R.id.mCloseBackIcon ->
                mRootContainer?.closeDrawer(Gravity.START, true)
        }
    }
}
