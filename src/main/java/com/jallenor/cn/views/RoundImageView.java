/*
 * Clips the image to the largest centred circle, then lets the ImageView draw inside that clip.
 */
package com.jallenor.cn.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn as a circle: the largest circle that fits the view, centred.
 */
public class RoundImageView extends ImageView {

    private Path circle = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset first: addCircle appends, so after a resize the old circle would stay in the clip.
        circle.reset();
        // A 200×100 view clips to radius 50 around (100, 50).
        circle.addCircle(getWidth() / 2f, getHeight() / 2f,
                Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }
}
