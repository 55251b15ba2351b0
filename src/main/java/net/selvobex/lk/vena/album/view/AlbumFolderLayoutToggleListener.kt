/*
 * Single-method callback fired when the album folder layout toggles.
 */
package net.selvobex.lk.vena.album.view

fun interface AlbumFolderLayoutToggleListener {
    fun onToggle()
}
