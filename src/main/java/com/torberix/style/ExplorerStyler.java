/*
 * Styles the file-explorer screen from explorerActivity.json. It finds the style folder, parses
 * the document, records lightStatus and paints the root background. It then styles the bottom
 * banner, the top banner and the list. The top banner styles two text views, one from "headTitle"
 * and one from "currentPath". The bottom banner applies image styles to two ImageButtons from its
 * "buttons" array. A finally block closes the stream on every path.
 */
package com.torberix.style;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.torberix.download.BookFileUtil;
import com.aareades.R;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ExplorerStyler extends StyleHelper {
	/**
	 * Last lightStatus read from explorerActivity.json, or true when absent; a failed parse keeps
	 * the previous value.
	 */
	public static boolean lightEnabled = true;

	public static void applyExplorerStyle(Context activity, Window window) {
		AareadApp mApp = (AareadApp) activity.getApplicationContext();
		if (mApp != null) {
			Boolean styleIsBuiltin = mApp.styleIsBuiltin;
			String styleNamePath = mApp.styleName + "/";// default root
			String inAssetPath = styleNamePath;// default assets
			// For a style named "night" that is not builtin, the file read is
			// AppSettings.aaReadPath + "/cache/night/explorerActivity.json"; builtin, it is
			// "night/explorerActivity.json".
			if (styleIsBuiltin == false) {
				inAssetPath = AppSettings.aaReadPath + "/cache/" + mApp.styleName
						+ "/";// cache dir
			}
			final String styleInAssetPathCos = inAssetPath;

			InputStream inputStream =
					openStream(activity, styleIsBuiltin,
							styleInAssetPathCos + "explorerActivity.json");
			try {
				BufferedInputStream fin = new BufferedInputStream(inputStream);
				JsonObject doc = new JsonObject(fin);// json
				fin.close();
				inputStream.close();
				lightEnabled = doc.optBoolean("lightStatus", true);

				final View layout = window.findViewById(R.id.ba);
				applyBackground(activity, styleIsBuiltin, inAssetPath, doc, layout);

				applyExplorerBottomBanner(activity, window, doc, styleIsBuiltin, inAssetPath);
				applyExplorerTopBanner(activity, window, doc, styleIsBuiltin, inAssetPath);

				applyExplorerListBanner(activity, window, doc, styleIsBuiltin, inAssetPath);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				BookFileUtil.closeQuietly(inputStream);
			}
		}
	}

	/**
	 * Styles the ListView with id android.R.id.list from "listBanner"; a missing section leaves it
	 * unchanged.
	 */
	private static void applyExplorerListBanner(Context activity, Window window,
			final JsonObject json,
			final Boolean styleIsBuiltin, final String root) {
		ListView list = null;
		try {
			list = (ListView) window.findViewById(android.R.id.list);
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			JsonObject bannerJson = null;
			bannerJson = json.optJsonObject("listBanner");
			if (bannerJson != null) {
				applyListView(activity, null, list, bannerJson, root);
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * All three lookups run first, so a wrong view type for any of them skips the whole top
	 * banner.
	 */
	private static void applyExplorerTopBanner(Context activity, Window window,
			final JsonObject json,
			final Boolean styleIsBuiltin, final String root) {
		TextView title = null;
		TextView curPath = null;
		ViewGroup topBannerRoot = null;
		try {
			title = (TextView) window.findViewById(R.id.a3);
			curPath = (TextView) window.findViewById(R.id.dd);
			topBannerRoot = (ViewGroup) window.findViewById(R.id.a1);
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			JsonObject bannerJson = null;
			bannerJson = json.optJsonObject("topBanner");
			if (bannerJson != null) {
				applyBackground(activity, styleIsBuiltin, root, bannerJson, topBannerRoot);

				JsonObject items = null;
				items = bannerJson.optJsonObject("headTitle");
				if (items != null)
					applyTextView(activity, styleIsBuiltin, title, items, root);
				// The currentPath section goes to the TextView at R.id.dd and is skipped on its
				// own when absent, whatever happened with headTitle.
				items = null;
				items = bannerJson.optJsonObject("currentPath");
				if (items != null)
					applyTextView(activity, styleIsBuiltin, curPath, items, root);
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Looks up both image buttons and the banner group before styling; a ClassCastException from
	 * any of the three lookups skips the bottom banner.
	 */
	private static void applyExplorerBottomBanner(Context activity, Window window,
			final JsonObject json,
			final Boolean styleIsBuiltin, final String root) {
		ImageButton imgBtn1 = null;
		ImageButton imgBtn2 = null;
		ViewGroup bottomBannerRoot;
		try {
			imgBtn1 = (ImageButton) window.findViewById(R.id.ch);
			imgBtn2 = (ImageButton) window.findViewById(R.id.de);
			bottomBannerRoot = (ViewGroup) window.findViewById(R.id.a6);
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			JsonObject bannerJson = null;
			bannerJson = json.optJsonObject("bottomBanner");
			if (bannerJson != null) {
				applyBackground(activity, styleIsBuiltin, root, bannerJson, bottomBannerRoot);

				JsonArray imgs = null;
				imgs = bannerJson.optJsonArray("buttons");
				if (imgs != null) {
					// Array order is crossed with lookup order: entry 0 styles the ImageButton at
					// R.id.de. Each branch also requires its button to exist and the whole
					// document to have at least one key.
					if (imgs.length() > 0 && imgBtn2 != null && json.length() > 0) {
						JsonObject imgStyle = imgs.optJsonObject(0);
						applyImageView(activity, styleIsBuiltin, imgBtn2, imgStyle, root);
					}
					// Entry 1 styles the ImageButton at R.id.ch and needs at least two entries;
					// any entries after index 1 are ignored.
					if (imgs.length() > 1 && imgBtn1 != null && json.length() > 0) {
						JsonObject imgStyle2 = imgs.optJsonObject(1);
						applyImageView(activity, styleIsBuiltin, imgBtn1, imgStyle2, root);
					}
				}
			}
		}
		catch (Exception e) {
		}
	}

}
