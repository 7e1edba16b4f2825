package com.torberix.util;

import java.io.File;

import com.torberix.vipimage.AppSettings;

/** Turns a chapter path relative to the app folder into the chapter file's full path. */
public class ChapterPathResolver {
	private static final ChapterPathResolver instance = new ChapterPathResolver();

	public static ChapterPathResolver getInstance() {
		return instance;
	}

	public String resolve(String pathtoks) {
		return new File(AppSettings.aaReadPath, pathtoks).getPath();
	}
}
