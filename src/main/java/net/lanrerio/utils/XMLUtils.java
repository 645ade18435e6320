/*
 * Parses each reply string into a fresh DOM and reads it in one of two ways: the error code under
 * an error element, or every element with a given name flattened into a map from its child
 * elements' names to their text. Both go through the private parse helper, so each call parses the
 * whole string again.
 */
package net.lanrerio.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lanrerio.enumeration.OnecardErrorEnum;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the server's replies: one element per record, named as the tag asked for, one child element
 * per field; an error reply holds &lt;error&gt;&lt;code&gt;N&lt;/code&gt;&lt;/error&gt;.
 */
public class XMLUtils {

	public static OnecardErrorEnum getOnecardErrorCode(String xml) throws ParserConfigurationException, SAXException, IOException {
		// Elements come in document order, so the first code whose parent is error wins; code
		// elements elsewhere are skipped, and a reply without one gives null.
		NodeList codes = parse(xml).getElementsByTagName("code");
		for (int i = 0; i < codes.getLength(); i++) {
			if ("error".equals(codes.item(i).getParentNode().getNodeName()))
				return OnecardErrorEnum.fromInt(Integer.parseInt(codes.item(i).getTextContent().trim()));
		}
		return null;
	}

	public static List<Map<String, String>> extractTagsFromXML(String xml, String tag)
			throws ParserConfigurationException, SAXException, IOException {
		List<Map<String, String>> tags = new ArrayList<Map<String, String>>();
		// "*" matches every element in document order, so records are returned in the order they
		// appear, at any depth.
		NodeList elements = parse(xml).getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			if (!elements.item(i).getNodeName().equals(tag))
				continue;
			Map<String, String> fields = new HashMap<String, String>();
			// Only direct child elements become fields; text and whitespace nodes are skipped, and
			// a repeated name keeps the last value, so <a>1</a><a>2</a> maps a to "2".
			for (Node field = elements.item(i).getFirstChild(); field != null; field = field.getNextSibling()) {
				if (field instanceof Element)
					fields.put(field.getNodeName(), field.getTextContent());
			}
			tags.add(fields);
		}
		return tags;
	}

	private static Document parse(String xml) throws ParserConfigurationException, SAXException, IOException {
		// The default factory is not namespace aware, so getNodeName gives names with any prefix
		// included, such as "ns:code".
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

}
