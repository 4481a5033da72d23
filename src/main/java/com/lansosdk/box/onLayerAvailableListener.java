/*
 * Tells whether a layer became available or unavailable.
 */
package com.lansosdk.box;

/**
 * 图层可用或不可用时回调.
 */
public interface onLayerAvailableListener {
    void onAvailable(Layer layer, boolean available);
}
