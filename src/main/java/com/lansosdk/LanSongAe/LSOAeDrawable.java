/*
 * Wraps an AEDrawable parsed from an AE template and forwards queries and updates to it. It is the
 * handle callers use to replace images, videos and text, and to read the template's size, frame
 * rate and duration. Each forwarding method first checks the wrapped object. After release()
 * clears it, size and timing getters return fixed fallbacks (1000 us, 1 frame, 100x100, 15 fps),
 * collection getters return null and update methods return false. AeJsonLoadTask creates one
 * instance per successfully parsed JSON file.
 */
package com.lansosdk.LanSongAe;

import android.graphics.Bitmap;

import com.lansosdk.box.LSOLog;
import com.lansosdk.box.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * LanSongAeDrawable是使用LanSongAe时, 用于设置和获取AE模板信息的类;
 * 通常每打开一个AEModel模版, 就需要一个AeDrawable;
 * <p>
 * 通过LanSongAeDrawable, 可以设置AE模板的图片信息, 文字信息, 文字颜色, 截取指定帧的画面信息等等.
 */
public class LSOAeDrawable {
    public LSOAeDrawable(AEDrawable aeDrawable) {
        this.aeDrawable = aeDrawable;
    }

    /**
     * Public and also returned by getAeDrawable(); it becomes null after release(), which is what
     * every null check below tests.
     */
    public AEDrawable aeDrawable;

    private boolean initialized = false;

    /**
     * Releases LSOAeDrawable and aeDrawable data
     */
    public void release() {
        // Calling release() twice is harmless, because the second call finds the field already
        // null.
        if (aeDrawable != null) {
            aeDrawable.release();
            aeDrawable = null;
        }
    }

    /**
     * 获取总的时长
     */
    public long getDurationUS() {
        if (aeDrawable != null) {
            // The wrapped duration is treated as milliseconds and scaled to microseconds, e.g.
            // 3000 becomes 3,000,000 us.
            return aeDrawable.getDuration() * 1000L;
        }
        // After release the fallback is 1000 us rather than zero.
        return 1000L;
    }

    /**
     * 获取一共多少帧, 由json判断
     */
    public int getTotalFrame() {
        if (aeDrawable != null) {
            return aeDrawable.getTotalFrames();
        }
        return 1;
    }

    /**
     * Raw ArrayList taken straight from the wrapped drawable; null after release.
     */
    public ArrayList getImageAeLayers() {
        if (aeDrawable != null) {
            return aeDrawable.getImageLayers();
        }
        return null;
    }

    /**
     * @return AE模版, 所有的可被替换图片的图层
     */
    public ArrayList getAllAeImageLayer() {
        // Elements of this list are LSOAeImageLayer objects, as the cast in isImageOutMaxValue
        // relies on.
        if (aeDrawable != null) {
            return aeDrawable.getAllImageLayers();
        }
        return null;
    }

    /**
     * @return 返回JSON文件中的宽度
     */
    public int getJsonWidth() {
        if (aeDrawable != null) {
            return aeDrawable.getWidth();
        }
        return 100;
    }

    /**
     * @return 返回JSON文件中的高度
     */
    public int getJsonHeight() {
        if (aeDrawable != null) {
            return aeDrawable.getHeight();
        }
        return 100;
    }

    /**
     * @return 返回JSON中的帧率.
     */
    public float getJsonFrameRate() {
        if (aeDrawable != null) {
            return aeDrawable.getFrameRate();
        }
        return 15.0f;
    }

    /**
     * Raw map and list as held by the wrapped drawable, not copies made here; null after release.
     */
    public Map getJsonImages() {
        if (aeDrawable != null) {
            return aeDrawable.getImages();
        }
        return null;
    }

    public List getJsonTexts() {
        if (aeDrawable != null) {
            return aeDrawable.getTexts();
        }
        return null;
    }

    /**
     * 获取所有可修改的图层名称
     */
    public ArrayList getALLTextLayers() {
        if (aeDrawable != null) {
            return aeDrawable.getAllTextLayers();
        }
        return null;
    }

    /**
     * Returns false both after release and whenever the wrapped drawable reports that the text id
     * was not updated.
     */
    public boolean updateTextWithJsonText(String jsonTextId, String text) {
        if (aeDrawable != null) {
            return aeDrawable.updateTextWithJsonText(jsonTextId, text);
        }
        return false;
    }


    /**
     * 更新模板中指定图层的图片:
     * 当模板中, 有多处相同的图片时, 均会被更新成相同的图片,且解析的图片越多，占用的内存也越来越大
     * <p>
     * 填入新的图片地址，即可更新. 这里你可以使用:
     * 从手机上选择图片,或 从自己OSS服务器下载ZIP等方法解压后存在本地, 使用这个方法设置进去即可将AE中图片成功替换;
     *
     * @param id   图片的id, 这个id是从AE模板文件json中获取，<b>而非</b>图层的名称
     * @param path 要替换的新图片的路径
     */
    public boolean updateBitmap(String id, String path) {
        if (aeDrawable != null) {
            return aeDrawable.updateBitmapById(id, path);
        }
        return false;
    }

    /**
     * Same as the two-argument form, but forwards the isYFlip flag unchanged.
     */
    public boolean updateBitmap(String id, String path, boolean isYFlip) {
        if (aeDrawable != null) {
            return aeDrawable.updateBitmapById(id, path, isYFlip);
        }
        return false;
    }

    /**
     * 更新模板中指定图层的图片:
     * 当模板中, 有多处相同的图片时, 均会被更新成相同的图片,且解析的图片越多，占用的内存也越来越大
     * <p>
     * 填入新的图片地址，即可更新. 这里你可以使用:
     * 从手机上选择图片,或 从自己OSS服务器下载ZIP等方法解压后存在本地, 使用这个方法设置进去即可将AE中图片成功替换;
     * <p>
     * 解析输入的图片, 然后替换掉AeDrawable对应的图层中的图;
     *
     * @param id     图片的id(这个id是从模板的json中读取)
     * @param bitmap 要替换的新图片
     */
    public boolean updateBitmap(String id, Bitmap bitmap) {
        if (aeDrawable != null) {
            return aeDrawable.updateBitmapById(id, bitmap);
        }
        return false;
    }

    /**
     * Forwards the recycle flag; whether the caller's Bitmap is recycled is decided by AEDrawable.
     */
    public boolean updateBitmap(String id, Bitmap bitmap, boolean recycle ) {
        if (aeDrawable != null) {
            return aeDrawable.updateBitmapById(id, bitmap, recycle);
        }
        return false;
    }

    /**
     * @param layerName 图层名称
     * @param path      Bitmap地址
     */
    public boolean updateBitmapByName(String layerName, String path) {
        if (aeDrawable != null) {
            return aeDrawable.updateBitmapByName(layerName, path);
        }
        return false;
    }

    /**
     * Forwards isYFlip together with the layer name.
     */
    public boolean updateBitmapByName(String layerName, String path, boolean isYFlip) {
        if (aeDrawable != null) {
            return aeDrawable.updateBitmapByName(layerName, path, isYFlip);
        }
        return false;
    }

    /**
     * 更新模板中指定图层的图片,通过图层名称
     *
     * @param layerName 图层名称, 这个图层名称由AE制作的时候存入,需要沟通确认过的
     * @param bitmap    Bitmap
     * @return 是否设置成功 比如有的, 找不到图层就会失败
     */
    public boolean updateBitmapByName(String layerName, Bitmap bitmap) {
        if (aeDrawable != null) {
            return aeDrawable.updateBitmapByName(layerName, bitmap);
        }
        return false;
    }

    /**
     * Bitmap variant of the name lookup with isYFlip forwarded.
     */
    public boolean updateBitmapByName(String layerName, Bitmap bitmap, boolean isYFlip) {
        if (aeDrawable != null) {
            return aeDrawable.updateBitmapByName(layerName, bitmap, isYFlip);
        }
        return false;
    }

    /**
     * 更新模板中指定图层的视频画面.
     * 当模板中, 有多处相同的图片时, 均会被更新成同一段视频画面
     *
     * @param id    这个图层的id, 这个id是从json中读取的
     * @param path  视频地址
     * @param setting 视频模板的设置参数
     * @return 更新成功, 否则失败;
     */
    public boolean updateVideoBitmap(String id, String path, LSOAEVideoSetting setting) {
        if (aeDrawable != null) {
            return aeDrawable.updateVideoById(id, path,setting);
        }
        return false;
    }

    /**
     * Passes null as the setting, so no LSOAEVideoSetting values are supplied here.
     */
    public boolean updateVideoBitmap(String id, String path) {
        if (aeDrawable != null) {
            return aeDrawable.updateVideoById(id, path, null);
        }
        return false;
    }

    /**
     * 更新模板中指定图层名称的视频画面.
     * 当模板中, 有多处相同的图片时, 均会被更新成同一段视频画面
     * 通过图片名称更新视频
     *
     * @param layerName 图层名称, 这个图层名称, 需要沟通确认过.
     * @param path      视频地址
     * @param setting 视频模板的设置参数
     * @return 更新成功, 否则失败;
     */

    public boolean updateVideoBitmapByName(String layerName, String path, LSOAEVideoSetting setting) {
        if (aeDrawable != null) {
            return aeDrawable.updateVideoByName(layerName, path,setting);
        }
        return false;
    }

    /**
     * Passes null as the setting, like the id-based overload.
     */
    public boolean updateVideoBitmapByName(String layerName, String path) {
        if (aeDrawable != null) {
            return aeDrawable.updateVideoByName(layerName, path, null);
        }
        return false;
    }

    /**
     * 设置文字修改监听,只有本监听设置了,才会调用 onTextLayercallback回调;
     *
     * @param listener 文字修改监听回调
     */
    public void setOnLSOAeTextListener(OnLSOAeTextListener listener) {
        if (aeDrawable != null) {
            // Silently does nothing after release, as the other listener setters do.
            aeDrawable.setTextListener(listener);
        }
    }

    /**
     * 通过图片id, 动态更新图层图片时, 需要设置此监听,用于获取根据id,找到的图层信息
     *
     * @param id       图语id
     * @param listener 图层修改监听
     */
    public void setOnLSOAeImageLayerListenerById(String id, OnLSOAeImageLayerListener listener) {
        if (aeDrawable != null) {
            aeDrawable.setImageLayerListenerById(id, listener);
        }
    }

    /**
     * 通过图层名称,动态更新图层图片时, 需要设置此监听,用于获取根据名称,找到的图层信息;
     * 这里的图层名称, 需要提前和沟通;
     *
     * @param layerName 图层名称
     * @param listener  图层修改监听
     */
    public void setOnLSOAeImageLayerListenerByLayerName(String layerName, OnLSOAeImageLayerListener listener) {
        if (aeDrawable != null) {
            aeDrawable.setImageLayerListenerByName(layerName, listener);
        }
    }


    /**
     * 截帧, 让Ae动画显示指定的起始---结束动画帧
     * startFrame 要显示动画的起始帧  ,最小1--动画最大帧数
     * endFrame   要显示动画的终止帧,  最小1--动画最大帧数
     */
    public void setCutFrame(int startFrame, int endFrame) {
        // Unlike the other setters, this one logs an error when the drawable has been released
        // instead of ignoring the call.
        if (aeDrawable != null) {
            aeDrawable.setCutFrame(startFrame, endFrame);
        } else {
            LSOLog.e("LSOAeDrawable setCutFrame errror. drawable is null");
        }
    }

    /**
     * 设置字体监听;
     *
     * @param listener 字体监听
     */
    public void setFontAssetListener(OnLSOFontAssetListener listener) {
        if (aeDrawable != null) {
            aeDrawable.setFontAssetListener(listener);
        }
    }

    /**
     * Text changes dynamically, setting Delegate;
     *
     * @param delegate 文字动态变化监听
     */
    public void setTextDelegate(LSOTextDelegate delegate) {
        if (aeDrawable != null) {

            // Assigns the public field on AEDrawable directly rather than calling a setter.
            aeDrawable.textDelegate = delegate;
        }
    }

    @Override
    public String toString() {
        // Adds nothing to Object.toString().
        return super.toString();
    }

    /**
     * 检查该json模版中, 图片图层是否超过最大值(<1200x1920), 超过时打印错误日志.
     * 因为视频模板中, 多个图片使用的同一个图片id, 此处只对AIl Image Layer解码，尺寸是否超限.
     *
     * @return 始终返回false; 超过最大值时只打印日志
     */
    public boolean isImageOutMaxValue() {
        // A global flag in MathUtil turns the whole check off.
        if (MathUtil.ignoreImageLimit) {
            return false;
        }
        //<1200x1920
        if (aeDrawable != null && aeDrawable.getAllImageLayers().size() > 0) {
            for (Object item : aeDrawable.getAllImageLayers()) {
                LSOAeImageLayer imageLayer = (LSOAeImageLayer) item;
                // The check compares pixel area, not each side, against 1200*1920 = 2,304,000. For
                // example, a 2000x1000 image (2,000,000) passes, while a 1600x1600 image
                // (2,560,000) is logged.
                if (imageLayer.imageHeight * imageLayer.imageWidth > (1200 * 1920)) {
                    LSOLog.e("AE Export Image is Exceeding the maximum value;  max is 1200x1920.(AE模板中的图片宽高太大,被限制了.最大是1200x1920) image_id:" + imageLayer.imgId + "; size " + imageLayer.width + " x " + imageLayer.height);
                    // Stops after the first oversized layer, so at most one error is logged per
                    // call; the result is false either way.
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Forwards the font path and does nothing after release.
     */
    public void setFontFilePath(String fontPath) {
        if (this.aeDrawable != null) {
            aeDrawable.setFontFilePath(fontPath);
        }
    }

    /**
     * Returns the wrapped object directly, which is null once release() has run.
     */
    public AEDrawable getAeDrawable() {
        return aeDrawable;
    }
}
