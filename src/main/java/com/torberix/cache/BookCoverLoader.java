/*
 * Produces cover bitmaps for list items and reading-history entries on behalf of ImageLoader.
 * decodeBitmap picks a source by the entry's type code: a drawable resource, a book.img file under
 * the book's folder, or an image path with a resource fallback. Each source is decoded with
 * power-of-two subsampling into RGB_565. File and path covers then pass through addCorners, which
 * scales them onto a canvas enlarged by the configured extra width and height and, when the app
 * flag is on, paints three edge bitmaps around the inset cover. Replaced source bitmaps are
 * recycled, so callers own only the returned bitmap.
 */
package com.torberix.cache;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.torberix.AareadApp;
import com.torberix.his.BookHis;
import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;
import com.torberix.download.BookFileUtil;
import com.aareades.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * 书籍封面加载
 */
public class BookCoverLoader extends ImageLoader {
	/** 应用程序 */
	private AareadApp app = null;
	/**
	 * Soft references to bitmaps read from AareadApp statics in the constructor, after
	 * app.ensureInit(); addCorners stretches them over the top-left square, the top strip and the
	 * left strip.
	 */
	private SoftReference cornerTopLeft;
	private SoftReference cornerBottomLeft;
	private SoftReference cornerTopRight;

	public BookCoverLoader(Context context, ImageSource source) {
		super(context, source);
		// 封面边角
		app = (AareadApp) context.getApplicationContext();
		app.ensureInit();
		Bitmap placeholder = AareadApp.placeholderBitmap;
		cornerTopLeft = new SoftReference(placeholder);
		Bitmap shadow = AareadApp.shadowBitmap;
		cornerBottomLeft = new SoftReference(shadow);
		Bitmap highlight = AareadApp.highlightBitmap;
		cornerTopRight = new SoftReference(highlight);
	}

	private Bitmap decodeDefault(int resId, int reqWidth, int reqHeight) {
		return decodeResource(context.getResources(), resId, reqWidth, reqHeight);
	}

	/**
	 * Returns a bitmap of (w + xOffset) by (h + yOffset) pixels and recycles the input cover once
	 * a distinct bitmap exists. With displayScale 2, coverWidthExtra 10 and w = 160, xOffset is 20
	 * and the result is 180 wide, the width ImageLoadTask requests. A null cover makes the scaling
	 * step throw inside the catch-all, so null is returned.
	 */
	private Bitmap addCorners(Bitmap cover, int w, int h) {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			ThrowableExtension.printStackTrace(e);
		}
		/** x偏移 **/
		int xOffset = (int) (AppSettings.coverWidthExtra * AppSettings.displayScale);
		/** y偏移 **/
		int yOffset = (int) (AppSettings.coverHeightExtra * AppSettings.displayScale);
		Bitmap bitmap = null;

		try {
			Matrix matrix = new Matrix();
			float scaleX = (float) (w + xOffset) / cover.getWidth();
			float scaleY = (float) (h + yOffset) / cover.getHeight();
			matrix.setScale(scaleX, scaleY);
			// createBitmap hands back the (immutable) cover itself when no scaling is needed; a
			// Canvas needs a mutable copy, and the cover is then recycled below.
			bitmap = Bitmap.createBitmap(cover, 0, 0, cover.getWidth(), cover.getHeight(), matrix, true);
			if (bitmap == cover) bitmap = cover.copy(cover.getConfig(), true);
		} catch (IllegalStateException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (OutOfMemoryError e) {
			ThrowableExtension.printStackTrace(e);
		} catch (Throwable t) {
			ThrowableExtension.printStackTrace(t);
		}

		// Scaling failed, for example out of memory; the cover is left unrecycled and the caller
		// releases it.
		if (bitmap == null) {
			return null;
		}

		Canvas canvas = new Canvas(bitmap);

		// When enabled, the cover is drawn again into the lower-right w by h area and the edge
		// bitmaps fill the xOffset-wide left strip, the yOffset-tall top strip and their corner
		// square; otherwise the scaled cover fills the whole canvas.
		if (app.enabled) {
			Rect src = new Rect(0, 0, cover.getWidth(), cover.getHeight());
			Rect dst = new Rect(xOffset, yOffset, xOffset + w, yOffset + h);
			canvas.drawBitmap(cover, src, dst, null);
			Rect topLeft = new Rect(0, 0, xOffset, yOffset);
			canvas.drawBitmap((Bitmap) cornerTopLeft.get(), null, topLeft, null);
			Rect topRight = new Rect(xOffset, 0, xOffset + w, yOffset);
			canvas.drawBitmap((Bitmap) cornerTopRight.get(), null, topRight, null);

			Rect bottomLeft = new Rect(0, yOffset, xOffset, yOffset + h);
			canvas.drawBitmap((Bitmap) cornerBottomLeft.get(), null, bottomLeft, null);
		} else {
			canvas.drawBitmap(cover, new Rect(0, 0, cover.getWidth(), cover.getHeight()), new Rect(0, 0, w + xOffset, h + yOffset), null);
		}

		if (bitmap != cover) {
			cover.recycle();
		}
		return bitmap;
	}

	/**
	 * Used for type 2. A null or empty path gives the plain resource with no edges, while a path
	 * that fails to decode falls back to the resource but still goes through addCorners. On any
	 * Throwable the source is recycled before rethrowing.
	 */
	private Bitmap loadCoverOrDefault(String path, int resId, int reqWidth, int reqHeight) {
		if (path == null || path.length() == 0) {
			return decodeDefault(resId, reqWidth, reqHeight);
		}

		// Cover size before the extra margin: 80 by 100 scaled by displayScale, for example 160 by
		// 200 at scale 2.
		int w = (int) (80.0F * AppSettings.displayScale);
		int h = (int) (100.0F * AppSettings.displayScale);

		Bitmap bmp = decodeFile(path, reqWidth, reqHeight);

		if (bmp == null) {
			bmp = decodeDefault(resId, reqWidth, reqHeight);
		}

		Bitmap result;
		try {
			result = addCorners(bmp, w, h);
		} catch (Throwable t) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			throw t;
		}
		// addCorners normally recycles bmp itself; this releases it when addCorners returned null
		// and left it alive.
		if (bmp != null && bmp != result && !bmp.isRecycled()) {
			bmp.recycle();
		}
		return result;
	}

	private Bitmap loadDefaultCover(int resId, int reqWidth, int reqHeight) {
		return decodeDefault(resId, reqWidth, reqHeight);
	}

	/**
	 * Reads aaReadPath/bookName/book.img, falling back to the R.drawable.ck resource. Unlike
	 * loadCoverOrDefault, an Exception from addCorners is printed and yields null; Errors are
	 * rethrown after recycling the source.
	 */
	private Bitmap loadBookCover(String bookName, int reqWidth, int reqHeight) {
		String path = AppSettings.aaReadPath + File.separator + bookName + File.separator + "book.img";
		int w = (int) (80.0F * AppSettings.displayScale);
		int h = (int) (100.0F * AppSettings.displayScale);

		Bitmap bmp = decodeFile(path, reqWidth, reqHeight);

		if (bmp == null) {
			bmp = decodeResource(context.getResources(), R.drawable.ck, reqWidth, reqHeight);
		}

		Bitmap result;
		try {
			result = addCorners(bmp, w, h);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			return null;
		} catch (Throwable t) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			throw t;
		}
		if (bmp != null && bmp != result && !bmp.isRecycled()) {
			bmp.recycle();
		}
		return result;
	}

	/**
	 * Two passes: the inJustDecodeBounds pass fills only outWidth and outHeight, then sampleSize
	 * doubles until both divided sizes fit. A 400 by 600 image with a 120 by 150 request goes 1,
	 * then 2 (200 > 120), then 4 (100 and 150 fit), and is decoded at about 100 by 150. Decode
	 * failures are printed and give null.
	 */
	protected Bitmap decodeResource(Resources res, int resId, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		int sampleSize = 1;
		while ((options.outWidth / sampleSize) > reqWidth || (options.outHeight / sampleSize) > reqHeight) {
			sampleSize *= 2;
		}

		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;

		try {
			bitmap = BitmapFactory.decodeResource(res, resId, options);
		} catch (IllegalStateException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (OutOfMemoryError e) {
			ThrowableExtension.printStackTrace(e);
		} catch (Throwable t) {
			ThrowableExtension.printStackTrace(t);
		}

		return bitmap;
	}

	/**
	 * Type 0 decodes the resource iconId, type 1 the book.img for the title, and type 2 the
	 * favourite item's imgPath with iconId as fallback; any other type returns null.
	 */
	protected Bitmap loadForHistory(BookHis history, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		switch (history.type) {
		case 0:
			bitmap = loadDefaultCover(history.iconId, reqWidth, reqHeight);
			break;

		case 1:
			bitmap = loadBookCover(history.title, reqWidth, reqHeight);
			break;

		case 2:
			String path = null;
			if (history.favItem != null) {
				path = history.favItem.imgPath;
			}
			bitmap = loadCoverOrDefault(path, history.iconId, reqWidth, reqHeight);
			break;
		}
		return bitmap;
	}

	/**
	 * Same dispatch keyed on index, with startPage used as the resource id in cases 0 and 2.
	 */
	protected Bitmap loadForItem(ListItem item, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		switch (item.index) {
		case 0:
			bitmap = loadDefaultCover(item.startPage, reqWidth, reqHeight);
			break;

		case 1:
			bitmap = loadBookCover(item.title, reqWidth, reqHeight);
			break;

		case 2:
			String path = null;
			if (item.book != null) {
				path = item.book.imgPath;
			}
			bitmap = loadCoverOrDefault(path, item.startPage, reqWidth, reqHeight);
			break;
		}

		return bitmap;
	}

	@Override
	protected Bitmap decodeBitmap(Object obj, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		if (obj instanceof ListItem) {
			bitmap = loadForItem((ListItem) obj, reqWidth, reqHeight);
		} else if (obj instanceof BookHis) {
			bitmap = loadForHistory((BookHis) obj, reqWidth, reqHeight);
		}
		return bitmap;
	}

	/**
	 * Same subsampling as decodeResource, but a fresh stream is opened for the second pass because
	 * the bounds pass consumed the first. Returns null when the file is missing, is a directory,
	 * or cannot be read or decoded.
	 */
	protected Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
		File file = new File(path);
		if (!file.exists() || file.isDirectory()) {
			return null;
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		FileInputStream fis = null;
		options.inJustDecodeBounds = true;

		try {
			fis = new FileInputStream(file);
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();
		} catch (IOException e) {
		}

		int sampleSize = 1;
		while ((options.outWidth / sampleSize) > reqWidth || (options.outHeight / sampleSize) > reqHeight) {
			sampleSize *= 2;
		}

		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;

		try {
			fis = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
			return bitmap;
		} catch (IOException e) {
		} catch (IllegalStateException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (OutOfMemoryError e) {
			ThrowableExtension.printStackTrace(e);
		} catch (Throwable t) {
			ThrowableExtension.printStackTrace(t);
		} finally {
			BookFileUtil.closeQuietly(fis);
		}

		return null;
	}

}
