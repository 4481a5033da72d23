/*
 * Stands in for the native video SDK (LanSong): the GPU drawing this class does in the SDK is not
 * available here, so it keeps only the state its callers read and draws nothing.
 */
package com.lansosdk.box;

import java.util.ArrayList;

public class SubLayerManager {
    private final int maxCount;
    private final ArrayList<SubLayer> subLayers = new ArrayList<>();
    private boolean enabled = true;

    /**
     * Only maxCount is kept in this stub; the pad width and height are ignored.
     */
    public SubLayerManager(int padWidth, int padHeight, int maxCount) {
        this.maxCount = maxCount;
    }

    public void setSize(int width, int height) {
    }

    public SubLayer addSubLayer() {
        if (subLayers.size() >= maxCount) {
            return null;
        }
        SubLayer layer = new SubLayer();
        subLayers.add(layer);
        return layer;
    }

    public SubLayer addSubLayerWithMainFilter(boolean share) {
        return addSubLayer();
    }

    public void removeSubLayer(SubLayer layer) {
        subLayers.remove(layer);
    }

    public void removeAll() {
        subLayers.clear();
    }

    public void drawWithTexture(int texture, int currentTexture) {
    }

    public void endFrame() {
    }

    public void enableSubLayers() {
        enabled = true;
    }

    public void disableSubLayers() {
        enabled = false;
    }

    public void applyPending() {
    }

    public void release() {
        subLayers.clear();
    }

    public SubLayer addSubLayerUseMainFilter(boolean share) {
        return addSubLayerWithMainFilter(share);
    }

    public void removeAllSubLayer() {
        removeAll();
    }

    public int getSubLayerSize() {
        return subLayers.size();
    }

    public void setLayerSize(float width, float height) {
    }

    public boolean hasVisibleSubLayer() {
        return enabled && !subLayers.isEmpty();
    }

    public void renderFrame(int texture, int currentTexture) {
    }

    public void drawToPad() {
    }

    public void handleStart() {
    }

    public void handleStop() {
    }

    public void handleFinish() {
    }

    public SubLayer createSubLayer() {
        return addSubLayer();
    }

    public SubLayer createSubLayer(boolean share) {
        return addSubLayerWithMainFilter(share);
    }

    public void drawTexture(int texture, int currentTexture) {
        drawWithTexture(texture, currentTexture);
    }

    public void draw() {
        endFrame();
    }

    public void applyMirror() {
    }

    public void clearCoord() {
    }

    public void apply() {
        applyPending();
    }

    public void remove(SubLayer layer) {
        removeSubLayer(layer);
    }
}
