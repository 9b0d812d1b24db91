package com.miribex.xmirror.manager.res;

import org.aurona.lib.resource.WBImageRes;

/**
 * A shape mask. Its image is combined with the background of the mirror: an OPAQUE shape cuts a
 * hole where it is drawn, a TRANSPARENT one keeps the background only inside the shape.
 */
public class ShapeRes extends WBImageRes {

    public enum ShapeMode {
        OPAQUE,
        TRANSPARENT
    }

    private ShapeMode shapeMode = ShapeMode.OPAQUE;

    public ShapeMode getShapeMode() {
        return shapeMode;
    }
}
