/*
 * Draws a footer band of repeated chevrons in a colour taken from an attribute, and keeps one
 * rendered copy in a static bitmap shared by all instances. init reads the colour and the sizes
 * only when no capture exists and attributes were given. The first draw builds the whole path
 * across the view's width, draws it and copies the drawing cache, and every later draw blits that
 * copy.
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

public class WelcomeFooter extends View {

    Paint paint = new Paint();
    Path path = new Path();

    int lineColor;

    private static Bitmap viewCapture;

    public WelcomeFooter(Context context) {
        super(context);
        init(context,null);
    }

    public WelcomeFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if(viewCapture == null && attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.Footer,
                    0, 0);
            try {
                // Index 0 of the Footer styleable gives the colour, with green_6 as the default.
                lineColor = a.getColor(0, context.getResources().getColor(R.color.green_6));

                paint.setColor(lineColor);
                // The stroke is 1 px wide; the lines get their thickness from repeating each
                // chevron _3dp times, one pixel apart.
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.STROKE);

                _50dp = (int)context.getResources().getDimension(R.dimen._50dp);
                _25dp = (int)context.getResources().getDimension(R.dimen._25dp);
                _10dp = (int)context.getResources().getDimension(R.dimen._10dp);
                _5dp = (int)context.getResources().getDimension(R.dimen._5dp);
                _3dp = (int)context.getResources().getDimension(R.dimen._3dp);

                setDrawingCacheEnabled(true);

            } finally {
                a.recycle();
            }
        }
    }

    int _50dp;
    int _25dp;
    int _10dp;
    int _5dp;
    int _3dp;
    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);

        if(viewCapture != null) {
            canvas.drawBitmap(viewCapture,0,0,paint);
        } else {
            int distanceBetween = _5dp;
            // Each tile is 2 × _25dp wide: with a 100 px width and _25dp of 25, tiles start at x =
            // 0 and 50. Each tile holds _3dp × 8 chevrons, each one peaking at _25dp across and
            // spaced _5dp further down.
            for(int j = 0; j<getWidth();j+=_25dp*2){
                for(int i = 0; i<_3dp;i++){
                    for(int k = 0;k<8; k++){
                        path.moveTo(0+j, _10dp+i+distanceBetween*k);
                        path.lineTo(_25dp+j+0, 0+i+distanceBetween*k);
                        path.lineTo(_25dp+_25dp+j+0, _10dp+i+distanceBetween*k);
                    }
                }
            }

            canvas.drawPath(path, paint);
            viewCapture = Bitmap.createBitmap(getDrawingCache());
        }
    }
}
