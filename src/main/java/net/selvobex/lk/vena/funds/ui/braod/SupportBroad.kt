/*
 * Activity base that routes back presses through ISupportFragment. activeFragment descends through
 * child fragment managers to the deepest resumed, visible ISupportFragment. dispatchBack offers
 * the press to that fragment and then to each ISupportFragment ancestor, stopping at the first one
 * that returns true.
 */
package net.selvobex.lk.vena.funds.ui.braod

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import me.yokeyword.fragmentation.ISupportFragment

/**
 * Activity 基类：返回键先交给最上层可见的 Fragment（再逐级交给父 Fragment），都不处理时调用 onBackPressedSupport。
 */
open class SupportBroad : AppCompatActivity() {

    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        // The root fragment is added to the back stack, so it counts as one entry;
        // onBackPressedSupport relies on this when it finishes instead of popping the last entry.
        supportFragmentManager.beginTransaction().add(containerId, toFragment as Fragment).addToBackStack(null).commit()
    }

    @Deprecated("Back goes to the fragments first, then to onBackPressedSupport")
    override fun onBackPressed() {
        if (!dispatchBack(activeFragment(supportFragmentManager, null))) onBackPressedSupport()
    }

    /**
     * 栈内多于一个 Fragment 时出栈，否则关闭
     */
    open fun onBackPressedSupport() {
        // For example, with the root and one pushed fragment (2 entries), back pops to the root.
        // With only the root left (1 entry), the Activity finishes instead of showing an empty
        // container.
        if (supportFragmentManager.backStackEntryCount > 1) supportFragmentManager.popBackStack() else finish()
    }

    private fun activeFragment(fm: FragmentManager, parent: ISupportFragment?): ISupportFragment? {
        // lastOrNull picks the most recently added fragment that qualifies. When none qualifies,
        // the parent found so far is the answer, which is null at the top level.
        val top = fm.fragments.lastOrNull { it is ISupportFragment && it.isResumed && !it.isHidden } ?: return parent
        return activeFragment(top.childFragmentManager, top as ISupportFragment)
    }

    /**
     * The as? cast stops the climb at the first parent that is not an ISupportFragment.
     */
    private fun dispatchBack(fragment: ISupportFragment?): Boolean = fragment != null &&
        (fragment.onBackPressedSupport() || dispatchBack((fragment as Fragment).parentFragment as? ISupportFragment))
}
