/*
 * Shows the signed-in user's profile header: avatar, background, notification icon, a bold balance
 * line, nickname and uid, all filled from a UserProfileBean passed to upData. When the bean
 * reports unread messages, upData puts a red count badge on the notification frame. The host
 * supplies mIntoSysMsg to react to taps on the notification icon. The account-switch button clears
 * the user and closes the hosting Activity. A Lottie animation runs only while the view is
 * attached to a window.
 */
package net.selvobex.lk.vena.reword.sub_page.profile

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ActivityUtils

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.badge_view.Badge
import net.selvobex.lk.vena.funds.components.badge_view.QBadgeView
import net.selvobex.lk.vena.funds.util.JssSpannableString
import net.selvobex.lk.vena.funds.util.netUrl
import net.selvobex.lk.vena.hook.LKAccording

@SuppressLint("NonConstantResourceId")
class ProfileHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so the layout must
     * be inflated here before the findViewById calls below look up its children.
     */
    init {
        inflate(context, R.layout.lk_july_profile_header_view, this)
    }

    private val lottie_view: LottieAnimationView = findViewById(R.id.lottie_view)

    private val mUserAvatar: ImageView = findViewById(R.id.mUserAvatar)
    private val mInfoWage: TextView = findViewById(R.id.mInfoWage)
    private val mInfoUserName: TextView = findViewById(R.id.mInfoUserName)
    private val mInfoUserAccount: TextView = findViewById(R.id.mInfoUserAccount)
    private val mNotify: ImageView = findViewById(R.id.mNotify)
    private val mProfileBag: ImageView = findViewById(R.id.mProfileBag)
    private val mAccountSwitch: TextView = findViewById(R.id.mAccountSwitch)

    private var mProfileBean: UserProfileBean? = null

    private var mBadge: Badge? = null

    /**
     * Assigned by the host page; while it is null, tapping the notification icon does nothing.
     */
    var mIntoSysMsg: (() -> Unit)? = null

    init {
        mNotify.setOnClickListener { mIntoSysMsg?.invoke() }
        mAccountSwitch.setOnClickListener { switchAccount() }
    }

    @SuppressLint("SetTextI18n")
    fun upData(response: UserProfileBean?) {
        mProfileBean = response
        mUserAvatar.netUrl(response?.userAvatarImages ?: "")
        mProfileBag.netUrl(mProfileBean?.backgroundImages ?: "")
        mNotify.netUrl(mProfileBean?.systemMessageImages ?: "")

        // The old badge is hidden first, so a refresh with zero messages or a null response leaves
        // no stale count; a new badge is created on each call where messageNum > 0.
        mBadge?.hide(false)
        response?.apply {
            if (messageNum > 0) {
                mBadge = QBadgeView(context)
                    .setBadgeNumber(messageNum)
                    .setBadgeTextSize(10f, true)
                    .setGravityOffset(14f, 0f, true)
                    .setBadgePadding(4f, true)
                    .setBadgeGravity(Gravity.TOP or Gravity.START)
                    .setBadgeBackgroundColor(ContextCompat.getColor(LKAccording.getContext(), R.color.lk_cs_FF0000))
                    .bindTarget(findViewById(R.id.mNotifyFrame))
            }
        }

        // With money "12.50", the text is the wage label, then "12.50", then the currency (or
        // nothing); first(money).bold() makes the first match of "12.50" in that text bold.
        val money = mProfileBean?.money ?: "0.00"
        mInfoWage.text = JssSpannableString(context, "${LKAccording.getContext().getString(R.string.lk_m_user_wage)}${money}${mProfileBean?.currency ?: ""}").first(money).bold()
        mInfoUserName.text = mProfileBean?.nick ?: ""
        mInfoUserAccount.text = mProfileBean?.uid ?: ""
    }

    private fun switchAccount() {
        // Requires the view to be built with an Activity context, or the casts throw. userClear
        // also notifies the login-exit listener, once; then the screen closes.
        LKAccording.userEvent().userClear(context as Activity)
        ActivityUtils.finishActivity((context as Activity))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The animation is set and played again on every attach, and paused on detach, so it does
        // not run while the header is off-window.
        lottie_view.setAnimation(R.raw.lk_anim_v2)
        lottie_view.playAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lottie_view.pauseAnimation()
    }

}
