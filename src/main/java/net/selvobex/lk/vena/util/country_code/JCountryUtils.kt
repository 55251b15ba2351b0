package net.selvobex.lk.vena.util.country_code

import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

object JCountryUtils {
    /**
     * The dialling code of the locale's country ("86" for CN), or null when it has none.
     */
    @JvmStatic
    fun getCountryCodeByLanguage(locale: Locale): String? =
        PhoneNumberUtil.getInstance().getCountryCodeForRegion(locale.country).takeIf { it != 0 }?.toString()
}
