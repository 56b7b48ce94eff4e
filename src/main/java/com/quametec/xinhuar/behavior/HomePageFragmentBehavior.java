/*
 * Scrolling-view behavior that keeps the standard placement under an AppBarLayout and also moves a
 * BottomNavigationView on an outer screen in step with the app bar. On each dependency change it
 * climbs from this CoordinatorLayout to a ViewPager and then to that pager's CoordinatorLayout
 * parent. There it shifts every BottomNavigationView child by the negated app bar offset. Nothing
 * moves unless the view tree has exactly that nesting.
 */
package com.quametec.xinhuar.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

public class HomePageFragmentBehavior extends AppBarLayout.ScrollingViewBehavior {

    public HomePageFragmentBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Applies the standard positioning of the child below the app bar first; its return value
        // is discarded.
        super.onDependentViewChanged(parent, child, dependency);
        
        ViewParent viewParent = parent.getParent();
        if (viewParent instanceof ViewPager) {
            ViewPager viewPager = (ViewPager) viewParent;
            ViewParent parentParent = viewPager.getParent();
            if (parentParent instanceof CoordinatorLayout) {
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) parentParent;
                for (int index = 0; index < coordinatorLayout.getChildCount(); index++) {
                    View innerChild = coordinatorLayout.getChildAt(index);
                    if (innerChild instanceof BottomNavigationView) {
                        BottomNavigationView bottomNavigationView = (BottomNavigationView) innerChild;
                        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) dependency.getLayoutParams();
                        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
                        AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
                        // The app bar offset is zero or negative as the bar scrolls up, so
                        // negating it (-120 becomes 120) pushes the bottom bar down by the same
                        // distance the app bar has moved up.
                        int offset = appBarLayoutBehavior.getTopAndBottomOffset();
                        ViewCompat.setTranslationY(bottomNavigationView, -offset);
                    }
                }
            }
        }
        
        // Reports no change to the parent, whatever the call to super did.
        return false;
    }
}
