/*
 * Caches a background drawable, text colour and text size from the "bookTop" section of
 * topAdapter.json and applies them to a view and its text. loadConfig must run before applyStyle.
 * reset recycles the background and clears the cache so the next loadConfig parses the file again.
 */
package com.torberix.style;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.torberix.download.BookFileUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class BookTopStyle extends StyleHelper{
	public static Drawable background = null;
	public static ColorStateList textColor = null;
	/**
	 * Zero means no size was given; applyStyle changes the text size only when it is positive.
	 */
	public static int textSize = 0;

	public static JsonObject adapterConfig = null;

	public static void reset()
	{
		if (background != null) {
			recycleDrawable(background);
			background = null;
		}
		
		textColor = null;
		textSize = 0;
		adapterConfig = null;

	}
	public static void loadConfig(Context context)
	{
		if (adapterConfig != null) return;

		AareadApp app = (AareadApp) context.getApplicationContext();
		if (app == null) return;
		
		Boolean builtIn = app.styleIsBuiltin;
		String styleName = app.styleName;
		String styleFolder = styleName + "/";
		if (builtIn == false) {
			styleFolder = AppSettings.aaReadPath + "/cache/" + styleName + "/";
		}

		InputStream f = openStream(context, builtIn, styleFolder + "topAdapter.json");
		try {

			BufferedInputStream bf = new BufferedInputStream(f);
			adapterConfig = new JsonObject(bf);
			bf.close();
			f.close();

			parseStyle(context, adapterConfig, builtIn, styleFolder);

		}catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			BookFileUtil.closeQuietly(f);
		}

	}

	private static void parseStyle(Context context, JsonObject config, Boolean builtIn, String stylefolder)
	{
		try {
			JsonObject sitTop = config.optJsonObject("bookTop");
			// Without a "bookTop" section nothing is cached, yet adapterConfig stays set.
			// applyStyle then runs with empty fields and changes nothing until reset.
			if (sitTop == null) return;

			JsonObject backobj = sitTop.optJsonObject("backGround");
			if (backobj != null) {
				if (background == null) {
					background = buildStateDrawable(context, builtIn, stylefolder, backobj);
				}
			}

			JsonObject obj = sitTop.optJsonObject("txtColor");
			if (obj != null) {
				// Unlike the background, the colour is rebuilt on every parse.
				textColor = buildColorStateList(obj);
			}
			textSize = sitTop.optInt("txtSize", 0);


		}catch (Exception e) {
		}		

	}


	public static void applyStyle(Context context, View view, TextView txtView)
	{
		if (adapterConfig == null) return;

		setBackground(view, background);

		if (txtView != null) {
			if (textColor != null) txtView.setTextColor(textColor);
			// TextView.setTextSize(float) reads the value in scaled pixels, so a txtSize of 16
			// gives 16sp.
			if (textSize > 0) txtView.setTextSize(textSize);
		}


	}

	private static void setBackground(View view, Drawable image)
	{
		if (view == null || image == null) return;
		view.setBackgroundDrawable(image);
	}
}
