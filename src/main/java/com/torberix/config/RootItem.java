package com.torberix.config;

/**
 * A candidate root folder; sizes are in MiB.
 */
public class RootItem {
	public String path;
	public long lastModified;
	public long freeSpace;
	public long totalSpace;
	public int bookCount;
	public boolean isSystem;
}
