/*
 * Pairs a text layer name with its list of AeTextDocument objects. The constructor copies each
 * document's text into a separate list. setText edits the matching documents in place but does not
 * update that copied list, so getAlltexts keeps returning the strings captured at construction. A
 * null document list leaves both lists null.
 */
package com.lansosdk.LanSongAe;

import com.lansosdk.LanSongAe.model.AeTextDocument;

import java.util.ArrayList;
import java.util.List;

public class LSOAeTextLayerInfo {

    public String layerName;

    private List textDocs;
    private List texts;

    public LSOAeTextLayerInfo(String tag, List document) {
        layerName = tag;
        textDocs = document;
        if (textDocs != null) {
            texts = new ArrayList();
            for (AeTextDocument t : (List<AeTextDocument>) textDocs) {
                texts.add(t.text);
            }
        }
    }


    public String getLayerName() {
        return layerName;
    }

    public List getAlltexts() {
        return texts;
    }

    public void setText(String oldText, String newText) {
        if (textDocs != null) {
            for (AeTextDocument document : (List<AeTextDocument>) textDocs) {
                // Every document whose text equals oldText is replaced, not just the first; a null
                // oldText matches nothing.
                if (document.text != null && document.text.equals(oldText)) {
                    document.text = newText;
                }
            }
        }
    }

}
