/*
 * Decodes resource images into BitmapDrawables, either directly with a chosen sample size or
 * through SmallBitmapCache so repeated ids reuse a decoded bitmap. The recycle methods walk view
 * trees, clearing drawable callbacks, recycling bitmaps, emptying ViewGroups and destroying
 * WebViews, and they print or swallow exceptions instead of throwing. invokeMethod reaches
 * declared methods by reflection, private ones included, and scrollMotion relies on it.
 */
package com.torberix.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.torberix.cache.SmallBitmapCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static BitmapDrawable loadResourceDrawable(Context context, int id) {
		// A sample size of 1 decodes the resource at full resolution.
		return decodeResourceDrawable(context, id, 1);
	}
	
	public static BitmapDrawable decodeResourceDrawable(Context context, int id, int sample) {
		context = context.getApplicationContext();
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inJustDecodeBounds = false;
			// inSampleSize divides each dimension by the factor: with sample 2 a 200x100 image
			// decodes to 100x50, a quarter of the pixels.
			options.inSampleSize = sample;
			options.inPurgeable = true;
			options.inInputShareable = true;
			bitmap = BitmapFactory.decodeResource(context.getResources(), id, options);
		} catch (OutOfMemoryError e) {
			// Running out of memory is swallowed, so bitmap stays null and null is returned; the
			// collection request only tries to free memory for later work.
			System.gc();
			System.runFinalization();
		}
		return (bitmap != null && !bitmap.isRecycled()) ? new BitmapDrawable(context.getResources(), bitmap) : null;
	}
	
	// Looks up a declared method (also non-public) along the class hierarchy and invokes it.
	public static Object invokeMethod(Object object, String methodName, Object[] objects, Class<?>[] clazzes) {
		// Null comes back for a null target, a method not found, a void method or a failed invoke,
		// so these cases cannot be told apart.
		Object result = null;
		if(object == null) return result;
		Method method = null;
		// Searches from the runtime class upward, stopping before Object, and takes the first
		// class declaring the name with exactly these parameter types; int parameters need
		// int.class, not Integer.class.
		for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) { 
			try { 
				method = clazz.getDeclaredMethod(methodName, clazzes); 
				break;
			} catch (NoSuchMethodException e) {
			} catch (SecurityException e) {
			} 
		} 
		if (method != null) {
			method.setAccessible(true);
			try {
				result = method.invoke(object, objects);
				return result;
			} catch (IllegalAccessException e) {
				ThrowableExtension.printStackTrace(e);
			} catch (IllegalArgumentException e) {
				ThrowableExtension.printStackTrace(e);
			} catch (InvocationTargetException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return result;
	}
	
	public static void recycleDrawable(Drawable drawable) {
		try {
			if(drawable != null) {
				drawable.setCallback(null);
				if(drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					bitmap.recycle();
				} else if(drawable instanceof StateListDrawable) {
				}
			}
		} catch(Exception e) {
		}
	}
	
	public static void recycleImageView(View view) {
		if(view != null && view instanceof ImageView) {
			Drawable drawable = ((ImageView) view).getDrawable();
			if(drawable == null) return;
			drawable.setCallback(null);
			if(drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				// The image is cleared from the view before recycling so it never draws a recycled
				// bitmap, and bitmaps already recycled are left alone.
				if(bitmap != null && !bitmap.isRecycled()) {
					((ImageView) view).setImageBitmap(null);
					bitmap.recycle();
				}
			}
		}
	}
	
	/**
	 * Tears down top-down: the background is released first, then an ImageView's bitmap, or for a
	 * ViewGroup each child recursively with this view passed as parent.
	 */
	public static void recycleViewTree(View view, View parent) {
		if(view != null) {
			try {
				Drawable background = view.getBackground();
				recycleDrawable(background);
				if(view instanceof ImageView) {
					recycleImageView((ImageView)view);
				} else  if(view instanceof ViewGroup) {
					for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
						recycleViewTree(((ViewGroup) view).getChildAt(i), view);
					}
					// AdapterView throws on removeAllViews, so its children stay attached.
					if(!(view instanceof AdapterView)) {
						((ViewGroup) view).removeAllViews();
					}
					// WebView is a ViewGroup, so it gets here after its children; it is detached
					// from parent, which must be a ViewGroup, and then destroyed.
					if(view instanceof WebView) {
						if(parent != null) 
							((ViewGroup)parent).removeView(view);
						((WebView)view).removeAllViews();
						((WebView)view).clearHistory();
						((WebView)view).destroy();
					}
				} 
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
	
	// Scrolls a list through the hidden AbsListView#trackMotionScroll method.
	public static void scrollMotion(Object absListView, int y) {
		if(absListView != null) {
			try {
				// The negated distance is passed as both arguments: y of 30 sends -30, -30.
				invokeMethod(absListView, "trackMotionScroll", new Object[] { -y, -y }, 
						new Class[]{int.class, int.class});
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
	
	/**
	 * Bitmaps are stored in SmallBitmapCache under "resource" plus the id, so id 5 uses key
	 * resource5, and each call wraps the cached bitmap in a new drawable; a failed decode caches
	 * nothing and returns null.
	 */
	public static BitmapDrawable loadCachedDrawable(Context context, int id) {
		context = context.getApplicationContext();
		BitmapDrawable bg = null;
		Bitmap bm = SmallBitmapCache.get("resource" + id);
		if(bm != null) {
			bg = new BitmapDrawable(context.getResources(), bm);
		} else {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				bm = BitmapFactory.decodeResource(context.getResources(), id, options);
			} catch (OutOfMemoryError e) {
				System.gc();
				System.runFinalization();
			}
			if(bm != null && !bm.isRecycled()) {
				SmallBitmapCache.put("resource" + id, bm);
				bg = new BitmapDrawable(context.getResources(), bm);
			}
		}
		return bg;
	}
	
	/**
	 * Handles ViewGroups only, children before their parent; unlike recycleViewTree it leaves
	 * backgrounds and ImageView bitmaps alone, and removeAllViews still runs when the child loop
	 * fails.
	 */
	public static void recycleViewTreeBottomUp(View view, View parent) {
		try {
			if(view != null) {
				if(view instanceof ViewGroup) {
					try {
						for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
							recycleViewTreeBottomUp(((ViewGroup) view).getChildAt(i), view);
						}
						if(view instanceof WebView) {
							if(parent != null) 
								((ViewGroup)parent).removeView(view);
							((WebView)view).removeAllViews();
							((WebView)view).clearHistory();
							((WebView)view).destroy();
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					if(!(view instanceof AdapterView)) {
						((ViewGroup) view).removeAllViews();
					}
				} 
			}
		} catch(Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}


}
