/*
 * Animates a column of n arrow bitmaps, tinted with the primary colour, drifting slowly down the
 * horizontal centre of the view. The first onDraw reads the laid-out size and places the arrows
 * through resetPosition. Every call then moves and draws each arrow and calls postInvalidate, so
 * frames keep coming while the view is drawn. An arrow that reaches 90% of the height is moved up
 * behind its neighbour instead of being drawn, which keeps the column looping.
 */
package com.brivafen.ownerji.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brivafen.ownerji.R;

import java.util.Random;

public class AnimAbout extends View {
	Paint paint;
	AnimListener animListener;
	int n = 12;
	float[] x = new float[n];
	float[] y = new float[n];
	float[] dy = new float[n];
	float[] sizex = new float[n];
	float[] sizey = new float[n];
	float[] dx = new float[n];
	float v = 0.2f;
	Bitmap bmp_coin;
	RectF rorigin;
	int time = 0;
	int cheight = 0;
	int cwidth = 0;
	Matrix[] matrix = new Matrix[n];
	float progress_x = 0;

	public AnimAbout(Context context, AnimListener listener) {
		super(context);
		this.animListener = listener;
		paint = new Paint();
		// SRC_IN keeps each arrow pixel's alpha but replaces its colour, so the bitmap shows as a
		// solid primary-coloured shape.
		ColorFilter colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
		paint.setColorFilter(colorFilter);
		bmp_coin = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_down);
		rorigin = new RectF(0, 0, bmp_coin.getWidth(), bmp_coin.getHeight());
		for (int i = 0; i < n; i++) {
			matrix[i] = new Matrix();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		try {
			// The size is read on the first frame because the view reports zero width and height
			// before layout.
			if (time == 0) {
				cheight = getHeight();
				cwidth = getWidth();
				progress_x = cwidth / 2;
				resetPosition();
			}
			time++;
			for (int i = 0; i < n; i++) {
				if (y[i] < cheight * 9 / 10) {
					x[i] += dx[i];
					y[i] += dy[i];
					matrix[i].setRectToRect(rorigin, new RectF(x[i] - sizex[i] / 2, y[i] - sizey[i] / 2, x[i] + sizex[i] / 2, y[i] + sizey[i] / 2), Matrix.ScaleToFit.FILL);
					canvas.drawBitmap(bmp_coin, matrix[i], paint);
					matrix[i].reset();
				} else {
					// Places this arrow one spacing (0.8 of the height over n) above its
					// predecessor in ring order; with height 1200 and n 12 the gap is 80 px. It is
					// not drawn on this frame.
					y[i] = y[getNext(i)] - (int) ((cheight * 0.8f) / n);
				}
			}
			postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void resetPosition() {
		for (int i = 0; i < n; i++) {
			dx[i] = v * 0;
			dy[i] = v * 1;
			sizex[i] = cwidth / 4;
			sizey[i] = cwidth / 4;
			x[i] = cwidth / 2;
			// Stacks arrows upward from the bottom: with height 1200, arrow 0 starts at 1120 and
			// arrow 11 at 240.
			y[i] = cheight - (int) ((((i + 1) * ((cheight * 0.8f) / n))));
		}
	}

	int getNext(int a) {
		return (a != 0) ? a - 1 : n - 1;
	}

	private int getRand(int min, int max) {
		return new Random().nextInt((max - min) + 1) + min;
	}

	private static float interpolate(float a, float b, float proportion) {
		return (a + ((b - a) * proportion));
	}

	public static int interpolateColorHsv(int color1, int color2, float proportion) {
		final float[] from = new float[3];
		final float[] to = new float[3];
		Color.colorToHSV(color1, from);
		Color.colorToHSV(color2, to);
		for (int i = 0; i < 3; i++) {
			to[i] = interpolate(from[i], to[i], proportion);
		}
		return Color.HSVToColor(to);
	}

	/**
	 * Blends each channel linearly and drops alpha; at bAmount 0.25, a red of 200 in colorA and 0
	 * in colorB gives 150.
	 */
	public static int interpolateRGB(int colorA, int colorB, float bAmount) {
		float aAmount = 1 - bAmount;

		int red = (int) ((Color.red(colorA) * aAmount) + (Color.red(colorB) * bAmount));
		int green = (int) ((Color.green(colorA) * aAmount) + (Color.green(colorB) * bAmount));
		int blue = (int) ((Color.blue(colorA) * aAmount) + (Color.blue(colorB) * bAmount));

		return Color.rgb(red, green, blue);
	}

	public interface AnimListener {
		void onAnimViewCompleated();
	}
}
