/*
 * Background thread that refills a SearchParser's chapter list by searching its file for a
 * keyword. The search is chosen from the parser's encoding flags: UTF-8 if isUtf8 is set, then
 * Big5 or GB if isGb is set, otherwise UTF-16. The thread resets pos to 0 before searching.
 */
package com.torberix.lbook;

class SearchThread extends Thread {
	final SearchParser parser;

	private String keyword;

	public SearchThread(SearchParser parser, String keyword) {
		this.parser = parser;
		this.keyword = keyword;
	}

	public void run() {
		// isready stays false from here until the callback has returned.
		parser.isready = false;
		parser.pos = 0;
		try {
			parser.chapters.clear();
			if (parser.isUtf8) {
				parser.utf8search(parser.filename, keyword);
			} else if (parser.isGb) {
				if (parser.isBig5)
					parser.big5search(parser.filename, keyword);
				else
					parser.gbsearch(parser.filename, keyword);
			} else {
				parser.utf16search(parser.filename, keyword);
			}
		} catch (Exception exx) {
		}
		// Set even after an exception. The callback then reports whatever was found.
		parser.size = parser.chapters.size();
		try {
			if (parser.mcallback != null) {
				parser.mcallback.onResult(parser.size);
			}
		} catch (Exception exx) {
		}
		parser.isready = true;
	}
}
