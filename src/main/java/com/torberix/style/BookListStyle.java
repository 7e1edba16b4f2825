/*
 * Loads the book-list row style from mainBookList.json once, turns its entries into shared static
 * drawables, and sets them on list rows and their buttons. loadConfig must run before applyStyle,
 * which does nothing while adapterConfig is null. reset recycles every cached drawable and clears
 * adapterConfig, so the next loadConfig rereads the file. parseStyle fills only fields that are
 * still null, so the cached drawables stay in place across repeated loads until reset. Each apply
 * method leaves a view untouched and returns false when either the view or its drawable is null.
 */
package com.torberix.style;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.torberix.download.BookFileUtil;
import com.aareades.R;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class BookListStyle extends StyleHelper{
	public static Drawable expandUpImage = null;
	public static Drawable expandDownImage = null;
	public static Drawable button1Image = null;
	public static Drawable button2Image = null;
	public static Drawable button3Image = null;
	public static Drawable button4Image = null;
	public static Drawable divider = null;
	public static Drawable background = null;

	
	/**
	 * Parsed mainBookList.json; while it is non-null, loadConfig treats the style as loaded and
	 * does not read the file again.
	 */
	public static JsonObject adapterConfig = null;

	/**
	 * Recycles each cached drawable before dropping it; clearing adapterConfig as well lets
	 * loadConfig and parseStyle rebuild every field on the next call.
	 */
	public static void reset()
	{
		if (expandUpImage != null) {
			recycleDrawable(expandUpImage);
			expandUpImage = null;
		}
		if (expandDownImage != null) {
			recycleDrawable(expandDownImage);
			expandDownImage = null;
		}
		if (divider != null) {
			recycleDrawable(divider);
			divider = null;
		}
		if (background != null) {
			recycleDrawable(background);
			background = null;
		}
		
		if (button1Image != null) {
			recycleDrawable(button1Image);
			button1Image = null;
		}
		if (button2Image != null) {
			recycleDrawable(button2Image);
			button2Image = null;
		}
		if (button3Image != null) {
			recycleDrawable(button3Image);
			button3Image = null;
		}
		if (button4Image != null) {
			recycleDrawable(button4Image);
			button4Image = null;
		}
		
		adapterConfig = null;
	}
	
	public static void loadConfig(Context context)
	{
		// Already loaded: the cached drawables stay as they are until reset.
		if (adapterConfig != null) return;

		AareadApp app = (AareadApp) context.getApplicationContext();
		if (app == null) return;
		
		Boolean builtIn = app.styleIsBuiltin;
		String styleName = app.styleName;
		// Built-in styles use a relative folder such as "night/", others a folder under the app's
		// cache, e.g. aaReadPath + "/cache/night/"; openStream receives the builtIn flag together
		// with the path.
		String styleFolder = styleName + "/";
		if (builtIn == false) {
			styleFolder = AppSettings.aaReadPath + "/cache/" + styleName + "/";
		}

		InputStream f = openStream(context, builtIn, styleFolder + "mainBookList.json");
		try {

			BufferedInputStream bf = new BufferedInputStream(f);
			// If the JSON fails to parse, the constructor throws before the assignment, so
			// adapterConfig stays null and a later loadConfig tries the file again.
			adapterConfig = new JsonObject(bf);
			bf.close();
			f.close();

			parseStyle(context, adapterConfig, builtIn, styleFolder);

		}catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			// Closes the stream on every path, including when parsing throws before the explicit
			// closes run.
			BookFileUtil.closeQuietly(f);
		}
	}
	
	/**
	 * Maps each known key to one cached drawable; a missing key leaves its field null, so the
	 * matching apply method later returns false. An exception stops the remaining keys silently
	 * and keeps the drawables built so far.
	 */
	private static void parseStyle(Context context, JsonObject config, Boolean builtIn, String stylefolder)
	{
		try {
			JsonObject obj = config.optJsonObject("exapndDownImage");
			if (obj != null) {
				if (expandDownImage == null) {
					expandDownImage = buildStateDrawable(context, builtIn, stylefolder, obj);
				}
			}
			
			obj = config.optJsonObject("exapndUpImage");
			if (obj != null) {
				if (expandUpImage == null) {
					expandUpImage = buildStateDrawable(context, builtIn, stylefolder, obj);
				}
			}
			obj = config.optJsonObject("divider");
			if (obj != null) {
				if (divider == null) {
					divider = buildStateDrawable(context, builtIn, stylefolder, obj);
				}
			}
			obj = config.optJsonObject("backGround");
			if (obj != null) {
				if (background == null) {
					background = buildStateDrawable(context, builtIn, stylefolder, obj);
				}
			}


			obj = config.optJsonObject("button1");
			if (obj != null) {
				if (button1Image == null) {
					button1Image = buildStateDrawable(context, builtIn, stylefolder, obj);
				}
			}
			obj = config.optJsonObject("button2");
			if (obj != null) {
				if (button2Image == null) {
					button2Image = buildStateDrawable(context, builtIn, stylefolder, obj);
				}
			}
			obj = config.optJsonObject("button3");
			if (obj != null) {
				if (button3Image == null) {
					button3Image = buildStateDrawable(context, builtIn, stylefolder, obj);
				}
			}
			obj = config.optJsonObject("button4");
			if (obj != null) {
				if (button4Image == null) {
					button4Image = buildStateDrawable(context, builtIn, stylefolder, obj);
				}
			}

		}catch (Exception e) {
		}

	}

	public static void applyStyle(Context context, View view, TextView txtViewBookName, TextView TextViewNotRead, TextView TextViewDate,
			ImageButton button1, ImageButton button2, ImageButton button3, ImageButton button4)
	{
		// Nothing to apply until loadConfig has parsed the file.
		if (adapterConfig == null) return;
		
		AareadApp app = (AareadApp) context.getApplicationContext();
		if (app == null) return;
		
		Boolean builtIn = app.styleIsBuiltin;
		String styleName = app.styleName;
		// Recomputed the same way as in loadConfig because applyTextView takes the style folder as
		// an argument.
		String styleFolder = styleName + "/";
		if (builtIn == false) {
			styleFolder = AppSettings.aaReadPath + "/cache/" + styleName + "/";
		}
		
		applyItemBackground(view);

		applyTextView(context, builtIn, txtViewBookName, adapterConfig.optJsonObject("textViewBookName"), styleFolder);
		applyTextView(context, builtIn, TextViewNotRead, adapterConfig.optJsonObject("textViewNotRead"), styleFolder);
		applyTextView(context, builtIn, TextViewDate, adapterConfig.optJsonObject("textViewDate"), styleFolder);

		// Looked up inside the row view; if the id is not found, findViewById gives null and
		// applyDivider returns false.
		View div = (View) view.findViewById(R.id.i);//横向分隔块
		applyDivider(div);

		applyButton1Image(button1);
		applyButton2Image(button2);
		applyButton3Image(button3);
		applyButton4Image(button4);
	}
	
	/**
	 * Sets only the four button images, leaving the row background, texts and divider as they are.
	 */
	public static void applyButtons(ImageButton button1, ImageButton button2, ImageButton button3, ImageButton button4)
	{
		applyButton1Image(button1);
		applyButton2Image(button2);
		applyButton3Image(button3);
		applyButton4Image(button4);
	}
	
	
	/**
	 * Each apply method below hands the same shared Drawable to every view it is called with; a
	 * false result means the view keeps its previous image.
	 */
	public static boolean applyExpandUpImage(ImageView view)
	{
		if (view != null && expandUpImage != null) {
			view.setImageDrawable(expandUpImage);
			return true;
		}
		
		return false;
	}

	public static boolean applyDivider(View view){
		if (view != null && divider != null) {
			view.setBackgroundDrawable(divider);
			return true;
		}
		
		return false;
	}

	public static boolean applyItemBackground(View view)
	{
		if (view != null && background != null) {
			view.setBackgroundDrawable(background);
			return true;
		}
		
		return false;
	}

	public static boolean applyExpandDownImage(ImageView view)
	{
		if (view != null && expandDownImage != null) {
			view.setImageDrawable(expandDownImage);
			return true;
		}
		
		return false;
	}
	

	public static boolean applyButton1Image(ImageView view)
	{
		if (view != null && button1Image != null) {
			view.setImageDrawable(button1Image);
			return true;
		}
		
		return false;
	}

	public static boolean applyButton2Image(ImageView view)
	{
		if (view != null && button2Image != null) {
			view.setImageDrawable(button2Image);
			return true;
		}
		
		return false;
	}

	public static boolean applyButton3Image(ImageView view)
	{
		if (view != null && button3Image != null) {
			view.setImageDrawable(button3Image);
			return true;
		}
		
		return false;
	}

	public static boolean applyButton4Image(ImageView view)
	{
		if (view != null && button4Image != null) {
			view.setImageDrawable(button4Image);
			return true;
		}
		
		return false;
	}
}
