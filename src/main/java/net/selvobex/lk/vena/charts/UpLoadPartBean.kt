package net.selvobex.lk.vena.charts

/**
 * describe: 角色上报数据
 */
class UpLoadPartBean
