package net.selvobex.lk.vena.funds.list.multi

/**
 * 多类型列表的数据项，itemType 对应 provider 的 itemViewType
 */
interface KNewMultiItemEntity {
    val itemType: Int
}
