/*
 * Loads the current style's commRead.json once and keeps a text color, a background color and a
 * name-keyed map of drawables for the reading screen's menus. Each of the three apply...Views
 * methods calls load first, then walks fixed view ids and applies the colors and named drawables.
 * They can therefore be used without a separate load. Any view, name or color the style leaves out
 * is skipped, so it keeps its layout look. clear recycles every cached drawable, resets both
 * colors to the unset marker and nulls config, so the next load reads the file again.
 */
package com.torberix.style;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.download.BookFileUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CommReadStyle extends StyleHelper {
	
	/**
	 * Non-null marks the file as parsed; load returns early while it is set.
	 */
	public static JsonObject config = null;
	
	// Color.WHITE (-1) marks a color that the style does not set
	public static int textColor = Color.WHITE;
	public static int backColor = Color.WHITE;
	
	/**
	 * Maps a drawable name from the JSON to its built Drawable, with bounds already set; a single
	 * instance may be placed on several views.
	 */
	private static HashMap drawables = new HashMap();
	
	/**
	 * Returns null for a null name or a name the style did not define.
	 */
	public static Drawable getDrawable(String name) {
		if(name == null) return null;
		return (Drawable) drawables.get(name);
	}
	
	public static void clear() {
		Set entries = drawables.entrySet();
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			Map.Entry thisEntry = (Map.Entry) iterator.next();
			Drawable d = (Drawable) thisEntry.getValue();
			// Each value is recycled before the map is emptied, so none are cached or reused
			// afterwards.
			recycleDrawable(d);
		}
		drawables.clear();
		textColor = Color.WHITE;
		backColor = Color.WHITE;
		config = null;
	}
	
	public static void load(Context context) {
		if(config != null) return;
		AareadApp app = (AareadApp) context.getApplicationContext();
		if(app == null) return;
		Boolean isBuiltin = app.styleIsBuiltin;
		String curStylePath = app.styleName;
		String curStylePathSep = curStylePath+"/";
		if(!isBuiltin) curStylePathSep = AppSettings.aaReadPath+"/cache/"+curStylePath+"/";
		InputStream is = openStream(context, isBuiltin, curStylePathSep+"commRead.json");
		// Both streams are nulled after closing, so finally closes only what is still open when
		// parsing throws.
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(is);
			config = new JsonObject(bis);
			bis.close();
			bis = null;
			is.close();
			is = null;
			parseConfig(context, config, isBuiltin, curStylePathSep);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			BookFileUtil.closeQuietly(bis);
			BookFileUtil.closeQuietly(is);
		}
	}
	
	public static void applyImageViews(Context context, View layView){
		try {			
			// After the first successful load, this call returns immediately.
			load(context);			
			// Each helper tolerates a null view, so an id missing from this layout is skipped. A
			// view of another class throws ClassCastException, and the catch ends the remaining
			// steps.
			applyBackground(layView.findViewById(R.id.fy));
			applyTextColor((TextView) layView.findViewById(R.id.hq));
			applyTextColor((TextView) layView.findViewById(R.id.hs));
			applyImage((ImageView) layView.findViewById(R.id.ez), "appconfig");
			applyImage((ImageView) layView.findViewById(R.id.g1), "nosound");
			applyImage((ImageView) layView.findViewById(R.id.f0), "bottom_return");
		} catch (Exception e) {
		}
	}
	
	public static void applyMainViews(Context context, View layView){
		try {			
			load(context);			
			applyBackground(layView.findViewById(R.id.fx));
			applyBackground(layView.findViewById(R.id.a0));
			applyTextColor((TextView) layView.findViewById(R.id.fy));
			applyTopDrawableText((TextView) layView.findViewById(R.id.fz), "backselect");
			applyTopDrawableText((TextView) layView.findViewById(R.id.g0), "tuneselect");
			applyTopDrawableText((TextView) layView.findViewById(R.id.g1), "sound");
			applyTopDrawableText((TextView) layView.findViewById(R.id.g2), "landswitch");
			applyTopDrawableText((TextView) layView.findViewById(R.id.g3), "appconfig");
			applyTextColor((TextView) layView.findViewById(R.id.bz));
			applyTextColor((TextView) layView.findViewById(R.id.c5));
			applyTextColor((TextView) layView.findViewById(R.id.ah));
			applyTextColor((TextView) layView.findViewById(R.id.c9));
			applyLeftDrawableText((TextView) layView.findViewById(R.id.c_), "colorconfig");
			applyLeftDrawableText((TextView) layView.findViewById(R.id.ca), "readconfig");
			applyLeftDrawableText((TextView) layView.findViewById(R.id.cb), "replaceconfig");
			applyTextColor((TextView) layView.findViewById(R.id.e4));
			applyTextColor((TextView) layView.findViewById(R.id.e5));
			applyTextColor((TextView) layView.findViewById(R.id.e6));
			applyTextColor((TextView) layView.findViewById(R.id.e8));
			applyTextColor((TextView) layView.findViewById(R.id.e9));
			applyTextColor((TextView) layView.findViewById(R.id.e_));
		} catch (Exception e) {
		}
	}
	
	public static void applyBottomViews(Context context, View layView){
		try {			
			load(context);			
			// These lines repeat the main-view styling with different background ids, then add
			// three bottom-bar buttons at the end.
			applyBackground(layView.findViewById(R.id.i4));
			applyBackground(layView.findViewById(R.id.d3));
			applyBackground(layView.findViewById(R.id.i6));
			applyTextColor((TextView) layView.findViewById(R.id.fy));
			applyTopDrawableText((TextView) layView.findViewById(R.id.fz), "backselect");
			applyTopDrawableText((TextView) layView.findViewById(R.id.g0), "tuneselect");
			applyTopDrawableText((TextView) layView.findViewById(R.id.g1), "sound");
			applyTopDrawableText((TextView) layView.findViewById(R.id.g2), "landswitch");
			applyTopDrawableText((TextView) layView.findViewById(R.id.g3), "appconfig");	
			applyTextColor((TextView) layView.findViewById(R.id.bz));
			applyTextColor((TextView) layView.findViewById(R.id.c5));
			applyTextColor((TextView) layView.findViewById(R.id.ah));
			applyTextColor((TextView) layView.findViewById(R.id.c9));
			applyLeftDrawableText((TextView) layView.findViewById(R.id.c_), "colorconfig");
			applyLeftDrawableText((TextView) layView.findViewById(R.id.ca), "readconfig");
			applyLeftDrawableText((TextView) layView.findViewById(R.id.cb), "replaceconfig");
			applyTextColor((TextView) layView.findViewById(R.id.e4));
			applyTextColor((TextView) layView.findViewById(R.id.e5));
			applyTextColor((TextView) layView.findViewById(R.id.e6));
			applyTextColor((TextView) layView.findViewById(R.id.e8));
			applyTextColor((TextView) layView.findViewById(R.id.e9));
			applyTextColor((TextView) layView.findViewById(R.id.e_));
			applyTopDrawableText((TextView) layView.findViewById(R.id.i8), "bottom_open");
			applyTopDrawableText((TextView) layView.findViewById(R.id.i9), "bottom_prev");
			applyTopDrawableText((TextView) layView.findViewById(R.id.i_), "bottom_next");
		} catch (Exception e) {
		}
	}
	
	private static void parseConfig(Context context, JsonObject root, Boolean isBuiltin,
			String curStylePathSep) {
		try {
			if(root == null) return;
			// A blank or missing value keeps the current color. An unparsable one sets the unset
			// marker: "#FF0000" gives red, a named color such as "red" also parses, and "xyz"
			// gives Color.WHITE.
			String txtColorStr = root.optString("txtColor");
			if(txtColorStr != null && txtColorStr.trim().length() > 0){
				try { textColor = Color.parseColor(txtColorStr); } catch (Exception e) { textColor = Color.WHITE; }
			}
			String backColorStr = root.optString("backColor");
			if(backColorStr != null && backColorStr.trim().length() > 0){
				try { backColor = Color.parseColor(backColorStr); } catch (Exception e) { backColor = Color.WHITE; }
			}
			// Colors are set before the drawables, so they stay in place even if building the
			// drawables fails partway.
			JsonArray drs = root.optJsonArray("drawables");
			for (int i = 0; i < drs.length(); i++) {
				JsonObject obj = drs.optJsonObject(i);
				if(obj != null) {
					String name = obj.optString("name");
					// An existing name keeps its drawable: after a load only new names are built,
					// and within one file the first entry with a name wins.
					if(drawables.containsKey(name)) continue;
					Drawable d = loadDrawable(context, isBuiltin, curStylePathSep, obj);
					if(d != null){
						// Bounds are set to the minimum size; for example, a 48 by 48 image gets
						// 0, 0, 48, 48.
						d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
						drawables.put(name, d);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	public static void applyBackground(View layView){
		// A parsed pure white equals the unset marker, so it is treated as no background color.
		if(layView != null && backColor != Color.WHITE){
			layView.setBackgroundColor(backColor);
		}
	}
	
	public static void applyTopDrawableText(TextView txtView, String name){
		if(name != null){
			if(txtView != null){
				Drawable d = (Drawable) drawables.get(name);
				if(d != null){
					// The drawable goes in the top slot; the text color below is applied even when
					// no drawable has that name.
					txtView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
				}
				applyTextColor(txtView);
			}
		}
	}
	
	public static boolean applyImage(ImageView iv, String name){
		boolean result = false;
		if(name != null && iv != null){
			Drawable d = (Drawable) drawables.get(name);
			if(d != null){
				iv.setImageDrawable(d);
				result = true;
			}
		}
		return result;
	}
	
	public static boolean applyTextColor(TextView txtView){
		boolean result = false;
		// As with the background, a white text color is indistinguishable from unset and is not
		// applied.
		if(txtView != null && textColor != Color.WHITE){
			txtView.setTextColor(textColor);
			result = true;
		}
		return result;
	}
	
	private static Drawable loadDrawable(Context context, Boolean isBuiltin, String curStylePathSep,
			JsonObject root) {
		Drawable result = null;
		try {
			// A null entry yields null without calling the builder.
			if(root == null) return result;
			result = buildStateDrawable(context, isBuiltin, curStylePathSep, root);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}
	
	public static void applyLeftDrawableText(TextView txtView, String name){
		if(name != null){
			if(txtView != null){
				Drawable d = (Drawable) drawables.get(name);
				if(d != null){
					// Same as applyTopDrawableText, but the drawable goes in the left slot.
					txtView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				}
				applyTextColor(txtView);
			}
		}
	}
	
}
