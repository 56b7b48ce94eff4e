/*
 * CoordinatorLayout behavior that ties its child's layout to any SwipeRefreshLayout sibling but
 * takes no action when that sibling changes, since onDependentViewChanged reports no change and
 * onLayoutChild keeps the default layout.
 */
package com.quametec.xinhuar.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public class AppBarFideInBehavior extends CoordinatorLayout.Behavior {
    
    public AppBarFideInBehavior() {
        super();
    }

    public AppBarFideInBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof SwipeRefreshLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Returning false tells the parent that the child's size and position were left as they
        // were after the dependency changed.
        return false;
    }
}
