package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

/**
 * The user's picture.
 */
class UserMsgImgProvider : OnLineMsgProvider(OnLineMsgBean.USER_IMG, R.layout.lk_july_provider_user_msg_img)
