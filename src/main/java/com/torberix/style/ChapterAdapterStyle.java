/*
 * Caches the chapter-list row styling from the current style's chapterAdapter.json in static
 * fields. It holds backgrounds for fine, empty, selected and not-selected chapters, plus the text
 * color and size for selected and not-selected rows. load parses the file and fills the fields,
 * and the apply methods copy the cached values onto row views, each reporting whether it set
 * anything. parseChapter keeps any background already cached. Because of that, clear must run
 * before load for a different style's backgrounds to take effect.
 */
package com.torberix.style;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.vipimage.AppSettings;
import com.torberix.util.json.JsonObject;
import com.torberix.download.BookFileUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ChapterAdapterStyle extends StyleHelper {
	
	/**
	 * Shared by every caller; null means the style gave no background for that kind of chapter or
	 * nothing is loaded yet.
	 */
	public static Drawable fineBackground = null;
	public static Drawable emptyBackground = null;
	public static Drawable selectedBackground = null;
	public static Drawable notselectedBackground = null;
	public static ColorStateList selectedTextColor = null;
	public static ColorStateList notselectedTextColor = null;
	/**
	 * True only when the matching section has a non-null txtSize; the apply methods set the size
	 * only when their flag is true.
	 */
	public static boolean selectedUseDefaultSize = false;
	public static boolean notselectedUseDefaultSize = false;
	/**
	 * Only used while the matching flag is true.
	 */
	public static int selectedTextSize = 0;
	public static int notselectedTextSize = 0;
	
	public static void clear() {
		if(fineBackground != null){
			// Each drawable is recycled and then nulled, so the next parse builds a fresh one.
			recycleDrawable(fineBackground);
			fineBackground = null;
		}
		if(emptyBackground != null){
			recycleDrawable(emptyBackground);
			emptyBackground = null;
		}
		if(selectedBackground != null){
			recycleDrawable(selectedBackground);
			selectedBackground = null;
		}
		if(notselectedBackground != null){
			recycleDrawable(notselectedBackground);
			notselectedBackground = null;
		}
		selectedTextColor = null;
		notselectedTextColor = null;
		// The size values are left as they are; clearing the flags alone stops them from being
		// applied.
		selectedUseDefaultSize = false;
		notselectedUseDefaultSize = false;
	}
	
	public static void load(Context context) {
		// The flags are reset before reading, so if the file fails to open or parse, no text size
		// is applied from an earlier load.
		selectedUseDefaultSize = false;
		notselectedUseDefaultSize = false;
		AareadApp app = (AareadApp) context.getApplicationContext();
		if(app == null) return;
		boolean isBuiltin = app.styleIsBuiltin;
		String curStylePath = app.styleName;
		String curStylePathSep = curStylePath+"/";
		if(!isBuiltin) curStylePathSep = AppSettings.aaReadPath+"/cache/"+curStylePath+"/";
		InputStream is = openStream(context, isBuiltin, curStylePathSep+"chapterAdapter.json");
		try {
			BufferedInputStream bis = new BufferedInputStream(is);
			JsonObject root = new JsonObject(bis);
			bis.close();
			is.close();
			// The stream is parsed before parseChapter runs, so a JSON syntax error skips every
			// section.
			parseChapter(context, root, isBuiltin, curStylePathSep);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			BookFileUtil.closeQuietly(is);
		}
	}

	private static void parseChapter(Context context, JsonObject root, Boolean isBuiltin,
			String curStylePathSep) {
		try {
			JsonObject chapterObj = root.optJsonObject("fineChapter");
			if(chapterObj != null){
				JsonObject bgObj = chapterObj.optJsonObject("backGround");
				if(bgObj != null){
					// A cached background is kept, so a second load without clear does not replace
					// it.
					if(fineBackground == null){
						fineBackground = buildStateDrawable(context, isBuiltin, curStylePathSep, bgObj);
					}
				}
			}
			chapterObj = root.optJsonObject("emptyChapter");
			if(chapterObj != null){
				JsonObject bgObj = chapterObj.optJsonObject("backGround");
				if(bgObj != null){
					if(emptyBackground == null){
						emptyBackground = buildStateDrawable(context, isBuiltin, curStylePathSep, bgObj);
					}
				}
			}
			chapterObj = root.optJsonObject("selectedChapter");
			if(chapterObj != null){
				JsonObject bgObj = chapterObj.optJsonObject("backGround");
				if(bgObj != null){
					if(selectedBackground == null){
						selectedBackground = buildStateDrawable(context, isBuiltin, curStylePathSep, bgObj);
					}
				}
				JsonObject textObj = chapterObj.optJsonObject("txtColor");
				if(textObj != null){
					// Unlike the backgrounds, the text color is replaced on every load.
					selectedTextColor = buildColorStateList(textObj);
				}
				// True when txtSize is present and not JSON null.
				selectedUseDefaultSize = !chapterObj.isNull("txtSize");				
				// Example: txtSize 18 stores 18 and sets the flag; without the key, 16 is stored
				// but not applied because the flag is false.
				selectedTextSize = chapterObj.optInt("txtSize", 16);
			}
			chapterObj = root.optJsonObject("notselectedChapter");
			if(chapterObj != null){
				JsonObject bgObj = chapterObj.optJsonObject("backGround");
				if(bgObj != null){
					if(notselectedBackground == null){
						notselectedBackground = buildStateDrawable(context, isBuiltin, curStylePathSep, bgObj);
					}
				}
				JsonObject textObj = chapterObj.optJsonObject("txtColor");
				if(textObj != null){
					notselectedTextColor = buildColorStateList(textObj);
				}
				notselectedUseDefaultSize = !chapterObj.isNull("txtSize");				
				notselectedTextSize = chapterObj.optInt("txtSize", 16);
			}
		} catch (Exception e) {
		}
	}

	public static boolean applySelectedBackground(View layView){
		boolean result = false;
		if(layView != null && selectedBackground != null){
			// The same Drawable instance is set on every row this is called for.
			layView.setBackgroundDrawable(selectedBackground);
			result = true;
		}
		return result;
	}
	
	public static boolean applySelectedText(TextView txtView){
		boolean result = false;
		if(txtView != null){
			// The one-argument setTextSize interprets the value in scaled pixels.
			if(selectedUseDefaultSize) txtView.setTextSize(selectedTextSize);
			if(selectedTextColor != null){
				txtView.setTextColor(selectedTextColor);
				// The result reflects only whether a color was set; a size change alone returns
				// false.
				result = true;
			}
		}
		return result;
	}
	
	public static boolean applyNotselectedBackground(View layView){
		boolean result = false;
		if(layView != null && notselectedBackground != null){
			layView.setBackgroundDrawable(notselectedBackground);
			result = true;
		}
		return result;
	}
	
	public static boolean applyNotselectedText(TextView txtView){
		boolean result = false;
		if(txtView != null){
			if(notselectedUseDefaultSize) txtView.setTextSize(notselectedTextSize);
			if(notselectedTextColor != null){
				txtView.setTextColor(notselectedTextColor);
				result = true;
			}
		}
		return result;
	}
	
}
