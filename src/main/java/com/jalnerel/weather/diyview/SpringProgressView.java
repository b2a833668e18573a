/*
 * Fills the whole view with a left-to-right gradient inside a rounded rectangle and draws nothing
 * else.
 */
package com.jalnerel.weather.diyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * PM2.5的渐变刻度条：从左到右由绿到黄到红，标记由页面按宽度放在条下。
 */
public class SpringProgressView extends View {
	private static final int[] COLORS = { 0xff4caf50, 0xffffeb3b, 0xffff9800, 0xfff44336 };
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.set(0, 0, getWidth(), getHeight());
		// The shader is rebuilt on each draw so it spans the current width. With null positions
		// the four colors are spaced evenly, and CLAMP holds the end colors.
		paint.setShader(new LinearGradient(0, 0, getWidth(), 0, COLORS, null, Shader.TileMode.CLAMP));
		// Half the height as corner radius makes both ends semicircles.
		float round = getHeight() / 2f;
		canvas.drawRoundRect(rect, round, round, paint);
	}
}
