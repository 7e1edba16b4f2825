/*
 * Styles the settings screen from configActivity.json. It finds the style folder, parses the
 * document, records lightStatus and paints the root background. It then styles the bottom banner,
 * the top banner and the list from their sections in the document. A finally block closes the
 * input stream whether or not parsing and styling succeed.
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
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.torberix.download.BookFileUtil;
import com.aareades.R;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ConfigStyler extends StyleHelper {

	/**
	 * Last lightStatus read from configActivity.json, or true when the key is absent; a failed
	 * parse keeps the previous value.
	 */
	public static boolean lightEnabled = true;

	public static void applyConfigStyle(Context activity, Window window) {
		AareadApp mApp = (AareadApp) activity.getApplicationContext();
		if (mApp != null) {
			Boolean styleIsBuiltin = mApp.styleIsBuiltin;
			String styleNamePath = mApp.styleName + "/";// default root
			String inAssetPath = styleNamePath;// default assets
			// For a style named "night" that is not builtin, the file read is
			// AppSettings.aaReadPath + "/cache/night/configActivity.json"; a builtin style reads
			// "night/configActivity.json".
			if (styleIsBuiltin == false) {
				inAssetPath = AppSettings.aaReadPath + "/cache/" + mApp.styleName
						+ "/";// cache dir
			}
			final String styleInAssetPathCos = inAssetPath;

			InputStream inputStream =
					openStream(activity, styleIsBuiltin,
							styleInAssetPathCos + "configActivity.json");
			try {
				BufferedInputStream fin = new BufferedInputStream(inputStream);
				JsonObject doc = new JsonObject(fin);// json
				fin.close();
				inputStream.close();

				lightEnabled = doc.optBoolean("lightStatus", true);

				final View layout = window.findViewById(R.id.ba);
				applyBackground(activity, styleIsBuiltin, inAssetPath, doc, layout);

				applyConfigBottomBanner(activity, window, doc, styleIsBuiltin, inAssetPath);
				applyConfigTopBanner(activity, window, doc, styleIsBuiltin, inAssetPath);

				applyConfigListBanner(activity, window, doc, styleIsBuiltin, inAssetPath);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// Runs on every path; after a successful parse the stream was already closed by
				// the explicit calls above.
				BookFileUtil.closeQuietly(inputStream);
			}
		}
	}

	/**
	 * Styles the ListView with id android.R.id.list from "listBanner"; if the section is absent,
	 * the list keeps its current look.
	 */
	private static void applyConfigListBanner(Context activity, Window window,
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
	 * Applies the "topBanner" background to R.id.a1 and the "headTitle" style to the TextView at
	 * R.id.a3. A ClassCastException from either lookup skips the whole banner.
	 */
	private static void applyConfigTopBanner(Context activity, Window window,
			final JsonObject json,
			final Boolean styleIsBuiltin, final String root) {
		TextView title = null;
		ViewGroup topBannerRoot = null;
		try {
			title = (TextView) window.findViewById(R.id.a3);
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

			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Only one Button, found at R.id.ch, is styled, and it always takes entry 0 of "buttons". That
	 * entry is applied only when the button exists and the array is non-empty, and later entries
	 * are ignored.
	 */
	private static void applyConfigBottomBanner(Context activity, Window window,
			final JsonObject json,
			final Boolean styleIsBuiltin, final String root) {
		Button btns = null;
		ViewGroup bottomBannerRoot;
		try {
			btns = (Button) window.findViewById(R.id.ch);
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

				JsonArray buttons = null;
				buttons = bannerJson.optJsonArray("buttons");
				if (buttons != null) {
					if (btns != null && buttons.length() > 0) {
						JsonObject btnStyle = buttons.optJsonObject(0);
						applyTextView(activity, styleIsBuiltin, btns, btnStyle, root);
					}

				}
			}
		}
		catch (Exception e) {
		}
	}

}
