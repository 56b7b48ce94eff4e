/*
 * An AppBarLayout that inflates tool_bar_layout into itself when it is built, so placing it in a
 * layout brings that toolbar content along.
 */
package com.example.kaylyun.material;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.quametec.xinhuar.R;

public class XinhuarToolBar extends AppBarLayout {
    /**
     * 创建自定义的toolbar，把tool_bar_layout载入，并安置在本控件位置上
     */
    public XinhuarToolBar(Context context) {
        this(context,null);
    }
    public XinhuarToolBar(Context context, AttributeSet attrs){
        super(context,attrs);
        // Both constructors end here; passing this as the root with true adds the inflated views
        // as children of this bar.
        LayoutInflater.from(context).inflate(R.layout.tool_bar_layout,this,true);
    }
}
