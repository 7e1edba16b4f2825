/*
 * One ranking source: a name, a site index, its TopInfo rankings and its TopDefine parse rules.
 * Lookups scan these lists in order, and the first match wins.
 */
package com.torberix.toplist;

import java.util.ArrayList;

public class TopList {
	private String name;

	public boolean isinuse = true;

	public boolean ishide = false;

	private String siteindex;

	/**
	 * The getters hand out these lists themselves, not copies, so changes made through them change
	 * this TopList.
	 */
	private final ArrayList toplists = new ArrayList();

	private final ArrayList rulelists = new ArrayList();

	public TopList(String name, String index) {
		this.name = name;
		this.siteindex = index;
	}

	public void add(TopInfo base) {
		toplists.add(base);
	}

	public void addDef(TopDefine base) {
		rulelists.add(base);
	}

	public TopDefine getDef(int index) {
		return (TopDefine) rulelists.get(index);
	}

	public TopDefine getDefineByIndex(String ruleindex) {
		// Returns null when no rule matches. A rule with a null ruleindex throws here.
		TopDefine topdefine = null;
		if (rulelists != null) {
			int size = rulelists.size();
			for (int i = 0; i < size; ++i) {
				topdefine = (TopDefine) rulelists.get(i);
				if (topdefine.ruleindex.equals(ruleindex)) {
					return topdefine;
				}
			}
		}
		return null;
	}

	public ArrayList getDefinelists() {
		return rulelists;
	}

	public String getName() {
		return name;
	}

	public String getSiteindex() {
		return siteindex;
	}

	public TopInfo getTop(int index) {
		return (TopInfo) toplists.get(index);
	}
	/**
	 * Returns null for an empty list or when no name matches. A null name throws once the list has
	 * any entry.
	 */
	public TopInfo getTopInfoByeIndex(String name) {
		if (toplists == null || toplists.size() == 0) {
			return null;
		}
		int size = toplists.size();
		for (int i = 0; i < size; ++i) {
			TopInfo topinfo = (TopInfo) toplists.get(i);
			// Comparison is exact and case-sensitive.
			if (name.equals(topinfo.getName())) {
				return topinfo;
			}
		}
		return null;
	}

	public ArrayList getToplists() {
		return this.toplists;
	}

	public void setSiteindex(String siteindex) {
		this.siteindex = siteindex;
	}

	public int size() {
		return toplists.size();
	}

	public int sizeDef() {
		return rulelists.size();
	}

}
