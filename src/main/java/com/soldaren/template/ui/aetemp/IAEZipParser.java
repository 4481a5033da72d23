/*
 * Reads config data, JSON data and decrypted JSON text from an unpacked AE template folder, given
 * a template version.
 */
package com.soldaren.template.ui.aetemp;

import com.soldaren.template.model.AEConfigData;
import com.soldaren.template.model.AEJsonData;

import java.io.File;

/**
 * AE模板ZIP包解析接口
 */
public interface IAEZipParser {
    AEConfigData getAEConfigData(File baseDir,int aeVer);
    AEJsonData getAEJsonData(File baseDir,int aeVer);
    String decryptionJson(File baseDir);
}
