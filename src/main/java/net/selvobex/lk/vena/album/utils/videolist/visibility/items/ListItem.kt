package net.selvobex.lk.vena.album.utils.videolist.visibility.items

/**
 * A list row whose visibility the video list follows.
 */
interface ListItem
