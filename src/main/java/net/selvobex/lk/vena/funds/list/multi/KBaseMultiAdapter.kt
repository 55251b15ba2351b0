/*
 * Builds a multi-type list adapter from a providers object. The adapter's providers interface is
 * delegated to that object, and every provider the object lists is registered at construction.
 * Each item's itemType then selects the provider that creates and binds its row. The adapter can
 * also clear all of its data with a full refresh, and it holds an optional lifecycle owner that
 * callers set and read.
 */
package net.selvobex.lk.vena.funds.list.multi

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseProviderMultiAdapter

/**
 * 此类实现一些共用的功能，比如清除列表
 */
abstract class KBaseMultiAdapter<T : KNewMultiItemEntity, P : KBaseItemProvider<T, KBaseViewHolder>>(
    mProviders: KBaseMultiProviders<T, P>, mData: MutableList<T>? = null
) : KBaseProviderMultiAdapter<T, KBaseViewHolder>(mData),
    KBaseMultiProviders<T, P> by mProviders {

    private var lifecycleOwner: LifecycleOwner? = null

    init {
        //初始化的时候添加的列表项provider
        mProviders.listItemProvider()?.forEach {
            addItemProvider(it)
        }
    }

    override fun getItemType(data: MutableList<out T>, position: Int): Int {
        return data[position].itemType
    }

    /**
     * Clears the data and then refreshes the whole list, because no single range change is
     * reported.
     */
    open fun clears() {//之所以没有设计为private，也没有设计为final，是因为可能存在子类复写的情况
        data.clear()
        notifyDataSetChanged()
    }

    /**
     * Exposes the RecyclerView that the base adapter is attached to.
     */
    open val jssRecyclerView: RecyclerView
        get() = recyclerView

    open fun addLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        this.lifecycleOwner = lifecycleOwner
    }

    open fun getLifecycleOwner(): LifecycleOwner? {
        return lifecycleOwner
    }

}
