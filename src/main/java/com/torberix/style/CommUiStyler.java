/*
 * Applies the shared commUI.json style document to screens whose view ids the caller supplies, so
 * one style file can serve different layouts. Two parallel families do the same work: one resolves
 * ids through a root View and the other through a Window. Each entry method finds the style
 * folder, parses the document, records lightStatus and paints the root background. It then styles
 * the top banner, the list and the bottom banner in that order. The entry methods return the
 * "bottomBanner" object. Callers can pass that object, with one of the key constants, to
 * applyButtonStyle or applyButtonStyleWindow to style single buttons.
 */
package com.torberix.style;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.download.BookFileUtil;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class CommUiStyler extends StyleHelper {
	/**
	 * Keys looked up inside the bottomBanner object by the button methods. listButtonKey,
	 * secondListButtonKey and thirdListButtonKey all hold "buttonList", so all three select the
	 * same entry.
	 */
	public static String okButtonKey = "buttonOk";
	public static String returnButtonKey = "buttonReturn";
	public static String removeButtonKey = "buttonRemove";
	public static String addButtonKey = "buttonAdd";
	public static String downloadButtonKey = "buttonDownload";
	public static String updateBlankButtonKey = "buttonUpdateBlank";
	public static String listButtonKey = "buttonList";
	public static String secondListButtonKey = "buttonList";
	public static String thirdListButtonKey = "buttonList";
	public static String openButtonKey = "buttonOpen";
	public static String uploadButtonKey = "buttonUpload";

	/**
	 * Last lightStatus from commUI.json, or true when the key is absent. Both families share it,
	 * and every successful parse overwrites it. It is a separate field from the lightEnabled flags
	 * of the other stylers.
	 */
	public static boolean lightEnabled = true;

	/**
	 * Common UI style settings
	 * @return the bottom banner style, or null if none was applied
	 */
	public static JsonObject applyCommUiToView(Context activity, View rootView, final int activityLayoutId, final int topBannerGroupId, final int topBannerTitleId, final int listBannerListId,
			final int bottomeBannerGroupId) {
		// doc first holds the whole document and is later replaced by its bottomBanner sub-object,
		// so the caller never receives the full document. Any exception from the parse onwards
		// resets it to null.
		JsonObject doc = null;

		AareadApp mApp = (AareadApp) activity.getApplicationContext();
		if (mApp != null) {
			Boolean styleIsBuiltin = mApp.styleIsBuiltin;
			String styleNamePath = mApp.styleName + "/";// default root
			String inAssetPath = styleNamePath;// default assets
			// This comparison unboxes styleIsBuiltin, so it must not be null. For a style named
			// "night" that is not builtin, the file read is AppSettings.aaReadPath +
			// "/cache/night/commUI.json".
			if (styleIsBuiltin == false) {
				inAssetPath = AppSettings.aaReadPath + "/cache/" + mApp.styleName
						+ "/";// cache dir
			}
			final String styleInAssetPathCos = inAssetPath;
			InputStream inputStream =
					openStream(activity, styleIsBuiltin,
							styleInAssetPathCos + "commUI.json");
			try {
				BufferedInputStream fin = new BufferedInputStream(inputStream);
				doc = new JsonObject(fin);// json
				fin.close();
				inputStream.close();
				lightEnabled = doc.optBoolean("lightStatus", true);

				// If activityLayoutId is not found under rootView, layout is null and the next
				// line throws a NullPointerException. The catch then turns that into a null
				// return.
				final View layout = rootView.findViewById(activityLayoutId);
				View layoutWithBackground = layout.findViewById(0);
				applyBackground(activity, styleIsBuiltin, inAssetPath, doc, layout);

				// The top banner and list helpers swallow their own failures. So only an exception
				// before this point, or the bottom banner result, decides what is returned.
				applyTopBanner(activity, rootView, doc, styleIsBuiltin, inAssetPath, topBannerGroupId, topBannerTitleId);
				applyListBanner(activity, rootView, doc, styleIsBuiltin, inAssetPath, listBannerListId);
				doc = applyBottomBanner(activity, rootView, doc, styleIsBuiltin, inAssetPath, bottomeBannerGroupId);
			}
			catch (Exception e) {
				e.printStackTrace();
				BookFileUtil.closeQuietly(inputStream);
				doc = null;
			}
		}
		return doc;
	}
	/**
	 * Common UI style settings
	 * @return the bottom banner style, or null if none was applied
	 */
	public static JsonObject applyCommUiToWindow(Context activity, Window window, final int activityLayoutId, final int topBannerGroupId, final int topBannerTitleId, final int listBannerListId,
			final int bottomeBannerGroupId) {
		// Same sequence and return rules as applyCommUiToView, but every id is resolved with
		// window.findViewById, for callers that hold a Window instead of an inflated root view.
		JsonObject doc = null;

		AareadApp mApp = (AareadApp) activity.getApplicationContext();
		if (mApp != null) {
			Boolean styleIsBuiltin = mApp.styleIsBuiltin;
			String styleNamePath = mApp.styleName + "/";// default root
			String inAssetPath = styleNamePath;// default assets
			if (styleIsBuiltin == false) {
				inAssetPath = AppSettings.aaReadPath + "/cache/" + mApp.styleName
						+ "/";// cache dir
			}
			final String styleInAssetPathCos = inAssetPath;
			InputStream inputStream =
					openStream(activity, styleIsBuiltin,
							styleInAssetPathCos + "commUI.json");
			try {
				BufferedInputStream fin = new BufferedInputStream(inputStream);

				doc = new JsonObject(fin);// json
				fin.close();
				inputStream.close();
				lightEnabled = doc.optBoolean("lightStatus", true);

				final View layout = window.findViewById(activityLayoutId);
				View layoutWithBackground = layout.findViewById(0);
				applyBackground(activity, styleIsBuiltin, inAssetPath, doc, layout);

				applyTopBannerWindow(activity, window, doc, styleIsBuiltin, inAssetPath, topBannerGroupId, topBannerTitleId);

				applyListBannerWindow(activity, window, doc, styleIsBuiltin, inAssetPath, listBannerListId);
				doc = applyBottomBannerWindow(activity, window, doc, styleIsBuiltin, inAssetPath, bottomeBannerGroupId);
			}
			catch (Exception e) {
				e.printStackTrace();
				BookFileUtil.closeQuietly(inputStream);
				doc = null;
			}
		}
		return doc;
	}

	/**
	 * Styles the ListView found at listId from "listBanner". An id that resolves to a view of
	 * another type throws a ClassCastException; that prints a stack trace and ends the method.
	 */
	private static void applyListBanner(Context context, View rootView,
			final JsonObject json, final Boolean styleIsBuiltin, final String root, int listId) {
		ListView list = null;
		try {
			list = (ListView) rootView.findViewById(listId);
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			JsonObject bannerJson = null;
			bannerJson = json.optJsonObject("listBanner");
			if (bannerJson != null) {
				applyListView(context, null, list, bannerJson, root);
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Applies the "topBanner" background to the group at rootGroupId and the "headTitle" text
	 * style to the TextView at titleId. Both lookups happen before any styling, so a wrong view
	 * type for either skips the whole banner.
	 */
	private static void applyTopBanner(Context context, View rootView, final JsonObject json,
			final Boolean styleIsBuiltin, final String root, int rootGroupId, int titleId) {
		TextView title = null;
		ViewGroup topBannerRoot = null;
		try {
			title = (TextView) rootView.findViewById(titleId);
			topBannerRoot = (ViewGroup) rootView.findViewById(rootGroupId);
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			JsonObject bannerJson = null;
			bannerJson = json.optJsonObject("topBanner");
			if (bannerJson != null) {
				applyBackground(context, styleIsBuiltin, root, bannerJson, topBannerRoot);

				JsonObject items = null;
				items = bannerJson.optJsonObject("headTitle");
				if (items != null)
					applyTextView(context, styleIsBuiltin, title, items, root);

			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Styles one button from the sub-object named key inside json, usually the object returned by
	 * applyCommUiToView. It does nothing when json or key is null, when buttonId is -1, when the
	 * key is absent or when the id finds no view. It works out the style folder again itself
	 * because it runs apart from the entry methods, and it swallows any exception.
	 */
	public static void applyButtonStyle(Context context, View rootView, JsonObject json, String key, int buttonId) {
		try {
			if (json != null && key != null && buttonId != -1) {
				JsonObject bannerJson = null;
				bannerJson = json.optJsonObject(key);
				if (bannerJson != null) {
					Button btn = (Button) rootView.findViewById(buttonId);
					if (btn != null) {
						AareadApp mApp = (AareadApp) context.getApplicationContext();
						if (mApp != null) {
							Boolean styleIsBuiltin = mApp.styleIsBuiltin;
							String styleNamePath = mApp.styleName + "/";// default root
							String inAssetPath = styleNamePath;// default assets
							if (styleIsBuiltin == false) {
								inAssetPath = AppSettings.aaReadPath + "/cache/" + mApp.styleName
										+ "/";// cache dir
							}
							applyTextView(context, styleIsBuiltin, btn, bannerJson, inAssetPath);
						}
					}
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Window counterpart of applyListBanner; the only difference is that listId is resolved
	 * through the Window.
	 */
	private static void applyListBannerWindow(Context context, Window window,
			final JsonObject json, final Boolean styleIsBuiltin, final String root, int listId) {
		ListView list = null;
		try {
			list = (ListView) window.findViewById(listId);
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			JsonObject bannerJson = null;
			bannerJson = json.optJsonObject("listBanner");
			if (bannerJson != null) {
				applyListView(context, null, list, bannerJson, root);
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Window counterpart of applyTopBanner, with the same lookup-first order and the same silent
	 * handling of missing sections.
	 */
	private static void applyTopBannerWindow(Context context, Window window, final JsonObject json,
			final Boolean styleIsBuiltin, final String root, int rootGroupId, int titleId) {
		TextView title = null;
		ViewGroup topBannerRoot = null;
		try {
			title = (TextView) window.findViewById(titleId);
			topBannerRoot = (ViewGroup) window.findViewById(rootGroupId);
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			JsonObject bannerJson = null;
			bannerJson = json.optJsonObject("topBanner");
			if (bannerJson != null) {
				applyBackground(context, styleIsBuiltin, root, bannerJson, topBannerRoot);

				JsonObject items = null;
				items = bannerJson.optJsonObject("headTitle");
				if (items != null)
					applyTextView(context, styleIsBuiltin, title, items, root);

			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Window counterpart of applyButtonStyle; it has the same guards, and buttonId is resolved
	 * through the Window.
	 */
	public static void applyButtonStyleWindow(Context context, Window window, JsonObject json, String key, int buttonId) {
		try {
			if (json != null && key != null && buttonId != -1) {
				JsonObject bannerJson = null;
				bannerJson = json.optJsonObject(key);
				if (bannerJson != null) {
					Button btn = (Button) window.findViewById(buttonId);
					if (btn != null) {
						AareadApp mApp = (AareadApp) context.getApplicationContext();
						if (mApp != null) {
							Boolean styleIsBuiltin = mApp.styleIsBuiltin;
							String styleNamePath = mApp.styleName + "/";// default root
							String inAssetPath = styleNamePath;// default assets
							if (styleIsBuiltin == false) {
								inAssetPath = AppSettings.aaReadPath + "/cache/" + mApp.styleName
										+ "/";// cache dir
							}
							applyTextView(context, styleIsBuiltin, btn, bannerJson, inAssetPath);
						}
					}
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Paints the "bottomBanner" background onto the group at bottomGroupId and returns that
	 * object, or null when the key is absent. Any exception also yields null even when the key was
	 * found, including a ClassCastException from the lookup or a failure inside applyBackground.
	 * The button methods then do nothing with that null.
	 */
	private static JsonObject applyBottomBanner(Context context, View rootView, final JsonObject json, final Boolean styleIsBuiltin, final String root,
			int bottomGroupId) {
		JsonObject doc = null;
		ViewGroup bottomBannerRoot;
		try {
			bottomBannerRoot = (ViewGroup) rootView.findViewById(bottomGroupId);

			JsonObject bannerJson = null;
			bannerJson = json.optJsonObject("bottomBanner");
			doc = bannerJson;
			if (bannerJson != null) {
				applyBackground(context, styleIsBuiltin, root, bannerJson, bottomBannerRoot);

			}
		}
		catch (Exception e) {
			doc = null;
		}
		return doc;
	}

	/**
	 * Window counterpart of applyBottomBanner, with the same null results.
	 */
	private static JsonObject applyBottomBannerWindow(Context context, Window window, final JsonObject json, final Boolean styleIsBuiltin, final String root,
			int bottomGroupId) {
		JsonObject doc = null;
		ViewGroup bottomBannerRoot;
		try {
			bottomBannerRoot = (ViewGroup) window.findViewById(bottomGroupId);

			JsonObject bannerJson = null;
			bannerJson = json.optJsonObject("bottomBanner");
			doc = bannerJson;
			if (bannerJson != null) {
				applyBackground(context, styleIsBuiltin, root, bannerJson, bottomBannerRoot);

			}
		}
		catch (Exception e) {
			doc = null;
		}
		return doc;
	}


}
