/*
 * Builds face-shape filters from packaged resources and feeds them tracked face points. A resource
 * is either a folder or a same-named ".zip" holding a shader file ("glsl") and a JSON config
 * ("config", falling back to "params"). Each may be decoded with ACkey before use.
 * createFilterByPath turns the config's "points_index" and "points_names" arrays into a map from
 * uniform key to a position in ITEM_TABLE, and stores it on the filter. feedFilter later reads
 * that map back and, for each entry, builds one coordinate from the detector's point array using
 * the indices and ratio of the ITEM_TABLE row. Both tables are static and shared by every
 * instance.
 */
package project.android.imageprocessing.acface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;

import cn.symetix.aichang.aichangkey.ACkey;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.android.imageprocessing.filter.aichang.RawResourceReader;

/**
 * Instances carry no fields, so every method works only on its arguments and the two static
 * tables, and one instance can serve any number of resources.
 */
public class ACFaceResourceHelper {

    /**
     * Tag for the error log written when getContent's zip read throws.
     */
    static final String TAG = ACFaceResourceHelper.class.getSimpleName();

    /**
     * Of these values, parseType only ever returns FaceU or FaceU_FaceShape.
     */
    public enum FaceResourceType {
        FaceU, // 传统faceU脸型
        FaceShape,
        FaceU_FaceShape, // 趋同faceU和脸型
        ImageFilter,
    }

    // 点名称与点序号的对应表
    static FaceTraceNameIndex[] NAME_TABLE = new FaceTraceNameIndex[]{
            new FaceTraceNameIndex("p_faceleft", 2),
            new FaceTraceNameIndex("p_chin_left", 10),
            new FaceTraceNameIndex("p_chin", 16),
            new FaceTraceNameIndex("p_chin_right", 22),
            new FaceTraceNameIndex("p_faceright", 30),
            new FaceTraceNameIndex("p_noseleg", 44),
            new FaceTraceNameIndex("p_nose", 46),
            new FaceTraceNameIndex("p_eyea_left", 52),
            new FaceTraceNameIndex("p_eyea_right", 55),
            new FaceTraceNameIndex("p_eyeb_left", 58),
            new FaceTraceNameIndex("p_eyeb_right", 61),
            new FaceTraceNameIndex("p_eyea_up", 72),
            new FaceTraceNameIndex("p_eyea_down", 73),
            new FaceTraceNameIndex("p_eyea", 74),
            new FaceTraceNameIndex("p_eyeb_up", 75),
            new FaceTraceNameIndex("p_eyeb_down", 76),
            new FaceTraceNameIndex("p_eyeb", 77),
            new FaceTraceNameIndex("p_left", 84),
            new FaceTraceNameIndex("p_top", 87),
            new FaceTraceNameIndex("p_right", 90),
            new FaceTraceNameIndex("p_bottom", 93),
    };

    // 各点的属性和坐标表
    public static FaceTraceItem ITEM_TABLE[] = new FaceTraceItem[]{
            new FaceTraceItem(0, "left_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(0, P95Idx.P95Type.N), 0),
            new FaceTraceItem(1, "left_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(0, P95Idx.P95Type.N), 0.5f),
            new FaceTraceItem(2, "left_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(1, P95Idx.P95Type.N), 0),
            new FaceTraceItem(3, "left_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(1, P95Idx.P95Type.N), 0.9f),
            new FaceTraceItem(4, "left_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(2, P95Idx.P95Type.N), 0.5f),
            new FaceTraceItem(5, "left_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(2, P95Idx.P95Type.N), 0.8f),
            new FaceTraceItem(6, "left_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(3, P95Idx.P95Type.N), 0),
            new FaceTraceItem(7, "left_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(3, P95Idx.P95Type.N), 0.3f),
            new FaceTraceItem(8, "left_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(4, P95Idx.P95Type.N), 0),
            new FaceTraceItem(9, "left_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(5, P95Idx.P95Type.N), 0),
            new FaceTraceItem(10, "left_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(5, P95Idx.P95Type.N), 0.2f),
            new FaceTraceItem(11, "left_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(6, P95Idx.P95Type.N), 0),
            new FaceTraceItem(12, "left_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(6, P95Idx.P95Type.N), 0.5f),
            new FaceTraceItem(13, "left_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(7, P95Idx.P95Type.N), 0),
            new FaceTraceItem(14, "left_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(7, P95Idx.P95Type.N), 0.5f),
            new FaceTraceItem(15, "left_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(8, P95Idx.P95Type.N), 0),


            new FaceTraceItem(16, "chin", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(9, P95Idx.P95Type.N), 0),


            new FaceTraceItem(17, "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(10, P95Idx.P95Type.X), 0),
            new FaceTraceItem(18, "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(11, P95Idx.P95Type.X), 0.5f),
            new FaceTraceItem(19, "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(11, P95Idx.P95Type.X), 0),
            new FaceTraceItem(20, "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(12, P95Idx.P95Type.X), 0.5f),
            new FaceTraceItem(21, "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(12, P95Idx.P95Type.X), 0),
            new FaceTraceItem(22, "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(13, P95Idx.P95Type.X), 0.2f),
            new FaceTraceItem(23, "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(13, P95Idx.P95Type.X), 0),
            new FaceTraceItem(24, "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(14, P95Idx.P95Type.X), 0),
            new FaceTraceItem(25, "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(15, P95Idx.P95Type.X), 0.3f),
            new FaceTraceItem(26, "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(15, P95Idx.P95Type.X), 0),
            new FaceTraceItem(27, "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(16, P95Idx.P95Type.X), 0.8f),
            new FaceTraceItem(28, "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(16, P95Idx.P95Type.X), 0.5f),
            new FaceTraceItem(29, "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(17, P95Idx.P95Type.X), 0.9f),
            new FaceTraceItem(30, "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(17, P95Idx.P95Type.X), 0),
            new FaceTraceItem(31, "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(19, P95Idx.P95Type.X), 0.5f),
            new FaceTraceItem(32, "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(18, P95Idx.P95Type.I), 0),


            new FaceTraceItem(33, "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(19, P95Idx.P95Type.N), 0),
            new FaceTraceItem(34, "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(20, P95Idx.P95Type.N), 0),
            new FaceTraceItem(35, "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(21, P95Idx.P95Type.N), 0),
            new FaceTraceItem(36, "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(22, P95Idx.P95Type.N), 0),
            new FaceTraceItem(37, "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(23, P95Idx.P95Type.I), 0),


            new FaceTraceItem(38, "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(30, P95Idx.P95Type.N), 0),
            new FaceTraceItem(39, "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(31, P95Idx.P95Type.N), 0),
            new FaceTraceItem(40, "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(32, P95Idx.P95Type.N), 0),
            new FaceTraceItem(41, "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(33, P95Idx.P95Type.N), 0),
            new FaceTraceItem(42, "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(34, P95Idx.P95Type.I), 0),


            new FaceTraceItem(43, "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(63, 74, P95Idx.P95Type.L), 0.5f),
            new FaceTraceItem(44, "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(63, 74, P95Idx.P95Type.L), 0.5f),
            new FaceTraceItem(45, "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(65, 72, P95Idx.P95Type.L), 0.5f),
            new FaceTraceItem(46, "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(66, 70, P95Idx.P95Type.R), 0),
            new FaceTraceItem(47, "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(67, P95Idx.P95Type.I), 0),
            new FaceTraceItem(48, "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(68, P95Idx.P95Type.I), 0),
            new FaceTraceItem(49, "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(68, P95Idx.P95Type.N), 0.5f),
            new FaceTraceItem(50, "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(69, P95Idx.P95Type.I), 0),
            new FaceTraceItem(51, "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(70, P95Idx.P95Type.I), 0),


            new FaceTraceItem(52, "left_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(39, P95Idx.P95Type.I), 0),
            new FaceTraceItem(53, "left_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(41, P95Idx.P95Type.I), 0),
            new FaceTraceItem(54, "left_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(43, P95Idx.P95Type.I), 0),
            new FaceTraceItem(55, "left_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(45, P95Idx.P95Type.I), 0),
            new FaceTraceItem(56, "left_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(47, P95Idx.P95Type.I), 0),
            new FaceTraceItem(57, "left_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(49, P95Idx.P95Type.I), 0),
            new FaceTraceItem(58, "right_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(51, P95Idx.P95Type.I), 0),
            new FaceTraceItem(59, "right_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(53, P95Idx.P95Type.I), 0),
            new FaceTraceItem(60, "right_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(55, P95Idx.P95Type.I), 0),
            new FaceTraceItem(61, "right_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(57, P95Idx.P95Type.I), 0),
            new FaceTraceItem(62, "right_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(59, P95Idx.P95Type.I), 0),
            new FaceTraceItem(63, "right_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(61, P95Idx.P95Type.I), 0),


            new FaceTraceItem(64, "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(28, P95Idx.P95Type.I), 0),
            new FaceTraceItem(65, "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(27, P95Idx.P95Type.I), 0),
            new FaceTraceItem(66, "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(26, P95Idx.P95Type.I), 0),
            new FaceTraceItem(67, "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(25, P95Idx.P95Type.I), 0),
            new FaceTraceItem(68, "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(38, P95Idx.P95Type.I), 0),
            new FaceTraceItem(69, "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(37, P95Idx.P95Type.I), 0),
            new FaceTraceItem(70, "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(36, P95Idx.P95Type.I), 0),
            new FaceTraceItem(71, "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(35, P95Idx.P95Type.I), 0),
            new FaceTraceItem(72, "left_pupil", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(42, P95Idx.P95Type.I), 0),
            new FaceTraceItem(73, "left_pupil", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(48, P95Idx.P95Type.I), 0),
            new FaceTraceItem(74, "left_pupil", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(42, 48, P95Idx.P95Type.L), 0.5f),

            new FaceTraceItem(75, "right_pupil", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(54, P95Idx.P95Type.I), 0),
            new FaceTraceItem(76, "right_pupil", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(60, P95Idx.P95Type.I), 0),
            new FaceTraceItem(77, "right_pupil", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(54, 60, P95Idx.P95Type.L), 0.5f),

            new FaceTraceItem(78, "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(63, P95Idx.P95Type.I), 0),
            new FaceTraceItem(79, "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(74, P95Idx.P95Type.I), 0),
            new FaceTraceItem(80, "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(65, P95Idx.P95Type.I), 0),
            new FaceTraceItem(81, "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(72, P95Idx.P95Type.I), 0),
            new FaceTraceItem(82, "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(66, P95Idx.P95Type.I), 0),
            new FaceTraceItem(83, "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(71, P95Idx.P95Type.I), 0),

            new FaceTraceItem(84, "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(75, P95Idx.P95Type.I), 0),
            new FaceTraceItem(85, "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(76, P95Idx.P95Type.I), 0),
            new FaceTraceItem(86, "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(77, P95Idx.P95Type.I), 0),
            new FaceTraceItem(87, "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(78, P95Idx.P95Type.I), 0),
            new FaceTraceItem(88, "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(79, P95Idx.P95Type.I), 0),
            new FaceTraceItem(89, "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(80, P95Idx.P95Type.I), 0),
            new FaceTraceItem(90, "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(81, P95Idx.P95Type.I), 0),
            new FaceTraceItem(91, "lip_bottom", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(82, P95Idx.P95Type.I), 0),
            new FaceTraceItem(92, "lip_bottom", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(83, P95Idx.P95Type.I), 0),
            new FaceTraceItem(93, "lip_bottom", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(84, P95Idx.P95Type.I), 0),
            new FaceTraceItem(94, "lip_bottom", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(85, P95Idx.P95Type.I), 0),
            new FaceTraceItem(95, "lip_bottom", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(86, P95Idx.P95Type.I), 0),
            new FaceTraceItem(96, "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(87, P95Idx.P95Type.I), 0),
            new FaceTraceItem(97, "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(88, P95Idx.P95Type.I), 0),
            new FaceTraceItem(98, "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(89, P95Idx.P95Type.I), 0),
            new FaceTraceItem(99, "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(90, P95Idx.P95Type.I), 0),
            new FaceTraceItem(100, "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(91, P95Idx.P95Type.I), 0),
            new FaceTraceItem(101, "lip_bottom", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(92, P95Idx.P95Type.I), 0),
            new FaceTraceItem(102, "lip_bottom", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(93, P95Idx.P95Type.I), 0),
            new FaceTraceItem(103, "lip_bottom", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(94, P95Idx.P95Type.I), 0),
            new FaceTraceItem(104, "left_pupil", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(42, 48, P95Idx.P95Type.L), 0.5f),
            new FaceTraceItem(105, "right_pupil", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(54, 60, P95Idx.P95Type.L), 0.5f),
    };

    /**
     * Fixed entry names looked up inside a resource folder or zip; getContent matches them
     * exactly, so an entry nested in a subfolder of the zip is not found.
     */
    enum KEYFILE {
        KEY_SHADER("glsl"),
        KEY_CFG("config"),
        KEY_PARAMS("params");
        private String mName;

        KEYFILE(String name) {
            mName = name;
        }

        public String getFileName() {
            return mName;
        }
    }

    public ACFaceResourceHelper() {

    }

    /**
     * 从资源文件夹或同名zip中读取key对应文件的内容
     *
     * @param path   资源路径，不带.zip后缀
     * @param key    要读取的文件
     * @param decode 为true时先解密
     * @return 文件内容，读取失败时为null
     */
    public String getContent(String path, KEYFILE key, boolean decode) {
        // Stays null on every failure path, so callers only need a null check. The zip branch
        // returns strings directly.
        String ret = null;

        File f = new File(path);
        // The zip name is always derived from the original path, whether or not the plain path
        // exists.
        String fileName = String.format("%s.zip", path);

        // A null key stops before any file access. When the plain path is missing, the ".zip" form
        // is tried instead; if neither exists the result is null.
        if (key == null) {
            return ret;
        } else if (!f.exists()) {
            f = new File(fileName);
            if (!f.exists()) {
                return ret;
            }
        }

        // A folder resource is read as one file, folder + separator + entry name. For example,
        // "/res/a" with KEY_CFG reads "/res/a/config".
        if (f.isDirectory()) {
            String name = String.format("%s%s%s", f.getAbsolutePath(), File.separator, key.getFileName());
            // 读取文件内容，可能已加密
            byte[] buf = FileUtils.getFileBytes(name);

            if (buf == null) {
                return ret;
            }

            // Both branches here build the String with the platform default charset, while the zip
            // branch below uses UTF-8 explicitly.
            if (decode) {
                byte[] de = ACkey.decodebyte2(buf, buf.length);
                ret = new String(de);
            } else {
                ret = new String(buf);
            }

            return ret;
        }

        // Reached when the resolved file is not a directory. The archive opened is always path +
        // ".zip", even when the plain path existed as a regular file.
        try {
            File inputF = new File(fileName);
            ZipFile mZip = new ZipFile(fileName);
            InputStream iStrm = new BufferedInputStream(new FileInputStream(inputF));
            ZipInputStream iZstrm = new ZipInputStream(iStrm);
            ZipEntry iZent = null;
            boolean find = false;

            // A streaming pass finds the matching non-directory entry. Its bytes are then read
            // through ZipFile, which gives random access to that same entry.
            while ((iZent = iZstrm.getNextEntry()) != null) {
                if (!iZent.isDirectory() && iZent.getName().equals(key.getFileName())) {
                    find = true;
                    break;
                }
            }

            if (!find) {
                iStrm.close();
                iZstrm.close();
                mZip.close();
                return ret;
            }

            // Entry size comes from the streamed local header and is -1 when unknown. Any size of
            // zero or less returns null rather than an empty string.
            long size = iZent.getSize();
            if (size <= 0) {
                iStrm.close();
                iZstrm.close();
                mZip.close();
                return ret;
            }

            // The buffer is sized exactly to the declared entry size. The cast assumes the entry
            // fits in an int.
            byte[] raw = new byte[(int) size];
            BufferedInputStream bis = new BufferedInputStream(mZip.getInputStream(iZent));

            int readSize = 0;

            // read may return fewer bytes than asked, so the loop keeps filling from the current
            // offset until the buffer is full or the stream ends (len < 0).
            while (readSize < raw.length) {
                int len = bis.read(raw, readSize, raw.length - readSize);
                if (len < 0) {
                    break;
                }

                readSize += len;
            }

            bis.close();
            iStrm.close();
            iZstrm.close();
            mZip.close();

            // A stream that ends early leaves readSize short, and the partial content is discarded
            // as a failure.
            if (readSize != raw.length) {
                return ret;
            }

            // The decoded bytes are built with the full declared size as the length, the same
            // value as raw.length here.
            if (decode) {
                byte[] de = ACkey.decodebyte2(raw, (int) size);
                return new String(de, "utf-8");
            }

            return new String(raw, "utf-8");
        } catch (Exception e) {
            // Any I/O or zip error is logged and turned into a null result. Streams already opened
            // before the failure are not closed on this path.
            Log.e(TAG, "getContent", e);
        }

        return ret;
    }

    /**
     * 若存在glsl文件，则为FaceU_FaceShape类型
     *
     * @param path 文件夹路径
     * @return 资源类型
     */
    public FaceResourceType parseType(String path) {
        // Only a plain "glsl" file directly inside the folder counts. A resource that exists only
        // as a zip is therefore reported as FaceU.
        FaceResourceType type = FaceResourceType.FaceU;
        File f = new File(path, KEYFILE.KEY_SHADER.getFileName());
        if (f.exists()) {
            type = FaceResourceType.FaceU_FaceShape;
        }
        return type;
    }

    /**
     * 读取文件夹中的加密图片并解码为Bitmap
     *
     * @param path 文件夹路径
     * @return 解码失败时为null
     */
    public Bitmap getBitmapFromPath(String path, String fileName) {
        Bitmap ret = null;
        File f = new File(path, fileName);
        // Missing or unreadable files give null and return early; the path and buffer reference
        // are logged first either way.
        byte[] ebyte = FileUtils.getFileBytes(f.getPath());
        Log.e("dev_tag", "getBitmapFromPath: " + f.getPath() + "; ebyte: " + ebyte);
        if (ebyte == null) {
            return ret;
        }
        // These bytes are always passed through ACkey decoding; there is no flag to skip it,
        // unlike getContent.
        byte[] byteArray = ACkey.decodebyte2(ebyte, ebyte.length);
        try {
            // Any failure while decoding the image, including errors, is swallowed and leaves the
            // result null.
            ret = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 根据资源路径创建脸型滤镜
     *
     * @param path   资源路径
     * @param decode 资源是否需要解密
     * @return 没有shader或配置时为null
     */
    public FaceShapeFilter createFilterByPath(String path, boolean decode) {
        FaceShapeFilter ret = null;
        // Without shader text there is nothing to build, so an empty or unreadable shader returns
        // null before any config is read.
        String fs = getContent(path, KEYFILE.KEY_SHADER, decode);

        if (TextUtils.isEmpty(fs)) {
            return ret;
        } else {
            // The filter is created and its shader set before the config is known; a missing
            // config later discards it by returning null.
            ret = new FaceShapeFilter();
            ret.initWithFragmentShader(fs);

            JSONObject root = null;
            JSONArray parr = null;
            JSONArray narr = null;
            JSONArray barr = null;
            // Parse failures are printed and leave root null. If "config" is absent or broken, the
            // "params" fallback below decides.
            String content = getContent(path, KEYFILE.KEY_CFG, decode);
            if (!TextUtils.isEmpty(content)) {
                try {
                    root = new JSONObject(content);
                    parr = root.optJSONArray("points_index");
                    narr = root.optJSONArray("points_names");
                    barr = root.optJSONArray("assets");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            // The fallback runs only when neither point array was found. A valid "config" without
            // them is replaced by "params" if that parses, and kept otherwise.
            if (parr == null && narr == null) {
                content = getContent(path, KEYFILE.KEY_PARAMS, decode);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        root = new JSONObject(content);
                        parr = root.optJSONArray("points_index");
                        narr = root.optJSONArray("points_names");
                        barr = root.optJSONArray("assets");
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            // check enable
            if (root == null) {
                // With no parsable config at all, the shader-only filter is thrown away.
                return null;
            } else if (!root.optBoolean("enable", true)) {
                // "enable" defaults to true. When it is explicitly false, the filter is returned
                // with its shader only, with no bitmaps and no point map, so feedFilter does
                // nothing for it.
                return ret;
            }

            // build asset
            if (barr != null) {
                // Each non-empty asset name is loaded from the resource folder through
                // getBitmapFromPath. A failed load adds a null element, so the array order still
                // matches the "assets" array minus any blank names.
                List<Bitmap> mlist = new ArrayList<Bitmap>();
                for (int i = 0; i < barr.length(); i++) {
                    String tmp = barr.optString(i);
                    if (!TextUtils.isEmpty(tmp)) {
                        mlist.add(getBitmapFromPath(path, tmp));
                    }
                }
                ret.setBitmap(mlist.toArray(new Bitmap[mlist.size()]));
            }

            // build map
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            // Position i of "points_index" becomes key "location" + i. For example, [16, 46] gives
            // location0→16 and location1→46. optInt yields 0 for a non-numeric element.
            if (parr != null) {
                for (int i = 0; i < parr.length(); i++) {
                    Integer value = parr.optInt(i);
                    String key = String.format("location%d", i);
                    map.put(key, value);
                }
            }

            // Each name found in NAME_TABLE is mapped under its own name to that row's ITEM_TABLE
            // index. For example, "p_nose" gives p_nose→46. Unknown names are skipped, and a name
            // repeated in the array just rewrites the same key.
            if (narr != null) {

                for (int i = 0; i < narr.length(); i++) {
                    String name = narr.optString(i);
                    for (int j = 0; j < NAME_TABLE.length; j++) {
                        if (NAME_TABLE[j].mName.equals(name)) {
                            map.put(narr.optString(i), NAME_TABLE[j].mP106idx);
                        }
                    }
                }
            }

            // This map is what feedFilter iterates. Every value must be a valid ITEM_TABLE
            // position (0 to 105), or feedFilter will index past the table.
            ret.setPointInfoAndName(map);

            // float_params 暂未处理
            JSONObject pObj = root.optJSONObject("float_params");
            if (pObj != null) {

            }
        }

        return ret;
    }

    private String getRawShader(Context ctx, int id) {
        // Raw resources are always decoded with ACkey and turned into a String with the default
        // charset.
        byte[] buf = RawResourceReader.readFileFromRawResource(ctx, id);
        byte[] de = ACkey.decodebyte2(buf, buf.length);
        return new String(de);
    }

    /**
     * Builds the filter from two raw resources instead of files. Only "points_index" is used, and
     * there is no enable flag, no name mapping and no assets.
     */
    public ACFaceShapeFilter createFilterForFaceShare(Context ctx, int glsl, int cfg) {
        ACFaceShapeFilter ret = null;

        String fs = getRawShader(ctx, glsl);
        String ct = getRawShader(ctx, cfg);
        try {

            // Malformed JSON throws JSONException here, which the catch below turns into a null
            // result.
            JSONObject root = new JSONObject(ct);
            JSONArray parr = root.optJSONArray("points_index");

            // init filter
            ret = new ACFaceShapeFilter();
            ret.initWithFragmentShader(fs);

            // build map
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            List<Bitmap> mlist = new ArrayList<Bitmap>();

            // getInt, unlike optInt in createFilterByPath, throws on a non-integer element, so one
            // bad entry makes the whole method return null.
            for (int i = 0; i < parr.length(); i++) {
                Integer value = parr.getInt(i);
                String key = String.format("location%d", i);
                map.put(key, value);
            }

            ret.setPointInfoAndName(map);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            // A filter already built before the failure is dropped so callers never receive a
            // half-configured one.
            ret = null;
        }

        return ret;
    }

    public ACFaceShapeFilter createFilterForFaceShape(Context ctx) {
        // Uses the bundled face_filter shader and face_shape_config indices.
        return createFilterForFaceShare(ctx, R.raw.face_filter, R.raw.face_shape_config);
    }

    public ACFaceShapeFilter createFilterForTest(Context ctx) {
        ACFaceShapeFilter ret = null;
        // Only the shader is set, so this filter has no point map and feedFilter leaves it
        // untouched.
        String fs = getRawShader(ctx, R.raw.beautiful_filter5);

        // init filter
        ret = new ACFaceShapeFilter();
        ret.initWithFragmentShader(fs);

        return ret;
    }

    /**
     * Returns the mean of the first len points. For example, (0,0), (2,0), (2,2) and (0,2) give
     * (1,1). With len 0 the result is (0,0) rather than a division by zero.
     */
    private PointF shapeCenter(PointF[] pts, int len) {
        PointF ret = new PointF(0.0f, 0.0f);

        if (len == 0) {
            return ret;
        }

        for (int i = 0; i < len; i++) {
            ret.x += pts[i].x;
            ret.y += pts[i].y;
        }

        ret.x = ret.x / len;
        ret.y = ret.y / len;
        return ret;
    }

    /**
     * Does nothing when the filter is null or has no point map. pts must be long enough for every
     * index held by the referenced ITEM_TABLE rows.
     */
    public void feedFilter(FaceShapeFilter filter, PointF[] pts, int w, int h) {
        // 按ITEM_TABLE把检测点换算为滤镜需要的各点坐标
        if (filter != null && filter.getPointInfo() != null) {
            Map<String, Integer> info = filter.getPointInfo();

            // Each map entry yields one setPoint call under the same key. The visiting order is
            // the map's own iteration order.
            for (Map.Entry<String, Integer> entry : info.entrySet()) {
                String key = entry.getKey();
                Integer idx = entry.getValue();
                // The map value selects the ITEM_TABLE row, whose indices and ratio decide how the
                // point is derived. Index fields below zero mark unused slots.
                P95Idx index = ITEM_TABLE[idx.intValue()].mP95idx;
                PointF np = new PointF(0.0f, 0.0f);
                float r = ITEM_TABLE[idx.intValue()].ratio;

                // Cases by field: x2 < 0 gives a single point; x2 set but y1 < 0 gives
                // interpolation; y1 and y2 both set gives a four-point centre.
                if (index.x1 >= 0) {
                    if (index.x2 < 0) {
                        // 单点
                        np = pts[index.x1];
                    } else if (index.y1 < 0) {
                        // 两点按ratio插值
                        PointF p1 = pts[index.x1];
                        PointF p2 = pts[index.x2];
                        // Linear interpolation from p1 toward p2 by r. For example, r = 0.5, p1 =
                        // (10,20) and p2 = (30,40) give (20,30).
                        np.x = p1.x + r * (p2.x - p1.x);
                        np.y = p1.y + r * (p2.y - p1.y);

                    } else if (index.y2 >= 0) {
                        // 四点中心
                        PointF points[] = new PointF[4];
                        points[0] = pts[index.x1];
                        points[1] = pts[index.x2];
                        points[2] = pts[index.y1];
                        points[3] = pts[index.y2];

                        // When y1 is set but y2 is negative, none of these branches runs and np
                        // stays at (0,0), which is still passed to the filter.
                        np = shapeCenter(points, points.length);
                    }

                    // The frame width and height are handed through with each point so the filter
                    // can convert the coordinates itself.
                    filter.setPoint(np, key, w, h);
                } else {
                    // A row with x1 < 0 ends the whole method, so entries not yet visited in this
                    // pass receive no point.
                    return;
                }
            }
        }
    }
}
