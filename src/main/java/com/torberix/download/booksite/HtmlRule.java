/*
 * Evaluates site rules as XPath over HTML. parse turns the page text into a W3C DOM via jsoup;
 * nodes and value each evaluate one rule against a context node; rows combines them by applying
 * every column rule to each node the base rule selects. Errors during evaluation are swallowed and
 * come back as an empty list or a null value, never as an exception.
 */
package com.torberix.download.booksite;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * 书站规则的求值：规则是 XPath 1.0 表达式，作用在读取到的网页上
 */
public final class HtmlRule {
	/**
	 * XPath objects are not thread-safe, so each thread lazily gets its own instance.
	 */
	private static final ThreadLocal<XPath> xpath = new ThreadLocal<XPath>() {
		@Override
		protected XPath initialValue() {
			return XPathFactory.newInstance().newXPath();
		}
	};

	private HtmlRule() {
	}

	/**
	 * 解析网页。br 之后、p 之前补上换行，使取出的文字保留分行。
	 */
	static Document parse(String html) {
		// A null page parses as an empty document rather than failing.
		org.jsoup.nodes.Document doc = Jsoup.parse(html == null ? "" : html);
		// Inserting text nodes makes the line breaks survive when a rule takes a string value.
		doc.select("br").after("\n");
		doc.select("p").before("\n");
		return new W3CDom().namespaceAware(false).fromJsoup(doc);
	}

	/**
	 * 规则选出的节点；规则为空或不是节点集时为空表
	 */
	static ArrayList<Node> nodes(Object context, String rule) {
		ArrayList<Node> list = new ArrayList<Node>();
		if (rule == null || rule.trim().length() == 0)
			return list;
		try {
			// A rule that yields a string or number throws on the NODESET cast and ends in the
			// catch, giving an empty list.
			NodeList nl = (NodeList) xpath.get().evaluate(rule, context, XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++)
				list.add(nl.item(i));
		} catch (Exception e) {
			// not a node-set rule
		}
		return list;
	}

	/**
	 * 规则的字符串值（节点集取第一个节点的文字）；规则为空或出错时为 null
	 */
	static String value(Object context, String rule) {
		if (rule == null || rule.trim().length() == 0)
			return null;
		try {
			return xpath.get().evaluate(rule, context);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 对 base 选出的每个节点依次求 rules 的值
	 */
	public static ArrayList<String[]> rows(String html, String base, String... rules) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		// Example: base //li matching two nodes with rules {a, b} gives two rows of two strings
		// each. A failing rule leaves null in its cell, and a base that matches nothing gives an
		// empty list.
		for (Node node : nodes(parse(html), base)) {
			String[] row = new String[rules.length];
			for (int i = 0; i < rules.length; i++)
				row[i] = value(node, rules[i]);
			rows.add(row);
		}
		return rows;
	}
}
