/*
 * Plain JUnit checks, without Robolectric, for two Util helpers. getExactXml cuts one named
 * element out of raw XML bytes, and convertFullUrl appends encoded parameters to a base URL.
 * exact() wraps the byte API so cases read as strings and null stays null.
 */
package com.soldaren.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class UtilTest {

    private static String exact(String xml, String tag) {
        byte[] out = Util.getExactXml(xml.getBytes(StandardCharsets.UTF_8), tag);
        return out == null ? null : new String(out, StandardCharsets.UTF_8);
    }

    @Test
    public void exactXmlCutsTheNamedElementOnly() {
        // Leading junk, the XML declaration, the earlier listitem element and the trailer are all
        // dropped, leaving only the list element.
        assertEquals("<list hasmore=\"1\"><listitem/></list>",
                exact("junk<?xml version=\"1.0\"?><listitem/><list hasmore=\"1\"><listitem/></list>trailer", "list"));
        assertEquals("<config a=\"1\"/>", exact("<root><config a=\"1\"/></root>", "config"));
        // listing begins with list but is a different tag, so no match is expected.
        assertNull(exact("<root><listing/></root>", "list"));
        assertNull(Util.getExactXml(null, "list"));
    }

    @Test
    public void fullUrlAppendsEncodedParams() {
        HttpParameters params = new HttpParameters.Builder().add("type", "search").add("word", "风景 图").build();
        assertEquals("http://host.example/api?type=search&word=%E9%A3%8E%E6%99%AF+%E5%9B%BE",
                Util.convertFullUrl("http://host.example/api", params));
        // When the base already has a query, the parameters follow with & instead of a second ?.
        // The Chinese text is UTF-8 percent encoded, and its space becomes +.
        assertEquals("http://host.example/api?x=1&type=search&word=%E9%A3%8E%E6%99%AF+%E5%9B%BE",
                Util.convertFullUrl("http://host.example/api?x=1", params));
        // Empty parameters leave the URL as it was, with no trailing ?.
        assertEquals("http://host.example/api", Util.convertFullUrl("http://host.example/api",
                new HttpParameters.Builder().build()));
    }
}
