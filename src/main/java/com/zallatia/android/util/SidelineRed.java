/*
 * Works the same way as the gold side line, but with a red default colour and a shorter zigzag of
 * six segments. init sets the tier colour, the stroke width and the step sizes only while no
 * capture exists and attributes are present. The first draw builds the path and stores the drawing
 * cache in the class-wide viewCapture, which clear resets so that a later draw rebuilds it.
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

// Draws a zigzag side line once and reuses the captured bitmap afterwards.
public class SidelineRed extends View {

    Paint paint = new Paint();
    Path path = new Path();

    int lineColor;

    /**
     * Shared by all SidelineRed instances, and kept apart from the capture held by Sideline.
     */
    private static Bitmap viewCapture;

    public SidelineRed(Context context) {
        super(context);
        init(context,null);
    }

    public SidelineRed(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if(viewCapture == null && attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.PartnerSeparator,
                    0, 0);
            try {

                // Red is the default; an active session with tier code SG, SS or SM replaces it,
                // and any other code keeps red.
                lineColor = context.getResources().getColor(R.color.red_1);

                if (RunInfo.instance().isSessionActive()) {
                    if ("SG".equals(RunInfo.instance().getMyAccount().getTierLevel())) {
                        lineColor = context.getResources().getColor(R.color.profile_up_text);
                    } else if ("SS".equals(RunInfo.instance().getMyAccount().getTierLevel())) {
                        lineColor = context.getResources().getColor(R.color.profile_more_text);
                    } else if ("SM".equals(RunInfo.instance().getMyAccount().getTierLevel())) {
                        lineColor = context.getResources().getColor(R.color.profile_one_text);
                    }
                }

                _13dp = (int)context.getResources().getDimension(R.dimen._13dp);
                _29dp = (int)context.getResources().getDimension(R.dimen._29dp);
                _3dp = (int)context.getResources().getDimension(R.dimen._3dp);

                paint.setColor(lineColor);
                paint.setStrokeWidth(_3dp);
                paint.setStyle(Paint.Style.STROKE);

                setDrawingCacheEnabled(true);

            } finally {
                a.recycle();
            }
        }
    }

    int _29dp;
    int _13dp;
    int _3dp;
    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);

        if(viewCapture != null) {
            canvas.drawBitmap(viewCapture,0,0,paint);
        } else {
            // Six segments alternate x between _29dp and 0, each one _13dp lower; with 13 px steps
            // the line ends at (_29dp, 78).
            path.moveTo(_29dp, 0);
            path.lineTo(0, _13dp);
            path.lineTo(_29dp, _13dp*2);
            path.lineTo(0, _13dp*3);
            path.lineTo(_29dp, _13dp*4);
            path.lineTo(0, _13dp*5);
            path.lineTo(_29dp, _13dp*6);

            canvas.drawPath(path, paint);
            // Copies the cache right after drawing, so later draws on any instance reuse this
            // image instead of the path.
            viewCapture = Bitmap.createBitmap(getDrawingCache());
        }
    }

    public static void clear() {
        viewCapture = null;
    }
}
