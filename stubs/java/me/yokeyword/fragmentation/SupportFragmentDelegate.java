// Replacement for Fragmentation (me.yokeyword.fragmentation): starts, pops and loads fragments for one support fragment.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Every fragment goes onto its manager's back stack, the root one included, so a stack holding
 * only its root has one entry. A started fragment covers (hides) the one it was started from.
 */
public class SupportFragmentDelegate {
    private final Fragment mFragment;

    public SupportFragmentDelegate(ISupportFragment fragment) {
        mFragment = (Fragment) fragment;
    }

    /** Loads the first fragment of a child container. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        mFragment.getChildFragmentManager().beginTransaction()
                .add(containerId, (Fragment) toFragment).addToBackStack(null).commit();
    }

    /** Opens toFragment in this fragment's container, over it. */
    public void start(ISupportFragment toFragment) {
        start(mFragment.getParentFragmentManager(), mFragment, mFragment.getId(), toFragment);
    }

    /** Opens toFragment and closes this fragment, so Back from it goes to the one below this. */
    public void startWithPop(ISupportFragment toFragment) {
        FragmentManager fm = mFragment.getParentFragmentManager();
        int containerId = mFragment.getId();
        fm.popBackStackImmediate();
        start(fm, fm.findFragmentById(containerId), containerId, toFragment);
    }

    public void pop() {
        mFragment.getParentFragmentManager().popBackStack();
    }

    public void popChild() {
        mFragment.getChildFragmentManager().popBackStack();
    }

    private static void start(FragmentManager fm, Fragment from, int containerId, ISupportFragment toFragment) {
        FragmentAnimator animator = toFragment.onCreateFragmentAnimator();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction().setCustomAnimations(
                animator.getEnter(), animator.getExit(), animator.getPopEnter(), animator.getPopExit());
        if (from != null) ft.hide(from);
        ft.add(containerId, (Fragment) toFragment).addToBackStack(null).commit();
    }
}
