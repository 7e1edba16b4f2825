/*
 * Plain holder whose public fields are set by callers; the constructor does nothing.
 */
package com.torberix.download.booksite;

/**
 * 读取到的一个章节页面
 */
public class HtmlContent {
	public String html;
	public boolean isvip;

	public HtmlContent() {
	}
}
