/*
 * Builds an editable template description for template versions up to 1 from an encrypted
 * animation JSON. getAEConfigData decrypts and parses the JSON through getAEJsonData.
 * buildElements then turns image assets and text layers into editable elements. buildConfig wraps
 * those elements with one range each, a fixed 720x1280 size and any media files found beside the
 * JSON. The path given may be the JSON file itself or its directory, in which case data.json
 * inside is read. Versions above 1 yield null, and a template with no image or text elements
 * yields a null config.
 */
package com.soldaren.template.ui.aetemp;

import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.JsonParserUtil;
import com.soldaren.template.model.AEAssetsData;
import com.soldaren.template.model.AEConfigData;
import com.soldaren.template.model.AEJsonData;
import com.soldaren.template.model.AELayersData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AEZipParserV1 extends AEZipParserBase {

    // 返回组装好的vinfo
    private AEConfigData buildConfig(String tmpDir, AEJsonData aeJsonData) {

        AEConfigData vInfo = new AEConfigData();

        // With no elements nothing is editable, so no config is returned.
        List<AEConfigData.Element> elementList = buildElements(tmpDir, aeJsonData);
        if (elementList.size() == 0) {
            return null;
        }

        List<AEConfigData.Range> rangeList = new ArrayList<>();
        // One range per element, each pointing at that element's eid at offset (0,0). Three
        // elements image0, text0 and text1 give three ranges.
        for (int i = 0; i < elementList.size(); i++) {
            AEConfigData.Range range = new AEConfigData.Range();
            range.setPreviewImage("");
            range.setRange("");

            List<AEConfigData.Range.RangeElement> rangeElementList = new ArrayList<>();
            AEConfigData.Range.RangeElement re = new AEConfigData.Range.RangeElement();
            re.setEid(elementList.get(i).getEid());
            re.setX(0);
            re.setY(0);
            rangeElementList.add(re);
            range.setRangeElements(rangeElementList);

            rangeList.add(range);
        }

        // The entry JSON name is fixed. Optional videos are recorded by bare file name and only if
        // present in tmpDir, while the font is recorded as a full path.
        vInfo.setAeJson("data.json");
        vInfo.setBgMusic("");
        if (FileUtil.fileExists(new File(tmpDir, "mvBg.mp4").toString())) {
            vInfo.setBgVideo("mvBg.mp4");
        }
        if (FileUtil.fileExists(new File(tmpDir, "mvColor.mp4").toString())) {
            vInfo.setColorVideo("mvColor.mp4");
        }
        if (FileUtil.fileExists(new File(tmpDir, "mvMask.mp4").toString())) {
            vInfo.setMaskVideo("mvMask.mp4");
        }

        if (FileUtil.fileExists(new File(tmpDir, "font.TTF").toString())) {
            vInfo.setFontPath(new File(tmpDir, "font.TTF").toString());
        }

        // Duration is left at 0 and the canvas is fixed at 720x1280; neither is read from the
        // JSON.
        vInfo.setDuration(0);
        vInfo.setW(720);
        vInfo.setH(1280);
        vInfo.setKey("data");
        vInfo.setElements(elementList);
        vInfo.setRanges(rangeList);

        return vInfo;
    }

    private List<AEConfigData.Element> buildElements(String tmpDir, AEJsonData aeJsonData) {

        List<AEConfigData.Element> elementList = new ArrayList<>();
        // Images are numbered image0, image1 and so on. The text counter continues across asset
        // layers and top-level layers: two asset text layers followed by one top-level text layer
        // give text0, text1 and text2.
        int imageIdx = 0;
        int textIdx = 0;
        for (AEAssetsData aeAssetsData : aeJsonData.assets) {

            // Assets without an id are skipped and use up no number.
            if (aeAssetsData == null || aeAssetsData.getId() == null) {
                continue;
            }

            // Assets whose id begins with image become image elements sized from the asset; every
            // other asset is searched for text layers.
            if (aeAssetsData.getId().startsWith("image")) {
                // 将图片加入到element中
                AEConfigData.Element element_image = new AEConfigData.Element();
                // The aeKey has an underscore and the eid does not: the first image gets image_0
                // and image0.
                element_image.setAeKey("image_" + imageIdx);
                element_image.setEid("image" + imageIdx++);;
                element_image.setCanEdit(true);
                element_image.setW(aeAssetsData.getW());
                element_image.setH(aeAssetsData.getH());
                element_image.setImageName("");
                element_image.setType(AEConfigData.Element.TYPE_IMAGE);
                elementList.add(element_image);
            } else {
                // 获取文字
                if (aeAssetsData.getLayers() != null) {
                    List<AELayersData> layersList = aeAssetsData.getLayers();
                    for (AELayersData aeLayersData : layersList) {
                        // Layer type 5 is treated as a text layer; its name becomes both the key
                        // and the default text.
                        if (aeLayersData != null && aeLayersData.ty == 5) {
                            AEConfigData.Element element_text = new AEConfigData.Element();
                            element_text.setAeKey(aeLayersData.nm);
                            element_text.setEid("text" + textIdx++);
                            element_text.setType(AEConfigData.Element.TYPE_TEXT);
                            element_text.setCanEdit(true);
                            element_text.setAlign(1);
                            // Text inside an asset gets a 0x0 size, unlike top-level text, which
                            // gets 720x1280.
                            element_text.setW(0);
                            element_text.setH(0);
                            element_text.setText(aeLayersData.nm);

                            if (FileUtil.fileExists(new File(tmpDir, "font.TTF").toString())) {
                                element_text.setFontName(new File(tmpDir, "font.TTF").toString());
                            }
                            // Size and color come from the first keyframe. A missing piece throws
                            // and is ignored, leaving later properties unset; size is set before
                            // color is read, so a missing color keeps the size.
                            try {
                                element_text.setFontSize(aeLayersData.t.d.k.get(0).s.s);
                                List<Float> lf = aeLayersData.t.d.k.get(0).s.fc;
                                // Color channels are 0..1 floats scaled to 0..255 and truncated:
                                // [1.0, 0.5, 0.0] becomes 0xff7f00.
                                String color = String.format("0x%02x%02x%02x", (int) (lf.get(0) * 255),
                                        (int) (lf.get(1) * 255),
                                        (int) (lf.get(2) * 255));
                                element_text.setTextColor(color);
                            } catch (Exception e) {
                                // 字号或颜色数据缺失时忽略
                            }

                            elementList.add(element_text);
                        }
                    }
                }
            }
        }

        // Top-level layers of the composition are scanned after all assets.
        for (AELayersData aeLayersData : aeJsonData.layers) {
            if (aeLayersData == null) {
                continue;
            }

            if (aeLayersData.ty == 5) {
                AEConfigData.Element element_text = new AEConfigData.Element();
                element_text.setAeKey(aeLayersData.nm);
                element_text.setEid("text" + textIdx++);
                element_text.setType(AEConfigData.Element.TYPE_TEXT);
                element_text.setCanEdit(true);
                element_text.setAlign(1);
                element_text.setW(720);
                element_text.setH(1280);
                element_text.setText(aeLayersData.nm);

                if (FileUtil.fileExists(new File(tmpDir, "font.TTF").toString())) {
                    element_text.setFontName(new File(tmpDir, "font.TTF").toString());
                }

                try {
                    // Here the size is converted from px to dp and cast to int, while asset text
                    // passes the raw value.
                    element_text.setFontSize((int)DensityUtil.px2dp(aeLayersData.t.d.k.get(0).s.s));
                    List<Float> lf = aeLayersData.t.d.k.get(0).s.fc;
                    String color = String.format("0x%02x%02x%02x", (int) (lf.get(0) * 255),
                            (int) (lf.get(1) * 255),
                            (int) (lf.get(2) * 255));

                    element_text.setTextColor(color);
                } catch (Exception e) {
                    // 字号或颜色数据缺失时忽略
                }
                elementList.add(element_text);
            }
        }

        return elementList;
    }


    @Override
    public AEConfigData getAEConfigData(File zipfile, int version) {
        AEJsonData aeJsonData = getAEJsonData(zipfile, version);
        if (aeJsonData == null) {
            return null;
        }
        // Media files are looked for next to the JSON: in the directory itself, or in the JSON
        // file's parent folder.
        String tmpDir = zipfile.isDirectory() ? zipfile.toString() : zipfile.getParent();
        return buildConfig(tmpDir, aeJsonData);
    }

    @Override
    public AEJsonData getAEJsonData(File zipfile, int version) {
        // Only versions up to 1 are handled here; higher ones return null.
        if (version > 1) {
            return null;
        }
        String jsonTxt = null;

        // A directory means its data.json is read; otherwise the path is the encrypted JSON
        // itself.
        jsonTxt = decryptionJson(zipfile.isDirectory() ? new File(zipfile, "data.json") : zipfile);

        AEJsonData aeJsonData = JsonParserUtil.jsonToBean(jsonTxt, AEJsonData.class);
        if (aeJsonData == null) {
            return null;
        }

        return aeJsonData;
    }
}
