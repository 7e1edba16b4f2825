/*
 * Applies the main screen style from content.json and caches the unread-row look for later use.
 * applyStyle parses the file, sets the root color and styles the top banner radio buttons and
 * bottom image buttons. It then hands "ThmbDefine" to applyUnreadStyle, which fills the static
 * fields that applyUnreadBackground and applyTextStyle read when rows are drawn. reset clears
 * these fields and the other style caches, and must run before a new style is applied, because the
 * drawable and text colors are only built while they are null.
 */
package com.torberix.style;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.cache.CacheImagwView;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.torberix.download.BookFileUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class StyleLoader extends StyleHelper {
	/**
	 * Set from content.json's "lightStatus", false when the key is absent.
	 */
	public static boolean lightStatus = false;
	/**
	 * Unread-row fill color, used by applyUnreadBackground only while backColorOverride is set.
	 */
	public static int backColor;
	public static ColorStateList textColor;
	public static Drawable backgroundDrawable;
	public static int textSize;
	/**
	 * Flags telling the apply methods whether textSize and backColor came from the style file;
	 * while they are false those values are ignored.
	 */
	public static boolean textSizeOverride, backColorOverride;
	static{
        backColor=0;
	}

	/**
	 * Releases the cached unread background through recycleDrawable and clears the cached colors
	 * and flags, then resets each screen-specific style cache. textSize and backColor keep their
	 * values, but the cleared flags stop them from being used.
	 */
	public static void reset() {
		if (backgroundDrawable != null){
			recycleDrawable(backgroundDrawable);
		    backgroundDrawable = null;
		}
		textColor = null;
		textSizeOverride = false;
		backColorOverride = false;

		BookListStyle.reset();
		ChapterAdapterStyle.clear();
		ExplorerAdapterStyler.clearCache();
		TopChildStyle.reset();
		TopAdapterStyle.reset();
		BookTopStyle.reset();
		CommAdapterStyle.clear();
        CommReadStyle.clear();
	}

	public static void applyStyle(Activity actx, Boolean builtIn, String styleName, ViewGroup root, View topBannerView,
			RadioButton[] topbRadionButtons, ViewGroup bottomBannerView,
			ImageButton[] bottomButtons) {

		String relPath = styleName + "/";
		// styles that are not built in are unpacked under the cache directory
		if (!builtIn)
			relPath = AppSettings.aaReadPath + "/cache/" + styleName + "/";

		InputStream inStream = openStream(actx, builtIn, relPath + "content.json");

		JsonObject ctx;
		try {
			BufferedInputStream buffStream = new BufferedInputStream(
					inStream);
			ctx = new JsonObject(buffStream);
			buffStream.close();
			inStream.close();

			lightStatus = ctx.optBoolean("lightStatus", false);

			// A missing "backColor" falls back to the fixed default string; a value
			// Color.parseColor cannot read leaves the root background unchanged.
			String colorString = ctx.optString("backColor", "#ffffffff");
			try {
				root.setBackgroundColor(Color.parseColor(colorString));
			} catch (Exception err) {
			}

			JsonObject topBannerObj = ctx.optJsonObject("topBanner");

			if (topBannerObj != null) {

				applyBackground(actx, builtIn, relPath, topBannerObj, topBannerView);

				JsonObject topbRadioButtons = topBannerObj.optJsonObject("topbButton");

				if (topbRadioButtons != null) {
					// One "topbButton" object styles every radio button in the array.
					applyRadioButtons(actx, builtIn, topbRadionButtons, topbRadioButtons, relPath);
				}

			}

			JsonObject bottomBannerObj = ctx.optJsonObject("bottomBanner");
			if (bottomBannerObj != null) {
				applyBackground(actx, builtIn, relPath, bottomBannerObj, bottomBannerView);

				JsonArray imageButtons = bottomBannerObj.optJsonArray("buttons");

				if (imageButtons != null) {
					applyImageButtons(actx, builtIn, bottomButtons,imageButtons, relPath);

				}

			}

			// The "ThmbDefine" section is optional; without it the unread-style fields keep
			// whatever an earlier call or reset left.
			JsonObject thumbObj = ctx.optJsonObject("ThmbDefine");

			if (thumbObj != null) {
				applyUnreadStyle(actx, builtIn, relPath, thumbObj);
			}

		} catch (Exception err) {
			ThrowableExtension.printStackTrace(err);
		} finally {
			BookFileUtil.closeQuietly(inStream);
		}

	}



	private static void applyImageButtons(Context ctx,Boolean builtIn, ImageButton[] ibs, JsonArray jg, String relPath){
		// Entries pair with buttons by index, and the loop stops at the shorter of the two. For
		// example, five entries and four buttons style four buttons, and a null entry skips its
		// button.
		for (int i = 0 ;i< jg.length();i++){
			if ( i >= ibs.length){
				break;
			}

			JsonObject btnDef = jg.optJsonObject(i);
			if (btnDef !=  null){
				applyImageView(ctx, builtIn, ibs[i], btnDef, relPath);
			}
		}

	}



	private static void applyRadioButtons(Context ctx,Boolean builtIn, RadioButton[] rbs, JsonObject jg, String relPath) {
		
		for (int i = 0 ; i < rbs.length;i++){
			applyTextView(ctx, builtIn, rbs[i], jg, relPath);
		} 
		
	}
	
	
	

	/**
	 * Sets the style's "LoadingImage" on the view and returns true. It returns false when that key
	 * is empty or missing, or when reading fails, and then leaves the view untouched. The file's
	 * "density" string is passed through to loadDrawable.
	 */
	public static boolean loadLoadingImage(Context actx, Boolean builtIn, String styleName, CacheImagwView imageView) {
		String relPath = styleName + "/";
		if ((!builtIn))
			relPath = AppSettings.aaReadPath + "/cache/" + styleName + "/";
		InputStream inStream = openStream(actx, builtIn, relPath + "content.json");

		try {
			JsonObject ctx;
			BufferedInputStream buffStream = new BufferedInputStream(
					inStream);
			ctx = new JsonObject(buffStream);
			buffStream.close();
			inStream.close();
			String loadingImagePath = ctx.optString("LoadingImage", "");
			String density = ctx.optString("density", "");
			if (loadingImagePath != null && loadingImagePath.length() > 0) {
				imageView.setImageDrawable(loadDrawable(actx, builtIn, density, relPath,
						loadingImagePath));
				return true;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			BookFileUtil.closeQuietly(inStream);
		}
		return false;
	}

	/**
	 * Returns true only when it sets backColor or backgroundDrawable. With backColorOverride it
	 * recolors the existing GradientDrawable and stops, falling through only if there is no
	 * background. Without the override it first sets a fixed color, then swaps in
	 * backgroundDrawable if one was built. A background that is not a GradientDrawable makes the
	 * cast throw, and the method returns false.
	 */
	public static boolean applyUnreadBackground(View container) {

		try {
			if ((container != null) ) {

				if (backColorOverride){
					GradientDrawable bd = (GradientDrawable) container
							.getBackground();
					if (bd != null) {
						bd.setColor(backColor);
						return true;
					}
				}else{
					GradientDrawable bd = (GradientDrawable) container
							.getBackground();
					if (bd != null) {
						bd.setColor(Color.parseColor("#7fff00"));
					}
				}

				if (backgroundDrawable != null) {
					container.setBackgroundDrawable(backgroundDrawable);
					return true;
				}
				
				

			}
		} catch (Exception err) {
		}
		return false;
	}

	/**
	 * Applies the size only when the style set one, and returns true only if a text color was
	 * applied.
	 */
	public static boolean applyTextStyle(TextView tvw) {

		if ((tvw != null) ) {

			if (textSizeOverride) {
				tvw.setTextSize(textSize);
			}

			if (textColor != null) {
				tvw.setTextColor(textColor);
				return true;
			}

		}
		return false;
	}

	/**
	 * Parses "ThmbDefine" into the static fields and the application object; both override flags
	 * start false, so a section without those keys turns them off.
	 */
	private static void applyUnreadStyle(Context actx, Boolean builtIn, String relPath, JsonObject jg) {
		textSizeOverride = false;
		backColorOverride = false;
		
		AareadApp app = (AareadApp) actx.getApplicationContext();
		// "showThmbBitmap" defaults to true when absent.
		app.enabled = jg.optBoolean("showThmbBitmap", true);
		String defThumbColorName = jg.optString("bookColor", "#ffffffff");
		try {
			int color = Color.parseColor(defThumbColorName);
			AareadApp.setDisplayFlag(color);
		} catch (Exception err) {
		}
		String thumbSampleImg = jg.optString("thmbBitmap", "");
		
		// a thumbnail bitmap takes precedence over a plain thumbnail color
		if (thumbSampleImg != null && thumbSampleImg.length() > 0) {
			// A bitmap that fails to load leaves the application's cache as it was.
			Bitmap bmp = loadBitmap(actx, builtIn, relPath, thumbSampleImg);
			if (bmp != null) {
				app.drawToCache(bmp);
			}
		}else{
			String colorStr = jg.optString("thmbBitmapColor","");
			if ( colorStr != null && colorStr.length() > 0){
				try{
					app.fillCacheColor(Color.parseColor(colorStr));
				}catch(Exception err){}
			}
		}

		JsonObject unreadObj = jg.optJsonObject("unRead");
		if (unreadObj != null) {
			JsonObject backObj = unreadObj.optJsonObject("backGround");
			// The drawable is built only while the field is null, so a later style's drawable is
			// ignored until reset clears it.
			if (backObj != null && backgroundDrawable == null) {
				backgroundDrawable = buildStateDrawable(actx, builtIn, relPath,
						backObj);
			}
			
			// The flag follows isNull for "backColor"; if the value is set but cannot be parsed,
			// the flag stays true and backColor keeps its earlier value.
			backColorOverride = (!unreadObj.isNull("backColor"));
			if (backColorOverride){
			    try{
				    backColor = Color.parseColor(unreadObj.optString("backColor","0"));
			    }catch(Exception err){}
			   
			}

			JsonObject textObj = unreadObj.optJsonObject("txtColor");
			if (textObj != null && textColor == null) {
				textColor = buildColorStateList(textObj);
			}

			// textSize falls back to 10 when optInt finds no value; applyTextStyle uses it only
			// while textSizeOverride is true.
			textSizeOverride = (!unreadObj.isNull("txtSize"));
			textSize = unreadObj.optInt("txtSize", 10);

		}

	}

}
