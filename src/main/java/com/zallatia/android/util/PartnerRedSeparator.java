/*
 * Draws a small red plus sign whose two strokes cross at the centre of a square _10dp wide. The
 * first instance to draw copies its drawing cache into a static bitmap shared by every instance of
 * this class. After that, each instance draws that bitmap instead of tracing the path.
 */
package com.zallatia.android.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.valravio.step.R;

public class PartnerRedSeparator extends View {
	Paint paint = new Paint();
	Path path = new Path();
	int _10dp;
	int _2dp;
	int lineColor;
	private static Bitmap viewCapture = null;

	public PartnerRedSeparator(Context context) {
		super(context);
		init(context, null);
	}

	public PartnerRedSeparator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Setup runs only while no capture exists and the view comes from XML. An instance made
		// later, or through the one-argument constructor, keeps a default Paint and zero sizes.
		if (viewCapture == null && attrs != null) {
			TypedArray a = context.getTheme().obtainStyledAttributes(
					attrs,
					R.styleable.PartnerDarkSeparator,
					0, 0);

			try {
				lineColor = context.getResources().getColor(R.color.red_6);
				_10dp = (int) context.getResources().getDimension(R.dimen._10dp);
				_2dp = (int) context.getResources().getDimension(R.dimen._2dp);

				paint.setColor(lineColor);
				paint.setStrokeWidth(_2dp);
				paint.setStyle(Paint.Style.STROKE);

				setDrawingCacheEnabled(true);
			} finally {
				a.recycle();
			}
		}
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		super.draw(canvas);

		if(viewCapture != null) {
			canvas.drawBitmap(viewCapture, 0, 0, paint);
		} else {
			// With _10dp at 30 px, the strokes run from (15,0) to (15,30) and from (0,15) to
			// (30,15).
			path.moveTo(_10dp/2, 0);
			path.lineTo(_10dp/2, _10dp);
			path.moveTo(0, _10dp/2);
			path.lineTo(_10dp, _10dp/2);
			canvas.drawPath(path, paint);

			// getDrawingCache here relies on the drawing cache being enabled in init.
			viewCapture = Bitmap.createBitmap(getDrawingCache());
		}
	}
}
