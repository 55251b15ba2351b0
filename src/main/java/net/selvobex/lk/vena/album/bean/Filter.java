package net.selvobex.lk.vena.album.bean;

/**
 * Returns true for a value the album must leave out.
 */
public interface Filter<T> {
    boolean filter(T value);
}
