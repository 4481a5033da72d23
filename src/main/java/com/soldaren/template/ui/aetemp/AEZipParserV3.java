/*
 * Entry parser for template versions up to 3. Versions below 3 pass through AEZipParserV2 and then
 * AEZipParserV1, and versions above 3 return null. For version 3 it decrypts the animation JSON
 * and collects image assets and type-5 text layers into editable elements. It then wraps them in a
 * config with one range per element, a fixed 720x1280 canvas and whichever optional videos and
 * font sit beside the JSON. buildConfig and buildElements are private, so they serve only version
 * 3.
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

public class AEZipParserV3 extends AEZipParserV2 {
    // 返回组装好的vinfo
    private AEConfigData buildConfig(String tmpDir, AEJsonData aeJsonData) {

        AEConfigData vInfo = new AEConfigData();

        List<AEConfigData.Element> elementList = buildElements(tmpDir, aeJsonData);
        // Without editable elements there is no usable template, so null is returned instead of an
        // empty config.
        if (elementList.size() == 0) {
            return null;
        }

        List<AEConfigData.Range> rangeList = new ArrayList<>();
        // Each element gets its own range holding a single reference to its eid at (0,0); elements
        // image0 and text0 make two ranges.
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

        // Videos are stored as names relative to tmpDir and only when the file exists; the font,
        // when present, is stored as an absolute path.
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

        // Duration 0 and size 720x1280 are fixed values, not read from the JSON.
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
        // imageIdx counts only image assets. textIdx is shared by text found in assets and in
        // top-level layers, so text eids stay unique across both.
        int imageIdx = 0;
        int textIdx = 0;
        for (AEAssetsData aeAssetsData : aeJsonData.assets) {

            // Null assets and assets without an id are skipped without using up an index.
            if (aeAssetsData == null || aeAssetsData.getId() == null) {
                continue;
            }

            if (aeAssetsData.getId().startsWith("image")) {
                // 将图片加入到element中
                AEConfigData.Element element_image = new AEConfigData.Element();
                // For the second image asset this gives aeKey image_1 and eid image1.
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
                        // Only type 5 layers are taken as text; the layer name serves as both key
                        // and initial text.
                        if (aeLayersData != null && aeLayersData.ty == 5) {
                            AEConfigData.Element element_text = new AEConfigData.Element();
                            element_text.setAeKey(aeLayersData.nm);
                            element_text.setEid("text" + textIdx++);
                            element_text.setType(AEConfigData.Element.TYPE_TEXT);
                            element_text.setCanEdit(true);
                            element_text.setAlign(1);
                            // Asset text gets width and height 0, while top-level text below gets
                            // the full 720x1280.
                            element_text.setW(0);
                            element_text.setH(0);
                            element_text.setText(aeLayersData.nm);

                            if (FileUtil.fileExists(new File(tmpDir, "font.TTF").toString())) {
                                element_text.setFontName(new File(tmpDir, "font.TTF").toString());
                            }
                            // Font size and color are read from the first keyframe. A missing path
                            // or a color list shorter than three throws and is swallowed, leaving
                            // unset whatever came after the failure.
                            try {
                                element_text.setFontSize(aeLayersData.t.d.k.get(0).s.s);
                                List<Float> lf = aeLayersData.t.d.k.get(0).s.fc;
                                // Each channel is scaled by 255 and truncated before hex
                                // formatting: 1.0, 0.0 and 0.5 give 255, 0 and 127, so the color
                                // is 0xff007f.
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

        // Top-level composition layers come after all assets and continue the text numbering.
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
                    // Top-level text size is converted from px to dp and truncated to int, while
                    // asset text above keeps the raw size.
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
        // Versions below 3 fall through the parent chain, and anything above 3 is unsupported.
        if (version < 3) {
            return super.getAEConfigData(zipfile, version);
        } else if (version > 3) {
            return null;
        }
        AEJsonData aeJsonData = getAEJsonData(zipfile, version);
        if (aeJsonData == null) {
            return null;
        }
        // tmpDir is where the optional media files are looked for: the directory passed in, or the
        // parent of the JSON file.
        String tmpDir = zipfile.isDirectory() ? zipfile.toString() : zipfile.getParent();
        return buildConfig(tmpDir, aeJsonData);
    }

    @Override
    public AEJsonData getAEJsonData(File zipFIle, int version) {
        if (version < 3 ) {
            return super.getAEJsonData(zipFIle, version);
        } else if (version > 3) {
            return null;
        }

        // For version 3 the path must be an existing plain file. A directory returns null, which
        // also makes getAEConfigData return null.
        if (!zipFIle.exists() || zipFIle.isDirectory()) {
            return null;
        }

        String jsonTxt = decryptionJson(zipFIle.isDirectory() ? new File(zipFIle, "data.json") : zipFIle);

        AEJsonData aeJsonData = JsonParserUtil.jsonToBean(jsonTxt, AEJsonData.class);
        if (aeJsonData == null) {
            return null;
        }

        return aeJsonData;
    }
}
