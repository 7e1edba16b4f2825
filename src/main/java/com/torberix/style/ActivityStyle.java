/*
 * Reads the current style's chapterActivity.json and restyles one window from it: the page root,
 * then the bottom, top, info and list banners, each from its own JSON section. apply resolves the
 * style folder from the application object and parses the file. It stores lightStatus in a static
 * field, then hands the parsed root and folder prefix to one private helper per banner. Each
 * helper first looks up its views and returns early if that throws. It then swallows any error
 * while styling, so one broken section leaves the other banners applied.
 */
package com.torberix.style;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.download.BookFileUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ActivityStyle extends StyleHelper {
	
	/**
	 * Holds lightStatus from the last chapterActivity.json that parsed; it becomes true when the
	 * key is absent, and keeps its previous value when the file fails to open or parse.
	 */
	public static boolean lightStatus = true;

	public static void apply(Context context, Window window) {
		// The application object carries the current style name and its builtin flag; without it
		// nothing is styled.
		AareadApp app = (AareadApp) context.getApplicationContext();
		if (app == null)
			return;
		Boolean isBuiltin = app.styleIsBuiltin;
		String curStylePath = app.styleName;
		// Example: style "night" gives "night/" when builtin, otherwise AppSettings.aaReadPath +
		// "/cache/night/"; this prefix is passed to every helper along with the builtin flag.
		String curStylePathSep = curStylePath + "/";
		if (!isBuiltin)
			curStylePathSep = AppSettings.aaReadPath + "/cache/"
					+ curStylePath + "/";
		InputStream is = openStream(context, isBuiltin, curStylePathSep
				+ "chapterActivity.json");
		// The stream is closed right after parsing and again in finally through closeQuietly, so
		// it is released even when parsing throws.
		try {
			BufferedInputStream bis = new BufferedInputStream(is);
			JsonObject root = new JsonObject(bis);
			bis.close();
			is.close();
			lightStatus = root.optBoolean("lightStatus", true);
			// The page root takes its background from the top-level keys of the JSON, not from a
			// named section.
			View rootView = window.findViewById(R.id.aw);
			applyBackground(context, isBuiltin, curStylePathSep, root, rootView);
			// Banners are styled in this fixed order; each helper reads its own section key and
			// does nothing when that key is missing.
			applyBottomBanner(context, window, root, isBuiltin, curStylePathSep);
			applyTopBanner(context, window, root, isBuiltin, curStylePathSep);
			applyInfoBanner(context, window, root, isBuiltin, curStylePathSep);
			applyListBanner(context, window, root, isBuiltin, curStylePathSep);
		} catch (Exception e) {
			// A missing or unreadable file only logs the trace; the views keep the look set by
			// their layout.
			ThrowableExtension.printStackTrace(e);
		} finally {
			BookFileUtil.closeQuietly(is);
		}
	}

	private static void applyListBanner(Context context, Window window,
			JsonObject root, Boolean isBuiltin, String sep) {
		ListView list = null;
		try {
			// The lookup and cast sit in their own try, so a view of the wrong class stops only
			// this banner.
			list = (ListView) window.findViewById(R.id.b9);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return;
		}
		try {
			JsonObject listObj = root.optJsonObject("listBanner");
			if (listObj != null) {
				// Only the list view is styled from listBanner; no root background is applied for
				// this section.
				applyListView(context, null, list, listObj, sep);
			}
		} catch (Exception e) {

		}
	}

	private static void applyInfoBanner(Context context, Window window,
			JsonObject root, Boolean isBuiltin, String sep) {
		View infoRoot = null;
		try {
			infoRoot = window.findViewById(R.id.ay);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return;
		}
		try {
			JsonObject infoObj = root.optJsonObject("infoBanner");
			if (infoObj != null) {
				applyBackground(context, isBuiltin, sep, infoObj, infoRoot);
				JsonObject txtObj = infoObj.optJsonObject("txtInfo");
				if (txtObj != null) {
					// One shared txtInfo object styles all five info text views, so they end up
					// with the same text appearance.
					TextView info = (TextView) window.findViewById(R.id.b0);
					applyTextView(context, isBuiltin, info, txtObj, sep);
					info = (TextView) window.findViewById(R.id.b1);
					applyTextView(context, isBuiltin, info, txtObj, sep);
					info = (TextView) window.findViewById(R.id.b2);
					applyTextView(context, isBuiltin, info, txtObj, sep);
					info = (TextView) window.findViewById(R.id.b4);
					applyTextView(context, isBuiltin, info, txtObj, sep);
					info = (TextView) window.findViewById(R.id.b3);
					applyTextView(context, isBuiltin, info, txtObj, sep);
				}
				JsonObject btnModify = infoObj.optJsonObject("modifyButton");
				if (btnModify != null) {
					// modifyButton is applied as image styling to an ImageButton, not as text
					// styling.
					ImageButton btnModifyView = (ImageButton) window
							.findViewById(R.id.b8);
					applyImageView(context, isBuiltin, btnModifyView,
							btnModify, sep);
				}
			}
		} catch (Exception e) {
		}
	}

	private static void applyTopBanner(Context context, Window window,
			JsonObject root, Boolean isBuiltin, String sep) {
		Button btnReturn = null;
		TextView tvTopTitle = null;
		ViewGroup topRoot = null;
		try {
			btnReturn = (Button) window.findViewById(R.id.b7);
			tvTopTitle = (TextView) window.findViewById(R.id.k);
			topRoot = (ViewGroup) window.findViewById(R.id.a1);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return;
		}
		try {
			JsonObject topBannerObj = root.optJsonObject("topBanner");
			if (topBannerObj != null) {
				// The banner background goes on the container first, then the title and button
				// inside it are styled.
				applyBackground(context, isBuiltin, sep, topBannerObj, topRoot);
				JsonObject titleObj = topBannerObj.optJsonObject("headTitle");
				if (titleObj != null) {
					applyTextView(context, isBuiltin, tvTopTitle, titleObj, sep);
				}
				JsonObject btnObj = topBannerObj.optJsonObject("detailButton");
				if (btnObj != null) {
					// The return button is a Button, which is a TextView, so detailButton is
					// applied as text styling.
					applyTextView(context, isBuiltin, btnReturn, btnObj, sep);
				}
			}
		} catch (Exception e) {
		}
	}

	private static void applyBottomBanner(Context context, Window window,
			JsonObject root, Boolean isBuiltin, String sep) {
		Button btnToc = null;
		Button btnPrev = null;
		Button btnNext = null;
		Button btnFont = null;
		ViewGroup bottomRoot = null;
		try {
			btnToc = (Button) window.findViewById(R.id.aa);
			btnPrev = (Button) window.findViewById(R.id.a8);
			btnNext = (Button) window.findViewById(R.id.a9);
			btnFont = (Button) window.findViewById(R.id.a_);
			bottomRoot = (ViewGroup) window.findViewById(R.id.a6);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return;
		}
		try {
			JsonObject bottomObj = root.optJsonObject("bottomBanner");
			if (bottomObj != null) {
				applyBackground(context, isBuiltin, sep, bottomObj, bottomRoot);
				// buttons is positional: index 0 styles the toc button, 1 prev, 2 next and 3 font.
				// A shorter array leaves the later buttons alone; for example, two entries style
				// only toc and prev.
				JsonArray btnObjs = bottomObj.optJsonArray("buttons");
				if (btnObjs != null) {
					// Each button is also skipped when its view is missing from this window.
					if (btnToc != null && btnObjs.length() > 0) {
						applyTextView(context, isBuiltin, btnToc,
								btnObjs.optJsonObject(0), sep);
					}
					if (btnPrev != null && btnObjs.length() > 1) {
						applyTextView(context, isBuiltin, btnPrev,
								btnObjs.optJsonObject(1), sep);
					}
					if (btnNext != null && btnObjs.length() > 2) {
						applyTextView(context, isBuiltin, btnNext,
								btnObjs.optJsonObject(2), sep);
					}
					if (btnFont != null && btnObjs.length() > 3) {
						applyTextView(context, isBuiltin, btnFont,
								btnObjs.optJsonObject(3), sep);
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
