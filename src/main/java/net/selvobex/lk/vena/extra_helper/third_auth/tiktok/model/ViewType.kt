/*
 * Maps integer codes to four view kinds.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model

enum class ViewType(val value: Int) {
    SCOPE(0),
    LOGO(1),
    HEADER(2),
    CONFIG(3);

    companion object {
        /**
         * Unknown codes, such as 7 or -1, fall back to SCOPE, the same as 0.
         */
        fun typeFrom(value: Int): ViewType {
            return when (value) {
                1 -> LOGO
                2 -> HEADER
                3 -> CONFIG
                else -> SCOPE
            }
        }
    }
}
