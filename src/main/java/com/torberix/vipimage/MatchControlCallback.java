/*
 * Called after the rule list changes, through a removal or a dialog dismissal.
 */
package com.torberix.vipimage;

interface MatchControlCallback {

	void onChanged();
}
