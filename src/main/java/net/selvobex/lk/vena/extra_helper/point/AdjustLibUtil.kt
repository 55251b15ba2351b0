/*
 * Starts the Adjust SDK whenever onInit runs. It takes the app token from manifest meta-data and
 * picks the sandbox or production environment from a debug flag, which setIsDebug must set
 * beforehand. Event tracking results are only written to the log. Callers reach it through a
 * shared instance.
 */
package net.selvobex.lk.vena.extra_helper.point

import android.util.Log

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.blankj.utilcode.util.MetaDataUtils

import net.selvobex.lk.vena.hook.LKAccording

// 统计事件的 SDKManager管理
class AdjustLibUtil {
    /**
     * onInit is the only reader, so a change made after onInit does not reach the running SDK.
     */
    private var isOnDebug = false

    fun onInit() {
        // Looks up the adjustToken key in the application's manifest meta-data and passes the
        // result to AdjustConfig unchanged.
        val appToken = MetaDataUtils.getMetaDataInApp("adjustToken")
        Log.d(TAG, "onInit: $appToken")

        val environment: String
        environment = if (isOnDebug) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION;

        val config = AdjustConfig(
            LKAccording.getContext(),
            appToken,
            environment,
            true
        )

        val logLevel: LogLevel

        if (isOnDebug) {
            logLevel = LogLevel.WARN
        } else {
            logLevel = LogLevel.VERBOSE;
        }

        config.setLogLevel(logLevel)
        config.enableCostDataInAttribution()

        config.setOnEventTrackingSucceededListener { success ->
            Log.d(
                TAG,
                "Succeeded" +
                        " eventToken : " + success.eventToken + " , " +
                        "message: " + success.message
            )
        }
        config.setOnEventTrackingFailedListener { failure ->
            Log.d(
                TAG,
                "Failed" +
                        " eventToken : " + failure.eventToken + ", " +
                        "message: " + failure.message
            )
        }
        // The log level, cost data and both listeners go on config before initSdk hands it to the
        // SDK.
        Adjust.initSdk(config)
        Adjust.enable()
        Adjust.isEnabled(LKAccording.getContext()) { result ->
            Log.d(TAG, "onInit: $result")
        }
    }


    /**
     * Returns this so it can be chained, as in getInstance().setIsDebug(true).onInit().
     */
    fun setIsDebug(v: Boolean): AdjustLibUtil {
        isOnDebug = v
        return this
    }

    companion object {
        private const val TAG = "AnalyticsIntiAids"
        private var mInstance: AdjustLibUtil? = null
        /**
         * Creates the instance on the first call and returns the same object on later calls.
         */
        fun getInstance(): AdjustLibUtil {
            return mInstance ?: AdjustLibUtil().apply {
                mInstance = this
            }
        }
    }
}
