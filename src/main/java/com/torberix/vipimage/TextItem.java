/*
 * Holds a page's title, author and footer strings with their pixel widths. setText converts all
 * three according to AppSettings.hzMode: traditional characters for 1, simplified for 2, unchanged
 * for any other value. It then measures each string with the given paint. The title width also
 * covers the number passed in, which is prepended to the title.
 */
package com.torberix.vipimage;

import android.graphics.Paint;

import com.torberix.util.TextConverter;

public class TextItem {
	public String author;
	public int authorWidth;
	public StringBuilder builder = new StringBuilder();
	public String footer;
	public int footerWidth;
	public int index = 0;

	public String title;
	public int titleWidth;

	public int measureWidth(Paint paint, String text) {
		// Null or empty text measures as 0 without consulting the paint.
		return ((text != null) && (text.length() != 0)) ? (int) paint
				.measureText(text) : 0;
	}

	public void setText(String paramString1, String paramString2,
			String paramString3, int paramInt, Paint paramPaint) {
		int hzMode = AppSettings.hzMode;
		switch (hzMode) {
		case 0:
			this.title = paramString1;
			this.author = paramString2;
			this.footer = paramString3;
			break;
		case 1:
			this.title = TextConverter.toTraditional(paramString1);
			this.author = TextConverter.toTraditional(paramString2);
			this.footer = TextConverter.toTraditional(paramString3);
			break;
		case 2:
			this.title = TextConverter.toSimplified(paramString1);
			this.author = TextConverter.toSimplified(paramString2);
			this.footer = TextConverter.toSimplified(paramString3);
			break;
		default:
			this.title = paramString1;
			this.author = paramString2;
			this.footer = paramString3;
		}
		this.builder.setLength(0);
		// Example: 12 and the title "Intro" give "12Intro", so titleWidth covers both. A null
		// title appends "null".
		this.builder.append(paramInt).append(this.title);
		String str = this.builder.toString();
		this.index = 0;
		this.titleWidth = measureWidth(paramPaint, str);
		this.authorWidth = measureWidth(paramPaint, this.author);
		this.footerWidth = measureWidth(paramPaint, this.footer);
	}
}
