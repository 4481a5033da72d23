/*
 * Streams an AE json file through android.util.JsonReader into an AEComposition, reading each
 * value once. parse handles the top-level keys and passes the reader to parseAssets or
 * parseLayers. parseLayers in turn calls parseTextData and parseDocument for text layers.
 * parseAssets and parseLayers share the composition's images map: an image layer whose refId is
 * already in the map reuses that same LSOAeImageLayer object. Otherwise the layer gets a 0x0
 * placeholder, and the loop after the top-level object links the layer names back to the assets.
 * Any key not listed is skipped whole. A token of the wrong type makes the reader throw.
 */
package com.lansosdk.LanSongAe.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import com.lansosdk.LanSongAe.LSOAeImageLayer;
import com.lansosdk.LanSongAe.LSOAeTextLayerInfo;
import com.lansosdk.LanSongAe.model.AEComposition;
import com.lansosdk.LanSongAe.model.AeTextDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析 AE 导出的 json: w, h, fr, ip, op; assets 中带宽高的是图片素材; layers 中 ty=2 的是图片图层,
 * ty=5 的是文字图层 (t.d.k[].s.t 为文字). 其余字段跳过.
 */
public class JsonParser2 {
    /**
     * Values of the layer "ty" key; every other layer type is dropped.
     */
    private static final int LAYER_TYPE_IMAGE = 2;
    private static final int LAYER_TYPE_TEXT = 5;

    /**
     * The reader must be positioned at the top-level object. The fields w, h, fr, ip and op keep
     * their zero defaults when the key is absent.
     */
    public static AEComposition parse(JsonReader reader) throws IOException {
        AEComposition composition = new AEComposition();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "w":
                    composition.width = reader.nextInt();
                    break;
                case "h":
                    composition.height = reader.nextInt();
                    break;
                case "fr":
                    composition.frameRate = (float) reader.nextDouble();
                    break;
                case "ip":
                    composition.startFrame = (float) reader.nextDouble();
                    break;
                case "op":
                    composition.endFrame = (float) reader.nextDouble();
                    break;
                case "assets":
                    parseAssets(reader, composition);
                    break;
                case "layers":
                    parseLayers(reader, composition);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // 图层先于素材出现时, 图片图层在这里补上素材
        for (LSOAeImageLayer layer : composition.imageLayers) {
            // This finds an asset only when the asset's key matches the layer's imgId. Layers that
            // already shared the asset object just get their own name written again.
            LSOAeImageLayer asset = composition.images.get(layer.imgId);
            if (asset != null) {
                asset.layerName = layer.layerName;
            }
        }
        return composition;
    }

    /**
     * Each asset object is read key by key before it is judged, so key order inside the object
     * does not matter.
     */
    private static void parseAssets(JsonReader reader, AEComposition composition) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            String id = null;
            String fileName = null;
            // The -1 defaults make an asset with no w or h key fail the image test below.
            int w = -1;
            int h = -1;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "id":
                        id = reader.nextString();
                        break;
                    case "w":
                        w = reader.nextInt();
                        break;
                    case "h":
                        h = reader.nextInt();
                        break;
                    case "p":
                        fileName = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // 预合成素材没有宽高, 不是图片
            if (id != null && w >= 0 && h >= 0) {
                // A repeated id replaces the earlier asset but keeps its first position, because
                // put on a LinkedHashMap does not reorder existing keys.
                composition.images.put(id, new LSOAeImageLayer(id, fileName, w, h));
            }
        }
        reader.endArray();
    }

    /**
     * Collects image layers and text layers in the order they appear in the json. Layers that are
     * neither type, or that lack refId or t, are dropped.
     */
    private static void parseLayers(JsonReader reader, AEComposition composition) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            int type = -1;
            String name = null;
            String refId = null;
            List<AeTextDocument> docs = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "ty":
                        type = reader.nextInt();
                        break;
                    case "nm":
                        name = reader.nextString();
                        break;
                    case "refId":
                        refId = reader.nextString();
                        break;
                    case "t":
                        docs = parseTextData(reader);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            if (type == LAYER_TYPE_IMAGE && refId != null) {
                LSOAeImageLayer asset = composition.images.get(refId);
                // When two layers reference the same asset, one object is added twice and the
                // later layer's name wins.
                LSOAeImageLayer layer = asset != null ? asset : new LSOAeImageLayer(refId, null, 0, 0);
                layer.layerName = name;
                composition.imageLayers.add(layer);
            } else if (type == LAYER_TYPE_TEXT && docs != null) {
                // A text layer whose t has no d.k array still gets added, with an empty document
                // list.
                composition.textLayers.add(new LSOAeTextLayerInfo(name, docs));
            }
        }
        reader.endArray();
    }

    /**
     * t: { d: { k: [ { s: { t: 文字, f: 字体, s: 字号, fc: [r,g,b] }, t: 帧 } ] } }
     */
    private static List<AeTextDocument> parseTextData(JsonReader reader) throws IOException {
        // Returns one document per keyframe in k, in order. Keys other than d, and a k that is not
        // an array, are skipped.
        List<AeTextDocument> docs = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            if (!"d".equals(reader.nextName())) {
                reader.skipValue();
                continue;
            }
            reader.beginObject();
            while (reader.hasNext()) {
                if (!"k".equals(reader.nextName()) || reader.peek() != JsonToken.BEGIN_ARRAY) {
                    reader.skipValue();
                    continue;
                }
                reader.beginArray();
                while (reader.hasNext()) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        // Each keyframe's s object becomes a document. Its frame key t is skipped.
                        if ("s".equals(reader.nextName())) {
                            docs.add(parseDocument(reader));
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }
                reader.endArray();
            }
            reader.endObject();
        }
        reader.endObject();
        return docs;
    }

    /**
     * Defaults when keys are missing: null text and font, size 0, opaque black.
     */
    private static AeTextDocument parseDocument(JsonReader reader) throws IOException {
        String text = null;
        String font = null;
        float size = 0;
        int color = 0xFF000000;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "t":
                    text = reader.nextString();
                    break;
                case "f":
                    font = reader.nextString();
                    break;
                case "s":
                    size = (float) reader.nextDouble();
                    break;
                case "fc":
                    reader.beginArray();
                    int[] rgb = new int[3];
                    int i = 0;
                    while (reader.hasNext()) {
                        double v = reader.nextDouble();
                        if (i < 3) {
                            // 颜色分量可能是 0-1 或 0-255
                            rgb[i] = (int) (v <= 1 ? v * 255 : v);
                        }
                        i++;
                    }
                    reader.endArray();
                    // Only the first three components count; missing ones stay 0, and alpha is
                    // always forced to 0xFF. Example: 255, 127, 0 packs to 0xFFFF7F00.
                    color = 0xFF000000 | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new AeTextDocument(text, font, size, color);
    }
}
