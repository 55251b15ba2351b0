package net.selvobex.lk.vena.web.widget

import android.app.Activity

/**
 * What the pages reach as window.androidObject, for the activity that shows them.
 */
open class WebViewJsTalking(protected val mActivity: Activity)
