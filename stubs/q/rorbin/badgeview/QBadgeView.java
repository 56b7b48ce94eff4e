// Stand-in for BadgeView 1.1.x (q.rorbin:badgeview), class QBadgeView: a red badge with the count drawn at the
// top-end corner of the bound target; 0 hides it, a negative number shows a dot, above 99 shows "99+".
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mNumber;
    private float mOffsetX;
    private float mOffsetY;

    public QBadgeView(Context context) {
        super(context);
        mBackgroundPaint.setColor(0xFFE84E40);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(dp(11));
        setVisibility(GONE);
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        mNumber = badgeNumber;
        setContentDescription(getText());
        setVisibility(badgeNumber == 0 ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        mOffsetX = isDpValue ? dp(offsetX) : offsetX;
        mOffsetY = isDpValue ? dp(offsetY) : offsetY;
        invalidate();
        return this;
    }

    /**
     * The badge is laid over the target as its last child, so the target must be a ViewGroup (the app binds
     * bottom navigation item views, which are FrameLayouts).
     */
    @Override
    public Badge bindTarget(View targetView) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ((ViewGroup) targetView).addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText();
        float height = text == null ? dp(8) : dp(16);
        float width = text == null ? height : Math.max(height, mTextPaint.measureText(text) + dp(8));
        float right = getWidth() - mOffsetX;
        mRect.set(right - width, mOffsetY, right, mOffsetY + height);
        canvas.drawRoundRect(mRect, height / 2, height / 2, mBackgroundPaint);
        if (text != null) {
            canvas.drawText(text, mRect.centerX(),
                    mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }
    }

    private String getText() {
        if (mNumber <= 0) {
            return null;
        }
        return mNumber > 99 ? "99+" : String.valueOf(mNumber);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
