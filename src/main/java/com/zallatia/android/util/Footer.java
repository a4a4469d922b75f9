/*
 * A decorative view that draws columns of stacked chevron lines across its width, in a colour
 * picked from the signed-in account's tier, then snapshots the result as a bitmap. The snapshot is
 * static, so once it exists every Footer copies it. clear() drops the snapshot, and the next draw
 * rebuilds it.
 */
package com.zallatia.android.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.valravio.step.R;

public class Footer extends View {
	int _50dp, _25dp, _10dp, _5dp, _3dp, lineColor;
	Paint paint = new Paint();
	Path path = new Path();

	public Footer(final Context context) {
		super(context);
		init(context, null);
	}

	public Footer(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private static Bitmap viewCapture;

	private Bitmap cachedBitmap;
	private Canvas cachedCanvas;
	
	private void init(final Context context, final AttributeSet attrs) {
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Footer, 0, 0);
		
		try {
			// Attribute index 0 sets the colour, with red_1 when unset; an active session with
			// tier code SG, SS or SM overrides it, and any other code keeps it.
			lineColor = a.getColor(0, context.getResources().getColor(R.color.red_1));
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
			
			_50dp = (int) context.getResources().getDimension(R.dimen._50dp);
			_25dp = (int) context.getResources().getDimension(R.dimen._25dp);
			_10dp = (int) context.getResources().getDimension(R.dimen._10dp);
			_5dp = (int) context.getResources().getDimension(R.dimen._5dp);
			_3dp = (int) context.getResources().getDimension(R.dimen._3dp);
			
			// The drawing cache lets draw snapshot the rendered view through getDrawingCache.
			setDrawingCacheEnabled(true);
			
			
		} finally {
			a.recycle();
		}
	}

	@Override
	public void draw(final Canvas canvas) {
		if (viewCapture != null) {
			canvas.drawBitmap(viewCapture, 0, 0, paint);
		} else {
			int multiplyFactor = _5dp;
			for (int i = 0; i < this.getWidth(); i = i + _25dp * 2) {
				for (int j = 0; j < _3dp; j++) {
					for (int k = 0; k < 9; k++) {
						path.moveTo(0 + i, _10dp + j + multiplyFactor * k);
						path.lineTo(_25dp + 0 + i, 0 + j + multiplyFactor * k);
						path.lineTo(_25dp + 0 + _25dp + i, _10dp + j + multiplyFactor * k);
					}
				}
			}
			canvas.drawPath(path, paint);
			
			// The colour is baked into this shared bitmap, so a later instance with another tier
			// still shows it until clear() runs.
			viewCapture = Bitmap.createBitmap(this.getDrawingCache());
		}
	}
	
	
	public static void clear(){
		viewCapture = null;
	}
}
