/*
 * Styles the book-selection window from bookSelectList.json, which is reread on every apply call
 * with no cache. apply parses the file, stores its lightStatus flag, then styles the main
 * background, bottom banner, top banner and list in that order. Each banner helper first looks up
 * its views and returns early if that throws. It then swallows any error while styling, so the
 * later sections still run.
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

public class BookSelectStyle extends StyleHelper{
	/**
	 * Holds the last parsed lightStatus, true when the key is absent; a failed read keeps the
	 * previous value because it is assigned only after parsing succeeds.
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

		InputStream f = openStream(context, builtIn, styleFolder + "bookSelectList.json");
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
	 * Styles the list with id android.R.id.list from the "ListView01" entry; without that entry
	 * the list is left alone.
	 */
	private static void applyListBanner(Context context, Window window,
			JsonObject config, Boolean builtIn, String stylefolder)
	{
		
		ListView listView = null;
		try {
			listView = (ListView) window.findViewById(android.R.id.list);
		} catch (Exception e1) {
			ThrowableExtension.printStackTrace(e1);
			return;
		}
		
		try {

			JsonObject listBanner = config.optJsonObject("ListView01");
			if (listBanner != null) {
				applyListView(context, null, listView, listBanner, stylefolder);
			}


		}catch (Exception e) {
		}

	}


	/**
	 * Applies the "topBanner" background to R.id.a1 and its "headTitle" text settings to R.id.a3;
	 * a missing topBanner skips both.
	 */
	private static void applyTopBanner(Context context, Window window,
			JsonObject config, Boolean builtIn, String stylefolder)
	{
		TextView txt  = null;
		ViewGroup wwnd = null;
		try {
			txt = (TextView) window.findViewById(R.id.a3);// 上下两个菜单（顶部）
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
		ViewGroup wnd = null;
		try {
			wnd = (ViewGroup) window.findViewById(R.id.a6);// 上下两个菜单（底部按钮）
		}catch (Exception e1) {
			ThrowableExtension.printStackTrace(e1);
			return;
		}
		
		try {
			JsonObject bottomBanner = config.optJsonObject("bottomBanner");
			if (bottomBanner != null) {
				applyBackground(context, builtin, stylefolder, bottomBanner, wnd);

				JsonArray jsonButton = bottomBanner.optJsonArray("buttons");
				if (jsonButton != null) {
					// Buttons map by position: entry 0 goes to R.id.aa and entry 1 to R.id.ac.
					// With a three-entry array the third entry is ignored, and an empty array
					// styles nothing.
					if (jsonButton.length() > 0) {
						Button t = (Button) window.findViewById(R.id.aa);
						applyTextView(context, builtin, t, jsonButton.optJsonObject(0), stylefolder);
					}
					if (jsonButton.length() > 1) {
						Button t = (Button) window.findViewById(R.id.ac);
						applyTextView(context, builtin, t, jsonButton.optJsonObject(1), stylefolder);
					}
				}

			}			
		}catch (Exception e) {
		}
	}

}
