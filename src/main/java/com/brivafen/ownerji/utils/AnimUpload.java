/*
 * Draws an upload animation in three layers: a pulsing logo in the centre, a progress bitmap
 * spinning around the same point, and n white-tinted arrows climbing the upper part of the view.
 * The first onDraw captures the laid-out size, places the arrows via resetPosition and fits the
 * progress matrix. Each later call updates all three layers from the frame counter and calls
 * postInvalidate to request the next frame.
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
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brivafen.ownerji.R;

import java.util.Random;

public class AnimUpload extends View {
	Paint paint;
	AnimListener animListener;
	int n = 3;
	int timef = 40;
	float[] x = new float[n];
	float[] y = new float[n];
	float[] dy = new float[n];
	float[] sizex = new float[n];
	float[] sizey = new float[n];
	float[] dx = new float[n];
	float v = 5;
	Bitmap bmp_coin, bmp_center;
	RectF rorigin;
	int time = 0;
	int cheight = 0;
	int cwidth = 0;
	Matrix[] matrix = new Matrix[n];
	RectF rf_center;
	Rect r_coin;
	Bitmap bmp_progress;
	float progress_x = 0, progress_y = 0;
	RectF r_progress;
	Matrix mtx_progress;

	public AnimUpload(Context context, AnimListener listener) {
		super(context);
		this.animListener = listener;
		paint = new Paint();
		ColorFilter colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN);
		paint.setColorFilter(colorFilter);
		bmp_coin = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
		bmp_center = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		rorigin = new RectF(0, 0, bmp_coin.getWidth(), bmp_coin.getHeight());
		// Source rectangle covering the whole logo bitmap, used when drawing the centre layer.
		r_coin = new Rect(0, 0, bmp_center.getWidth(), bmp_center.getHeight());
		bmp_progress = BitmapFactory.decodeResource(getResources(), R.drawable.progress);
		r_progress = new RectF(0, 0, bmp_progress.getWidth(), bmp_progress.getHeight());
		for (int i = 0; i < n; i++) {
			matrix[i] = new Matrix();
		}
		mtx_progress = new Matrix();
	}

	@Override
	public void onDraw(Canvas canvas) {
		try {
			if (time == 0) {
				cheight = getHeight();
				cwidth = getWidth();

				progress_x = cwidth / 2;
				progress_y = cheight / 2;
				resetPosition();
				// Fits the progress bitmap to a centred square a quarter of the view width across;
				// a 600-wide view gives a 150 px square.
				mtx_progress.setRectToRect(r_progress, new RectF(progress_x - cwidth / 8, progress_y - cwidth / 8, progress_x + cwidth / 8, progress_y + cwidth / 8), Matrix.ScaleToFit.FILL);
			}
			time++;
			// The phase time % timef rises to timef/2 and falls back, so with timef 40 the logo's
			// half-size grows by phase/2 up to 10 px and shrinks again, e.g. 5 px at phase 10 and
			// again at phase 30. The box is also raised by a three-hundredth of the height.
			if (time % timef < timef / 2) {
				rf_center = new RectF(cwidth / 2 - cwidth / 16 - (time % timef / 2), cheight / 2 - cwidth / 16 - (time % timef / 2) - cheight / 300, cwidth / 2 + cwidth / 16 + (time % timef / 2), cheight / 2 + (cwidth / 16) + (time % timef / 2) - cheight / 300);
			} else {
				rf_center = new RectF(cwidth / 2 - cwidth / 16 - ((timef - (time % timef)) / 2), cheight / 2 - cwidth / 16 - (((timef - (time % timef))) / 2) - cheight / 300, cwidth / 2 + cwidth / 16 + ((timef - (time % timef)) / 2), cheight / 2 + (cwidth / 16) + ((timef - (time % timef)) / 2) - cheight / 300);
			}
			canvas.drawBitmap(bmp_center, r_coin, rf_center, null);

			// Rotates 15 degrees around the view centre on every fourth frame; the matrix keeps
			// earlier turns, so a full turn takes 96 frames.
			if (time % 4 == 0)
				mtx_progress.postRotate(15f, cwidth / 2, cheight / 2);

			canvas.drawBitmap(bmp_progress, mtx_progress, null);

			for (int i = 0; i < n; i++) {
				// Arrows climb until they reach the top tenth of the height; y falls because
				// screen y grows downward.
				if (y[i] > cheight / 10) {
					x[i] += dx[i];
					y[i] -= dy[i];
					matrix[i].setRectToRect(rorigin, new RectF(x[i] - sizex[i] / 2, y[i] - sizey[i] / 2, x[i] + sizex[i] / 2, y[i] + sizey[i] / 2), Matrix.ScaleToFit.FILL);
					canvas.drawBitmap(bmp_coin, matrix[i], paint);
					matrix[i].reset();
				} else {
					// Parks the arrow one spacing (0.3 of the height over n) below its predecessor
					// in ring order; it is not drawn this frame.
					y[i] = y[getNext(i)] + (int) ((cheight * 0.3f) / n);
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
			sizex[i] = cwidth / 8;
			sizey[i] = cwidth / 10;
			x[i] = cwidth / 2;
			// Arrows move 5 px per frame upward and start one spacing apart from the top, at 90,
			// 180 and 270 for a height of 900 and n of 3.
			y[i] = (int) (((i + 1) * ((cheight * 0.3f) / n)));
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
	 * Blends each channel linearly and returns an opaque colour; bAmount 1 gives colorB's channels
	 * exactly.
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
