package com.torberix.download.booksite;

import com.torberix.lbook.ChapterWriter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImgContentParser {
	private ChapterWriter imgContent = null;
	/**
	 * Matches leading and trailing whitespace, so transform keeps the spaces inside the text.
	 */
	private final Pattern _pattern = Pattern.compile("^\\s+|\\s+$");
	/**
	 * Elements holding one of these are read child by child, so each paragraph is a text of its own.
	 */
	private static final String BLOCKS = ".//p|.//div|.//h1|.//h2|.//h3|.//h4|.//h5|.//h6|.//li|.//blockquote|.//tr";
	private String baseurl;
	private boolean isnetbook = false;

	/**
	 * Each node of rule, read inside each node of base, is an image when its name is nodename (its
	 * attrname attribute, given as "src" or "@src", gives the URL), and text otherwise; a node
	 * holding images or paragraphs is read child by child, so text and images keep their order.
	 */
	private void nativeparseimgcontent(Object lock, String data, String base, String rule, String nodename, String attrname) {
		for (org.w3c.dom.Node box : HtmlRule.nodes(HtmlRule.parse(data), base)) {
			for (org.w3c.dom.Node node : HtmlRule.nodes(box, rule))
				addNode(node, nodename, attrname.startsWith("@") ? attrname : "@" + attrname);
		}
	}

	private void addNode(org.w3c.dom.Node node, String nodename, String attr) {
		if (node.getNodeName().equalsIgnoreCase(nodename))
			addchapterurl(HtmlRule.value(node, attr));
		else if (node instanceof org.w3c.dom.Element && (((org.w3c.dom.Element) node).getElementsByTagName(nodename).getLength() > 0 || HtmlRule.nodes(node, BLOCKS).size() > 0))
			for (org.w3c.dom.Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
				addNode(child, nodename, attr);
		else
			addchaptertxt(node.getTextContent());
	}

	public ImgContentParser() {
		imgContent = new ChapterWriter();
	}

	private String transform(String str) {
		Matcher m = _pattern.matcher(str);
		str = m.replaceAll("");
		return str;
	}

	/**
	 * Text left empty after whitespace removal is not appended.
	 */
	public void addchaptertxt(String str) {
		if (str == null)
			return;
		str = transform(str);
		if (str == null || str.length() == 0)
			return;
		imgContent.appendText(str);
		imgContent.appendText("\n");
	}

	public void addchapterurl(String str) {
		if (str == null || str.trim().length() == 0)
			return;
		str = Sitemanager.linkurl(baseurl, str);
		imgContent.addExtraText(str);
	}

	/**
	 * A net book needs both text and images; any other book needs only one of them. Otherwise the
	 * result is null.
	 */
	public ChapterWriter endParser() {
		imgContent.flushPending();
		boolean flag = false;
		if (isnetbook)
			flag = imgContent.getExtraCount() != 0 && imgContent.getTextCount() != 0;
		else
			flag = imgContent.getExtraCount() != 0 || imgContent.getTextCount() != 0;
		if (flag)
			return imgContent;
		else
			return null;
	}

	/**
	 * A single ChapterWriter is created per parser, so repeated calls add to the same content. The
	 * result is null when data is null.
	 */
	public ChapterWriter parsechaptercontent(Object lock, String data, String baseurl, String titlerule, String lastrule, String bookrule1, String bookrule2,
			boolean isnetbook) {
		this.baseurl = baseurl;
		this.isnetbook = isnetbook;
		if (data == null)
			return null;
		nativeparseimgcontent(lock, data, titlerule, lastrule, bookrule1, bookrule2);
		return endParser();
	}
}
