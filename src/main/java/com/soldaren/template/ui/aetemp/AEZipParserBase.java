/*
 * Shared decryption step for template parsers: it reads an encrypted file, decrypts its bytes and
 * returns them as text.
 */
package com.soldaren.template.ui.aetemp;

import com.soldaren.common.utils.IOUtil;
import com.soldaren.common.utils.TxtEncryptUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

public abstract class AEZipParserBase implements IAEZipParser {
    // 文件解密
    @Override
    public String decryptionJson(File file) {
        String content = null;
        // Directories and missing files are not read, and null is returned for them.
        if (!file.isDirectory() && file.exists()) {
            byte[] origData = TxtEncryptUtil.decrypt(TxtEncryptUtil.readBytes(file));

            // 把解密后的数据转成字符串
            InputStream inputStream = new ByteArrayInputStream(origData);
            content = IOUtil.convertStreamToString(inputStream);
        }
        return content;
    }

}
