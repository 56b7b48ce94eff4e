// Stand-in for SimpleCropView 1.1.x (com.isseiaoki.simplecropview.CropImageView): shows the bitmap fitted in the
// view with the crop frame over it (the largest centred square in SQUARE mode, the whole image in FREE mode) and
// crops that frame out of the source bitmap.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    public enum CropMode { SQUARE, FREE }

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOverlayPaint = new Paint();
    private CropMode mCropMode = CropMode.SQUARE;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(0xFFFFFFFF);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mOverlayPaint.setColor(0xAA1C1C1C);
    }

    public void setCropMode(CropMode mode) {
        mCropMode = mode;
        invalidate();
    }

    /** The part of the shown bitmap inside the crop frame, in the bitmap's pixels; null while no bitmap is set. */
    public Bitmap getCroppedBitmap() {
        Bitmap source = getBitmap();
        if (source == null) {
            return null;
        }
        Rect frame = getFrame(source);
        return Bitmap.createBitmap(source, frame.left, frame.top, frame.width(), frame.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap source = getBitmap();
        if (source == null) {
            return;
        }
        RectF frame = new RectF(getFrame(source));
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(0, 0, getWidth(), frame.top, mOverlayPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mOverlayPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mOverlayPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mOverlayPaint);
        canvas.drawRect(frame, mFramePaint);
    }

    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private Rect getFrame(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (mCropMode == CropMode.FREE) {
            return new Rect(0, 0, width, height);
        }
        int side = Math.min(width, height);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
