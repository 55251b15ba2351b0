/*
 * Models an account as parsed from JSON, plus locally kept fields such as the last login time, the
 * login type and a decrypted token. Identity rests on the uid alone: equality, hashing and
 * de-duplication all go through toString. The readable token is decrypted from the raw token,
 * using a key built from the game id and device id and an IV built from the game key. The result
 * is cached in mTokenPri and computed again only while it is empty.
 */
package net.selvobex.lk.vena.funds.data_config

import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmStatic
import net.selvobex.lk.vena.funds.config_holder.StaticHolder
import net.selvobex.lk.vena.funds.util.ApiCrypter
import net.selvobex.lk.vena.funds.util.MD5Util

data class AuthUser(
    @SerializedName("token") val tk: String? = null,
    @SerializedName("uid") val userid: String? = null,
    @SerializedName("nick") val user: String? = null,
    @SerializedName("notice") val notice: String? = null,
    @SerializedName("tips") val tips: String? = null,
    @SerializedName("vip") val vipIndex: Int = 0,
    @SerializedName("yz") val mYz: Int = 0,
    @SerializedName("yztime") val yzTime: String? = null,
    @SerializedName("edition") val edition: String? = null,
    @SerializedName("version") val version: Int = 0,
    @SerializedName("force") val force: Int = 0,
    @SerializedName("download") val download: String? = null,
    @SerializedName("auth") val auth: Int = 0,
    @SerializedName("openpay") val openPay: Int = 0,
    @SerializedName("info") var infoConfig: InfoConfig? = null,
    //=================================
    @SerializedName("lastLogInTime") var lastLogInTime: Long = 0,
    @SerializedName("mLogInType") var mLogInType: String = "",
    @SerializedName("mTokenPri") private var mTokenPri: String = "",
    @SerializedName("isreg") var isReg: Int? = 0
) {
    /**
     * A null isReg, or any value other than 1, counts as not registered.
     */
    val isRegister: Boolean
        get() = isReg == 1

    /**
     * Equality compares toString(), which is just userid, so records with the same uid are equal
     * whatever their other fields hold; hashCode hashes the same string.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is AuthUser) {
            this.toString() == other.toString()
        } else false
    }

    override fun hashCode(): Int {
        return toString().hashCode()
    }

    /**
     * A null uid renders as the text "null", so all users without a uid compare equal.
     */
    override fun toString(): String {
        return "$userid"
    }

    fun refreshToken() {
        val decryptKey = MD5Util.toMd5(
            StaticHolder.instance.getGameId() + DeviceUtils.getUniqueDeviceId()
        ).reversed()

        // Keeps 16 characters of the reversed digest, at positions 12 to 27.
        val decryptIv = MD5Util.toMd5(
            StaticHolder.instance.gameKey
        ).reversed().substring(12, 28)
        mTokenPri = ApiCrypter.decrypt(this.tk, decryptKey, decryptIv)
    }

    companion object {
        @JvmStatic
        fun distinctUsers(ls: List<AuthUser>): List<AuthUser> {
            val seenIds = HashSet<String>()
            val distinct = ArrayList<AuthUser>()
            ls.forEach {
                // HashSet.add returns false for a uid already seen, so the first occurrence wins
                // and input order is kept.
                if (seenIds.add(it.toString())) {
                    distinct.add(it)
                }
            }
            return distinct
        }

        @JvmStatic
        fun order(ls: List<AuthUser>): List<AuthUser> {
            // De-duplication runs before sorting, so the copy kept for each uid is the earliest
            // one in the list, not the most recent login. sortedByDescending is stable, so ties
            // keep their list order.
            return distinctUsers(ls).sortedByDescending { it.lastLogInTime }
        }
    }

    val token: String
        get() {
            // An empty cache triggers decryption on read; if the decrypted result is still empty,
            // every later read decrypts again.
            return if (mTokenPri.isNotEmpty()) mTokenPri else {
                refreshToken()
                mTokenPri
            }
        }
}
