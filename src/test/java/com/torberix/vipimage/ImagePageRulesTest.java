package com.torberix.vipimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/** How image pages are read: blank rows and columns against the page's own background, and bands reflowed into lines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePageRulesTest {
	/** A w x h PNG of the background colour with ink in the given rectangles {left, top, right, bottom}. */
	static String png(String name, int w, int h, int background, int ink, int[]... rects) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(background);
		for (int[] r : rects) {
			for (int y = r[1]; y < r[3]; y++) {
				for (int x = r[0]; x < r[2]; x++) {
					b.setPixel(x, y, ink);
				}
			}
		}
		File f = File.createTempFile(name, ".png");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getPath();
	}

	@Test
	public void blankRowsAndColumnsAreMeasuredAgainstTheBorderColour() throws Exception {
		// A dark page with light ink, and faint noise (within 32 of the background) that counts as blank.
		int dark = Color.rgb(20, 20, 40);
		TypegifOpenHelper page = new TypegifOpenHelper(png("dark", 40, 20, dark, Color.WHITE,
				new int[] { 10, 5, 20, 8 }, new int[] { 0, 12, 3, 14 }));
		assertEquals(40, page.getWidth());
		assertEquals(20, page.getHight());
		assertEquals(0, page.parserRowHeadBlank(0, true));
		assertEquals(10, page.parserRowHeadBlank(6, true));
		// Ink from the first column still marks the row as not blank.
		assertEquals(1, page.parserRowHeadBlank(12, false));
		assertEquals(3, page.getBlankCol(15, 0, 20));
		assertEquals(0, page.getBlankCol(30, 0, 20));
		assertEquals(0, page.getBlankCol(15, 10, 10));
		int[] rect = new int[4];
		page.getRect(rect, 9, 5, 2, 2);
		assertEquals(dark, rect[0]);
		assertEquals(Color.WHITE, rect[1]);

		TypegifOpenHelper noisy = new TypegifOpenHelper(png("noise", 20, 10, Color.WHITE, Color.rgb(230, 230, 230),
				new int[] { 5, 2, 15, 8 }));
		assertEquals(0, noisy.parserRowHeadBlank(4, true));
	}

	@Test
	public void aMissingOrPausedPageReadsAsEmpty() throws Exception {
		TypegifOpenHelper missing = new TypegifOpenHelper("/no/such/page.gif");
		assertEquals(0, missing.getWidth());
		assertEquals(0, missing.parserRowHeadBlank(0, true));
		assertEquals(0, missing.getPixels(0));
		TypegifOpenHelper page = new TypegifOpenHelper(png("ink", 10, 10, Color.WHITE, Color.BLACK, new int[] { 2, 2, 8, 8 }));
		page.dopause();
		assertEquals(0, page.getWidth());
		assertEquals(0, page.getBlankCol(4, 0, 10));
	}

	@Test
	public void bandsWiderThanTheLineAreCutAtBlankColumnsAndNoLineIsWiderThanTheSpan() throws Exception {
		// Three 20-row bands of words: 30 columns of ink, 10 blank, across 390 columns.
		int[][] words = new int[30][];
		for (int band = 0; band < 3; band++) {
			for (int w = 0; w < 10; w++) {
				words[band * 10 + w] = new int[] { 10 + w * 40, 10 + band * 40, 40 + w * 40, 30 + band * 40 };
			}
		}
		GifPageRenderer pages = new GifPageRenderer(png("words", 420, 130, Color.WHITE, Color.BLACK, words), 0, 0);
		int span = 150;
		pages.scrollBy(1f, span, 400, true);
		List blocks = (List) field(pages, "blocks");
		assertEquals(3, blocks.size());
		assertEquals(50, ((ImageBlock) blocks.get(1)).start);
		List lines = (List) field(pages, "lines");
		int inked = 0;
		for (Object o : lines) {
			int width = 0;
			GifLine line = (GifLine) o;
			for (int i = 0; i < line.getSegmentCount(); i++) {
				ImageSegment seg = line.getSegment(i);
				width += seg.width;
				for (int x = seg.startX; x < seg.startX + seg.width; x++) {
					if (x >= 10 && (x - 10) % 40 < 30) {
						inked++;
					}
				}
			}
			assertTrue("line of " + width, width <= span);
		}
		// Every inked column of every band is on some line exactly once.
		assertEquals(3 * 10 * 30, inked);
		assertTrue(lines.size() >= 3 * 390 / span);
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
