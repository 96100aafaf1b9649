/*
 * Draws the view's drawable as a circle. The drawable becomes a bitmap in a clamped BitmapShader
 * once per drawable change, and on every draw the shader is scaled to cover the padded area,
 * centred, and painted as a circle whose diameter is the shorter side.
 */
package com.cyvenix.tweets.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(头像)：图片居中裁剪后画成圆形
 */
public class CircleImageView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    /**
     * The drawable the current shader was built from; it is compared by reference, so the bitmap
     * is rebuilt only when a different drawable object is set.
     */
    private Drawable mShaderDrawable;
    private Bitmap mBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        Drawable drawable = getDrawable();
        // Nothing is drawn when no image is set or while the content area has no positive size.
        if (drawable == null || w <= 0 || h <= 0) {
            return;
        }
        if (drawable != mShaderDrawable) {
            mShaderDrawable = drawable;
            mBitmap = toBitmap(drawable, w, h);
            // CLAMP never shows, because the scaled bitmap covers the whole content area and the
            // circle lies inside it.
            mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        // 居中裁剪：按较大的缩放比铺满
        float scale = Math.max(w / (float) mBitmap.getWidth(), h / (float) mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        // For a 200x100 bitmap in a 100x100 area, scale is max(0.5, 1) = 1, and the bitmap is
        // shifted by (100 - 200) / 2 = -50 so its middle shows; the matrix is reset on each draw
        // because size and padding can change.
        mMatrix.postTranslate(getPaddingLeft() + (w - mBitmap.getWidth() * scale) / 2f,
                getPaddingTop() + (h - mBitmap.getHeight() * scale) / 2f);
        mPaint.getShader().setLocalMatrix(mMatrix);
        canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, mPaint);
    }

    private static Bitmap toBitmap(Drawable drawable, int w, int h) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as a plain colour, are rendered at the view's
        // content size.
        int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
        int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
        Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bw, bh);
        drawable.draw(canvas);
        return bitmap;
    }
}
