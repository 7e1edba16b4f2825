/*
 * Styles a window from topActivity.json, which is reread on every apply call. apply stores
 * lightStatus, then styles the main background, bottom banner, top banner and list in that order.
 * Each helper looks up its views first and returns if that throws. Styling errors inside a helper
 * are swallowed, so the next section still runs.
 */
package com.torberix.style;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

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

public class TopActivityStyle extends StyleHelper{
	/**
	 * Last parsed lightStatus, true when the key is missing; left unchanged when the file cannot
	 * be parsed, since it is assigned only after parsing.
	 */
	public static boolean lightStatus = true;

	public static void apply(Context context, Window window)
	{
		AareadApp app = (AareadApp) context.getApplicationContext();
		if (app == null) return;
		Boolean builtIn = app.styleIsBuiltin;
		String styleName = app.styleName;
		String styleFolder = styleName + "/";
		if (builtIn == false) {
			styleFolder = AppSettings.aaReadPath + "/cache/" + styleName + "/";
		}

		InputStream f = openStream(context, builtIn, styleFolder + "topActivity.json");
		try {

			BufferedInputStream bf = new BufferedInputStream(f);
			JsonObject config = new JsonObject(bf);
			bf.close();
			f.close();

			lightStatus = config.optBoolean("lightStatus", true);
			
			//主体背景
			View wnd = (View) window.findViewById(R.id.ba);
			applyBackground(context, builtIn, styleFolder, config, wnd);

			//底部菜单
			applyBottomBanner(context, window, config, builtIn, styleFolder);

			//顶部菜单
			applyTopBanner(context, window, config, builtIn, styleFolder);

			//列表
			applyListBanner(context, window, config, builtIn, styleFolder);
			
		}catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			BookFileUtil.closeQuietly(f);
		}

	}


	/**
	 * Styles the list R.id.hp from the "listBanner" entry; a missing entry leaves the list as it
	 * is.
	 */
	private static void applyListBanner(Context context, Window window,
			JsonObject config, Boolean builtIn, String stylefolder)
	{
		
		ListView listView = null;
		try {
			listView = (ListView) window.findViewById(R.id.hp);
		} catch (Exception e1) {
			ThrowableExtension.printStackTrace(e1);
			return;
		}
		
		try {

			JsonObject listBanner = config.optJsonObject("listBanner");
			if (listBanner != null) {
				applyListView(context, null, listView, listBanner, stylefolder);
			}


		}catch (Exception e) {
		}

	}


	/**
	 * Applies "topBanner" to the group R.id.a1 and its "headTitle" entry to the text view R.id.gf;
	 * without topBanner neither is touched.
	 */
	private static void applyTopBanner(Context context, Window window,
			JsonObject config, Boolean builtIn, String stylefolder)
	{
		TextView txt  = null;
		ViewGroup wwnd = null;
		try {
			txt = (TextView) window.findViewById(R.id.gf);//主标题
			wwnd  = (ViewGroup) window.findViewById(R.id.a1);
		} catch (Exception e1) {
			ThrowableExtension.printStackTrace(e1);
			return;
		}
		
		try {
			JsonObject topBanner = config.optJsonObject("topBanner");
			if (topBanner != null) {
				applyBackground(context, builtIn, stylefolder, topBanner, wwnd);

				JsonObject headTitle = topBanner.optJsonObject("headTitle");
				if (headTitle != null) {
					applyTextView(context, builtIn, txt, headTitle, stylefolder);
				}

			}
			
		}catch (Exception e) {
		}
		
	}
	
	
	private static void applyBottomBanner(Context context, Window window, JsonObject config,
			Boolean builtin, String stylefolder)
	{
		Button t = null;
		ViewGroup wnd = null;
		try {
			t = (Button) window.findViewById(R.id.aa);
			wnd = (ViewGroup) window.findViewById(R.id.a6);
		} catch (Exception e1) {
			ThrowableExtension.printStackTrace(e1);
			return;
		}
		
		try {
			JsonObject bottomBanner = config.optJsonObject("bottomBanner");
			if (bottomBanner != null) {
				applyBackground(context, builtin, stylefolder, bottomBanner, wnd);

				// Only the first button entry is used, applied to R.id.aa. Further entries are
				// ignored, and a missing R.id.aa skips it without error.
				JsonArray jsonButton = bottomBanner.optJsonArray("buttons");
				if (jsonButton != null) {
					if (jsonButton.length() > 0) {
						if (t != null) {
							applyTextView(context, builtin, t, jsonButton.optJsonObject(0), stylefolder);
						}
					}

				}

			}			
		}catch (Exception e) {
		}
	}

}
