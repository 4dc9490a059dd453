/*
 * Center-crops the source to the requested size using Glide's CenterCrop, then redraws the cropped
 * bitmap with rounded corners. The rounded copy goes into a second ARGB_8888 bitmap, which is
 * taken from the bitmap pool when one is available and newly allocated otherwise.
 */
package com.pritarel.airdoctor.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class RoundedCornerTransform extends CenterCrop {

    /**
     * 圆角矩形的半径
     */
    private int radius = 0;

    public RoundedCornerTransform(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The corners are applied to the cropped result, so they sit on the final output bounds
        // rather than on the original image's edges.
        Bitmap _bitmap = super.transform(pool, toTransform, outWidth, outHeight);
        return applyRoundCorners(pool, _bitmap);
    }

    private Bitmap applyRoundCorners(BitmapPool pool, Bitmap _bitmap) {

        if (_bitmap == null) return null;
        // The pool can return null when it holds no matching bitmap, so the fallback below
        // allocates one of the same size and config.
        Bitmap roundedBitmap = pool.get(_bitmap.getWidth(), _bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (roundedBitmap == null) {
            roundedBitmap = Bitmap.createBitmap(_bitmap.getWidth(), _bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(roundedBitmap);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(_bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The rect matches the source size exactly, so the shader maps the source one-to-one and
        // the CLAMP tiling never shows.
        RectF rectF = new RectF(0f, 0f, _bitmap.getWidth(), _bitmap.getHeight());
        // The same radius is used on both axes, so each corner is a circular arc; a radius of 0
        // draws a plain rectangle.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return roundedBitmap;
    }
}
