package com.miribex.xmirror.manager.res;

/**
 * Layout facts of a mirror style.
 */
public class TPhotoComposeInfo {

    /** The width of the frame around the pictures, in pixels. */
    private int frameWidth;

    public int getFrameWidth() {
        return frameWidth;
    }
}
