/*
 * Styles the book-selection screen from a JSON style document named bookSelectList.json.
 * applyBookSelectStyle finds the style folder through the application object, parses the document
 * and records its lightStatus flag. It then paints the root view background and passes the same
 * document and folder to three private helpers, for the bottom banner, the top banner and the
 * list. Each helper looks up its views by fixed resource ids and styles them only when its section
 * key is present. Each helper also swallows its own exceptions, so one bad section does not stop
 * the sections after it.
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

public class BookSelectStyler extends StyleHelper {

	/**
	 * Last lightStatus read from bookSelectList.json, or true when the key is absent; a failed
	 * parse leaves the previous value in place.
	 */
	public static boolean lightEnabled = true;
	
	public static void applyBookSelectStyle(Context activity, Window window) {
		AareadApp mApp = (AareadApp) activity.getApplicationContext();
		if (mApp != null) {
			Boolean styleIsBuiltin = mApp.styleIsBuiltin;
			String styleNamePath = mApp.styleName + "/";// default root
			String inAssetPath = styleNamePath;// default assets
			// This comparison unboxes styleIsBuiltin, so a null value would throw before any
			// stream is opened. For a non-builtin style named "night", the file becomes
			// AppSettings.aaReadPath + "/cache/night/bookSelectList.json"; for a builtin one it
			// stays "night/bookSelectList.json".
			if (styleIsBuiltin == false) {
				inAssetPath = AppSettings.aaReadPath + "/cache/" + mApp.styleName
						+ "/";// cache dir
			}
			final String styleInAssetPathCos = inAssetPath;

			InputStream inputStream =
					openStream(activity, styleIsBuiltin,
							styleInAssetPathCos + "bookSelectList.json");
			try {
				BufferedInputStream fin = new BufferedInputStream(inputStream);
				JsonObject doc = new JsonObject(fin);// json
				// On success both streams are closed here; the catch below closes the raw stream
				// only when parsing or styling throws.
				fin.close();
				inputStream.close();
				lightEnabled = doc.optBoolean("lightStatus", true);

				final View layout = window.findViewById(R.id.ba);
				// The root background is read from the top level of the document, while each
				// banner helper reads only its own sub-object.
				applyBackground(activity, styleIsBuiltin, inAssetPath, doc, layout);

				applyBookSelectBottomBanner(activity, window, doc, styleIsBuiltin, inAssetPath);
				applyBookSelectTopBanner(activity, window, doc, styleIsBuiltin, inAssetPath);

				applyBookSelectListBanner(activity, window, doc, styleIsBuiltin, inAssetPath);
			}
			catch (Exception e) {
				e.printStackTrace();
				BookFileUtil.closeQuietly(inputStream);
			}
		}
	}

	/**
	 * Styles the ListView with id android.R.id.list from the "listBanner" object. If the lookup
	 * throws a ClassCastException, the method returns early; if the section is missing, the list
	 * is left unchanged.
	 */
	private static void applyBookSelectListBanner(Context activity, Window window,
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
	 * Both lookups run before any styling, so a view of the wrong type for either id skips the
	 * whole top banner. The "topBanner" background goes to R.id.a1, and "headTitle" goes to
	 * R.id.a3.
	 */
	private static void applyBookSelectTopBanner(Context activity, Window window,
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

	private static void applyBookSelectBottomBanner(Context activity, Window window,
			final JsonObject json,
			final Boolean styleIsBuiltin, final String root) {
		ViewGroup bottomBannerRoot;
		try {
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
				// Only the first two entries of "buttons" are used. Index 0 styles the Button with
				// id R.id.aa and index 1 the Button with id R.id.a8. Each is skipped when that
				// index holds no object, and any later entries are ignored.
				buttons = bannerJson.optJsonArray("buttons");
				if (buttons != null) 
				{
					if (buttons.optJsonObject(0) != null) 
					{
						Button btn1 = (Button) window.findViewById(R.id.aa);
						JsonObject btnStyle1 = buttons.optJsonObject(0);
						applyTextView(activity, styleIsBuiltin, btn1, btnStyle1, root);
					}
					if (buttons.optJsonObject(1) != null) 
					{
						Button btn2 = (Button) window.findViewById(R.id.a8);
						JsonObject btnStyle2 = buttons.optJsonObject(1);
						applyTextView(activity, styleIsBuiltin, btn2, btnStyle2, root);
					}
				}
			}
		}
		catch (Exception e) {
		}
	}


}
