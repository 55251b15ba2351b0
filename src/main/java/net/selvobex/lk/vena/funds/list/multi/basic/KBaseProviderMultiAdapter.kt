/*
 * Sends every row of a multi-type list to an item provider chosen by view type. Providers sit in a
 * sparse array keyed by their itemViewType, and the subclass's getItemType picks the type for each
 * position. Holder creation, binding, attach and detach callbacks and clicks are all forwarded to
 * the matching provider. Click listeners are attached when a holder is created, and only where no
 * adapter-level listener is set. Positions given to providers leave out header rows, and the
 * adapter can also hold an optional paper.
 */
package net.selvobex.lk.vena.funds.list.multi.basic

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.KNewMultiItemEntity
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper

/**
 * 针对多类型设计的适配器
 */
abstract class KBaseProviderMultiAdapter<T : KNewMultiItemEntity, H : BaseViewHolder>(data: MutableList<T>? = null) :
    BaseQuickAdapter<T, H>(0, data), LoadMoreModule {
    /**
     * Type, ItemProvider
     */
    protected open val mItemProviders: SparseArray<KBaseItemProvider<T, H>> by lazy(LazyThreadSafetyMode.NONE) {
        // The array is created on first access with no locking, so it should only be used from one
        // thread.
        SparseArray()
    }

    private var fragment: KBasePaper? = null

    protected abstract fun getItemType(data: MutableList<out T>, position: Int): Int

    fun addItemProvider(provider: KBaseItemProvider<T, H>) {
        // The provider gets a back-reference to this adapter. Registering a second provider with
        // the same itemViewType replaces the first one.
        provider.adapter = this
        mItemProviders[provider.itemViewType] = provider
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): H {
        val itemProvider = getItemProvider(viewType)
            ?: throw IllegalStateException("ViewType: $viewType no such provider found，please use addItemProvider() first!")
        // The parent's context is stored on the provider before onCreateViewHolder runs, so the
        // provider can inflate with it. After that, onViewHolderCreated gives the provider a hook
        // on the new holder.
        itemProvider.context = parent.context
        val holder = itemProvider.onCreateViewHolder(parent, viewType)
        itemProvider.onViewHolderCreated(holder, viewType)
        return holder
    }

    override fun getDefItemViewType(position: Int): Int {
        return getItemType(data, position)
    }

    override fun convert(holder: H, item: T) {
        // The holder was created by the provider for its type, so the lookup is expected to
        // succeed; if no provider is found, the !! throws.
        getItemProvider(holder.itemViewType)!!.convert(holder, item)
    }

    override fun convert(holder: H, item: T, payloads: List<Any>) {
        getItemProvider(holder.itemViewType)!!.convert(holder, item, payloads)
    }

    /**
     * 添加点击事件，注意初始化时机，确保provider已经添加
     * @param viewHolder ViewHolder
     * @param viewType
     */
    override fun bindViewClickListener(viewHolder: H, viewType: Int) {
        // Library binding runs first. Provider-level handlers are then added only for the listener
        // kinds that have no adapter-level listener.
        super.bindViewClickListener(viewHolder, viewType)
        bindClick(viewHolder)
        bindChildClick(viewHolder, viewType)
    }

    open fun getItemProvider(viewType: Int): KBaseItemProvider<T, H>? {
        return mItemProviders.get(viewType)
    }

    override fun onViewAttachedToWindow(holder: H) {
        super.onViewAttachedToWindow(holder)
        // Attach and detach are passed on only when a provider exists for the holder's type.
        getItemProvider(holder.itemViewType)?.onViewAttachedToWindow(holder)
    }

    //一定要注意，一定一定要注意，onViewDetachedFromWindow只是意味着滑出当前可视近，
    //并不意味着预加载离开当前的vh，添加到RecyclerPool的缓存池
    override fun onViewDetachedFromWindow(holder: H) {
        super.onViewDetachedFromWindow(holder)
        getItemProvider(holder.itemViewType)?.onViewDetachedFromWindow(holder)
    }

    protected open fun bindClick(viewHolder: H) {
        val adapter = this@KBaseProviderMultiAdapter
        // A listener set on the adapter takes priority, and in that case providers get no item
        // clicks.
        if (getOnItemClickListener() == null) {
            viewHolder.itemView.setOnClickListener click@{ v ->
                val position = viewHolder.adapterPosition
                // NO_POSITION means the holder is not bound to a row right now, for example while
                // it is being removed, so the click is ignored.
                if (position == RecyclerView.NO_POSITION) return@click
                //position 是包含了头部view在内的角标
                val finalPosition = position - adapter.headerLayoutCount
                adapter.mItemProviders[viewHolder.itemViewType]
                    .onClick(viewHolder, v!!,
                        adapter.data[finalPosition],
                        finalPosition)
            }
        }
        if (getOnItemLongClickListener() == null) {
            viewHolder.itemView.setOnLongClickListener longClick@{ v ->
                val position = viewHolder.adapterPosition
                // Returning false leaves the long click unconsumed.
                if (position == RecyclerView.NO_POSITION) return@longClick false
                val finalPosition = position - adapter.headerLayoutCount
                adapter.mItemProviders[viewHolder.itemViewType]
                    .onLongClick(viewHolder, v!!,
                        adapter.data[finalPosition],
                        finalPosition)
            }
        }
    }

    //Adapter内部存在着多个全局的ItemProvider, 而ItemProvider可以复写内置的函数，特别是处理childClick
    @Suppress("UNCHECKED_CAST")
    protected open fun bindChildClick(viewHolder: BaseViewHolder, viewType: Int) {
        //子类一般不逐个实现onChildClick，而是设置不同的onChildClickViewIds
        if (getOnItemChildClickListener() == null) {
            val adapter = this@KBaseProviderMultiAdapter
            // This return leaves the whole method, so child long-click listeners are not set up
            // either when no provider matches.
            val provider = getItemProvider(viewType) ?: return
            val ids = provider.childClickViewIds
            provider.adapter = this@KBaseProviderMultiAdapter
            for (id in ids) {
                // Ids that are missing from this row's layout are skipped.
                val view = viewHolder.itemView.findViewById<View>(id)
                if (view != null) {
                    if (!view.isClickable) {
                        view.isClickable = true
                    }
                    //点击控件事件，View本身
                    view.setOnClickListener { v ->
                        val adapterPosition = viewHolder.bindingAdapterPosition
                        // This handler reads bindingAdapterPosition, while the other handlers read
                        // adapterPosition.
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return@setOnClickListener
                        }
                        //去掉头部后的角标
                        val position = adapterPosition - adapter.headerLayoutCount
                        // The holder parameter is typed BaseViewHolder, so it is cast to H without
                        // a check.
                        provider.onChildClick(viewHolder as H, v!!, adapter.data[position], position)
                    }
                }
            }
        }
        if (getOnItemChildLongClickListener() == null) {
            val adapter = this@KBaseProviderMultiAdapter
            // A missing provider also ends the method here.
            val provider = getItemProvider(viewType) ?: return
            val ids = provider.childLongClickViewIds
            for (id in ids) {
                val view = viewHolder.itemView.findViewById<View>(id)
                if (view != null) {
                    if (!view.isLongClickable) {
                        view.isLongClickable = true
                    }
                    view.setOnLongClickListener { v ->
                        val position = viewHolder.adapterPosition
                        if (position == RecyclerView.NO_POSITION) {
                            return@setOnLongClickListener false
                        }
                        val finalPosition = position - adapter.headerLayoutCount
                        // The provider's result decides whether the long click is consumed.
                        provider.onChildLongClick(viewHolder as H, v!!,
                            adapter.data[finalPosition],
                            finalPosition)
                    }
                }
            }
        }
    }


    /**
     * Stores the paper, which can later be read through the attachFragment property.
     */
    open fun attachFragment(fragment: KBasePaper?) {
        this.fragment = fragment
    }

    fun detachFragment() {
        // Drops the stored reference, after which attachFragment reads null.
        this.fragment = null
    }

    val attachFragment: KBasePaper? get() {
        return fragment
    }
}
