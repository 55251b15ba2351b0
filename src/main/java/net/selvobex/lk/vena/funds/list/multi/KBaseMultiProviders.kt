/*
 * Has a single method, so a Kotlin lambda can supply the providers for a multi-type list. The
 * result may be null.
 */
package net.selvobex.lk.vena.funds.list.multi

import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider

/**
 * 多类型列表的 provider 来源
 */
fun interface KBaseMultiProviders<T : KNewMultiItemEntity, P : KBaseItemProvider<T, KBaseViewHolder>> {
    fun listItemProvider(): List<P>?
}
