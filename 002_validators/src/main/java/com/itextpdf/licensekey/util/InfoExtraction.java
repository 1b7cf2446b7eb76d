package com.itextpdf.licensekey.util;

import com.itextpdf.licensekey.LicenseKeyException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the entries of a license element.
 */
public final class InfoExtraction {
    private InfoExtraction() {
    }

    /**
     * Returns the text of the required child element with the given tag.
     * @throws LicenseKeyException if the element has no such child
     */
    public static String getLicenseElementTagValue(Element element, String tag) {
        return getLicenseElementTagValue(element, tag, false);
    }

    /**
     * Returns the text of the first child element with the given tag; an optional tag that is absent gives null.
     */
    public static String getLicenseElementTagValue(Element element, String tag, boolean optional) {
        List<Element> found = getLicenseElements(element, tag);
        return found.isEmpty() ? missing(tag, optional) : found.get(0).getTextContent().trim();
    }

    /**
     * Returns the child elements with the given tag, in document order.
     */
    public static List<Element> getLicenseElements(Element parent, String tag) {
        List<Element> children = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && tag.equals(node.getNodeName())) {
                children.add((Element) node);
            }
        }
        return children;
    }

    /**
     * Returns the value of the element's attribute; an optional attribute that is absent gives null.
     */
    public static String getLicenseAttribute(Element element, String attribute, boolean optional) {
        return element.hasAttribute(attribute) ? element.getAttribute(attribute) : missing(attribute, optional);
    }

    private static String missing(String name, boolean optional) {
        if (optional) {
            return null;
        }
        throw new LicenseKeyException("The license lacks the required entry '" + name + "'.");
    }
}
