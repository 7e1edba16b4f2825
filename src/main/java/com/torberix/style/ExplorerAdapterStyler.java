/*
 * Keeps the file-list row style from explorerAdapter.json in static fields, so every row reuses
 * one parsed document and one set of drawables. loadAdapter parses the file once and builds the
 * drawables and the selected-text colour. The apply methods then copy cached values onto row views
 * and report whether anything was applied. clearCache releases the drawables and resets the
 * fields, so the next loadAdapter call reads the file again. All of this state is static and
 * shared by every caller.
 */
package com.torberix.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.torberix.download.BookFileUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ExplorerAdapterStyler extends StyleHelper {
	/**
	 * Each drawable is built from its own JSON section by loadDrawables. It stays null when that
	 * section is absent or when an earlier section threw.
	 */
	public static Drawable fileDrawable = null;
	public static Drawable directionDrawable = null;
	public static Drawable backgroundDrawable = null;

	public static ColorStateList textColor = null;
	/**
	 * Built from the txtColor object inside selectedFile.
	 */
	public static ColorStateList selectedTextColor = null;

	public static Drawable selectedBackgroundDrawable = null;

	/**
	 * The parsed document; a non-null value means a parse has succeeded, and it acts as the
	 * load-once guard.
	 */
	public static JsonObject adapterJson = null;

	/**
	 * Setting adapterJson to null lets the next loadAdapter parse again. The drawable fields must
	 * be cleared too, because loadDrawables fills only fields that are still null.
	 */
	public static void clearCache() {
		if (directionDrawable != null) {
			recycleDrawable(directionDrawable);
			directionDrawable = null;
		}
		if (fileDrawable != null) {
			recycleDrawable(fileDrawable);
			fileDrawable = null;
		}
		if (selectedBackgroundDrawable != null) {
			recycleDrawable(selectedBackgroundDrawable);
			selectedBackgroundDrawable = null;
		}
		if (backgroundDrawable != null) {
			recycleDrawable(backgroundDrawable);
			backgroundDrawable = null;
		}
		selectedTextColor = null;
		textColor = null;
		adapterJson = null;
	}

	public static void loadAdapter(Context context) {
		// Returns early when a document is already cached, until clearCache runs. A failed parse
		// leaves adapterJson null, so the next call tries again.
		if (adapterJson != null) return;

		AareadApp mApp = (AareadApp) context.getApplicationContext();
		if (mApp != null) {
			Boolean styleIsBuiltin = mApp.styleIsBuiltin;
			String styleNamePath = mApp.styleName + "/";// default root
			String inAssetPath = styleNamePath;// default assets
			if (styleIsBuiltin == false) {
				inAssetPath = AppSettings.aaReadPath + "/cache/" + mApp.styleName
						+ "/";// cache dir
			}
			InputStream inputStream =
					openStream(context, styleIsBuiltin,
							inAssetPath + "explorerAdapter.json");
			try {
				BufferedInputStream fin = new BufferedInputStream(inputStream);
				adapterJson = new JsonObject(fin);// json
				fin.close();
				inputStream.close();

				// loadDrawables swallows its own exceptions. So the document stays cached even if
				// some drawables were not built, and later calls do not retry them until
				// clearCache runs.
				loadDrawables(context, adapterJson, styleIsBuiltin, inAssetPath);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				BookFileUtil.closeQuietly(inputStream);
			}
		}
	}

	/**
	 * Applies the textViewFileName and textViewDate sections to the name and date views. It does
	 * nothing until loadAdapter has parsed successfully.
	 */
	public static void applyItemStyle(Context context, View rootItemView, TextView fileName, TextView fileDate) {
		if (adapterJson != null) {
			AareadApp mApp = (AareadApp) context.getApplicationContext();
			if (mApp != null) {
				Boolean styleIsBuiltin = mApp.styleIsBuiltin;
				String styleNamePath = mApp.styleName + "/";// default root
				String inAssetPath = styleNamePath;// default assets
				if (styleIsBuiltin == false) {
					inAssetPath = AppSettings.aaReadPath + "/cache/" + mApp.styleName
							+ "/";// cache dir
				}
				applyTextView(context, styleIsBuiltin, fileName, adapterJson.optJsonObject("textViewFileName"), inAssetPath);
				applyTextView(context, styleIsBuiltin, fileDate, adapterJson.optJsonObject("textViewDate"), inAssetPath);
			}
		}
	}

	/**
	 * Each drawable is built only when its field is still null, so repeated calls keep the
	 * existing instances. selectedTextColor, by contrast, is rebuilt whenever its section is
	 * present. An exception stops the remaining sections but keeps the ones already built.
	 */
	private static void loadDrawables(Context activity, JsonObject adapterJson, Boolean styleIsBuiltin, String root) {
		try {
			//fileImage
			JsonObject fileImg = adapterJson.optJsonObject("fileImage");
			if (fileImg != null && fileDrawable == null) {
				fileDrawable = buildStateDrawable(activity, styleIsBuiltin, root, fileImg);
			}

			//dirImage
			JsonObject dirImg = adapterJson.optJsonObject("directionImage");
			if (dirImg != null && directionDrawable == null) {
				directionDrawable = buildStateDrawable(activity, styleIsBuiltin, root, dirImg);
			}

			//backGround
			JsonObject backgroundOfNormalFile = adapterJson.optJsonObject("backGround");
			if (backgroundOfNormalFile != null && backgroundDrawable == null) {
				backgroundDrawable = buildStateDrawable(activity, styleIsBuiltin, root, backgroundOfNormalFile);
			}

			//selectedFile
			JsonObject selectedFile = adapterJson.optJsonObject("selectedFile");
			if (selectedFile != null) {
				//backGround
				JsonObject backgroundOfSelectedFile = selectedFile.optJsonObject("backGround");
				if (backgroundOfSelectedFile != null && selectedBackgroundDrawable == null) {
					selectedBackgroundDrawable = buildStateDrawable(activity, styleIsBuiltin, root, backgroundOfSelectedFile);
				}
				//txtColor
				JsonObject txtColor2 = selectedFile.optJsonObject("txtColor");
				if (txtColor2 != null) {
					selectedTextColor = buildColorStateList(txtColor2);
				}
			}
		}
		catch (Exception e) {
		}
	}

	public static boolean applySelectedBackground(View rootItemView) {
		if (rootItemView != null && selectedBackgroundDrawable != null) {
			// Each selected row receives its own Drawable built from the cached one.
			Drawable.ConstantState state = selectedBackgroundDrawable.getConstantState();
			// When getConstantState returns null, the cached instance itself is set, so in that
			// case the rows share it.
			rootItemView.setBackgroundDrawable(state != null ? state.newDrawable() : selectedBackgroundDrawable);
			return true;
		}
		return false;
	}

	/**
	 * Sets the cached instance itself, so every row showing the directory image shares one
	 * Drawable object. It returns false and leaves the view unchanged when either value is null.
	 */
	public static boolean applyDirectionImage(ImageView dirImg) {
		if (dirImg != null && directionDrawable != null) {
			dirImg.setImageDrawable(directionDrawable);
			return true;
		}
		return false;
	}

	public static boolean applySelectedTextColor(TextView fileName) {
		if (fileName != null && selectedTextColor != null) {
			fileName.setTextColor(selectedTextColor);
			return true;
		}
		return false;
	}

	/**
	 * One-argument overload for a row view, separate from the five-argument applyBackground used
	 * by the screen stylers. Like applySelectedBackground, it gives each row its own copy through
	 * the ConstantState.
	 */
	public static boolean applyBackground(View rootItemView) {
		if (rootItemView != null && backgroundDrawable != null) {
			Drawable.ConstantState state = backgroundDrawable.getConstantState();
			rootItemView.setBackgroundDrawable(state != null ? state.newDrawable() : backgroundDrawable);
			return true;
		}
		return false;
	}

	/**
	 * Like applyDirectionImage, it hands the same cached Drawable to every image view it is given.
	 */
	public static boolean applyFileImage(ImageView imgFile) {
		if (imgFile != null && fileDrawable != null) {
			imgFile.setImageDrawable(fileDrawable);
			return true;
		}
		return false;
	}

	public static boolean applyTextColor(TextView txtFiles) {
		if (txtFiles != null && textColor != null) {
			txtFiles.setTextColor(textColor);
			return true;
		}
		return false;
	}

}
