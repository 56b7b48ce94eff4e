/*
 * Text view that shows one ConfigEvaluateManager.ConfigEvaluateData entry as a small centred tag.
 * The tag text is white at size 12 over a background drawable tinted with the entry's color. Only
 * the constructor that takes the data sets this up; the other constructors leave a plain text view
 * with no data.
 */
package com.quametec.xinhuar.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.manager.ConfigEvaluateManager;
import com.quametec.xinhuar.utils.Utils;

public class EvaluateText extends AppCompatTextView {

    private ConfigEvaluateManager.ConfigEvaluateData evaluateData;
    
    public EvaluateText(Context context) {
        this(context, null, 0);
    }

    public EvaluateText(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvaluateText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * evaluateData must be non-null, and its color must be a string that Color.parseColor accepts,
     * such as "#FF8800"; otherwise parsing throws IllegalArgumentException.
     */
    public EvaluateText(Context context, ConfigEvaluateManager.ConfigEvaluateData evaluateData) {
        this(context, null, 0);
        this.evaluateData = evaluateData;
        setGravity(Gravity.CENTER);
        setTextSize(12.0f);
        setText(evaluateData.getTag());
        setTextColor(ContextCompat.getColor(Utils.getRootContext(), R.color.white));
        setBackground(context.getResources().getDrawable(R.drawable.evaluate_background_while));
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(Color.parseColor(evaluateData.getColor())));
    }

    public ConfigEvaluateManager.ConfigEvaluateData getEvaluateData() {
        return evaluateData;
    }
}
