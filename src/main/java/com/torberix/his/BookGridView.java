/*
 * A book-cover grid that, in grid mode, tiles the application's cached bitmap behind its rows and
 * chooses a column count from the screen width. configureLayout switches between grid and
 * single-column list and also saves the three icon-mode flags to preferences. When
 * DeviceUtil.hasUpdateModeApi is set, each invalidate and post-invalidate override reflectively
 * calls an overload that takes one extra int. That int comes from nextCounter, which combines the
 * instance's invalidateCount with the static pageSpan set by setMode. The invalidate overrides
 * also require DeviceUtil.isEinkDevice and AppSettings.isUseElink.
 */
package com.torberix.his;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.GridView;

import com.torberix.AareadApp;
import com.torberix.util.DeviceUtil;
import com.torberix.util.RefreshController;
import com.torberix.vipimage.AppSettings;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Draw the grid
 * 
 * 
 */
public class BookGridView extends GridView {
	private boolean gridMode = true;// 摸式标志
	/**
	 * Counts the refresh calls routed through nextCounter. It is shared by every invalidate and
	 * post override of this instance.
	 */
	private int invalidateCount = 0;
	/**
	 * Static, so a setMode call changes the value for every BookGridView.
	 */
	public static int pageSpan = 34;
	public String filterName = "none";// no filter
	public boolean fadingEnabled = true;
	public boolean fastDraw = false;
	private Paint paint;

	public BookGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initPaint();
	}

	private void initPaint() {
		// Bitmap filtering smooths the background tiles, which dispatchDraw scales into each cell.
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setFilterBitmap(true);
		// empty selector: no highlight drawn for the selected item
		setSelector(new StateListDrawable());
		setDrawSelectorOnTop(false);
	}

	private int currentDelay() {
		return nextCounter(false);
	}

	/**
	 * Returns pageSpan until the counter passes AppSettings.updInterval, then resets the counter
	 * and returns 34 once. For example, with updInterval 5 and pageSpan 3, calls one to five
	 * return 3, the sixth returns 34, and the cycle restarts.
	 */
	private int nextCounter(boolean isPost) {
		this.invalidateCount++;
		if(this.invalidateCount>AppSettings.updInterval){
			this.invalidateCount=0;
			return 34;
		}
		return BookGridView.pageSpan;
	}

	public static void setMode(int mode) {
		// Modes 0, 1 and 2 map to 34, 3 and 5. Any other value leaves pageSpan unchanged.
		if (mode == 0) {
			BookGridView.pageSpan = 34;
		} else if (mode == 1) {
			BookGridView.pageSpan = 3;
		} else if (mode == 2) {
			BookGridView.pageSpan = 5;
		}
	}

	public void configureLayout(Activity activity, boolean isGrid) {
		this.gridMode = isGrid;
		/**
		 * transparent cache color hint, otherwise the background turns black while scrolling
		 */
		if (this.gridMode) {
			DisplayMetrics outMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			// Converts the width to density-independent units and divides by one cell's width. For
			// example, 1080 px at density 3 gives 360, and with coverWidthExtra 0 and
			// fontScaleBase 1 the cell is 90, giving 4 columns.
			int w = (int) ((outMetrics.widthPixels) / outMetrics.density);
			int numColumns = (int) (w / (AppSettings.coverWidthExtra+80+10.0F*AppSettings.fontScaleBase));
			this.setCacheColorHint(Color.parseColor("#00000000"));
			this.setBackgroundColor(Color.TRANSPARENT);// 0
			/**
			 * 边缘渐变如上下渐变黑 , 设置成为0 表示不要边缘渐变
			 */
			this.setFadingEdgeLength(0);
			// Wide screens lose one column (e.g. 8 becomes 7), and the result is never below 3.
			if (numColumns > 5) {
				numColumns--;
			}
			if (numColumns < 3) {//最小3列
				numColumns = 3;
			}
			this.setNumColumns(numColumns);
		} else {/*..列表模式*/
			this.setCacheColorHint(0);
			this.setBackgroundColor(0);
			this.setNumColumns(1);
		}
		try {
			// Saves the current icon-mode flags under "aareaderconfig" each time the layout is
			// configured. Any failure while saving is ignored.
			SharedPreferences.Editor sp = activity.getSharedPreferences("aareaderconfig", 0).edit();
			sp.putBoolean("ishisicons", AppSettings.isHisIcons);
			sp.putBoolean("isbookicons", AppSettings.isBookIcons);
			sp.putBoolean("isfavicons", AppSettings.isFavIcons);
			sp.commit();
		} catch (Exception localException) {
		}
	}
	
	public boolean isGridMode(){
		return this.gridMode;
	}

	/**
	 * tiles the background bitmap behind the grid, then draws the children
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			if (this.gridMode) {
				AareadApp application = (AareadApp) getContext().getApplicationContext();
				Bitmap bitmap = AareadApp.cacheBitmap;
				// Tiles start at the first child's top, not at zero, so the background moves with
				// the rows as they scroll. Each tile is screenWidth wide and barHeight tall,
				// repeated across and down to the grid's bottom edge.
				if (bitmap != null) {
					int showHeight = 0;
					if (getChildCount() > 0) {
						showHeight = getChildAt(0).getTop();//top point
					}
					int width = application.screenWidth;// 图片的宽度
					int height = application.barHeight;// 图片的高度
					int gridWidth = getWidth();
					int gridHeight = getHeight();
					Rect rect = new Rect(0, 0, 0, 0);
					for (int row = showHeight; row < gridHeight; row += height) {
						for (int col = 0; col < gridWidth; col += width) { // 循环铺满屏
							rect.set(col, row, col + width, row + height);
							canvas.drawBitmap(bitmap, null, rect, paint);
						}
					}
				}
			}
			// Children are drawn after the tiles so they appear on top of the background.
			super.dispatchDraw(canvas);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		try {
			super.dispatchWindowVisibilityChanged(visibility);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void invalidate() {
		try {
			// Only when both flags are set does this take the special path. The no-argument form
			// alone also notifies RefreshController before a plain invalidate when the update-mode
			// API is absent.
			if (DeviceUtil.isEinkDevice&&AppSettings.isUseElink) {
				if (DeviceUtil.hasUpdateModeApi) {
					int delay = currentDelay();
					try {// 刷新当前view中的所有控件
						// Looks up an invalidate overload with an extra int parameter and passes
						// the counter value. If the lookup or call throws, the exception is
						// printed and no invalidate is issued.
						super.getClass().getMethod("invalidate", new Class[] { Integer.TYPE })
								.invoke(this, new Object[] { delay });
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				} else {
					RefreshController.onPageChanged(this, false);
					super.invalidate();//刷新当前view 中的所有控件
				}
			} else {
				super.invalidate();
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void invalidate(int left, int top, int right, int bottom) {
		try {
			if (DeviceUtil.isEinkDevice&&AppSettings.isUseElink) {
				if (DeviceUtil.hasUpdateModeApi) {
					int delay = currentDelay();
					try {
						super.getClass()
								.getMethod("invalidate", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE,
										Integer.TYPE, Integer.TYPE })
								.invoke(this, new Object[] { left, top, right, bottom, delay });
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				} else {
					super.invalidate(left, top, right, bottom);
				}
			} else {
				super.invalidate(left, top, right, bottom);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void invalidate(Rect rect) {
		try {
			if (DeviceUtil.isEinkDevice&&AppSettings.isUseElink) {
				if (DeviceUtil.hasUpdateModeApi) {
					int delay = currentDelay();
					try {
						super.getClass().getMethod("invalidate", new Class[] { Rect.class, Integer.TYPE })
								.invoke(this, new Object[] { rect, delay });
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				} else {
					super.invalidate(rect);
				}
			} else {
				super.invalidate(rect);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void invalidateDrawable(Drawable dr) {
		try {
			if (DeviceUtil.isEinkDevice&&AppSettings.isUseElink) {
				if (DeviceUtil.hasUpdateModeApi) {
					int delay = currentDelay();
					try {
						super.getClass().getMethod("invalidateDrawable", new Class[] { Drawable.class, Integer.TYPE })
								.invoke(this, new Object[] { dr, delay });
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				} else {
					super.invalidateDrawable(dr);
				}
			} else {
				super.invalidateDrawable(dr);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void postInvalidate() {
		// The post variants check only hasUpdateModeApi. Unlike the invalidate variants, they
		// do not also require isEinkDevice and isUseElink.
		if (DeviceUtil.hasUpdateModeApi) {
			int delay = currentDelay();
			try {
				super.getClass().getMethod("postInvalidate", new Class[] { Integer.TYPE }).invoke(this,
						new Object[] { delay });
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		} else {
			super.postInvalidate();
		}
	}

	@Override
	public void postInvalidate(int left, int top, int right, int bottom) {
		if (DeviceUtil.hasUpdateModeApi) {
			// Post variants advance the same counter as the invalidate variants, so mixing both
			// kinds still reaches the updInterval reset.
			int nextCounter = nextCounter(true);
			try {
				super.getClass()
						.getMethod("postInvalidate", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE,
								Integer.TYPE, Integer.TYPE })
						.invoke(this, new Object[] { left, top, right, bottom, nextCounter });
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		} else {
			super.postInvalidate(left, top, right, bottom);
		}
	}

	@Override
	public void postInvalidateDelayed(long delay) {
		if (DeviceUtil.hasUpdateModeApi) {
			int nextCounter = nextCounter(true);
			try {
				// The extra int is appended after the delay, giving the reflective signature
				// (long, int).
				super.getClass().getMethod("postInvalidateDelayed", new Class[] { Long.TYPE, Integer.TYPE })
						.invoke(this, new Object[] { delay, nextCounter });
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		} else {
			super.postInvalidateDelayed(delay);
		}
	}

	@Override
	public void postInvalidateDelayed(long delay, int left, int top, int right, int bottom) {
		if (DeviceUtil.hasUpdateModeApi) {
			int nextCounter = nextCounter(true);
			try {
				super.getClass()
						.getMethod("postInvalidateDelayed", new Class[] { Long.TYPE, Integer.TYPE, Integer.TYPE,
								Integer.TYPE, Integer.TYPE, Integer.TYPE })
						.invoke(this, new Object[] { delay, left, top, right, bottom, nextCounter });
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		} else {
			super.postInvalidateDelayed(delay, left, top, right, bottom);
		}
	}
}
