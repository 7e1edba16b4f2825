package com.torberix.chmlib;

import java.io.File;
import java.io.IOException;

/**
 * A .chm file picked for import. load reads its directory, so a file that is no CHM fails there.
 */
public class ChmBook {
	private String filePath;

	public ChmBook(String path) {
		filePath = path;
	}

	public void load() throws IOException {
		ChmFileUtils.open(filePath);
	}

	public String getName() {
		return new File(filePath).getName();
	}

	public String getFilePath() {
		return filePath;
	}

	public void close() {
		ChmFileUtils.reset();
	}
}
