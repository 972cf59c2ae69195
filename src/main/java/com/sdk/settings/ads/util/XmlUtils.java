package com.sdk.settings.ads.util;

import com.sdk.log.Logger;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers for the ad documents. Lookups search all descendants; a null element finds nothing.
 * Where a "mandatory" flag is given, a missing value is logged as an error.
 */
public class XmlUtils {
    /** Prefix of the error logged for a missing mandatory value. */
    public static final String NONE = "Missing mandatory value! ";

    public static Element findElement(Element parent, String name) {
        return findFirstElement(parent, name, false);
    }

    public static Element findFirstElement(Element parent, String name, boolean mandatory) {
        NodeList list = getElementsByName(parent, name, mandatory);
        return list == null || list.getLength() == 0 ? null : (Element) list.item(0);
    }

    public static NodeList getElementsByName(Element parent, String name) {
        return getElementsByName(parent, name, false);
    }

    public static NodeList getElementsByName(Element parent, String name, boolean mandatory) {
        NodeList list = parent == null ? null : parent.getElementsByTagName(name);
        if (mandatory && (list == null || list.getLength() == 0)) {
            Logger.error(NONE + "NodeName: " + name);
        }
        return list;
    }

    /**
     * Returns the tag name of the first child element named like one of names (ignoring case), or
     * "" when there is none.
     */
    public static String getChildTagName(Element element, boolean mandatory, String... names) {
        for (Node child = element == null ? null : element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                for (String name : names) {
                    if (name.equalsIgnoreCase(child.getNodeName())) {
                        return child.getNodeName();
                    }
                }
            }
        }
        if (mandatory) {
            Logger.error(NONE + "one of the child tags " + String.join(", ", names));
        }
        return "";
    }

    /**
     * Returns the trimmed text of the element, CDATA included; "" for a null element.
     */
    public static String getNodeText(Element element) {
        return element == null ? "" : element.getTextContent().trim();
    }

    public static String getTagText(Element parent, String name) {
        return getTagText(parent, name, false);
    }

    /**
     * Returns the text of the first element with the given name, or null when there is none.
     */
    public static String getTagText(Element parent, String name, boolean mandatory) {
        Element element = findFirstElement(parent, name, mandatory);
        return element == null ? null : getNodeText(element);
    }

    /**
     * Returns the texts of all elements with the given name that have text.
     */
    public static ArrayList<String> getTextList(Element parent, String name, boolean mandatory) {
        ArrayList<String> result = new ArrayList<>();
        NodeList list = getElementsByName(parent, name, mandatory);
        for (int i = 0; list != null && i < list.getLength(); i++) {
            String text = getNodeText((Element) list.item(i));
            if (DataUtils.hasText(text)) {
                result.add(text);
            }
        }
        return result;
    }

    public static String getAttributeOrNull(Element element, String name) {
        return getAttributeOrNull(element, name, false);
    }

    /**
     * Returns the attribute's value, or null when it is missing or empty.
     */
    public static String getAttributeOrNull(Element element, String name, boolean mandatory) {
        String value = element == null ? null : element.getAttribute(name);
        if (value == null || value.isEmpty()) {
            if (mandatory) {
                Logger.error(NONE + "NodeName: " + (element == null ? null : element.getNodeName()) + " -> attribute: " + name);
            }
            return null;
        }
        return value;
    }

    public static int parseIntOrZero(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns the Extension children of an Extensions element whose type attribute is the given
     * type (ignoring case); an empty list for a null element.
     */
    public static ArrayList<Element> findExtensions(Element extensions, String type) {
        ArrayList<Element> result = new ArrayList<>();
        NodeList list = getElementsByName(extensions, "Extension");
        for (int i = 0; list != null && i < list.getLength(); i++) {
            Element extension = (Element) list.item(i);
            if (type.equalsIgnoreCase(extension.getAttribute("type"))) {
                result.add(extension);
            }
        }
        return result;
    }
}
