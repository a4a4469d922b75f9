/*
 * A decorative view that draws a repeating row of overlapping wide chevrons, coloured by the
 * signed-in account's tier, then keeps a static bitmap snapshot of the result. Every later draw of
 * any Footer2 copies that snapshot instead of building the path again, until clear() drops it.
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

public class Footer2 extends View {
	/**
	 * Pixel sizes from dimension resources, truncated to int.
	 */
	int _75dp, _50dp, _40dp, _15dp, _3dp;
	Paint paint = new Paint();
	Path path = new Path();

	public Footer2(final Context context) {
		super(context);
		init(context, null);
	}

	public Footer2(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private static Bitmap viewCapture;

	private void init(final Context context, final AttributeSet attrs) {
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Footer2, 0, 0);
		
		try {
			// The styled attributes are obtained but none is read; the colour defaults to gold,
			// and an active session with tier SG, SS or SM overrides it.
			int lineColor = context.getResources().getColor(R.color.gold);
			if (RunInfo.instance().isSessionActive()) {
				if("SG".equals(RunInfo.instance().getMyAccount().getTierLevel())){
					lineColor = context.getResources().getColor(R.color.profile_up_text);
				}else if("SS".equals(RunInfo.instance().getMyAccount().getTierLevel())){
					lineColor = context.getResources().getColor(R.color.profile_more_text);
				}else if("SM".equals(RunInfo.instance().getMyAccount().getTierLevel())){
					lineColor = context.getResources().getColor(R.color.profile_one_text);
				}
			}
			paint.setColor(lineColor);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.STROKE);
			
			_75dp = (int) context.getResources().getDimension(R.dimen._75dp);
			_50dp = (int) context.getResources().getDimension(R.dimen._50dp);
			_40dp = (int) context.getResources().getDimension(R.dimen._40dp);
			_15dp = (int) context.getResources().getDimension(R.dimen._15dp);
			_3dp = (int) context.getResources().getDimension(R.dimen._3dp);
			
			// Enabled so draw can copy the rendered view from getDrawingCache.
			setDrawingCacheEnabled(true);
			
		} finally {
			a.recycle();
		}
	}

	@Override
	public void draw(@NonNull final Canvas canvas) {
		// Calling super first paints the background beneath both the snapshot and a freshly built
		// path.
		super.draw(canvas);
		if (viewCapture != null) {
			canvas.drawBitmap(viewCapture, 0, 0, paint);
		} else {
			// The loop starts 4×_75dp left of the view and steps 2×_75dp, so chevrons cut by the
			// left edge still appear; with _75dp of 150px, i runs -600, -300, 0, 300 … until it
			// reaches the width.
			for (int i = -_75dp*4; i < this.getWidth(); i = i + _75dp * 2) {
				for (int j = 0; j < _3dp; j++) {
						// Each step adds three chevrons, shifted right by 0, _50dp and 2×_50dp and
						// offset _15dp in all. Each spans 2×_75dp, with its apex at the top and
						// its feet at _40dp. j redraws them 1px lower, _3dp times, for thickness.
						path.moveTo(_15dp + i, _40dp + j);
						path.lineTo(_75dp + _15dp + i, 0 + j);
						path.lineTo(_75dp + _75dp + _15dp + i, _40dp + j);
						
						path.moveTo(_50dp + _15dp + i, _40dp + j);
						path.lineTo(_50dp + _75dp + _15dp + i, 0 + j);
						path.lineTo(_50dp + _75dp + _75dp + _15dp + i, _40dp + j);

						path.moveTo(_50dp + _50dp + _15dp + i, _40dp + j);
						path.lineTo(_50dp + _50dp + _75dp + _15dp + i, 0 + j);
						path.lineTo(_50dp + _50dp + _75dp + _75dp + _15dp + i, _40dp + j);
				}
			}
			canvas.drawPath(path, paint);
			
			// The colour is fixed inside this shared snapshot, so another tier's colour shows only
			// after clear().
			viewCapture = Bitmap.createBitmap(this.getDrawingCache());
		}
	}
	
	public static void clear() {
		viewCapture = null;
	}

}
