package com.miribex.xmirror.imagezoom;

/**
 * A view that holds bitmaps and frees them on dispose.
 */
public interface IDisposable {
    void dispose();
}
