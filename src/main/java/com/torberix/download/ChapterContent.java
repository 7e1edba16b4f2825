/*
 * Holds one chapter page: a title, text that grows by appending, image URLs added one at a time,
 * and a flag for image pages. translate is an unrelated static text helper.
 */
package com.torberix.download;

public class ChapterContent {
	private String content = null;
	private String title;
	private String[] imgList;
	private boolean isImgPage = false;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String[] getImgList() {
		return imgList;
	}

	/**
	 * Appends rather than replaces, copying into an array one slot longer on each call.
	 */
	public void setImgList(String fImgUrl) {
		if (imgList == null) {
			imgList = new String[1];
			imgList[0] = fImgUrl;
			return;
		}
		int len = imgList.length;
		String[] newImgList = new String[len + 1];
		System.arraycopy(imgList, 0, newImgList, 0, len);
		imgList = newImgList;
		imgList[len] = fImgUrl;
	}

	public boolean isImgPage() {
		return isImgPage;
	}

	public void setImgPage(boolean isImgPage) {
		this.isImgPage = isImgPage;
	}

	public void addTxtContent(String ctxt) {
		if (ctxt == null) {
			return;
		}
		if (content == null) {
			content = ctxt;
			return;
		}
		content = content + ctxt;
	}
	// Splits dst by the regex src and reverses each part, one part per line; null if fewer than two parts.
	public static String translate(String src, String dst) {
		// Example: with src "," the text "ab,cd" gives ba and dc on separate lines. "ab," gives
		// null because split drops the trailing empty part.
		String[] str = dst.split(src);
		if (str.length < 2) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length; i++) {
			for (int j = str[i].length() - 1; j >= 0; j--) {
				sb.append(str[i].substring(j, j + 1));
			}
			sb.append("\n");
		}
		return sb.toString();
	}
}
