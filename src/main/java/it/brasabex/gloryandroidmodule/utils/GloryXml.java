package it.brasabex.gloryandroidmodule.utils;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * Reads the machine's XML by local names, whatever namespace prefix the machine uses.
 * Denominations are written as
 * {@code <Denomination cc="EUR" fv="2000" devid="1"><Piece>1</Piece><Status>0</Status></Denomination>}
 * inside a {@code <Cash type="N">} element.
 */
public final class GloryXml {

    private GloryXml() {
    }

    public static String localName(Node node) {
        String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    /**
     * The first child element with this local name, or null.
     */
    public static Element child(Element parent, String name) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && localName(n).equals(name)) return (Element) n;
        }
        return null;
    }

    /**
     * The first element with this local name at any depth below parent, or null.
     */
    public static Element find(Element parent, String name) {
        if (parent == null) return null;
        NodeList all = parent.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            if (localName(all.item(i)).equals(name)) return (Element) all.item(i);
        }
        return null;
    }

    public static String text(Element parent, String name, String def) {
        Element e = child(parent, name);
        return e == null ? def : e.getTextContent().trim();
    }

    public static long number(Element parent, String name, long def) {
        try {
            return Long.parseLong(text(parent, name, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * An attribute by local name, with or without prefix; "" when missing.
     */
    public static String attr(Element e, String name) {
        if (e == null) return "";
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            if (localName(a).equals(name)) return a.getNodeValue();
        }
        return "";
    }

    public static int intAttr(Element e, String name, int def) {
        try {
            return Integer.parseInt(attr(e, name).trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /**
     * The denominations of the Cash child of parent whose type is the given one (any Cash when
     * type is -1). Values the machine does not know are skipped.
     */
    public static ArrayList<Denomination> denominations(Element parent, int type) {
        ArrayList<Denomination> list = new ArrayList<>();
        if (parent == null) return list;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE || !localName(n).equals("Cash")) continue;
            if (type != -1 && intAttr((Element) n, "type", -1) != type) continue;
            list.addAll(denominationsOf((Element) n));
        }
        return list;
    }

    /**
     * The Denomination children of one element.
     */
    public static ArrayList<Denomination> denominationsOf(Element cash) {
        ArrayList<Denomination> list = new ArrayList<>();
        if (cash == null) return list;
        for (Node d = cash.getFirstChild(); d != null; d = d.getNextSibling()) {
            if (d.getNodeType() != Node.ELEMENT_NODE || !localName(d).equals("Denomination")) continue;
            IDenomination iDenomination = IDenomination.fromValue(intAttr((Element) d, "fv", -1));
            if (iDenomination != null) {
                list.add(new Denomination(iDenomination, (int) number((Element) d, "Piece", 0), (int) number((Element) d, "Status", 0)));
            }
        }
        return list;
    }
}
