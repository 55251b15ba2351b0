/*
 * Shows a background image whose URL comes from the shared game config, trying the load when the
 * view finishes inflating and each time it is attached. If the config is still missing, the view
 * shows the loading icon instead. While attached, it registers a callback under TAG, and a true
 * value from that callback retries the load. Once the loader reports success or error, a flag is
 * set and later load attempts are skipped.
 */
package net.selvobex.lk.vena.funds.components

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.GameConfigBean
import net.selvobex.lk.vena.funds.util.GameConfigHolder
import net.selvobex.lk.vena.funds.util.ImgLoaderCallback
import net.selvobex.lk.vena.funds.util.callback.CallbackManager
import net.selvobex.lk.vena.funds.util.inflate
import net.selvobex.lk.vena.funds.util.netUrl

open class LuBgView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(
    ctx, attrs, defStyle
) {
    companion object {
        const val TAG: String = "BgView"
    }

    protected val mLoadingIcon: com.example.game.network.widgets.HttpLoadingIcon
    /**
     * Set by the loader's success callback; together with mIsErrorImg it turns gameBackgroundImage
     * into a no-op, so detaching and reattaching does not reload the image.
     */
    protected var mIsLoadImg: Boolean = false
    protected var mIsErrorImg: Boolean = false

    init {
        inflate(R.layout.g_base_july_bg_layout_1,true)
        mLoadingIcon = findViewById(R.id.mLoadingIcon)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (!isInEditMode) {
            gameBackgroundImage()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            addCall()
            gameBackgroundImage()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCall()
    }

    /**
     * Registers only while the config is still null; once config exists, the attach-time load
     * alone is enough, and removeCall drops the registration on detach.
     */
    private fun addCall() {
        val config = GameConfigHolder.instance.config
        if (config != null) {
            return
        }
        CallbackManager.getInstance().addCallback(TAG) { t ->
            if (t is Boolean) {
                if (t) {
                    gameBackgroundImage()
                }
            }
        }
    }

    private fun removeCall() {
        CallbackManager.getInstance().removeCallback(TAG)
    }

    private fun gameBackgroundImage() {
        if (!mIsLoadImg && !mIsErrorImg) {
            onGameBackground()
        }
    }

    /**
     * Subclasses may replace the loading step. The icon is shown first and hidden only when config
     * is non-null, so with no config the method returns early and the icon stays visible; a null
     * gameBackground is passed on as an empty string.
     */
    protected open fun onGameBackground() {
        val mBgImageView = findViewById<ImageView>(R.id.mBgImageView)
        mLoadingIcon.visibility = VISIBLE
        val config: GameConfigBean =
            GameConfigHolder.instance.config ?: return
        mLoadingIcon.visibility = GONE
        mBgImageView?.netUrl(
            config.gameBackground ?: "",
            object : ImgLoaderCallback {
                override fun onSuccess() {
                    mIsLoadImg = true
                }

                override fun onError(e: Exception?) {
                    mIsErrorImg = true
                }
            }
        )
    }
}
