/*
 * Holds an image either as a supplied Bitmap or as a file path that is decoded on demand. For
 * files, the constructor measures the image without decoding it: JPEG size and orientation come
 * from Exif, other formats from LayerShader. Width and height are swapped for 90 and 270 degree
 * rotations, so getWidth and getHeight report the upright size. getBitmap decodes and rotates
 * lazily under the object's lock, and setReclcyeBitmap frees a file-backed bitmap so that the next
 * getBitmap reloads it.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 位图资源, 来自Bitmap对象或者图片文件.
 * 文件模式下, jpg图片会按照Exif中的方向旋转.
 */
public class LSOBitmapAsset extends LSOAsset {

    private String path;
    private int  width=0;
    private int height=0;

    /**
     * Only file-backed bitmaps are recycled by setReclcyeBitmap; a bitmap passed to the
     * constructor is left alone.
     */
    private final boolean fromFile;

    /**
     * Set only for JPEG files, from Exif; it stays 0 for other images and for Bitmap input.
     */
    private int rotationDegrees=0;
    /**
     * Raw Exif size, before any swap for rotation.
     */
    private int imageWidth, imageHeight;

    public int getHeight() {
        return this.height;
    }
    public int getWidth() {
        return this.width;
    }
    private Bitmap bitmap = null;

    /**
     * 从其他处获取bitmap.
     *
     * @param bmp
     * @throws Exception
     */
    public LSOBitmapAsset(Bitmap bmp) throws Exception {
        // A recycled bitmap is rejected along with null, because its size could not be read.
        if (bmp == null || bmp.isRecycled()) {
            throw new Exception("LSOBitmapAsset ERROR. input bmp error :");
        }
        this.path = null;
        this.fromFile=false;
        this.bitmap = bmp;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }
    /**
     * 从图片文件创建.
     *
     * @param path
     * @throws Exception
     */
    public LSOBitmapAsset(String path) throws Exception {
        super();
        if ( !FileUtils2.fileExist(path)) {
            LSOLog.e("LSOBitmapAsset ERROR. File not exist. file path is :" + path);
            throw new Exception("LSOBitmapAsset ERROR. File not exist. file path is :" + path);
        }
        this.path = path;
        this.fromFile=true;

        // The extension is the text after the last dot, for example "photo.JPG" gives "JPG". A
        // path without a dot gives an empty string and takes the non-JPEG branch.
        String ext = "";
        if(path!=null){
            int i = path.lastIndexOf('.');
            if (i >= 0) {
                ext = path.substring(i + 1);
            }
        }
        if ("jpg".equalsIgnoreCase(ext) || "JPEG".equalsIgnoreCase(ext)){
            ExifInterface exif=null;
            try {
                // If Exif cannot be read, exif stays null, width and height stay 0, and the check
                // below throws.
                exif = new ExifInterface(path);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (exif != null) {
                // If either tag is missing, parseInt receives null and throws, which fails
                // construction.
                imageWidth = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                imageHeight = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));

                // A missing orientation tag maps to UNDEFINED and falls to 0 degrees.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationDegrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationDegrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationDegrees = 270;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        rotationDegrees = 0;
                        break;
                }
            }

            // Take care of vertical high-res
            if(rotationDegrees == 90 || rotationDegrees==270) {
                this.width=imageHeight;
                this.height=imageWidth;
            }
            else {
                this.width=imageWidth;
                this.height=imageHeight;
            }
        }else{
            this.width = LayerShader.getImageWidth(path);
            this.height = LayerShader.getImageHeight(path);
        }
        // A zero dimension from either source fails construction.
        if(this.width==0 || this.height==0){
            LSOLog.e("LSOBitmapAsset ERROR.width or height is zero");
            throw new Exception("LSOBitmapAsset ERROR.width or height is zero");
        }
    }
    /**
     * debug用
     * 用ExifInterface 获取图片的属性,方向等.
     * @param path
     */
    public static void getImageInfo(String path){
        // Only IOException is caught and printed; a parse error from a missing size tag still
        // propagates.
        ExifInterface exif;
        int imageWidth=0;
        int imageHeight=0;
        int rotationDegrees=0;
        try {
            exif = new ExifInterface(path);
            imageWidth = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
            imageHeight = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationDegrees = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    rotationDegrees = 0;
                    break;
            }
            LSOLog.i(" image Path info . size: "+imageWidth+" x "+imageHeight+ " degree:"+rotationDegrees);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取图片,如果是文件类型的,会增加旋转度.
     * @return
     */
    public Bitmap getBitmap() {
        synchronized(this) {
            // Decoding happens only when there is no live bitmap and a path exists. A recycled
            // caller-supplied bitmap is returned as it is.
            if (this.bitmap == null || this.bitmap.isRecycled()) {
                if (this.path != null) {
                    this.bitmap = BitmapFactory.decodeFile(this.path);
                    // 加载时,调整一下图片
                    if (rotationDegrees != 0) {
                        // The rotation is applied to the pixels with a matrix; the unrotated
                        // decode is recycled once the rotated copy exists.
                        Bitmap  rowBitmap=bitmap;
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotationDegrees);
                        this.bitmap = Bitmap.createBitmap(rowBitmap, 0, 0, rowBitmap.getWidth(), rowBitmap.getHeight(), matrix, true);
                        rowBitmap.recycle();
                    }
                }
            }
            return this.bitmap;
        }
    }
    /**
     * 如果是文件模式, 回收当前的位图. 再调用getBitmap()时会重新载入图片文件.
     */
    public void setReclcyeBitmap(){
        synchronized(this){
            if(this.fromFile){
                if(this.bitmap!=null && !this.bitmap.isRecycled()){
                    this.bitmap.recycle();
                    this.bitmap=null;
                }
            }
        }
    }

    @Override
    public void release(){
        super.release();
        LSOLog.d(tag!=null ? tag+":" : "LSOBitmapAsset is released...");
    }
}
