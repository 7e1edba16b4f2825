/*
 * A ListView whose invalidate calls can be redirected by reflection to same-named overloads that
 * take one extra trailing int. The invalidate overloads take that path only when
 * DeviceUtil.isEinkDevice, AppSettings.isUseElink and DeviceUtil.hasUpdateModeApi are all true,
 * while the postInvalidate overloads test only hasUpdateModeApi. The extra int comes from a
 * per-instance counter that each redirected call advances, and from a static value that setMode
 * sets for all instances. Exceptions from reflection or from the superclass calls are printed, not
 * rethrown.
 */
package com.torberix.widget;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.torberix.util.DeviceUtil;
import com.torberix.util.RefreshController;
import com.torberix.vipimage.AppSettings;

public class CommListView extends ListView {
	
	/** Value passed as the extra argument of the delayed refresh calls. */
	public static int refreshInterval = 30 + 4;
	/**
	 * Redirected calls made by this instance since the counter last wrapped.
	 */
	private int counter = 0;
	
	private int nextDelay() {
		return advanceDelay(false);
	}
	
	/**
	 * The flag is not read. Each call bumps the counter, and once it passes
	 * AppSettings.updInterval the counter resets and 34 is returned instead of refreshInterval.
	 * With updInterval 5 and mode 1, calls one to five return 3 and the sixth returns 34 and
	 * restarts the count.
	 */
	private int advanceDelay(boolean p) {
		++counter;
		if (counter > AppSettings.updInterval) {
			counter = 0;
			return 30 + 4;
		} else {
			return refreshInterval;
		}
	}
		
	/**
	 * Mode 0 gives 34, 1 gives 3, 2 gives 5; any other mode leaves the current value unchanged.
	 */
	public static void setMode(int mode) {
		if (mode == 0) {
			refreshInterval = 30 + 4; 
		} else if (mode == 1) {
			refreshInterval = 3; 
		} else if (mode == 2) {
			refreshInterval = 5; 
		}
	}
	
	public CommListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Exceptions thrown while dispatching the visibility change are printed and swallowed.
	 */
	public void dispatchWindowVisibilityChanged(int visibility)
	{
		try{
			super.dispatchWindowVisibilityChanged(visibility);
		} catch(Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}
	
	public void invalidate() {
		
		try{
			
			 if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
				if (DeviceUtil.hasUpdateModeApi) {
					int d = nextDelay();
					
					try {
						// getClass is final, so this resolves the runtime class, and getMethod
						// searches its public methods, inherited ones included, for an
						// invalidate(int). If the lookup or the call throws, the exception is
						// printed and no plain invalidate follows.
						super.getClass().getMethod("invalidate", new Class[] {Integer.TYPE}).invoke(this, d);
					} catch (Exception ex) {
						ThrowableExtension.printStackTrace(ex);
					}
				} else {
					// Only this no-argument overload notifies RefreshController before the normal
					// invalidate when the update-mode API is absent.
					RefreshController.onPageChanged(this, false);
					super.invalidate();
				}
			 } else {
			 	super.invalidate();
			 }
		} catch(Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}

	public void invalidate(int l, int t, int r, int b) {
		int d;
		try{
			
			 if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
				if (DeviceUtil.hasUpdateModeApi) {
					d = nextDelay();
					try {
						// Same routing as invalidate(), with the rectangle bounds passed first and
						// the counter value appended as a fifth int.
						super.getClass().getMethod("invalidate", new Class[] {Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}).invoke(this, l, t, r, b, d);
					} catch (Exception ex) {
						ThrowableExtension.printStackTrace(ex);
					}
				} else {
					super.invalidate(l, t, r, b);
				}
			} else {
			 	super.invalidate(l, t, r, b);
			}
		} catch(Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}

	public void invalidate(Rect rt) {
		int d;
		try{
			
			 if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
				if (DeviceUtil.hasUpdateModeApi) {
					d = nextDelay();
					try {
						super.getClass().getMethod("invalidate", new Class[] {Rect.class, Integer.TYPE}).invoke(this, rt, d);
					} catch (Exception ex) {
						ThrowableExtension.printStackTrace(ex);
					}
				} else {
					super.invalidate(rt);
				}
			} else {
			 	super.invalidate(rt);
			}
		} catch(Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}


	public void invalidateDrawable(Drawable drawable) {
		int d;
		try{
			
			 if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
				if (DeviceUtil.hasUpdateModeApi) {
					d = nextDelay();
					try {
						super.getClass().getMethod("invalidateDrawable", new Class[] {Drawable.class, Integer.TYPE}).invoke(this, drawable, d);
					} catch (Exception ex) {
						ThrowableExtension.printStackTrace(ex);
					}
				} else {
					super.invalidateDrawable(drawable);
				}
			 } else {
			 	super.invalidateDrawable(drawable);
			}
		} catch(Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}





	public void postInvalidate() {
		// Unlike the invalidate overloads, this does not check the e-ink flags, so the reflective
		// path is taken whenever hasUpdateModeApi is true.
		if (DeviceUtil.hasUpdateModeApi) {
			int d = nextDelay();
			try {
				super.getClass().getMethod("postInvalidate", new Class[] {Integer.TYPE}).invoke(this, d);
			} catch (Exception ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		} else {
			super.postInvalidate();
		}
	}


	public void postInvalidate(int l, int t, int r, int b) {
		if (DeviceUtil.hasUpdateModeApi) {
			// advanceDelay(true) gives the same result as nextDelay, since the flag is ignored.
			int d = advanceDelay(true);
			try {
				super.getClass().getMethod("postInvalidate", new Class[] {Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}).invoke(this, l, t, r, b, d);
			} catch (Exception ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		} else {
			super.postInvalidate(l, t, r, b);
		}
	}


	public void postInvalidateDelayed(long delayMilliseconds) {
		if (DeviceUtil.hasUpdateModeApi) {
			int d = advanceDelay(true);
			try {
				// The millisecond delay is passed through unchanged, and the counter value follows
				// it as the int argument.
				super.getClass().getMethod("postInvalidateDelayed", new Class[] {Long.TYPE, Integer.TYPE}).invoke(this, delayMilliseconds, d);
			} catch (Exception ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		} else {
			super.postInvalidateDelayed(delayMilliseconds);
		}
	}


	public void postInvalidateDelayed(long delayMilliseconds, int l, int t, int r, int b) {
		if (DeviceUtil.hasUpdateModeApi) {
			int d = advanceDelay(true);
			try {
				super.getClass().getMethod("postInvalidateDelayed", new Class[] {Long.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}).invoke(this, delayMilliseconds, l, t, r, b, d);
			} catch (Exception ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		} else {
			super.postInvalidateDelayed(delayMilliseconds, l, t, r, b);
		}
	}
}
