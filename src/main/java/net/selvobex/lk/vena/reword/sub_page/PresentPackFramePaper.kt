package net.selvobex.lk.vena.reword.sub_page

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.reword.sub_page.bag.PresentPackPaper
import net.selvobex.lk.vena.reword.sub_page.charge.StoreExChangeV2Paper
import net.selvobex.lk.vena.reword.sub_page.profile.ProfilePaper
import net.selvobex.lk.vena.reword.sub_page.service.ServiceV2Paper

/**
 * The user centre's drawer content: a menu built from the sub pages' icon() and title(), and the
 * page whose pageId() is asked for shown beside it. Pages started from a sub page are started by
 * this paper (KBasePaper.start), so they cover the whole drawer.
 */
class PresentPackFramePaper : KBasePaper() {

    companion object {
        fun newInstance(pageIndex: Int): PresentPackFramePaper {
            val args = Bundle()
            args.putInt("mPageIndex", pageIndex)
            val fragment = PresentPackFramePaper()
            fragment.arguments = args
            return fragment
        }
    }

    private val mPages: List<PresentPackSubPage> = listOf(
        PresentPackPaper.newInstance(), ServiceV2Paper.newInstance(),
        StoreExChangeV2Paper.newInstance(), ProfilePaper.newInstance()
    )

    private var mMenuList: LinearLayout? = null

    override fun getLayoutId(): Int = R.layout.lk_gift_bag_v2_frame_paper

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mMenuList = view.findViewById(R.id.mMenuList)
        val transaction = childFragmentManager.beginTransaction()
        for (page in mPages) {
            val item = layoutInflater.inflate(R.layout.lk_gift_bag_v2_menu_item, mMenuList, false)
            item.findViewById<ImageView>(R.id.mMenuIcon).setImageResource(page.icon())
            item.findViewById<TextView>(R.id.mMenuTitle).setText(page.title())
            item.setOnClickListener { showPage(page.pageId()) }
            mMenuList?.addView(item)
            transaction.add(R.id.mPageContainer, page as Fragment)
        }
        showPage(arguments?.getInt("mPageIndex") ?: 1, transaction)
    }

    /**
     * Shows the page with this pageId (fading in a page whose view exists) and hides the others.
     */
    private fun showPage(pageId: Int, transaction: FragmentTransaction = childFragmentManager.beginTransaction()) {
        mPages.forEachIndexed { index, page ->
            val opened = page.pageId() == pageId
            page.onPageOpenedStatus(opened)
            mMenuList?.getChildAt(index)?.isSelected = opened
            if (!opened) {
                transaction.hide(page as Fragment)
                return@forEachIndexed
            }
            transaction.show(page as Fragment)
            if (page.view != null) {
                page.onRootView().alpha = 0f
                page.onRootView().animate().alpha(1f).duration = page.animateDuration()
            }
        }
        transaction.commit()
    }
}
