/*
 * An activity that hosts a KKWebViewViewPanel in its root container and passes it the url and
 * title extras that entry puts in the Intent; taking the panel away finishes the activity.
 */
package net.selvobex.lk.vena.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.web.view_holder.KKWebViewViewPanel

/**
 * A web page on a screen of its own, under its title.
 */
class WebViewBroad : KBaseBroad(), ViewPanelProxy {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_web_view_broad)
        findViewById<ViewPanelRootView>(R.id.mRootContainer).let {
            it.addViewHolder(this, KKWebViewViewPanel(this, it).apply {
                // A missing extra becomes an empty string, not null.
                url = intent.getStringExtra("url").orEmpty()
                leftTitle = intent.getStringExtra("title").orEmpty()
            })
        }
    }

    /**
     * Called through ViewPanelProxy when the panel is taken away; this closes the whole screen.
     */
    override fun removeAllFromParent() {
        finish()
    }

    companion object {
        /**
         * Shows the page at [url]; the terms pages come as [agent] or [serviceOrder].
         */
        fun entry(context: Context, title: String, url: String? = null, agent: String? = null, serviceOrder: String? = null) {
            // url wins over agent, and agent wins over serviceOrder; when all three are null, the
            // panel gets an empty url. NEW_TASK lets a context that is not an activity start it.
            context.startActivity(
                Intent(context, WebViewBroad::class.java)
                    .putExtra("title", title)
                    .putExtra("url", url ?: agent ?: serviceOrder)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
