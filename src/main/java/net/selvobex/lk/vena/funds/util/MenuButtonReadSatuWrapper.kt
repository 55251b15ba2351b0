package net.selvobex.lk.vena.funds.util

/**
 * 菜单按钮的未读消息状态
 */
class MenuButtonReadSatuWrapper
