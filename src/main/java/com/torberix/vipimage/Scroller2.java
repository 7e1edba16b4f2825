/*
 * Computes scroll positions over time for the book view. startScroll records a start point, an
 * offset and a duration. Each computeScrollOffset call then interpolates the current position from
 * the animation clock, and once the duration has elapsed it snaps to the final point. The default
 * easing is a viscous-fluid curve normalised to end at 1. The fling branch applies constant
 * deceleration, clamped to the min and max bounds, with its time scale set from
 * AppSettings.moveSpeed.
 */
package com.torberix.vipimage;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class Scroller2 {
	
	/**
	 * Derived from screen density (times 160 for pixels per inch), a fixed factor and the platform
	 * scroll friction; read only by the fling branch.
	 */
	private final float deceleration;
	
    private int mode;
  
    private int startX;
    private int startY;
    private int finalX;
    private int finalY;

    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    private int currX;
    private int currY;
    private long  startTime;
    private int duration;
    /**
     * Fling direction weights: with these values a fling moves only along Y.
     */
    private float coeffX = 0.0f;
    private float coeffY = 1.0f;   
    private float deltaX;
    private float deltaY;
    private boolean finished = true;
    private float velocity;
    /**
     * Cached 1/duration, so each frame turns elapsed milliseconds into a 0..1 fraction with one
     * multiply.
     */
    private float durationReciprocal;
    private Interpolator interpolator;

    private static final int SCROLL_MODE = 0;
    private static final int FLING_MODE = 1;
    
    /**
     * Divisor turning elapsed milliseconds into fling time; a larger value stretches the fling. It
     * is static, so every instance shares it.
     */
    private static float durationScale = 800f;

    private static float viscousScale = 8.0f;

    private static float viscousNorm;

    static {
        // viscousFluid(1.0f) must be measured unnormalized before the norm is set
        viscousNorm = 1.0f;
        // Dividing by the raw end value makes viscousFluid(1) return exactly 1, so a scroll lands
        // on its full offset.
        viscousNorm = 1.0f / viscousFluid(1.0f);
    }
    
    /**
     * Delegates with a null interpolator, which makes computeScrollOffset use the viscous-fluid
     * curve.
     */
    public Scroller2(Context context) {
        this(context, null);
        
        initDurationScale();
    }
   
    public Scroller2(Context context, Interpolator interpolator) {
        this.interpolator = interpolator;
    	float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
    	deceleration = ppi * 386.0878f
				* ViewConfiguration.getScrollFriction();
        
        initDurationScale();
    }
    
    /**
     * After scaling by 8, values below 1 follow x minus (1 - e^-x), a slow start. Larger values
     * rise exponentially toward 1 from e^-1, where the first piece ends. Example: 0.5 scales to 4,
     * giving 0.368 + 0.950 * 0.632, about 0.97 of the distance at half time.
     */
    static float viscousFluid(float x)
    {
        x *= viscousScale;
        if (x < 1.0f) {
            x -= (1.0f - (float)Math.exp(-x));
        }
        else {
            float start = 0.36787945f;
            x = 1.0f - (float)Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        x *= viscousNorm;
        return x;
    }
    
    /**
     * moveSpeed 0, 1 and 2 give 1600, 800 and 400; any other value keeps the previous scale.
     */
    public static void initDurationScale() {
        int moveSpeed = AppSettings.moveSpeed;
		switch (moveSpeed) {
			case 0:
				durationScale = 1600f;
				break;
			case 1:
				durationScale = 800f;
				break;
			case 2:
				durationScale = 400f;
				break;		
			default:
				break;
		}
    }
   
    /**
     * currX and currY are not reset here; they change on the next computeScrollOffset. With
     * duration 0 that call jumps straight to the final point, since elapsed time is never below
     * zero.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    	this.mode = SCROLL_MODE;
        this.finished = false;
        this.duration = duration;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.finalX = startX + dx;
        this.finalY = startY + dy;
        this.deltaX = (float) dx;
        this.deltaY = (float) dy;
        this.durationReciprocal = 1.0f / (float) this.duration;
    }
    
    public final boolean isFinished() {
        return this.finished;
    }

    public final int getCurrX() {
        return this.currX;
    }
    
    public final int getCurrY() {
        return this.currY;
    }
    
    /**
     * Returns false only if finished was already set, so the call that reaches the final point
     * still returns true and the caller can draw that last frame.
     */
    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }
        
        int timePassed = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime);
     
        if (timePassed < duration) {
        	float sc;
            switch (mode) {
            case SCROLL_MODE:
            	// Example: duration 400, 100 ms elapsed, dy 200. The fraction is 0.25, which
            	// scales to 2 and eases to about 0.768, so currY is the start plus about 154.
            	sc = timePassed * durationReciprocal;
            	if (interpolator == null)
                    sc = viscousFluid(sc);
                else 
                    sc = interpolator.getInterpolation(sc);
                
                currX = startX + Math.round(sc * deltaX);
                currY = startY + Math.round(sc * deltaY);
                break;
            case FLING_MODE:
            	float timePassedSeconds = timePassed / durationScale;

                // Constant-deceleration distance v*t - d*t^2/2, projected on each axis by coeffX
                // and coeffY, then clamped to the bounds.
                float distance = (velocity * timePassedSeconds)
                        - (timePassedSeconds * (deceleration * timePassedSeconds) / 2.0f);
                
                currX = startX + Math.round(coeffX * distance);
                currX = Math.min(currX, maxX);
                currX = Math.max(currX, minX);
                
                currY = startY + Math.round(coeffY * distance);
                currY = Math.min(currY, maxY);
                currY = Math.max(currY, minY);

                // A fling ends early only when the clamped position equals the final point;
                // otherwise it runs until the duration elapses.
                if (currX == finalX && currY == finalY) {
                    finished = true;
                }

            	break;
            default:
            }
            
        } else {
            currX = finalX;
            currY = finalY;
            finished = true;
        }
        return true;
    }
    
    /**
     * Snaps to the end point without waiting for the clock; the next computeScrollOffset then
     * returns false.
     */
    public void abortAnimation() {
        currX = finalX;
        currY = finalY;
        finished = true;
    }
}
