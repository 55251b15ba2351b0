// Replacement for Fragmentation (me.yokeyword.fragmentation), which no registry serves: a fragment that takes part in the support stack.
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportFragment {
    SupportFragmentDelegate getSupportDelegate();

    /** True when the fragment handled Back itself. */
    boolean onBackPressedSupport();

    FragmentAnimator onCreateFragmentAnimator();
}
