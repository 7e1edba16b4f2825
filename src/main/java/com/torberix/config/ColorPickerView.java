/*
 * A custom view that draws a hue ring, a preview circle in its centre and a bar below that shades
 * from black through the current color to white. Touches on the ring or the bar write the picked
 * color into the preference's selectedColor, previewPaint and hexEdit text. A press that starts in
 * the centre circle and is released there reports previewPaint's color to the listener. The
 * preference's hexEdit must exist before construction, and the constructor creates previewPaint.
 */
package com.torberix.config;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import com.torberix.vipimage.AppSettings;

class ColorPickerView extends View {

	final ColorPickerPreference preference;
	// 圆环盘色
	private final int wheelColors[];
	// 圆盘区域
	private Paint wheelPaint;

	// 渐变色
	private int gradientColors[];

	private Paint gradientPaint;

	/**
	 * When true, onDraw rebuilds the bar shader around the preview color. A drag on the bar clears
	 * it, so the bar keeps the endpoints being picked from.
	 */
	private boolean gradientDirty;

	private float gradientTop = 120f;
	private float gradientBottom = 200f;

	private float gradientHalfWidth = 100f;

	private float centerX = 80f;
	private float centerY = 80f;
	private float selectRadius = 30f;
	private float strokeWidth = 40f;
	private RectF rect = new RectF();
	// 是否当前选中确认色块
	private boolean touchingCircle;
	/**
	 * Tracks whether a press that began in the centre circle is still inside it; onDraw draws the
	 * halo fully opaque if so, else at half alpha.
	 */
	private boolean circlePressed;
	// 颜色选定事件
	private ColorPickerPreference.OnColorChangedListener listener;

	ColorPickerView(ColorPickerPreference preference, Context context,
			ColorPickerPreference.OnColorChangedListener listener, int color) {
		super(context);

		this.preference = preference;

		// Sizes are given at scale 1 and multiplied by displayScale; at scale 2, centerX 80
		// becomes 160.
		centerX = centerX * AppSettings.displayScale;
		centerY = centerY * AppSettings.displayScale;
		selectRadius = selectRadius * AppSettings.displayScale;
		gradientHalfWidth = gradientHalfWidth * AppSettings.displayScale;
		strokeWidth = strokeWidth * AppSettings.displayScale;

		// The 10 px gap is not scaled. At scale 1 the bar spans from 90 to 130 below the wheel
		// centre.
		gradientTop = centerY + 10f;
		gradientBottom = gradientTop + strokeWidth;

		this.listener = listener;
		// 圆环盘色
		wheelColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
				0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
		// Centred at the origin because onDraw moves the origin to the wheel centre. Red at both
		// ends lets the sweep wrap without a seam.
		Shader wheel = new SweepGradient(0, 0, wheelColors, null);

		wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wheelPaint.setShader(wheel);
		wheelPaint.setStyle(Paint.Style.STROKE);
		wheelPaint.setStrokeWidth(strokeWidth);

		// 确认色
		this.preference.selectedColor = color;
		this.preference.previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.preference.previewPaint.setColor(color);
		this.preference.previewPaint.setStrokeWidth(selectRadius);

		// 显示色值
		int alpha = Color.alpha(color);
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		// The text is #AARRGGBB; opaque green 0xFF00FF00 gives "#FF00FF00".
		this.preference.hexEdit.setText("#" + this.toHexPair(alpha)
				+ this.toHexPair(r) + this.toHexPair(g) + this.toHexPair(b));
		
		// 渐变色：黑、当前色、白
		gradientColors = new int[] { 0xff000000, color, 0xffffffff };
		gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gradientPaint.setStrokeWidth(strokeWidth);
		gradientDirty = true;

	}

	/**
	 * Linear step rounded to an int: from 0 to 255 at rate 0.5 gives 0 + round(127.5) = 128.
	 */
	private int interpolate(int start, int end, float rate) {
		int diff = Math.round((end - start) * rate);
		return start + diff;
	}

	/**
	 * pos is clamped to the ends and then spread over length-1 segments. With the seven wheel
	 * colors, pos 0.25 gives k = 1.5, halfway between 0xFFFF00FF and 0xFF0000FF, which yields
	 * #FF8000FF. The method also rewrites hexEdit as a side effect.
	 */
	private int interpolateColor(int colors[], float pos) {
		if (pos <= 0) {
			return colors[0];
		} else if (pos >= 1) {
			return colors[colors.length - 1];
		}
		float k = pos * (colors.length - 1);
		int i = (int) k;
		k -= i;
		int c0 = colors[i];
		int c1 = colors[i + 1];

		int a = interpolate(Color.alpha(c0), Color.alpha(c1), k);
		int r = interpolate(Color.red(c0), Color.red(c1), k);
		int g = interpolate(Color.green(c0), Color.green(c1), k);
		int b = interpolate(Color.blue(c0), Color.blue(c1), k);

		this.preference.hexEdit.setText("#" + this.toHexPair(a)
				+ this.toHexPair(r) + this.toHexPair(g) + this.toHexPair(b));

		return Color.argb(a, r, g, b);
	}

	/**
	 * Pads to two uppercase digits (10 becomes "0A"), so it expects channel values from 0 to 255.
	 */
	private String toHexPair(int value) {
		String s = Integer.toHexString(value);
		return (s.length() == 1 ? "0" + s : s).toUpperCase();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The outer edge of the stroke meets the view edge: at scale 1 the radius is 80 - 20 = 60,
		// so the ring spans 40 to 80.
		float r = centerX - wheelPaint.getStrokeWidth() * 0.5f;

		// centerX and centerY are both 80 × displayScale, so this puts the origin at the wheel
		// centre.
		canvas.translate(centerX, centerX);

		// 当前颜色
		int color = this.preference.previewPaint.getColor();
		if (gradientDirty) {
			// 除去底色和高光，中间部分采用当前色
			gradientColors[1] = color;
			Shader shader = new LinearGradient(-gradientHalfWidth, 0,
					gradientHalfWidth, 0, gradientColors, null,
					Shader.TileMode.CLAMP);

			gradientPaint.setShader(shader);
		}
		rect.set(-r, -r, r, r);
		canvas.drawOval(rect, wheelPaint);
		canvas.drawCircle(0, 0, selectRadius, this.preference.previewPaint);

		rect.set(-gradientHalfWidth, gradientTop, gradientHalfWidth,
				gradientBottom);
		canvas.drawRect(rect, gradientPaint);

		// The halo is drawn as a stroke outside the preview circle. Afterwards style and color are
		// restored, because setAlpha changed the paint's color alpha.
		if (touchingCircle) {
			this.preference.previewPaint.setStyle(Paint.Style.STROKE);
			if (circlePressed) {
				this.preference.previewPaint.setAlpha(0xFF);
			} else {
				this.preference.previewPaint.setAlpha(0x80);
			}

			canvas.drawCircle(0, 0, selectRadius
					+ this.preference.previewPaint.getStrokeWidth(),
					this.preference.previewPaint);
			this.preference.previewPaint.setStyle(Paint.Style.FILL);
			this.preference.previewPaint.setColor(color);
		}

		// Re-arms the rebuild, so the next draw picks up the new middle color unless another bar
		// drag clears it first.
		gradientDirty = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs: at scale 1 the view is 160 by 240, which leaves room for the
		// bar, whose bottom sits at 210.
		setMeasuredDimension(((int) centerX) * 2,
				((int) (centerY + strokeWidth)) * 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Makes the coordinates relative to the wheel centre, matching the translated canvas in
		// onDraw.
		float x = event.getX() - centerX;
		float y = event.getY() - centerY;
		// 是否圆心确认区
		boolean inCircle = Math.sqrt(x * x + y * y) <= selectRadius;
		// 根据不同操作进行处理
		switch (event.getAction()) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			// A press outside the circle falls through to the move case, so a tap on the ring or
			// the bar picks a color at once.
			touchingCircle = inCircle;
			if (inCircle) {
				circlePressed = true;
				invalidate();
				break;
			}
			// 未按在圆心时按移动处理
		case MotionEvent.ACTION_MOVE:
			// While a press that began in the circle is tracked, the ring and bar are ignored, and
			// a redraw happens only when the pointer crosses the circle edge.
			if (touchingCircle) {

				if (circlePressed != inCircle) {
					circlePressed = inCircle;
					invalidate();
				}
			} else if ((x >= -gradientHalfWidth)
					& (x <= gradientHalfWidth)
					&& (y <= gradientBottom & y >= gradientTop)) {

				// 渐变区域
				float k;
				int c0, c1, a, r, g, b;
				// The left half blends from black toward the current color, and the right half
				// from the current color toward white. At scale 1, x = 50 gives k 0.5.
				if (x < 0) {
					c0 = gradientColors[0];
					c1 = gradientColors[1];
					k = (gradientHalfWidth + x) / gradientHalfWidth;
				} else {
					c0 = gradientColors[1];
					c1 = gradientColors[2];
					k = x / gradientHalfWidth;
				}

				a = interpolate(Color.alpha(c0), Color.alpha(c1), k);
				r = interpolate(Color.red(c0), Color.red(c1), k);
				g = interpolate(Color.green(c0), Color.green(c1), k);
				b = interpolate(Color.blue(c0), Color.blue(c1), k);

				this.preference.selectedColor = Color.argb(a, r, g, b);
				this.preference.previewPaint
						.setColor(this.preference.selectedColor);
				this.preference.hexEdit.setText("#" + this.toHexPair(a)
						+ this.toHexPair(r) + this.toHexPair(g)
						+ this.toHexPair(b));
				// Skips the shader rebuild on the next draw, so the bar's endpoints stay fixed
				// while shading.
				gradientDirty = false;
				invalidate();
			}

			else if ((x >= -centerX) & (x <= centerX) && (y < centerY)) {
				// 圆盘区域
				float angle = (float) Math.atan2(y, x);
				// need to turn angle [-PI ... PI] into unit [0....1]
				float unit = angle / 6.283185f;
				if (unit < 0) {
					unit += 1;
				}
				this.preference.selectedColor = interpolateColor(wheelColors,
						unit);
				this.preference.previewPaint
						.setColor(this.preference.selectedColor);
				invalidate();
			}
			break;
		// The color is reported only when a press that began in the circle also ends inside it.
		case MotionEvent.ACTION_UP:
			if (touchingCircle) {
				if (inCircle) {
					listener.onColorChanged(this.preference.previewPaint.getColor());
				}
				touchingCircle = false;
				invalidate();
			}
			break;

		default:
		}
		// Every event is consumed, so the move and up events keep arriving after the down event.
		return true;
	}
}
