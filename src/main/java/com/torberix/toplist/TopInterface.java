package com.torberix.toplist;

import java.util.ArrayList;

/**
 * A source of ranking pages.
 */
public interface TopInterface {
	void getTopList(int pageno, ArrayList lists);

	String getTopName();
}
