package net.selvobex.lk.vena.album.utils.videolist.widget.video_view

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.JzvdStd
import net.selvobex.lk.vena.album.utils.videolist.visibility.items.ListItem

/**
 * The album's video preview player: the standard player as one row of the video list.
 */
class AlbumVideoPlayer(context: Context, attrs: AttributeSet?) : JzvdStd(context, attrs), ListItem
