package com.torberix.vipimage;

/**
 * A band of non-blank image rows: rows start..end, its height and width, the blank left margin
 * and the run range startRun..endRun.
 */
public class ImageBlock {
	public int width;
	public int start;
	public int end;
	public int height;
	public int leftBlank;
	public int startRun;
	public int endRun;
}
