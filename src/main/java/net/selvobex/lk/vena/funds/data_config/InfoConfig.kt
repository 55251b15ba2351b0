package net.selvobex.lk.vena.funds.data_config

/**
 * 登录返回中的 info 对象
 */
class InfoConfig
