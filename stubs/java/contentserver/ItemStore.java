package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The records of one service, read from its items.xml: each child element of the root is one item, whose
 * attributes are sent as they stand. The attribute "lists" (comma-separated list ids) says which lists hold the
 * item; it is not sent. The root's attributes (baseurl, area) head every list answer.
 *
 * <p>The server's pool threads use one store at once, and its tree is not safe for that (even reading it fills in
 * its nodes): its methods hold the store's lock, and code that reads or changes an element of {@link #items} or
 * {@link #root} (as {@link #find} answers one) holds it as well ({@code synchronized (store)}).
 */
final class ItemStore {

    final Element root;
    final List<Element> items = new ArrayList<>();

    ItemStore(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = factory.newDocumentBuilder().parse(file);
        root = doc.getDocumentElement();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                items.add((Element) children.item(i));
            }
        }
    }

    static Predicate<Element> inList(String listId) {
        return e -> Arrays.asList(e.getAttribute("lists").split(",")).contains(listId);
    }

    static Predicate<Element> tagIn(Set<String> tags) {
        return e -> tags.contains(e.getTagName());
    }

    /** True where one of the attributes contains the keyword, ignoring case. */
    static Predicate<Element> matches(String keyword, String... attributes) {
        String key = keyword.toLowerCase(Locale.ROOT);
        return e -> {
            for (String a : attributes) {
                if (e.getAttribute(a).toLowerCase(Locale.ROOT).contains(key)) {
                    return true;
                }
            }
            return false;
        };
    }

    synchronized Element find(String attribute, String value) {
        for (Element e : items) {
            if (e.getAttribute(attribute).equals(value)) {
                return e;
            }
        }
        return null;
    }

    /** Sets an attribute of an item (a name or category an admin gives it). */
    synchronized void set(Element e, String attribute, String value) {
        e.setAttribute(attribute, value);
    }

    /** Counts one more in a number attribute of an item (a praise or diss). */
    synchronized void addOne(Element e, String attribute) {
        e.setAttribute(attribute, String.valueOf(number(e.getAttribute(attribute), 0) + 1));
    }

    /** Puts an item into a list (listed) or takes it out of it. */
    synchronized void list(Element e, String listId, boolean listed) {
        List<String> ids = new ArrayList<>(Arrays.asList(e.getAttribute("lists").split(",")));
        ids.removeIf(id -> id.isEmpty() || id.equals(listId));
        if (listed) {
            ids.add(listId);
        }
        e.setAttribute("lists", String.join(",", ids));
    }

    /** A new item (an album an admin makes) with the next free id, its attributes and text, after the others. */
    synchronized Element add(String tag, java.util.Map<String, String> attributes, String text) {
        int id = 0;
        for (Element e : items) {
            id = Math.max(id, number(e.getAttribute("id"), 0));
        }
        Element e = root.getOwnerDocument().createElement(tag);
        e.setAttribute("id", String.valueOf(id + 1));
        attributes.forEach(e::setAttribute);
        e.setTextContent(text);
        root.appendChild(e);
        items.add(e);
        return e;
    }

    /** One page (0-based) of the matching items as a list document: {@code <list hasmore baseurl ...>}. */
    String page(Predicate<Element> filter, int page, int pageSize) {
        return page(filter, null, page, pageSize);
    }

    /** The same, the matching items put in the given order first (none: as the file lists them). */
    synchronized String page(Predicate<Element> filter, Comparator<Element> order, int page, int pageSize) {
        List<Element> hits = new ArrayList<>();
        for (Element e : items) {
            if (filter.test(e)) {
                hits.add(e);
            }
        }
        if (order != null) {
            hits.sort(order);
        }
        int from = Math.max(0, page) * Math.max(1, pageSize);
        int to = Math.min(hits.size(), from + Math.max(1, pageSize));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list");
        appendAttributes(xml, root.getAttributes());
        xml.append(" hasmore=\"").append(to < hits.size()).append("\" num=\"").append(Math.max(0, to - from)).append("\">\n");
        for (int i = from; i < to; i++) {
            appendElement(xml, hits.get(i));
        }
        return xml.append("</list>\n").toString();
    }

    static void appendElement(StringBuilder xml, Element e) {
        xml.append("<").append(e.getTagName());
        appendAttributes(xml, e.getAttributes());
        String text = e.getTextContent();
        if (text == null || text.isEmpty()) {
            xml.append("/>\n");
        } else {
            xml.append(">").append(escape(text)).append("</").append(e.getTagName()).append(">\n");
        }
    }

    private static void appendAttributes(StringBuilder xml, NamedNodeMap attributes) {
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            if (a.getNodeName().equals("lists") || a.getNodeName().equals("hasmore")) {
                continue;
            }
            xml.append(' ').append(a.getNodeName()).append("=\"").append(escape(a.getNodeValue())).append('"');
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** One page (pg 0-based, pc a page) of JSON records. */
    static JsonArray pageOf(JsonArray all, int page, int pageSize) {
        int size = Math.max(1, pageSize);
        JsonArray part = new JsonArray();
        for (int i = Math.max(0, page) * size; i < Math.min(all.size(), (Math.max(0, page) + 1) * size); i++) {
            part.add(all.get(i));
        }
        return part;
    }

    /** Whether records follow the page (pg 0-based, pc a page). */
    static boolean hasMore(JsonArray all, int page, int pageSize) {
        return (Math.max(0, page) + 1) * Math.max(1, pageSize) < all.size();
    }

    static JsonObject readJson(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
