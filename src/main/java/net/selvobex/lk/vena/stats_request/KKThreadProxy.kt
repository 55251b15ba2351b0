package net.selvobex.lk.vena.stats_request

import android.content.Context
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import net.selvobex.lk.vena.funds.components.LuBgView
import net.selvobex.lk.vena.funds.data_config.GameApiModel
import net.selvobex.lk.vena.funds.util.GameConfigBean
import net.selvobex.lk.vena.funds.util.callback.CallbackManager
import net.selvobex.lk.vena.hook.LKAccording

object KKThreadProxy {
    /**
     * Fetches the game API config, keeps it (withGameApiUrl) and tells the "GameApi" callback, then
     * the game config.
     */
    @JvmStatic
    fun getGameApi(context: Context) {
        post("/gameApi").asyncObj(context, ModulesClazz(GameApiModel::class.java)) {
            success {
                LKAccording.getConfigurator().withGameApiUrl(it)
                CallbackManager.getInstance().call("GameApi", it)
                getGameConfig(context)
            }
        }
    }

    /** Fetches the game config (background, guest login, menu...), keeps it and tells the "BgView" callback. */
    private fun getGameConfig(context: Context) {
        post("/gameConfig").asyncObj(context, ModulesClazz(GameConfigBean::class.java)) {
            success {
                LKAccording.getConfigurator().withGameBackground(it)
                CallbackManager.getInstance().call(LuBgView.TAG, true)
            }
        }
    }
}
