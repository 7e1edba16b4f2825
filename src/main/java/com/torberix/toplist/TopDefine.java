package com.torberix.toplist;

/**
 * The parse rules of a ranking page (a "classlist" entry of a site rule).
 */
public class TopDefine {
	public String ruleindex;
	public String rulebase;
	public String rulebookname;
	public String rulebookindex;
	public String rulebookauthor;
	public String ruletoporder;
	public String rulebooktype;
	public String rulebookupdatetime;
	public String rulebooklastchapter;
	public String rulebookcontent;
	public String ruletophits;
	public String rulejson;
	public boolean rulebookneedscreate;
}
