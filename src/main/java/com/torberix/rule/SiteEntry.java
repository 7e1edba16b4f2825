package com.torberix.rule;

import com.torberix.download.booksite.SiteDefine;

/**
 * One row of the rule lists. Only downloaded rules are checkable.
 */
class SiteEntry {
	final ConfigRuleActivity activity;
	SiteDefine site;
	boolean checked;
	boolean checkable;

	SiteEntry(ConfigRuleActivity activity) {
		this.activity = activity;
	}
}
