/*
 * A small view that draws a plus sign of two crossing lines in red_4, with a 2dp stroke, inside a
 * 10dp square. It then stores a static bitmap snapshot that every later draw of any instance
 * copies. This class never resets the snapshot.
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

public class PartnerDarkRedSeparator extends View {
	int _10dp, _2dp, lineColor;
	Paint paint = new Paint();
	Path path = new Path();

	public PartnerDarkRedSeparator(final Context context) {
		super(context);
		init(context, null);
	}

	public PartnerDarkRedSeparator(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private static Bitmap viewCapture;

	private void init(final Context context, final AttributeSet attrs) {
		// Setup runs only before the first snapshot exists and only with XML attributes; instances
		// made after that, or in code, keep a default paint and zero sizes.
		if (viewCapture == null) {
			if (attrs != null) {
				// This reads the PartnerDarkSeparator styleable, which it shares with the green
				// variant, though no attribute value is used.
				final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PartnerDarkSeparator, 0, 0);
		
				try {
					
					lineColor = context.getResources().getColor(R.color.red_4);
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
	}

	@Override
	public void draw(@NonNull final Canvas canvas) {
		// super.draw paints the background first, beneath either the snapshot or the fresh path.
		super.draw(canvas);
		if (viewCapture != null) {
			canvas.drawBitmap(viewCapture, 0, 0, paint);
		} else {
			// Example: _10dp of 20px gives a vertical line at x=10 from 0 to 20 and a horizontal
			// line at y=10 from 0 to 20.
			path.moveTo(_10dp/2, 0);
			path.lineTo(_10dp/2, _10dp);
			path.moveTo(0, _10dp/2);
			path.lineTo(_10dp, _10dp/2);
			canvas.drawPath(path, paint);
			
			viewCapture = Bitmap.createBitmap(this.getDrawingCache());
		}
	}

}
