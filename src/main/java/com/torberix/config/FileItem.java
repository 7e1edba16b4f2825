package com.torberix.config;

/**
 * One row of a file explorer.
 */
public class FileItem {
	public String name;
	public String path;
	public boolean isFile;
	public boolean isParent;
	public String sizeText;
	public String timeText;
}
