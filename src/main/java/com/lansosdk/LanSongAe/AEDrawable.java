/*
 * Holds one parsed AE template and the content swapped into it: load reads the json file through
 * JsonParser2 into an AEComposition, and the update methods then change text, bitmaps, video paths
 * and listeners on the composition's layer objects in place. Image layers are found either by id
 * through the composition's images map or by name through a scan of imageLayers. setCutFrame
 * narrows the frame range that getTotalFrames and getDuration report. After release the
 * composition is null, so getters return zero, empty or null values and every update returns
 * false.
 */
package com.lansosdk.LanSongAe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.JsonReader;

import com.lansosdk.LanSongAe.model.AEComposition;
import com.lansosdk.LanSongAe.parser.JsonParser2;
import com.lansosdk.box.LSOLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一个 AE 模板: 解析出的 composition 和替换进来的图片, 视频, 文字.
 * 按帧绘制由 SDK 的渲染部分完成, 不在这里.
 */
public class AEDrawable {
    public final String jsonPath;
    /**
     * 在加载的路径数组中的位置.
     */
    public int index;
    public LSOTextDelegate textDelegate;
    private AEComposition composition;
    private OnLSOAeTextListener textListener;
    private OnLSOFontAssetListener fontAssetListener;
    private String fontFilePath;
    /**
     * -1 means no cut; a cut only takes effect when start is at least 0 and end is greater than
     * start, otherwise the composition's own range is used.
     */
    private int cutStartFrame = -1;
    private int cutEndFrame = -1;

    public AEDrawable(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    /**
     * 解析 json 文件, 得到一个 AEDrawable.
     */
    public static AEDrawable load(String jsonPath) throws IOException {
        AEDrawable drawable = new AEDrawable(jsonPath);
        // The reader is closed even when parsing throws; the exception propagates and no drawable
        // is returned.
        try (JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(jsonPath)))) {
            drawable.setComposition(JsonParser2.parse(reader));
        }
        return drawable;
    }

    public void setComposition(AEComposition composition) {
        this.composition = composition;
    }

    public long getDuration() {
        if (composition == null) {
            return 0;
        }
        if (cutStartFrame >= 0 && cutEndFrame > cutStartFrame && composition.frameRate > 0) {
            // Frames divided by frame rate give seconds, times 1000 gives milliseconds: a cut from
            // frame 30 to 90 at 30 fps gives (90 - 30) / 30 * 1000 = 2000. With a frame rate of 0
            // the composition's full duration is returned instead.
            return (long) ((cutEndFrame - cutStartFrame) / composition.frameRate * 1000);
        }
        return composition.getDuration();
    }

    public int getTotalFrames() {
        if (composition == null) {
            return 0;
        }
        if (cutStartFrame >= 0 && cutEndFrame > cutStartFrame) {
            // For a cut from 30 to 90 this returns 60; without a cut it is the composition's
            // endFrame minus startFrame, truncated to int.
            return cutEndFrame - cutStartFrame;
        }
        return (int) (composition.endFrame - composition.startFrame);
    }

    public int getWidth() {
        return composition == null ? 0 : composition.width;
    }

    public int getHeight() {
        return composition == null ? 0 : composition.height;
    }

    public float getFrameRate() {
        return composition == null ? 0 : composition.frameRate;
    }

    public Map getImages() {
        return composition == null ? null : composition.images;
    }

    public ArrayList getImageLayers() {
        // Returns a new list, so adding or removing entries leaves the composition's list
        // unchanged, though the layer objects inside are shared.
        return composition == null ? new ArrayList() : new ArrayList(composition.imageLayers);
    }

    public ArrayList getAllImageLayers() {
        return composition == null ? new ArrayList() : new ArrayList(composition.images.values());
    }

    public List getTexts() {
        List texts = new ArrayList();
        if (composition != null) {
            // Flattens every text layer's text list into one list; layers whose list is null are
            // skipped.
            for (LSOAeTextLayerInfo info : composition.textLayers) {
                if (info.getAlltexts() != null) {
                    texts.addAll(info.getAlltexts());
                }
            }
        }
        return texts;
    }

    public ArrayList getAllTextLayers() {
        return composition == null ? new ArrayList() : new ArrayList(composition.textLayers);
    }

    /**
     * 把 json 中的文字 jsonText 换成 text; 没有这段文字时返回 false.
     */
    public boolean updateTextWithJsonText(String jsonText, String text) {
        if (composition == null || jsonText == null) {
            return false;
        }
        boolean found = false;
        for (LSOAeTextLayerInfo info : composition.textLayers) {
            List texts = info.getAlltexts();
            // Every text layer containing jsonText is changed, not only the first; in each one the
            // list entry at the first match is overwritten with text.
            if (texts != null && texts.contains(jsonText)) {
                info.setText(jsonText, text);
                texts.set(texts.indexOf(jsonText), text);
                found = true;
            }
        }
        return found;
    }

    private LSOAeImageLayer findById(String id) {
        // Lookup by id is a direct map get, while findByName returns the first layer in
        // imageLayers whose layerName matches.
        return composition == null || id == null ? null : composition.images.get(id);
    }

    private LSOAeImageLayer findByName(String layerName) {
        if (composition == null || layerName == null) {
            return null;
        }
        for (LSOAeImageLayer layer : composition.imageLayers) {
            if (layerName.equals(layer.layerName)) {
                return layer;
            }
        }
        return null;
    }

    private static Bitmap decode(String path, boolean yFlip) {
        // A missing file yields null, which replace reports as a failure instead of throwing.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null && yFlip) {
            Matrix matrix = new Matrix();
            // Scaling y by -1 mirrors the image top to bottom; createBitmap with this matrix
            // produces a new flipped bitmap of the same size.
            matrix.postScale(1, -1);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Common failure path of all bitmap updates: a missing layer or a bitmap that could not be
     * decoded logs an error and returns false, leaving the layer's current bitmap in place.
     */
    private static boolean replace(LSOAeImageLayer layer, Bitmap bitmap) {
        if (layer == null || bitmap == null) {
            LSOLog.e("AE update bitmap error. layer or bitmap is null");
            return false;
        }
        layer.setBitmap(bitmap);
        return true;
    }

    public boolean updateBitmapById(String id, String path) {
        return updateBitmapById(id, path, false);
    }

    public boolean updateBitmapById(String id, String path, boolean yFlip) {
        return replace(findById(id), decode(path, yFlip));
    }

    public boolean updateBitmapById(String id, Bitmap bitmap) {
        return replace(findById(id), bitmap);
    }

    public boolean updateBitmapById(String id, Bitmap bitmap, boolean recycle) {
        return replace(findById(id), bitmap);
    }

    public boolean updateBitmapByName(String layerName, String path) {
        return updateBitmapByName(layerName, path, false);
    }

    public boolean updateBitmapByName(String layerName, String path, boolean yFlip) {
        return replace(findByName(layerName), decode(path, yFlip));
    }

    public boolean updateBitmapByName(String layerName, Bitmap bitmap) {
        return replace(findByName(layerName), bitmap);
    }

    public boolean updateBitmapByName(String layerName, Bitmap bitmap, boolean yFlip) {
        // Flips the passed bitmap the same way decode does for files, and does so before the layer
        // lookup.
        if (bitmap != null && yFlip) {
            Matrix matrix = new Matrix();
            matrix.postScale(1, -1);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return replace(findByName(layerName), bitmap);
    }

    private static boolean replaceVideo(LSOAeImageLayer layer, String path, LSOAEVideoSetting setting) {
        // Only the file's existence is checked here; the video itself is not opened, and a null
        // setting is replaced with a default LSOAEVideoSetting.
        if (layer == null || path == null || !new File(path).isFile()) {
            return false;
        }
        layer.videoPath = path;
        layer.videoSetting = setting != null ? setting : new LSOAEVideoSetting();
        return true;
    }

    public boolean updateVideoById(String id, String path, LSOAEVideoSetting setting) {
        return replaceVideo(findById(id), path, setting);
    }

    public boolean updateVideoByName(String layerName, String path, LSOAEVideoSetting setting) {
        return replaceVideo(findByName(layerName), path, setting);
    }

    public void setTextListener(OnLSOAeTextListener listener) {
        textListener = listener;
    }

    public void setImageLayerListenerById(String id, OnLSOAeImageLayerListener listener) {
        LSOAeImageLayer layer = findById(id);
        // Unknown ids or names are ignored silently, so callers cannot tell from here whether a
        // listener was attached.
        if (layer != null) {
            layer.listener = listener;
        }
    }

    public void setImageLayerListenerByName(String layerName, OnLSOAeImageLayerListener listener) {
        LSOAeImageLayer layer = findByName(layerName);
        if (layer != null) {
            layer.listener = listener;
        }
    }

    public void setCutFrame(int startFrame, int endFrame) {
        // Not validated here; getDuration and getTotalFrames decide whether the pair forms a
        // usable cut.
        cutStartFrame = startFrame;
        cutEndFrame = endFrame;
    }

    public void setFontAssetListener(OnLSOFontAssetListener listener) {
        fontAssetListener = listener;
    }

    public void setFontFilePath(String fontPath) {
        fontFilePath = fontPath;
    }

    public String getFontFilePath() {
        return fontFilePath;
    }

    public void release() {
        if (composition != null) {
            // Drops the bitmap references of the layers in the images map before discarding the
            // composition.
            for (LSOAeImageLayer layer : composition.images.values()) {
                layer.bitmap = null;
            }
        }
        composition = null;
    }
}
