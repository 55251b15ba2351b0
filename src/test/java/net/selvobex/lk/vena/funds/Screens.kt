package net.selvobex.lk.vena.funds

import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.caldario.host.GameRule
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.PresentPackBroad
import net.selvobex.lk.vena.reword.sub_page.PresentPackFramePaper
import net.selvobex.lk.vena.reword.sub_page.profile.ProfilePaper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper with the clock moving (frames, animations, answers) until the condition holds. */
fun until(condition: () -> Boolean) =
    GameRule.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); condition() }

/** Lets animations and pending fragment work end. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

/** The user centre as the game opens it for the signed-in player: on its profile page, or on its service page. */
fun GameRule.userCentre(profile: Boolean): PresentPackBroad {
    if (profile) LKAccording.userEvent().enterUserCenter(activity) else agent.customerService()
    return started<PresentPackBroad>().also { settle() }
}

val PresentPackBroad.frame get() = supportFragmentManager.fragments.first() as PresentPackFramePaper

val PresentPackBroad.top: Fragment get() = supportFragmentManager.fragments.last()

inline fun <reified T> PresentPackFramePaper.page(): T = childFragmentManager.fragments.filterIsInstance<T>().single()

/** The profile page's header (a list header: in the view tree only once the list is laid out). */
val ProfilePaper.header: ViewGroup
    get() = (requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter as BaseQuickAdapter<*, *>).headerLayout!!

/** A tap on the frame's menu entry: 0 gifts, 1 service, 2 store, 3 profile. */
fun PresentPackFramePaper.menu(index: Int) {
    requireView().findViewById<ViewGroup>(R.id.mMenuList).getChildAt(index).performClick()
    settle()
}

/** A tap on the list's row at this adapter position, scrolled into view first. */
fun RecyclerView.tap(position: Int) {
    scrollToPosition(position)
    until { findViewHolderForAdapterPosition(position) != null }
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}
