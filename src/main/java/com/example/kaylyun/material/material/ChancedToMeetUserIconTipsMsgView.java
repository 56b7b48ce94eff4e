/*
 * Styles a fixed-width white-on-translucent text bubble and places it next to an avatar. The
 * caller must call setDirect before setPosition, because setPosition reads the stored direction to
 * choose the side. setPosition takes the avatar's own translation, and clear empties the text
 * without moving the bubble.
 */
package com.example.kaylyun.material.material;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quametec.xinhuar.utils.Utils;

/**
 * The tips bubble beside a chanced-to-meet avatar (60dp): 100dp wide, on the avatar's right for
 * direct 2 and on its left for direct 1.
 */
public class ChancedToMeetUserIconTipsMsgView extends TextView {

    /**
     * Stays 0 until setDirect runs, and any value other than 2 puts the bubble on the left.
     */
    private int mDirect;

    public ChancedToMeetUserIconTipsMsgView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(Utils.dp2px(100), FrameLayout.LayoutParams.WRAP_CONTENT));
        setTextSize(12);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setPadding(Utils.dp2px(6), Utils.dp2px(4), Utils.dp2px(6), Utils.dp2px(4));
    }

    public void setDirect(int direct) {
        mDirect = direct;
    }

    public void setLabel(String label) {
        setText(label);
    }

    public void setPosition(int x, int y) {
        // Direct 2 moves the bubble to x + 60dp, flush with the 60dp avatar's right edge. Every
        // other value, not only 1, moves it to x - 100dp, so its 100dp width ends exactly at the
        // avatar's left edge.
        setTranslationX(mDirect == 2 ? x + Utils.dp2px(60) : x - Utils.dp2px(100));
        // Lowers the bubble 10dp below the avatar's top so it sits beside the face rather than
        // level with its edge.
        setTranslationY(y + Utils.dp2px(10));
    }

    public void clear() {
        setText("");
    }
}
