/*
 * Lays out a tall image as pages of reflowed lines and draws them. load opens the image through
 * TypegifOpenHelper, and scanBlocks groups runs of non-blank rows into blocks, trims their
 * trailing blank columns and picks the most frequent sampled pixel value. layoutLines then cuts
 * every block into column segments that fit the line width and packs them into GifLines, recording
 * unscaled heights and cumulative column counts (startRun/endRun). drawPage copies the segments'
 * pixels row batch by row batch into a shared int buffer and paints them from currentIndex
 * downward. The paging and scrolling methods only move currentIndex and scrollOffset, and lines
 * stays empty after load until scrollBy runs layoutLines, so nothing is drawn before that.
 */
package com.torberix.vipimage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;


import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class GifPageRenderer implements PageRenderer {

	private TypegifOpenHelper gifHelper;
	private ArrayList blocks;
	private ArrayList lines;
	/**
	 * Set by layoutLines to the view height divided by scale, so it can be compared directly with
	 * unscaled line heights.
	 */
	private int viewHeight;
	private int contentHeight;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Column width that each laid-out line may fill.
	 */
	private int spanHeight;
	private int scaledHeight;
	private float scale = 1.0f;
	private int leftOffset;

	// ========== 绘制状态 ==========
	private int drawX = 0;
	private int drawY = 0;
	/**
	 * Index of the first line of the last page, set by updateCurrentLine; paging clamps to it.
	 */
	private int currentLine;
	/**
	 * Sum of the trimmed block widths, the denominator of getProgress; load resets it before
	 * scanning.
	 */
	private int blockHeightSum;
	private int viewWidth;
	/**
	 * Vertical offset added to every segment by drawPage, set in scrollBy.
	 */
	private int topPadding = 0;
	private TextItem watermark;
	private int dominantKey;
	/**
	 * Set once any sampled value has been counted more than 20 times; after that scanBlocks stops
	 * sampling.
	 */
	private boolean blankOverflow;
	/**
	 * Smallest leftBlank over the scanned blocks, starting from the image width; layoutLines reads
	 * every block from this column.
	 */
	private int minLeft;
	/**
	 * Index of the top line that drawPage draws.
	 */
	private int currentIndex;
	private Hashtable pixelCounts;
	/**
	 * Set by canScroll and cleared by the paging methods; it changes how drawPage starts and
	 * stops.
	 */
	private boolean scrolling;
	/**
	 * Added to the y position of the first drawn line.
	 */
	private float scrollOffset;
	private int lastIndex;
	/**
	 * Shared with AppSettings.pageBuffer and grown in load to at least the image width.
	 */
	private int[] rowBuffer;
	private String cachedPercent;
	private DecimalFormat percentFormat;
	/**
	 * Reused by every drawSegment call instead of creating rectangles for each segment.
	 */
	final Rect srcRect;
	final Rect dstRect;

	public GifPageRenderer(String innerPath, int savedState, int loadOffset) {
		this.viewWidth = 0;
		this.viewHeight = 0;
		this.contentHeight = 0;
		this.drawX = 0;
		this.drawY = 0;
		this.currentLine = 0;
		this.blankOverflow = false;
		this.currentIndex = 0;
		this.scrolling = false;
		this.scrollOffset = 0.0f;
		this.lastIndex = 0;
		this.cachedPercent = "0.0";
		this.pixelCounts = new Hashtable();
		// Locale.US fixes the decimal separator to '.', which getTitle searches for.
		this.percentFormat = new DecimalFormat("###0.0", new DecimalFormatSymbols(Locale.US));
		this.dominantKey = 0;
		this.minLeft = 0;
		this.blocks = new ArrayList();
		lines = new ArrayList();
		watermark = new TextItem();
		srcRect = new Rect();
		dstRect = new Rect();
		// The collections must exist before this call because load clears them and scanBlocks
		// fills blocks and pixelCounts.
		load(innerPath, savedState, loadOffset);
	}

	//! 计算从列 x 开始、宽度 len 的片段中可绘制的列数
	//! 片段超出块宽度时返回 -1；
	//! 否则从右向左扫描，遇到连续 columnCount 个空白列时在该处截断，
	//! 找不到则整个 len 宽度都可绘制
	private int measureRunWidth(ImageBlock block, int x, int len) {
		// 是否还在区间内
		if (x + len <= block.width) {
			// Example: with x = 10, len = 50 and a threshold of 3, if columns 59, 58 and 57 are
			// blank, the scan stops at col 57 and returns 57 + 1 - 10 = 48, so the cut falls
			// inside the blank gap.
			final int maxBlank = AppSettings.columnCount;
			int run = 0;
			int drawable = len;
			// 从右向左扫描
			for (int col = x + len - 1; col >= x; col--) {
				// 检测是否为空白列
				boolean blank = gifHelper.getBlankCol(col, block.start,
						block.height) == 0;
				if (blank) {
					run++;
				} else {
					run = 0;
				}
				// 满足连续空列条件
				if (run == maxBlank) {
					// drawn = 不含空白部分的实际可绘宽度
					drawable = col + 1 - x;
					break;
				}
			}
			if (drawable == 0) {
				drawable = len;
			}
			return drawable;
		}
		// -1 tells layoutLines that the run would pass the block's right edge, so it takes the
		// rest of the block as one segment.
		return -1;
	}

	//! 布局算法：把扫描好的 blocks 按每行可用宽度 spanHeight 拆分为一行一行的 GifLine，
	//! 同时累计内容总高度（缩放前与缩放后）
	private void layoutLines(float scale, int spanHeight, int viewHeight) {
		// 下一块的行头空白超过该值时另起一行
		AppSettings.fontSizeDp = minLeft + 36;
		this.scale = scale;

		this.viewHeight = (int) Math.floor(viewHeight / this.scale);
		// Converted to unscaled columns so drawRows can add it to image-sized coordinates.
		this.leftOffset = (int) ((float) AppSettings.padLeft / this.scale);
		this.contentHeight = 0;
		this.spanHeight = spanHeight;
		this.scaledHeight = (int) ((float) this.contentHeight * this.scale);

		int x = 0;
		// x2 is the width still free on the current line; lineSpan is the width already used, and
		// 0 means the line has just been closed.
		int x2 = this.spanHeight;
		int runTotal = 0; // 已排入行的累计列数
		int lineSpan = 0;
		int width = 0;
		// Tallest block height on the current line; it becomes the line height together with
		// lineDis.
		int n5 = 0;
		int offsetX = x + minLeft;

		if (lines != null) {
			lines.clear();
		}

		GifLine currentLine = new GifLine();
		currentLine.startRun = 0;

		int size = blocks.size();
		for (int i = 0; i < size; i++) {
			ImageBlock b = (ImageBlock) blocks.get(i);
			boolean lineFinished = false;

			while (!lineFinished) {
				ImageSegment seg = new ImageSegment();
				// Example: span 300, minLeft 10 and a block 200 wide give 10 + 300 > 200, so -1;
				// the segment is 190 wide, lineSpan becomes 190 and x2 becomes 110 for the next
				// block.
				width = measureRunWidth(b, offsetX, x2);
				if (width == -1) {
					seg.block = b;
					seg.startX = offsetX;
					seg.width = b.width - offsetX;
					runTotal += seg.width;
					currentLine.addSegment(seg);
					lineFinished = true;

					lineSpan += b.width - offsetX;

					offsetX = x + minLeft;
					x2 = spanHeight - lineSpan;
				} else {

					// The segment ends at a blank gap or fills x2 exactly; if it reaches the
					// block's end the line stays open, otherwise the line is full and the rest of
					// the block starts a new one.
					seg.block = b;
					seg.startX = offsetX;
					seg.width = width;

					runTotal += seg.width;
					currentLine.addSegment(seg);
					offsetX += width;

					if (offsetX >= b.width) {
						offsetX = x + minLeft;
						lineSpan += width;
						x2 = spanHeight - lineSpan;
						lineFinished = true;
					} else {
						lineSpan = 0;
						x2 = spanHeight;
					}
				}

				// When the free width is used up, resetting lineSpan makes the check below close
				// the line.
				if (x2 <= 0) {
					lineSpan = 0;
					x2 = spanHeight;
				}

				if (n5 < b.height) {
					n5 = b.height;
				}

				// Closing a line records its unscaled start, end and height, and gives the next
				// line startRun = runTotal, so the column ranges of consecutive lines meet without
				// gaps; setMode relies on this.
				if (lineSpan == 0) {

					currentLine.start = this.contentHeight;

					// 内容总高度同步累加（缩放前）
					this.contentHeight += AppSettings.lineDis + n5;

					// 缩放后的内容高度累加（用于滚动距离等场景）
					this.scaledHeight += AppSettings.lineDis + (int) ((float) n5 * scale);
					currentLine.end = this.contentHeight;
					currentLine.height = AppSettings.lineDis + n5;
					n5 = 0;

					// 当前行结束时的累计列数
					currentLine.endRun = runTotal;

					this.lines.add((Object) currentLine);

					// 创建下一行
					currentLine = new GifLine();
					currentLine.startRun = runTotal;
				}

			}
			// A block that ended in the middle of a line is followed by a line break when the next
			// block is indented beyond the threshold set above.
			if (lineSpan > 0 && i + 1 < size && ((ImageBlock) this.blocks.get(i + 1)).leftBlank > AppSettings.fontSizeDp) {
				
				currentLine.start = this.contentHeight;

				// 内容总高度同步累加（缩放前）
				this.contentHeight += AppSettings.lineDis + n5;

				// 缩放后的内容高度累加（用于滚动距离等场景）
				this.scaledHeight += AppSettings.lineDis + (int) ((float) n5 * scale);
				currentLine.end = this.contentHeight;
				currentLine.height = AppSettings.lineDis + n5;
				n5 = 0;

				// 当前行结束时的累计列数
				currentLine.endRun = runTotal;
				this.lines.add((Object) currentLine);
				currentLine = new GifLine();
				currentLine.startRun = runTotal;
				lineSpan = 0;
				offsetX = x + minLeft;
				x2 = spanHeight;
			}
		}
		// The open line is always closed here, even if it holds no segments (its height is then
		// lineDis), so lines has at least one entry after layout.
		currentLine.start = this.contentHeight;
		// 内容总高度同步累加（缩放前）
		this.contentHeight += AppSettings.lineDis + n5;

		// 缩放后的内容高度累加（用于滚动距离等场景）
		this.scaledHeight += AppSettings.lineDis + (int) ((float) n5 * scale);
		currentLine.end = this.contentHeight;
		currentLine.height = AppSettings.lineDis + n5;
		// 当前行结束时的累计列数
		currentLine.endRun = runTotal;
		this.lines.add((Object) currentLine);
		// Needs lines and the converted viewHeight, so it must stay after the loop.
		this.updateCurrentLine();
	}

	//! 计算单个 Segment 在图像中的区域和在 Canvas 上的位置并绘制
	private void drawSegment(Canvas canvas, Paint paint, ImageSegment seg, int offsetY) {

		int width = seg.width;
		int height = seg.block.height;
		// 源：图像中的区域
		this.dstRect.left = seg.startX;
		this.dstRect.top = seg.block.start;
		this.dstRect.right = seg.startX + width;
		this.dstRect.bottom = seg.block.start + height;

		// 目标：Canvas 上的位置
		this.srcRect.left = drawX;
		// srcRect gets the canvas position: drawX across, and drawY plus offsetY down.
		this.srcRect.top = drawY + offsetY;
		this.srcRect.right = drawX + width;
		this.srcRect.bottom = drawY + height + offsetY;

		// Any exception from reading or drawing is dropped, so that segment stays empty and
		// drawPage goes on with the next one.
		try {
			drawRows(canvas, this.dstRect, this.srcRect, width, height, paint);
		} catch (Exception ex) {
		}
	}

	// 按 rowBuffer 能容纳的行数分批读取图像并绘制
	private void drawRows(Canvas canvas, final Rect sourceRect, final Rect destRect, final int n, final int n2, final Paint paint) {
		// The canvas x is shifted by leftOffset, which is padLeft in unscaled units.
		int left = destRect.left + this.leftOffset;
		int top = destRect.top ;
		// Example: a 4000-int buffer and a 190-column segment give 21 rows per batch; a block 50
		// rows high is drawn as 21, 21 and 8 rows.
		int j = this.rowBuffer.length / n;// 图像缓冲区一次能容纳的行数
		// A segment wider than the buffer is not drawn at all.
		if (j == 0)
			return;
		final int left2 = sourceRect.left;// 当前处理的起始列坐标
		final int top2 = sourceRect.top;// 当前处理的起始行坐标
		int i = 0;// 已绘制的行数
		do {
			int k = j;
			if (i + j > n2) {
				k = n2 - i;
			}
			final int top3 = top2 + i;
			// Fills rowBuffer with k rows of n pixels read from the image at column left2 and row
			// top3.
			this.gifHelper.getRect(rowBuffer, left2, top3, n, k);//rowBuffer 会填充本次块数据
			// The stride n makes drawBitmap read the buffer as k rows of n colours with alpha.
			canvas.drawBitmap(rowBuffer,
					0,
					n,
					left,
					top + i,
					n,
					k,
					true, paint);
			i += k;
		} while (i < n2);
	}

	//! 尝试裁剪图块末尾的纯空白列，若末尾空白列数超过 columnCount 则缩小 width
	private void trimTrailingBlank(ImageBlock img) {
		// Example: width 500, a threshold of 4 and 30 blank columns at the right give 500 - 30 + 4
		// = 474, keeping 4 blank columns; a block that is blank in every column shrinks to the
		// threshold.
		int blankCount = 0;
		int col = img.width - 1;

		// 从右向左统计连续空白列
		while (col >= 0) {
			boolean blank = gifHelper.getBlankCol(col, img.start, img.height) == 0;

			if (!blank)
				break;

			blankCount++;
			col--;
		}

		// 若末尾空列 > 阈值，则缩短 width
		if (blankCount > AppSettings.columnCount) {
			img.width = img.width - blankCount + AppSettings.columnCount;
		}
	}

	// 从 index 往前累加行高，找到上一页的起始行；累计高度不足一屏时返回 -1
	private int findLineIndexBefore(int index) {
		this.scrolling = false;
		// 减去 lineDis 是为了在累加时不多算一个间距
		int offset = -AppSettings.lineDis;
		for (; index >= 0; index--) {
			final GifLine line = (GifLine) this.lines.get(index);
			offset += line.height; // 累加行高
			if (offset > this.viewHeight) {
				// 超出屏幕的那一行的下一行为起始行
				index++;
				break;
			}
		}
		return index;
	}

	// 找到结束位置不小于 n 的第一行；没有行时返回 -1
	private int findLineIndexAt(final float n) {
		// n is a position in unscaled content pixels; a position past every line's end returns
		// lines.size().
		if (this.lines == null || this.lines.size() == 0)
			return -1;
		for (int size = this.lines.size(), i = 0; i < size; ++i) {
			final GifLine line = (GifLine) this.lines.get(i);
			if (line.end >= n)
				return i;
		}
		return this.lines.size();
	}

	// 判断当前要扫描的下一行是否越界
	private boolean isBeyondHeight(final int n) {
		// scanBlocks tests i + 1, so the last image row never starts or extends a block and always
		// closes one that is open.
		return n >= imageHeight;
	}

	// 更新所有块中最小的行头空白值
	private void updateMinLeft(final int n) {
		if (n < this.minLeft) {
			this.minLeft = n;
		}
	}

	// 统计某像素值的出现次数
	private void countPixel(final int n) {
		// Counts are kept per distinct value; any count above 20 sets blankOverflow.
		Integer n2 = (Integer) this.pixelCounts.get(n);
		if (n2 != null) {// 如果该颜色已经出现过
			n2++;
			this.pixelCounts.put(n, n2);
			if (n2 > 20) {
				this.blankOverflow = true;
			}// 同一颜色出现超过20次，标记溢出
		} else {// 第一次遇到当前颜色 n
			n2 = new Integer(1);
			this.pixelCounts.put(n, n2);
		}
	}

	// 在第 row 行倒数第二列采样一个像素并计数
	private void samplePixel(final int row) {
		// Row-major index of the second-to-last column: with width 600 and row 10 this gives 6598.
		int n = this.imageWidth - 2 + this.imageWidth * row; // 采样点位置
		// 根据采样点获取像素
		n = this.gifHelper.getPixels(n);
		this.countPixel(n);
	}

	// 逐行扫描图像，把连续的非空白行合并成块
	private void scanBlocks() {
		this.blankOverflow = false;
		// Starting at the image width lets the first block lowered it through updateMinLeft.
		this.minLeft = this.gifHelper.getWidth(); // 初始最小空白值 = 图像宽度（最大）

		int n4 = 0; // 当前块的最小行头空白值
		int n5 = 0; // 平均块高度
		ImageBlock block = null; // 当前累积的块
		int size = 0;// 已存入块的数量
		int n7 = 0; // 已存入块的高度和

		int i = 0;

		while (i < this.imageHeight) {
			int n9;
			if (block == null) {
				n9 = 0;
			} else {
				n9 = i - block.start;
			}
			// 当前块高度超过平均块高度、块刚开始或尚无已存入的块时传 true
			final boolean b = n9 > n5 || n9 == 0;
			int n10;
			if (size <= 0) {
				n10 = 1;
			} else {
				n10 = (b ? 1 : 0);
			}
			// 获取当前行的行头空白值
			final int n11 = this.gifHelper.parserRowHeadBlank(i, n10 != 0);
			// 如果不是空白溢出，且当前行完全空白、并且不在块中、且不超出高度，则采样像素做背景计数
			if (!this.blankOverflow && n11 == 0 && block == null && !this.isBeyondHeight(i + 1)) {
				this.samplePixel(i);
			}
			if (block == null) {
				// 情况1：当前没有块，且当前行有非空白像素 → 新建块
				if (n11 != 0 && !this.isBeyondHeight(i + 1)) {
					block = new ImageBlock();
					block.width = this.imageWidth; // 初始宽度 = 图像宽度
					block.start = i; // 记录块起始行
					n4 = n11; // 记录初始行头空白值
				}
			} else {
				if (n11 != 0 && !this.isBeyondHeight(i + 1)) {
					// 情况3：当前有块，且当前行有非空白像素 → 块继续延伸
					// 取行头空白的最小值
					if (n11 < n4) {
						n4 = n11;
					}
				} else {
					// 情况2：当前有块，但当前行为空白 → 块结束，保存并重置
					final int height = i - block.start; // 计算块高度 = 当前行 - 起始行
					block.end = i - 1; // 记录块结束行（前一行）
					block.height = height;
					block.leftBlank = n4; // 记录最终的行头空白值
					// 跟踪所有块中最小的行头空白值
					this.updateMinLeft(n4);
					// 块高度 > 1 才保存（过滤高度为 1 或 0 的噪声块）
					if (height > 1) {
						this.blocks.add((Object) block); // 将块加入列表
						++size; // 块数 +1
						n7 += block.height; // 累加块高度
						// Integer average over the saved blocks only.
						n5 = n7 / size; // 计算平均块高度
					}
					block = null; // 重置，准备开始下一个块的扫描
					n4 = 0; // 重置行头空白值
				}
			}
			++i; // 扫描下一行
		}

		this.pickDominantKey(); // 统计并选择出现最多的采样像素值

		// Trimming runs after every block has been found, so blockHeightSum adds up the trimmed
		// widths.
		for (i = 0, size = this.blocks.size(); i < size; ++i) {
			block = (ImageBlock) this.blocks.get(i);
			// 尝试裁剪每个块末尾的纯空白列
			trimTrailingBlank(block);
			this.blockHeightSum += block.width; // 累加块的宽度（总列数）
		}
	}

	// 从底部向上找到最后一页的起始行索引
	private void updateCurrentLine() {
		final int size = this.lines.size();
		int i = size - 1; // 从最后一行开始
		int lastHeight = 0; // 累计高度
		// 从底部向上遍历累加高度
		int n = 0;
		while (i >= 0) {
			final GifLine lastLine = (GifLine) this.lines.get(i);
			lastHeight += lastLine.height; // 累加行高
			if (lastHeight > viewHeight - 20) { // 累计高度超出屏幕
				final int index = i + 1; // 起始行为下一行
				n = index;
				break;
			}
			--i; // 继续往顶部找
		}
		if (n >= size) {
			n = size - 1;
		}
		if (n < 0) {
			n = 0;
		}
		this.currentLine = n;
	}

	// 从 currentIndex 往后累加行高，返回第一个超出屏幕的行索引；不足一屏返回 -1
	private int findVisibleEnd() {
		scrolling = false;
		int offset = -AppSettings.lineDis;
		int start = currentIndex >= 0 ? currentIndex : 0;
		int size = lines.size();
		// 从当前索引开始往后扫
		for (int i = start; i < size; i++) {
			final GifLine line = (GifLine) lines.get(i);
			offset += line.height;
			if (offset > viewHeight) {
				return i; // 找到超出屏幕的行
			}
		}
		return -1;
	}

	// 返回绘制起始偏移
	private int getInitialOffset() {
		// Makes the first drawn line start lineDis above the top of the view.
		return -AppSettings.lineDis;
	}

	// 找出出现次数最多的采样像素值
	private void pickDominantKey() {
		// An empty table leaves the key at 0; ties keep whichever value the Hashtable iteration
		// yields first.
		Integer n2, k2, key2;
		key2 = 0;
		int n3 = 0;
		for (Iterator iterator = this.pixelCounts.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry2 = (Map.Entry) iterator.next();
			n2 = (Integer) entry2.getValue();// 当前颜色出现次数
			k2 = (Integer) entry2.getKey(); // 当前颜色值
			if (n2 > n3) {
				n3 = n2;
				key2 = k2;
			}
		}
		this.dominantKey = key2;
	}

	//得到缩放比例
	@Override
	public float getZoom() {
		return this.scale;
	}

	// 计算当前进度在总进度中的比例值
	@Override
	public float getScaledValue(int i, int n) {
		// Example: currentIndex 30, currentLine 120 and n 1000 give 30 / 120 × 1000 = 250; the
		// ratio is capped at 1.
		float i2;
		if (this.lines == null || this.lines.size() == 0) {
			i2 = 0.0f;
		} else {
			float ratio = this.currentIndex > 0 ? (float) this.currentIndex / this.currentLine : 0.0f;// 当前行相对最后一页起始行的比例
			i2 = ratio;
			if (ratio > 1.0f) {
				i2 = 1.0f;
			}
			i2 *= n;// 当前进度值 = 比例 × 满刻度
		}
		return i2;
	}

	// 按比例跳转到对应行
	@Override
	public void setScale(final double n) {
		setPageIndex((int) (this.currentLine * n));
	}

	//! 按新的缩放比例重新布局，必要时保持当前位置
	@Override
	public void scrollBy(float scale, int width, int viewHeight, boolean autoScroll) {
		// topPadding is derived from viewWidth, which load set from its third argument.
		this.topPadding = Math.round((float) this.viewWidth / scale) + 8;

		// scrollX: 保存当前行起始的累计列数，重新布局后据此定位
		int scrollX = 0;
		if (autoScroll == false) {
			scrollX = getPageWidth();
		}

		// 按新的缩放比例重新计算行布局
		layoutLines(scale, width, viewHeight);
		if (autoScroll == false) {
			setMode(scrollX); // 根据保存的 scrollX 定位行
		} else if (this.currentIndex >= this.lines.size()) {
			this.currentIndex = this.currentLine;
		}
	}

	//! 根据累计列数定位到所在行
	@Override
	public void setMode(int x) {
		this.scrolling = false;
		this.scrollOffset = -AppSettings.lineDis;
		this.scrollOffset = 0;

		// 若行数据不存在或空，重置到第一行
		if (lines == null || lines.size() == 0 || currentIndex < 0) {
			currentIndex = 0;
			return;
		}

		// 定位行索引
		if (x > 0) {
			int n = lines.size();
			for (int i = 0; i < n; i++) {
				GifLine line = (GifLine) lines.get(i);
				if (x >= line.startRun && x < line.endRun) {
					currentIndex = i;
					return;
				}
			}
			currentIndex = currentLine;
			scrollOffset = getInitialOffset();
		} else
			currentIndex = 0; // 回第一行
	}

	//! 绘制一页图像到 Canvas
	@Override
	public void drawPage(Canvas canvas, Paint paint, boolean bPaintInvert) {
		// 防御性校验
		if (lines == null || currentIndex < 0 || currentIndex >= lines.size()) {
			return;
		}
		// scrollOffset, which is usually zero or negative, shifts the first line.
		int drawline = currentIndex;
		float viewHeight = (float) this.viewHeight;
		this.drawX = 0;
		this.drawY = 0;
		this.drawY += (int) this.scrollOffset;
		// 滚动时先多画上一行
		if (this.scrolling && drawline > 0) {
			final int height = ((GifLine) this.lines.get(--drawline)).height; // 得到上一行的行高，并减少循环变量 drawline
			this.drawY -= height; // 将上一行的高度减去，以便在绘制当前行时留出空间显示上一行
			viewHeight += height; // 视图高度加上上一行的高度，作为可显示区域的上限
		}
		for (int size = this.lines.size(); drawline < size; ++drawline) {
			if (this.scrolling) {// 用滚动
				final GifLine line = (GifLine) this.lines.get(drawline);
				// 当前行绘制后的 y 坐标
				final int lineDrawEndY = this.drawY + line.height;
				// 判断条件：
				// 1. 当前行绘制后y坐标超出视图高度 (lineDrawEndY > viewHeight)
				// 2. AND 当前行与起始行 currentIndex 的距离 > 视图高度
				if (lineDrawEndY > viewHeight
						&& line.start - ((GifLine) this.lines.get(this.currentIndex)).start > viewHeight) {
					return;
				}
			} else {
				// Outside scrolling, drawing stops at the first line that does not fit completely,
				// so a page shows only whole lines.
				if (this.drawY + ((GifLine) this.lines.get(drawline)).height > viewHeight) {
					return;
				}
			}
			// 获取当前行
			final GifLine line = (GifLine) this.lines.get(drawline);
			// 获取当前行分段数
			for (int segmentCount = line.getSegmentCount(), i = 0; i < segmentCount; ++i) {
				final ImageSegment seg = line.getSegment(i);
				// 绘制分段
				this.drawSegment(canvas, paint, seg, this.topPadding);
				// Segments of a line are placed left to right; x returns to 0 for each new line.
				this.drawX += seg.width;
			}
			this.drawX = 0;
			this.drawY += line.height;
		}
	}

	//! 加载并解析图像文件（入口）
	public synchronized void load(String innerPath, int offsetY, int viewWidth) {
		try {
			this.blockHeightSum = 0;
			this.viewWidth = viewWidth;
			this.gifHelper = new TypegifOpenHelper(innerPath);
			this.imageWidth = this.gifHelper.getWidth();
			this.imageHeight = this.gifHelper.getHight();

			// The buffer is shared through AppSettings.pageBuffer; a larger array is stored back
			// there so other users get the new size.
			this.rowBuffer = AppSettings.pageBuffer;
			if (this.rowBuffer.length < this.imageWidth) {
				this.rowBuffer = (AppSettings.pageBuffer = new int[this.imageWidth]);
			}
			if (this.pixelCounts != null) {
				this.pixelCounts.clear();
			}
			if (this.blocks != null) {
				this.blocks.clear();
			}
			if (this.lines != null) {
				final Iterator<GifLine> iterator = this.lines.iterator();
				while (iterator.hasNext()) {
					iterator.next().clearSegments();
				}
				this.lines.clear();
			}
			// Only blocks are built here; lines stays empty until layoutLines runs.
			scanBlocks();
		} catch (Exception ex) {
			// On failure the trace is printed and the fields keep whatever was set before the
			// exception.
			ThrowableExtension.printStackTrace(ex);
		}
	}

	//设置页面文字信息
	@Override
	public void setPageText(final String title, final String fname, final String fontName, final Paint paint) {
		// The progress is truncated to a whole percent.
		this.watermark.setText(title, fname, fontName, (int) this.getProgress(), paint);
	}

	//! 在当前滚动位置基础上滚动 n
	@Override
	public boolean handleScale(final float n) {
		// Positions are negative further down the content: at position -1200, n = 50 asks
		// canScroll for -1250.
		return this.canScroll(this.getPageCount() - n);
	}

	//! 向前翻一页(isKeepLine:保持行模式)
	@Override
	public boolean setFullScreen(boolean isKeepLine) {
		boolean ret = false;
		this.scrolling = false;
		this.scrollOffset = -AppSettings.lineDis;
		if (this.lines != null && this.lines.size() != 0) {
			// 已在第一行时停留在第一行
			if (this.currentIndex <= 0) {
				this.currentIndex = 0;
			} else {
				int n;
				// 保持行模式则逻辑保持在同一行内，否则回退一行
				if (AppSettings.isKeepLine & isKeepLine) {
					n = this.currentIndex;
				} else {
					n = this.currentIndex - 1;
				}
				if (n >= this.lines.size()) {
					n = this.lines.size() - 1;
				}
				if (n < 0) {
					n = 0;
				}
				final int n2 = this.findLineIndexBefore(n);
				// findLineIndexBefore returns -1 when the lines above do not fill a screen, which
				// is mapped to the first line.
				this.currentIndex = ((n2 >= 0) ? n2 : 0);
				this.scrollOffset = this.getInitialOffset();
				ret = true;
			}
		}
		return ret;
	}

	//! 获取页面文字信息对象
	@Override
	public TextItem getTextLine() {
		return this.watermark;
	}

	//! 直接设置当前页到指定索引
	@Override
	public void setPageIndex(final int n) {
		this.scrolling = false;
		this.currentIndex = n;
		// A too large index goes to the last page start, not to the last line.
		if (this.currentIndex >= this.lines.size()) {
			this.currentIndex = this.currentLine;
		}
		if (this.currentIndex < 0) {
			this.currentIndex = 0;
		}
		this.scrollOffset = this.getInitialOffset();
	}

	//! 位置在有效范围内时滚动到该位置
	@Override
	public boolean canScroll(float currentPos) {
		boolean ret = false;
		this.scrolling = true;
		final int currentPage = this.getCurrentPage();
		final int pageHeight = this.getPageHeight();
		// Only positions strictly between getCurrentPage and getPageHeight are accepted.
		if (currentPos <= currentPage || currentPos >= pageHeight) {
			return ret;
		}
		if (currentPos >= 0) {
			// A positive position keeps the first line on top and pushes it down by that amount.
			this.scrollOffset = currentPos;
			this.currentIndex = 0;
		} else {
			final int n = this.findLineIndexAt(Math.abs(currentPos));
			if (n == -1) {
				return ret;
			}
			this.currentIndex = n;
			// Example: position -1250 and a line spanning 1200 to 1500 give that line with
			// scrollOffset -50, and getPageCount then returns -(1200 + 50) = -1250 again.
			this.scrollOffset = -(Math.abs(currentPos) - ((GifLine) this.lines.get(n)).start);
		}
		ret = true;
		return ret;
	}

	//! 向后翻一页(isKeepLine:保持行模式)
	@Override
	public boolean setHorizontal(boolean isKeepLine) {
		boolean ret = false;
		this.scrolling = false;
		this.scrollOffset = -AppSettings.lineDis;
		// Forward paging only happens while currentIndex is not past the last page start.
		if (this.lines != null && this.lines.size() != 0 && this.currentIndex >= 0 && this.currentIndex <= this.currentLine) {
			int n = this.findVisibleEnd();
			if (n != -1) {
				// 保持行模式则把超出屏幕的上一行作为新页的第一行
				if (isKeepLine && AppSettings.isKeepLine) {
					// The first line that did not fit minus one is the last line that fit, so that
					// line is shown again at the top of the next page.
					n--;
				}
				this.currentIndex = ((n >= 0) ? n : 0);
				this.scrollOffset = this.getInitialOffset();
				ret = true;
			}
		}
		return ret;
	}

	//! 获取指定位置的页面内容
	@Override
	public DrawItem getPageAt(final float n) {
		return null;
	}

	//! 清空数据并释放图像资源
	@Override
	public synchronized void recycle() {
		// Keeps the collections so that a later load can refill them; invalidateView sets them to
		// null instead.
		if (this.lines != null) {
			this.lines.clear();
		}
		if (this.blocks != null) {
			this.blocks.clear();
		}
		if (this.pixelCounts != null) {
			this.pixelCounts.clear();
		}
		if (this.gifHelper != null) {
			this.gifHelper.dopause();
			this.gifHelper = null;
		}
	}

	//! 释放所有数据和图像资源
	@Override
	public synchronized void invalidateView() {
		if (this.lines != null) {
			final Iterator<GifLine> iterator = this.lines.iterator();
			while (iterator.hasNext()) {
				iterator.next().clearSegments();
			}
			this.lines.clear();
			this.lines = null;
		}
		if (this.blocks != null) {
			this.blocks.clear();
			this.blocks = null;
		}
		if (this.pixelCounts != null) {
			this.pixelCounts.clear();
			this.pixelCounts = null;
		}
		if (this.gifHelper != null) {
			this.gifHelper.dopause();
			this.gifHelper = null;
		}
	}

	//! 跳到最后一页
	@Override
	public void onLayout() {
		// Goes to the start of the last page.
		this.setPageIndex(this.currentLine);
	}

	//! 获取当前滚动位置（当前行顶部减去滚动偏移后取负）
	@Override
	public int getPageCount() {
		int n = 0;
		try {
			if (this.lines != null && this.lines.size() != 0) {
				if (this.currentIndex < 0 || this.currentIndex > this.lines.size()) {
					n = 0;
				} else {
					// The position is minus the top of the current line plus scrollOffset, in
					// unscaled pixels.
					n = (int) -(((GifLine) this.lines.get(this.currentIndex)).start - this.scrollOffset);
				}
			} else {
				n = 0;
			}
		} catch (Exception ex) {
		}
		return n;
	}

	//! 获取滚动位置的下限
	@Override
	public int getCurrentPage() {
		// Example: contentHeight 9000 and viewHeight 900 give -8700, or the current position if
		// that is lower.
		return Math.min(-(this.contentHeight - this.viewHeight / 3), this.getPageCount());
	}

	//! 获取滚动位置的上限（viewHeight / 3）
	@Override
	public int getPageHeight() {
		return this.viewHeight / 3;
	}

	//! 获取阅读进度百分比 (0.0 ~ 100.0)，用于进度条显示
	//! 公式：当前行起始处的累计列数 / 总列数 × 100
	@Override
	public double getProgress() {
		double progress;
		if (this.lines == null || this.lines.size() == 0 || this.currentIndex < 0) {
			progress = 0.0;
		} else {
			progress = 0.0;
			try {
				// Example: startRun 3000 and blockHeightSum 12000 give 25.0.
				progress = ((GifLine) this.lines.get(this.currentIndex)).startRun * 100.0 / this.blockHeightSum;
				// 不超过 100
				if (progress > 100.0) {
					progress = 100.0;
				}
			} catch (Exception ex) {
			}
		}
		return progress;
	}

	//! 获取标题字符串 = 阅读进度，格式为 "XX.X"（用于状态栏显示）
	@Override
	public String getTitle() {
		// The text is formatted again whenever currentIndex differs from lastIndex or lastIndex is
		// 0.
		if (this.lastIndex == 0 || this.lastIndex != this.currentIndex) {
			// 进度发生变化，重新计算并缓存
			this.cachedPercent = this.percentFormat.format(this.getProgress() * 1.0);
			if (this.cachedPercent.indexOf(".") == -1) {
				// 返回没有点的情况
				return this.cachedPercent + ".0";
			}
			// 更新上次索引
			this.lastIndex = this.currentIndex;
		}
		return this.cachedPercent;
	}

	//! 获取当前行起始处的累计列数（startRun）
	@Override
	public int getPageWidth() {
		int width;
		if (this.lines == null || this.lines.size() == 0 || this.currentIndex < 0) {
			width = 0;
		} else {
			// scrollBy saves this value before relayout and passes it to setMode to return to the
			// same column.
			width = ((GifLine) this.lines.get(this.currentIndex)).startRun;
		}
		return width;
	}

	//! 获取当前行索引
	@Override
	public int getMarginTop() {
		return this.currentIndex;
	}

	//! 获取出现次数最多的采样像素值
	@Override
	public int getPageStart() {
		return this.dominantKey;
	}

	/**
	 * The members from here to the end return fixed values or do nothing.
	 */
	@Override
	public String getFileName() { return null; }

	@Override
	public String getChapterTitle() { return ""; }

	@Override
	public void clearCache() {}

	@Override
	public void prepare() {}

	@Override
	public void release() {}
}
