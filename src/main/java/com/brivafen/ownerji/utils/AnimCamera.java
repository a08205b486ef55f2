/*
 * Draws a camera icon fixed over the centre half of the view, on top of a phone icon that turns
 * and snaps back in a 200-frame cycle. Sizes and the phone's starting matrix are set on the first
 * onDraw, after layout. The phone matrix is kept across frames so its rotations add up. Each
 * onDraw ends with postInvalidate, so the animation runs while the view is drawn.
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

public class AnimCamera extends View {
	Paint paint;
	int n = 3;
	int timef = 40;
	float[] x = new float[n];
	float[] y = new float[n];
	float[] dy = new float[n];
	float[] sizex = new float[n];
	float[] sizey = new float[n];
	float[] dx = new float[n];
	float v = 5;
	int time = 0;
	int cheight = 0;
	int cwidth = 0;
	Bitmap bmp_camera, bmp_mobile;
	Rect r_camera;
	RectF r_mobile;
	float center_x = 0, center_y = 0;
	Matrix mtx_camera, mtx_mobile;

	public AnimCamera(Context context) {
		super(context);
		paint = new Paint();
		ColorFilter colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN);
		paint.setColorFilter(colorFilter);
		bmp_camera = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cam);
		bmp_mobile = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mobile);
		r_camera = new Rect(0, 0, bmp_camera.getWidth(), bmp_camera.getHeight());
		r_mobile = new RectF(0, 0, bmp_mobile.getWidth(), bmp_mobile.getHeight());
		mtx_camera = new Matrix();
		mtx_mobile = new Matrix();
	}

	@Override
	public void onDraw(Canvas canvas) {
		try {
			if (time == 0) {
				cheight = getHeight();
				cwidth = getWidth();
				center_x = cwidth / 2;
				center_y = cheight / 2;
				// Maps the whole phone bitmap onto a square as wide as the view and centred on it;
				// a 600 by 900 view gives the square from (0,150) to (600,750).
				mtx_mobile.setRectToRect(r_mobile, new RectF(center_x - cwidth / 2, center_y - cwidth / 2, center_x + cwidth / 2, center_y + cwidth / 2), Matrix.ScaleToFit.FILL);
			}
			time++;
			// The counter is bumped before this test, so residues 0 to 89 each turn the phone 1
			// degree anticlockwise, 90 to 198 hold it still, and 199 resets it. The first cycle
			// starts at 1 and turns only 89 degrees.
			if (time % 200 < 90) {
				mtx_mobile.postRotate(-1f, cwidth / 2, cheight / 2);
				canvas.drawBitmap(bmp_mobile, mtx_mobile, null);
			} else if (time % 200 < 199) {
				canvas.drawBitmap(bmp_mobile, mtx_mobile, null);
			} else {
				// Restores the unrotated matrix and skips drawing the phone for this one frame.
				mtx_mobile.setRectToRect(r_mobile, new RectF(center_x - cwidth / 2, center_y - cwidth / 2, center_x + cwidth / 2, center_y + cwidth / 2), Matrix.ScaleToFit.FILL);
			}
			// Drawn after the phone so it stays on top, stretched into the rectangle inset by a
			// quarter on each side: (150,225) to (450,675) for a 600 by 900 view.
			canvas.drawBitmap(bmp_camera, r_camera, new RectF(cwidth / 4, cheight / 4, cwidth - cwidth / 4, cheight - cheight / 4), null);
			postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns the previous index in ring order, with 0 wrapping to n-1.
	 */
	int getNext(int a) {
		return (a != 0) ? a - 1 : n - 1;
	}

	private int getRand(int min, int max) {
		return new Random().nextInt((max - min) + 1) + min;
	}

	private static float interpolate(float a, float b, float proportion) {
		return (a + ((b - a) * proportion));
	}

	/**
	 * Hue is blended linearly with no wrap-around, so hues 350 and 10 at proportion 0.5 give 180;
	 * HSVToColor returns an opaque colour.
	 */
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

	public static int interpolateRGB(int colorA, int colorB, float bAmount) {
		float aAmount = 1 - bAmount;

		int red = (int) ((Color.red(colorA) * aAmount) + (Color.red(colorB) * bAmount));
		int green = (int) ((Color.green(colorA) * aAmount) + (Color.green(colorB) * bAmount));
		int blue = (int) ((Color.blue(colorA) * aAmount) + (Color.blue(colorB) * bAmount));

		return Color.rgb(red, green, blue);
	}

	public interface AnimListener {
		public void onAnimViewCompleated();
	}
}
