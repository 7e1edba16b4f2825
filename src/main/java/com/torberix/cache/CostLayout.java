/*
 * A RelativeLayout that paints its own background: either a solid fillColor, or a bitmap tiled at
 * its native size or stretched to the view by a scale matrix. Every invalidate and postInvalidate
 * is routed through update-mode calls. When DeviceUtil.hasUpdateModeApi is set (and, for
 * invalidate, the device is e-ink with isUseElink on), each request is re-issued by reflection to
 * a same-named public overload that takes an extra int mode. That mode comes from a per-view
 * counter: it is the static mode set by setMode, or 34 once every updInterval + 1 calls.
 * setContent takes ownership of the bitmap, and onSizeChanged keeps the matrix matched to the view
 * size.
 */
package com.torberix.cache;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torberix.util.DeviceUtil;
import com.torberix.util.RefreshController;
import com.torberix.vipimage.AppSettings;

/**
 * 自定义布局视图
 */
public class CostLayout extends RelativeLayout {
    /** 刷新模式 */
    public static int mode = 34;
    private Bitmap bitmap;
    /**
     * Placeholder size until the first onSizeChanged; the scale matrix and the tiling loop use
     * these values, not getWidth or getHeight.
     */
    private int viewWidth= 10;

    private int viewHeight=10;
    /** 源Rect */
    private Rect srcRect = null;
    /** 目标区域Rect */
    private Rect dstRect = null;
    private boolean solidFill = true;
    private int fillColor = android.graphics.Color.WHITE;
    /** Canvas 画笔 */
    private Paint paint = null;

    /**
     * Maps the whole bitmap onto viewWidth by viewHeight; updateMatrix rebuilds it whenever the
     * bitmap or the size changes.
     */
    Matrix matrix = new Matrix();
    protected boolean canDraw = true;
    
    public CostLayout(Context context) {
        super(context);
        initPaint();
    }

    public CostLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public CostLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * 如果需要每N页局刷/全刷
     * 则用本计数器
     */
    private int counter=0;
    /**
     * Every call advances counter, whatever the argument. With updInterval 3, calls one to three
     * return mode; the fourth finds counter 4 > 3, resets it to 0 and returns 34, so the cycle
     * repeats every updInterval + 1 calls. The counter belongs to each view, while mode is shared
     * by all instances.
     */
    private int nextCounterValue(boolean increment)
    {
        counter++;

        //超过更新间隔
        if(counter >AppSettings.updInterval)
        {
            counter=0;
            return 34;
        }

        //未到更新间隔
        return mode;
    }
    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void updateMatrix() {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        /** 重置Matrix */
        matrix.reset();
        /** 横向比例 */
        float scaleX = (float) viewWidth / (float) bitmap.getWidth();
        /** 纵向比例 */
        float scaleY = (float) viewHeight/ (float) bitmap.getHeight();
        /** 设置缩放比例 */
        matrix.postScale(scaleX, scaleY);
    }
    
    /**
     * Delegates to nextCounterValue, so it also advances the counter.
     */
    private int peekCounter()
    {
        return nextCounterValue(false);
    }

    /**
     * Maps 0, 1 and 2 to mode values 34, 3 and 5; any other argument leaves mode unchanged. The
     * field is static, so the change reaches every CostLayout.
     */
    public static void setMode(int refreshMode) {
        if(refreshMode == 0){
            mode = 34;
        }else if(refreshMode == 1){
            mode = 3;
        } else if(refreshMode == 2){
            mode = 5;
        }
    }

    /**
     * The field is cleared only when this call did the recycling; a bitmap that was already
     * recycled stays referenced.
     */
    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

	/**
	 * Passing the bitmap already held keeps it alive, while a different bitmap or null recycles
	 * the old one. With null, the rects and matrix keep their previous values and onDraw shows
	 * nothing unless solidFill is true. The closing postInvalidate advances the refresh counter on
	 * update-mode devices.
	 */
	public void setContent(boolean solidFill, int fillColor, Bitmap bitmap) {
        if (this.bitmap != null && this.bitmap != bitmap) {
            recycleBitmap();
        }
        this.solidFill = solidFill;
        this.bitmap = bitmap;
        this.fillColor = fillColor;
        if (bitmap != null) {
            /** 设置源图像识别区域 */
            srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            /** 设置View显示区域 */
            dstRect = new Rect(0, 0, viewWidth, viewHeight);
            /** 矩阵设定 */
            updateMatrix();
        }

        postInvalidate();
    }
    
    @Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		// Exceptions from the framework dispatch are printed instead of propagating.
		try {
			super.dispatchWindowVisibilityChanged(visibility);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
    
    @Override
	public void invalidate() {
		try {
			// Only e-ink devices with isUseElink take the update-mode route; all others get the
			// plain framework invalidate.
			if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
				if (DeviceUtil.hasUpdateModeApi) {
		            int mode =  peekCounter();
		            try
		            {
		                // getMethod searches the public methods of the runtime class and its
		                // supertypes for an invalidate(int) overload; lookup or invocation
		                // exceptions are printed.
		                getClass().getMethod("invalidate", new Class[] { Integer.TYPE }).invoke(this, mode);
		            }
		            catch(Exception e)
		            {
		            	ThrowableExtension.printStackTrace(e);
		            }
		        } else {
		        	// Without the mode API, RefreshController.onPageChanged is called with this
		        	// view and false before the normal invalidate.
		        	RefreshController.onPageChanged(this, false);
		            super.invalidate();
		        }
			} else {
				super.invalidate();
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
    }
	
    @Override
	public void invalidate(int l, int t, int r, int b) {
		try {
			if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
				if (DeviceUtil.hasUpdateModeApi) {
		            int mode =  peekCounter();
		            try
		            {
		                // Same reflective pattern: the four dirty coordinates followed by the
		                // mode.
		                getClass().getMethod("invalidate", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE }).invoke(this, l, t, r, b, mode);
		            }
		            catch(Exception e)
		            {
		            	ThrowableExtension.printStackTrace(e);
		            }
		        } else {
		            super.invalidate(l, t, r, b);
		        }
			} else {
				super.invalidate(l, t, r, b);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
    }

    @Override
	public void invalidate(Rect dirty) {
		try {
			if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
				if (DeviceUtil.hasUpdateModeApi) {
		            int mode = peekCounter();
		            try
		            {
		                getClass().getMethod("invalidate", new Class[] { Rect.class, Integer.TYPE }).invoke(this, dirty, mode);
		            }
		            catch(Exception e)
		            {
		            	ThrowableExtension.printStackTrace(e);
		            }
		        } else {
		            super.invalidate(dirty);
		        }
			} else {
				super.invalidate(dirty);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
    }
    
    @Override
	public void invalidateDrawable(Drawable drawable) {
		try {
			if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
				if (DeviceUtil.hasUpdateModeApi) {
		            int mode = peekCounter();
		            try
		            {
		                getClass().getMethod("invalidateDrawable", new Class[] { Drawable.class, Integer.TYPE }).invoke(this, drawable, mode);
		            }
		            catch(Exception e)
		            {
		            	ThrowableExtension.printStackTrace(e);
		            }
		        } else {
		        	super.invalidateDrawable(drawable);
		        }
			} else {
				super.invalidateDrawable(drawable);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
    }

	@Override
    public void onDraw(Canvas canvas) {
    	try {
    		if (solidFill) {
    			canvas.drawColor(this.fillColor);
    		} else {
    			/** 图像不存在则返回 */
    			if (bitmap == null) {
    				// Returns before save(), so no save is left without its matching restore.
    				return;
    			}
    			canvas.save();

				// With bgAlpha 1 the bitmap is tiled from the top-left at its own size instead of
				// being stretched. For a 480 by 800 view and a 200 by 300 tile, x runs 0, 200, 400
				// and y runs 0, 300, 600, giving nine draws, with the right and bottom tiles
				// clipped.
				if (AppSettings.bgAlpha == 1) {
					// 背景平铺,避免拉伸
					int ivW = bitmap.getWidth();
					int ivH = bitmap.getHeight();
					for (int y = 0; y < viewHeight; y += ivH) {
						for (int x = 0; x < viewWidth; x += ivW) {
							canvas.drawBitmap(bitmap, x, y, paint);
						}
					}
				} else {
					/** 绘出图像 */
					canvas.drawBitmap(bitmap, matrix, paint);
				}

    			/** 恢复画布状态 */
    			canvas.restore();
    		}
    	} catch (Exception e) {
    		ThrowableExtension.printStackTrace(e);
    	}
    
    }
    
   @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Refreshes dstRect and, when a bitmap is present, rebuilds the matrix so the stretched
		// background follows the new size.
		super.onSizeChanged(w, h, oldw, oldh);
		/** 设置View显示区域 */
		viewWidth = w;
		viewHeight = h;
		dstRect = new Rect(0, 0, viewWidth, viewHeight);
        if (bitmap != null) {
            updateMatrix();
        }
    }

    @Override
    public void postInvalidate() {
        // Unlike invalidate, this checks only hasUpdateModeApi, not isEinkDevice or isUseElink.
        if(DeviceUtil.hasUpdateModeApi)
        {
            int mode = peekCounter();
            try
            {
                getClass().getMethod("postInvalidate", new Class[] { Integer.TYPE }).invoke(this, mode);
            }
            catch(Exception e)
            {
            	ThrowableExtension.printStackTrace(e);
            }
        }
        else
        {
            super.postInvalidate();
        }
    }

    /**
     * The rectangle and delayed variants follow the same pattern, gated only by hasUpdateModeApi,
     * with the mode appended as the last reflective argument.
     */
    @Override
    public void postInvalidate(int left, int top, int right, int bottom) {
        if(DeviceUtil.hasUpdateModeApi)
        {
            int mode = nextCounterValue(true);

            try
            {
                getClass().getMethod("postInvalidate", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE }).invoke(this, left, top, right, bottom, mode);
            }
            catch(Exception e)
            {
            	ThrowableExtension.printStackTrace(e);
            }
        }
        else
        {
            super.postInvalidate(left, top, right, bottom);
        }
    }

    @Override
    public void postInvalidateDelayed(long delayMilliseconds) {
        if(DeviceUtil.hasUpdateModeApi)
        {
            int mode =  nextCounterValue(true);

            try
            {
                getClass().getMethod("postInvalidateDelayed", new Class[] { Long.TYPE, Integer.TYPE }).invoke(this, delayMilliseconds, mode);
            }
            catch(Exception e)
            {
            	ThrowableExtension.printStackTrace(e);
            }
        }
        else
        {
            super.postInvalidateDelayed(delayMilliseconds);
        }
    }

    @Override
    public void postInvalidateDelayed(long delayMilliseconds, int left, int top, int right, int bottom) {
        if(DeviceUtil.hasUpdateModeApi)
        {
            int mode =  nextCounterValue(true);

            try
            {
                getClass().getMethod("postInvalidateDelayed", new Class[] { Long.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE }).invoke(this, delayMilliseconds, left, top, right, bottom, mode);
            }
            catch(Exception e)
            {
            	ThrowableExtension.printStackTrace(e);
            }
        }
        else
        {
            super.postInvalidateDelayed(delayMilliseconds, left, top, right, bottom);
        }
    }

	public void setCanDraw(boolean b) {
		this.canDraw = b;
	}
}
