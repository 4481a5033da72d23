/*
 * Resolves font files for AE templates by a numeric resource type. For any type other than 2,
 * fontName is a local file path that is only checked for existence. Type 2 fonts live in a folder
 * named after the font under the configured AE font directory. When that folder has no font, a zip
 * is fetched, unpacked and searched again. The zip comes from bundled assets in test mode and over
 * HTTP otherwise. getFontFile is the lookup both paths share, and it returns null whenever no
 * usable file is found.
 */
package com.soldaren.template.ui.aetemp;

import android.os.Looper;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.HttpRequest;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.template.App;
import com.soldaren.template.ui.test.AETempTest;

import java.io.File;

public class FontLibrary {
    private static final String TAG = "FontLibrary";

    /**
     * 下载字体包并解压，该方法不能在主线程中执行
     *
     * @return 如果字体本地已经存在了，就不会往网络去下载了
     */
    public static File downloadFont(String fontUrl, String fontName, int fontResType) {
        // Both checks run before the type is looked at, so even a local-path font needs a
        // non-empty URL.
        if (fontUrl == null || fontUrl.isEmpty()) {
            return null;
        }
        if (fontName == null || fontName.isEmpty()) {
            return null;
        }
        if (fontResType != 2) {
            return getFontFile(fontName, fontResType);
        } else {
            // The main-thread guard covers only type 2, since only that branch may download and
            // unzip.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                throw new RuntimeException("Cannot be called in the main thread!");
            }

            File fontFile = getFontFile(fontName, fontResType);
            if (fontFile != null) {
                return fontFile;
            }

            String fontDir = App.getConfig().config().getAEFontDir();
            FileUtil.mkdirs(fontDir);
            // The archive is written as <fontName>.tmp, and any leftover file from an earlier
            // attempt is removed first.
            File zipFile = new File(fontDir, fontName + ".tmp");
            if (zipFile.exists()) {
                zipFile.delete();
            }

            // Test mode reads assets/font_zip/<fontName>.zip and ignores fontUrl.
            if (AETempTest.TEST) { //打包字体ZIP到本地
                try {
                    FileUtil.fileCopy(BaseApplicatoin.getContext().getAssets().open("font_zip/" + fontName + ".zip"), zipFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                if (!HttpRequest.downloadFile(fontUrl, zipFile.getPath(), 0, null)) {
                    DDLog.e(TAG, "download font failed! font name is " + fontName + "  url=" + fontUrl);
                    return null;
                }
            }

            // Unpacks into a folder named after the font, passing a "-tmp" folder as
            // FileUtil.unzip's third argument; an unzip failure yields null.
            if (!FileUtil.unzip(zipFile, new File(fontDir, fontName), new File(fontDir, fontName + "-tmp"))) {
                return null;
            }

            // Looking up again means the result is null when the archive held neither
            // <fontName>.ttf nor <fontName>.otf.
            return getFontFile(fontName, fontResType);
        }
    }

    /**
     * 获取字体Font文件
     *
     * @param fontResType 字体的类型
     * @param fontName    字体的文件名
     */
    public static File getFontFile(String fontName, int fontResType) {
        if (fontName == null || fontName.isEmpty()) {
            return null;
        }
        if (fontResType != 2) {
            // Directories and missing paths both give null.
            File fontFile = new File(fontName);
            if (fontFile.isFile() && fontFile.exists()) {
                return fontFile;
            } else {
                return null;
            }
        } else {
            // For a font named "Hei" this checks <dir>Hei/Hei.ttf, then <dir>Hei/Hei.otf, so .ttf
            // wins when both exist.
            String fontDir = App.getConfig().config().getAEFontDir() + fontName + "/";
            File fontFile = new File(fontDir, fontName + ".ttf");
            if (!fontFile.exists()) {
                fontFile = new File(fontDir, fontName + ".otf");
                if (!fontFile.exists()) {
                    fontFile = null;
                }
            }
            if (fontFile == null) {
                return null;
            } else {
                return fontFile;
            }
        }
    }
}
