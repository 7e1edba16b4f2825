/*
 * Turns fetched ranking html into TopItem objects, using the selectors of a TopDefine.
 * parseTopList may first reshape a JSON response, then records the target list and site.
 * nativeparsetoplist reads one row per book and feeds each field to addtoplist, which builds the
 * current item and appends it when it sees topend. The item in progress and the target list are
 * fields, so one parser should not be used by two parses at once.
 */
package com.torberix.toplist;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.torberix.download.booksite.HtmlRule;
import com.torberix.util.json.JSONException;
import com.torberix.util.json.JsonWriter;
import com.torberix.util.json.JsonObject;

import java.util.ArrayList;

public class TopParser {
	// calls back addtoplist for every parsed field: rootRule selects one node per book, the
	// other rules are read relative to it
	private void nativeparsetoplist(String html, String rootRule,
			String nameRule, String indexRule, String authorRule,
			String orderRule, String typeRule, String updateRule,
			String lastChapterRule, String contentRule, String hitsRule) {
		for (String[] row : HtmlRule.rows(html, rootRule, nameRule, indexRule, authorRule,
				orderRule, typeRule, updateRule, lastChapterRule, contentRule, hitsRule)) {
			// row[i] is taken as the value for FIELDS[i]. Null entries are skipped, so those
			// setters are never called.
			for (int i = 0; i < FIELDS.length; i++) {
				if (row[i] != null)
					addtoplist(FIELDS[i], row[i]);
			}
			// Marks the end of a book. A row with no values still adds an item that carries only
			// the site.
			addtoplist("topend", "");
		}
	}

	private static final String[] FIELDS = { "rulebookname", "rulebookindex",
			"rulebookauthor", "ruletoporder", "rulebooktype", "rulebookupdatetime",
			"rulebooklastchapter", "rulebookcontent", "ruletophits" };

	private ArrayList toplist;

	private TopItem topitem = null;

	private String booksite = null;

	public void addtoplist(String key, String value) {
		// The item is created lazily on the first key after a topend, including a bare topend, and
		// is stamped with the current site.
		if (topitem == null) {
			topitem = new TopItem();
			topitem.setBooksite(booksite);
		}
		// Line breaks, tabs and angle brackets are removed and the result is trimmed. For example,
		// a value of a tab followed by <Name>, a carriage return and a line feed becomes Name.
		value = value != null ? value.replace("\r", "").replace("\n", "")
				.replace("\t", "").replace("<", "").replace(">", "").trim()
				: null;
		if (key.equals("topend")) {
			toplist.add(topitem);
			topitem = null;
		} else if (key.equals("rulebookname")) {
			topitem.setBookname(value);
		} else if (key.equals("rulebookindex")) {
			if (value.startsWith("/") && booksite != null) {

				value = "http://" + booksite + value;
			}
			topitem.setChapterUrl(value);

		} else if (key.equals("rulebookauthor")) {
			topitem.setAuthor(value);
		} else if (key.equals("ruletoporder")) {
			topitem.setOrder(value);
		} else if (key.equals("rulebooktype")) {
			topitem.setType(value);
		} else if (key.equals("rulebookupdatetime")) {
			topitem.setUpdatetime(value);
		} else if (key.equals("rulebooklastchapter")) {
			topitem.setChapter(value);
		} else if (key.equals("rulebookcontent")) {
			topitem.setContent(value);

		} else if (key.equals("ruletophits")) {
			topitem.setHits(value);
		}
	}

	public void parseTopList(ArrayList toplist, String html, TopDefine topdefine, TopInfo topinfo) {

		String newHtml = html;
		if (topdefine.rulejson != null && topdefine.rulejson.length() > 0) {
			try {
				if ("dmzj".equals(topdefine.rulejson)) {
					try {
						// Takes the text from the first '[' to the last ']' and wraps it as the
						// value of a div key. For example, cb([1,2]) becomes {"div":[1,2]} before
						// it is written back out.
						int start = html.indexOf('[');
						int end = html.lastIndexOf(']');
						if (start >= 0 && end > start) {
							String tmp = html.substring(start, end + 1);
							tmp = "{\"div\":" + tmp + "}";
							JsonObject object = new JsonObject(tmp);
							newHtml = JsonWriter.write(object);
						}
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
				} else if ("mqidian".equals(topdefine.rulejson)) {
					try {
						// The whole response is parsed as JSON and written back out in the
						// writer's form.
						JsonObject object = new JsonObject(html);
						newHtml = JsonWriter.write(object);
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
				} else {
					JsonObject obj = new JsonObject(html);
					// Otherwise rulejson names a field, and that field's string becomes the input.
					// A missing field gives an empty string.
					String result = obj.optString(topdefine.rulejson, "");
					newHtml = result;
				}
			} catch (JSONException e) {
				// When the JSON cannot be parsed, the original html is kept and passed on
				// unchanged.
				ThrowableExtension.printStackTrace(e);
			}
		}

		this.toplist = toplist;
		booksite = topinfo.getSiteurl();
		nativeparsetoplist(newHtml, topdefine.rulebase, topdefine.rulebookname,
				topdefine.rulebookindex, topdefine.rulebookauthor,
				topdefine.ruletoporder, topdefine.rulebooktype,
				topdefine.rulebookupdatetime, topdefine.rulebooklastchapter,
				topdefine.rulebookcontent, topdefine.ruletophits);

	}
}
