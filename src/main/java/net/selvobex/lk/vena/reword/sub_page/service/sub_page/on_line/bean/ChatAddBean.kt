package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean

/**
 * A chat message as the server returns it after a send, a history or a poll request.
 */
class ChatAddBean : ChatListBean()
