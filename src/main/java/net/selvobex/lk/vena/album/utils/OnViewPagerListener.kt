/*
 * Callbacks that ViewPagerLayoutManager fires as pages attach, detach and settle.
 */
package net.selvobex.lk.vena.album.utils

interface OnViewPagerListener {

    // 第一页显示出来
    fun onInitComplete()

    // 页面离开屏幕
    fun onPageRelease(isNext: Boolean, position: Int)

    // 页面停下选中，isBottom：最后一页
    fun onPageSelected(position: Int, isBottom: Boolean)
}
