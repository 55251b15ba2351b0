package net.selvobex.lk.vena.extra_helper.extra

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.funds.util.ToastView
import org.json.JSONObject

/**
 * Pays in the outside app that opens the /pay reply's url ({"payType", "dataJson"} in the intent).
 * The app's answer comes back as its activity result: RESULT_OK means paid. Returns
 * "PayWebViewResult", or "PAY_WEB_VIEW_BACK" on back.
 */
class ByAndroidPayingBroad : KBaseBroad() {

    companion object {

        @JvmStatic
        fun createIntent(context: Context, json: String): Intent =
            Intent(context, ByAndroidPayingBroad::class.java).putExtra("json", json)
    }

    private val mPayApp = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onPaid(it.resultCode == RESULT_OK)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val json = JSONObject(intent.getStringExtra("json") ?: "{}")
        val url = JSONObject(json.optString("dataJson", "{}")).optString("url")
        try {
            mPayApp.launch(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            ToastView.toastInfo(this, getString(R.string.lk_str_url_error_and_retry_hint))
            onPaid(false)
        }
    }

    private fun onPaid(isPay: Boolean) {
        setResult(55, Intent().putExtra("PayWebViewResult", isPay))
        finish()
    }

    override fun onBackPressedSupport() {
        setResult(RESULT_CANCELED, Intent().putExtra("PAY_WEB_VIEW_BACK", true))
        super.onBackPressedSupport()
    }
}
