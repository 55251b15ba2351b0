package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

/**
 * The service's text.
 */
class ServiceMsgProvider : OnLineMsgProvider(OnLineMsgBean.SERVICE_MSG, R.layout.lk_july_provider_service_msg)
