/*
 * Loads the current style's commAdapter.json once and caches a background, a remove-button
 * drawable, a divider drawable and a text color list in static fields for list rows. load returns
 * at once while config is set. A new file is therefore read only after clear has recycled the
 * drawables and nulled config. Each apply method sets one cached value on a view and reports
 * whether it did.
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

public class CommAdapterStyle extends StyleHelper {
	
	/**
	 * Non-null marks the style as loaded; it is set only after the JSON parses successfully.
	 */
	public static JsonObject config = null;	
	public static Drawable backgroundDrawable = null;
	public static Drawable buttonRemoveDrawable = null;
	public static Drawable dividerDrawable = null;
	public static ColorStateList textColor = null;

	/**
	 * Returns null when attr is absent or building fails, so one broken entry leaves only its own
	 * slot empty.
	 */
	private static Drawable loadDrawable(Context context, Boolean isBuiltin,
			String curStylePathSep, JsonObject root, String attr) {
		Drawable result = null;
		try {
			JsonObject obj = root.optJsonObject(attr);
			if(obj != null){
				result = buildStateDrawable(context, isBuiltin, curStylePathSep, obj);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}
	
	public static void clear() {
		if(backgroundDrawable != null){
			recycleDrawable(backgroundDrawable);
			backgroundDrawable = null;
		}
		if(buttonRemoveDrawable != null){
			recycleDrawable(buttonRemoveDrawable);
			buttonRemoveDrawable = null;
		}
		if(dividerDrawable != null){
			recycleDrawable(dividerDrawable);
			dividerDrawable = null;
		}
		textColor = null;
		config = null;
	}
	
	public static void load(Context context) {
		// This guard makes repeated calls cheap; call clear first to pick up a changed style.
		if(config != null) return;
		AareadApp app = (AareadApp) context.getApplicationContext();
		if(app == null) return;
		boolean isBuiltin = app.styleIsBuiltin;
		String curStylePath = app.styleName;
		String curStylePathSep = curStylePath+"/";
		if(!isBuiltin) curStylePathSep = AppSettings.aaReadPath+"/cache/"+curStylePath+"/";
		InputStream is = openStream(context, isBuiltin, curStylePathSep+"commAdapter.json");
		try {
			BufferedInputStream bis = new BufferedInputStream(is);
			// config is assigned before parseConfig runs, so a file whose sections fail to build
			// still counts as loaded until clear.
			config = new JsonObject(bis);
			bis.close();
			is.close();
			parseConfig(context, config, isBuiltin, curStylePathSep);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			BookFileUtil.closeQuietly(is);
		}
	}

	
	private static void parseConfig(Context context, JsonObject root, Boolean isBuiltin,
			String curStylePathSep) {
		if(root == null) return;
		try {
			// Only empty slots are filled, so drawables that are already cached survive a reload
			// without clear.
			if(backgroundDrawable == null){
				backgroundDrawable = loadDrawable(context, isBuiltin, curStylePathSep, root, "backGround");
			}
			if(buttonRemoveDrawable == null){
				buttonRemoveDrawable = loadDrawable(context, isBuiltin, curStylePathSep, root, "buttonRemove");
			}
			if(dividerDrawable == null){
				dividerDrawable = loadDrawable(context, isBuiltin, curStylePathSep, root, "divider");
			}
			JsonObject textObj = root.optJsonObject("txtColor");
			if(textObj != null){
				// The text color is replaced whenever txtColor is present.
				textColor = buildColorStateList(textObj);
			}
		} catch (Exception e) {
		}
	}
	
	public static boolean applyBackground(View layView){		
		return setBackground(layView, backgroundDrawable);
	}
	
	/**
	 * Shared by the background and remove-button setters; it returns false when either the view or
	 * the drawable is missing.
	 */
	private static boolean setBackground(View view, Drawable drawable){
		boolean result = false;
		if(view != null && drawable != null){
			view.setBackgroundDrawable(drawable);
			result = true;
		}
		return result;		
	}
	
	public static boolean applyTextColor(TextView txtView){
		boolean result = false;
		if(txtView != null && textColor != null){
			txtView.setTextColor(textColor);
			result = true;
		}
		return result;
	}
	
	public static boolean applyButtonRemove(View v){
		return setBackground(v, buttonRemoveDrawable);
	}
	
	public static boolean applyDivider(View v){
		boolean result = false;
		// Same rule as setBackground, applied to the divider drawable.
		if(v != null && dividerDrawable != null){
			v.setBackgroundDrawable(dividerDrawable);
			result = true;
		}
		return result;
	}
	
}
