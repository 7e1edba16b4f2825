/*
 * Carries the data for drawing one line of text, together with its bounds, rotation, scale,
 * highlight state and an optional bitmap. Text setters keep the string and its char array in step,
 * and release drops them.
 */
package com.torberix.vipimage;

import android.graphics.Bitmap;
import android.graphics.Rect;

// DrawItem: 单行文本的绘制数据（文字内容、逐字符宽度、起止索引及绘制参数）
public class DrawItem {

	private String text;						//行文本
	private float[] charWidths;					//逐字符宽度
	private char[] chars;						//行文本的字符数组
	
	private int textStart;
	private int textEnd;
	private int textLength = 0;					//text长度

	public int right;
	public int left;
	public int top;
	public int bottom;
	public Rect bounds;						//绘制区域边界
	public int rotation;
	public int bitmapMode = 0;						//为 1 时 release() 回收 bitmap
	public float scaleX;
	public float scaleY;
	public boolean highlighted = false;
	public Bitmap bitmap;							//行图片
	
	// ============ Getter/Setter ============

	public String getText() { return text; }
	public void setTextStart(int start) { this.textStart = start; }
	/**
	 * With a null text, only the string is cleared; chars and textLength keep their earlier
	 * values.
	 */
	public void setText(String text) {
		this.text = text;
		if (text != null) { this.textLength = text.length(); this.chars = text.toCharArray(); }
	}
	public void setCharWidths(float[] widths) { this.charWidths = widths; }
	public void setTextEnd(int end) { this.textEnd = end; }

	public char[] getChars() { return chars; }
	public int getTextLength() { return textLength; }
	public float[] getCharWidths() { return charWidths; }
	public int getTextStart() { return textStart; }
	public int getTextEnd() { return textEnd; }

	/**
	 * The text, widths and chars are always dropped, but the bitmap is recycled (unless already
	 * recycled) and cleared, together with bounds, only when bitmapMode is 1.
	 */
	public void release() {
		text = null;
		charWidths = null;
		chars = null;
		if (bitmapMode == 1 && bitmap != null) {
			if (!bitmap.isRecycled()) bitmap.recycle();
			bitmap = null;
			bounds = null;
		}
	}
}
