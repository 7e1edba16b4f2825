/*
 * Caches the "sitTopChild" section of topAdapter.json as a view background, a text background, a
 * text colour and a size, and applies them to a view and its text. TopAdapterStyle reads the same
 * file under "sitTop"; each class keeps its own cache and its own reset. applyStyle needs a prior
 * loadConfig and returns at once while adapterConfig is null.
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

public class TopChildStyle extends StyleHelper{
	public static Drawable background = null;
	/**
	 * Set on the text view itself, separate from the outer view's background; recycled by reset.
	 */
	public static Drawable textBackground = null;
	public static ColorStateList textColor = null;
	public static int textSize = 0;

	public static JsonObject adapterConfig = null;

	public static void reset()
	{
		if (background != null) {
			recycleDrawable(background);
			background = null;
		}
		if (textBackground != null) {
			recycleDrawable(textBackground);
			textBackground = null;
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
			// A missing "sitTopChild" section leaves every field empty, while adapterConfig still
			// marks the file as loaded.
			JsonObject sitTop = config.optJsonObject("sitTopChild");
			if (sitTop == null) return;

			JsonObject backobj = sitTop.optJsonObject("backGround");
			if (backobj != null) {
				if (background == null) {
					background = buildStateDrawable(context, builtIn, stylefolder, backobj);
				}
			}
			
			JsonObject obj = sitTop.optJsonObject("txtColor");
			if (obj != null) {
				// Replaced on every parse, whereas both drawables are built only while still null.
				textColor = buildColorStateList(obj);
			}

			
			backobj = sitTop.optJsonObject("txtBackGround");
			if (backobj != null) {
				if (textBackground == null) {
					textBackground = buildStateDrawable(context, builtIn, stylefolder, backobj);
				}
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
			if (textSize > 0) txtView.setTextSize(textSize);
			
			// Gives the text view its own background; a null textBackground leaves the current one
			// unchanged.
			setBackground(txtView, textBackground);
		}
		

	}
	
	
	private static void setBackground(View view, Drawable image)
	{
		if (view == null || image == null) return;
		view.setBackgroundDrawable(image);
	}
}
