package com.belrolia.mengliao.match.base;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Test-only stand-in for the device's JPEG encoder behind YuvImage.compressToJpeg (libjpeg, native), which
 * Robolectric has in neither graphics mode, so the photo the camera screens take (BaseCameraFragment) is written:
 * an NV21 image goes to the JDK's JPEG encoder with its Y, Cb and Cr samples as they are (each V/U pair serving
 * its 2x2 block), as the device hands them to libjpeg. Another format answers false, as nothing is written.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {

    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] oriYuv, int format, int width, int height,
            int[] offsets, int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
        // Only NV21 is encoded; any other format returns false before anything is written to
        // stream.
        if (format != ImageFormat.NV21) {
            return false;
        }
        // a raster of three bands is written without colour conversion, as Y, Cb and Cr
        WritableRaster ycc = Raster.createBandedRaster(DataBuffer.TYPE_BYTE, width, height, 3, null);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // NV21 stores one interleaved V,U pair per 2x2 block, so x/2*2 finds the pair's
                // start; for pixel (5,3), vu = offsets[1] + 1*strides[1] + 4.
                int vu = offsets[1] + y / 2 * strides[1] + x / 2 * 2;
                ycc.setSample(x, y, 0, oriYuv[offsets[0] + y * strides[0] + x] & 0xff);
                // U is the second byte of the pair and goes to band 1 (Cb).
                ycc.setSample(x, y, 1, oriYuv[vu + 1] & 0xff);
                ycc.setSample(x, y, 2, oriYuv[vu] & 0xff);
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // Quality 0..100 maps to 0..1, e.g. 90 becomes 0.9f.
        param.setCompressionQuality(quality / 100f);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(ycc, null, null), param);
            return true;
        } catch (IOException e) {
            // A failed write answers false, the same as an unsupported format.
            return false;
        } finally {
            writer.dispose();
        }
    }
}
