/*
 * Plays a looping video in a bottom popup capped at 70% of the app screen height, with a cover
 * image on the player's poster view. mVideoPath and mVideoCoverPath are read in onCreate, so they
 * must be set before the popup is shown. Playback starts right away. Dismissing releases all Jzvd
 * videos and then calls hideSysUI on an AppCompatActivity host.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.ScreenUtils
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.lxj.xpopup.core.BottomPopupView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.funds.util.netVideoUrl
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagJZMediaExo
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagVideoPlayer

class VideoViewPop(context: Context) : BottomPopupView(context), View.OnClickListener {

    private var mGiftBagVideoPlayer: GiftBagVideoPlayer? = null

    var mVideoPath: String = ""
    // 封面
    var mVideoCoverPath: String = ""

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mClose -> {
                dismiss()
            }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.lk_july_service_video_view_pop

    override fun onCreate() {
        super.onCreate()

        findViewById<View>(R.id.mClose)?.setOnClickListener(this)

        mGiftBagVideoPlayer = findViewById(R.id.mGiftBagVideoPlayer)

        val dataSource = JZDataSource(mVideoPath)
        // Makes the clip repeat until the popup is dismissed.
        dataSource.looping = true

        mGiftBagVideoPlayer?.run {

            setUp(dataSource, 0, GiftBagJZMediaExo::class.java)

            posterImageView?.run {
                netVideoUrl(mVideoCoverPath)
            }

            startVideo()

        }
    }

    override fun getMaxHeight(): Int {
        return (ScreenUtils.getAppScreenHeight() * 0.7F).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()

        // Releases every Jzvd player, not only this one, so playback stops when the popup closes.
        Jzvd.releaseAllVideos()

        // 隐藏系统栏
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).hideSysUI()
        }
    }


}
