/*
 * Lets the video list fetch rows by position, possibly null, and count them.
 */
package net.selvobex.lk.vena.album.utils.videolist.visibility.scroll

import net.selvobex.lk.vena.album.utils.videolist.visibility.items.ListItem

interface ItemsProvider {

    fun getListItem(position: Int): ListItem?

    fun listItemSize(): Int
}
