/*
 * Marker interface with no members; RulePopup only stores an instance.
 */
package com.torberix.vipimage;

public  interface RuleDataSource {
	
	
}
