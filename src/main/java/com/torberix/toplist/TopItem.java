/*
 * Plain holder of the text fields of one ranking entry; each field is null until set. A ranking
 * source fills them through the setters and screens read them back through the getters, with no
 * checks or conversion in between.
 */
package com.torberix.toplist;

/**
 * One book of a ranking page.
 */
public class TopItem {
	/**
	 * Every field is a String, order and hits included, so any numeric use needs parsing by the
	 * caller.
	 */
	private String bookname;
	private String chapterUrl;
	private String author;
	private String order;
	private String type;
	private String updatetime;
	private String chapter;
	private String content;
	private String hits;
	private String booksite;

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public String getChapterUrl() {
		return chapterUrl;
	}

	public void setChapterUrl(String chapterUrl) {
		this.chapterUrl = chapterUrl;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHits() {
		return hits;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public String getBooksite() {
		return booksite;
	}

	public void setBooksite(String booksite) {
		this.booksite = booksite;
	}
}
