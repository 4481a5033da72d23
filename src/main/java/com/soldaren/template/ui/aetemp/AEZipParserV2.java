/*
 * Handles version 2 templates, whose encrypted JSON already holds a complete AEConfigData. That
 * JSON is parsed directly instead of being built from animation layers. Lower versions go to
 * AEZipParserV1, and higher ones return null.
 */
package com.soldaren.template.ui.aetemp;

import com.soldaren.common.utils.JsonParserUtil;
import com.soldaren.template.model.AEConfigData;
import com.soldaren.template.model.AEJsonData;

import java.io.File;

public class AEZipParserV2 extends AEZipParserV1 {
    @Override
    public AEConfigData getAEConfigData(File zipfile, int version) {
        if (version < 2) {
            return super.getAEConfigData(zipfile, version);
        } else if (version > 2)
            return null;

        // A directory is resolved to its data.json, and a missing file yields null.
        if (zipfile.isDirectory()) {
            zipfile = new File(zipfile, "data.json");
        }
        if (!zipfile.exists()) {
            return null;
        }

        String jsonTxt = decryptionJson(zipfile);
        AEConfigData vinfo = JsonParserUtil.jsonToBean(jsonTxt, AEConfigData.class);
        if (null == vinfo) {
            return null;
        }

        return vinfo;
    }

    @Override
    public AEJsonData getAEJsonData(File zipfile, int version) {
        if (version < 2) {
            return super.getAEJsonData(zipfile, version);
        } else if (version > 2) {
            return null;
        }
        // Unlike getAEConfigData, a directory is rejected here rather than resolved to data.json.
        if (!zipfile.exists() || zipfile.isDirectory()) {
            return null;
        }

        String jsonTxt = decryptionJson(zipfile);

        AEJsonData aeJsonData = JsonParserUtil.jsonToBean(jsonTxt, AEJsonData.class);
        if (aeJsonData == null) {
            return null;
        }

        return aeJsonData;
    }
}
