package net.selvobex.lk.vena.album.interfaces;

/**
 * Kept by the album's FunctionBean; nothing calls it yet.
 */
public interface FailedCallback {
}
