// Stand-in for BottomNavigationViewEx 2.0.x (com.ittianyu.bottomnavigationviewex) on design 28's
// BottomNavigationView: the three mode switches, ViewPager sync both ways and the item views, as the app calls them.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.lang.reflect.Field;

public class BottomNavigationViewEx extends BottomNavigationView {
    private OnNavigationItemSelectedListener mUserListener;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageListener;
    private boolean mSyncingFromPager;

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without animation the selected label keeps the unselected label's size, so nothing scales or shifts when
     * the selection changes. Design 28 keeps the sizes and scale factors in private fields of each item view.
     */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        BottomNavigationMenuView menuView = getMenuView();
        try {
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                TextView small = (TextView) itemField("smallLabel").get(item);
                TextView large = (TextView) itemField("largeLabel").get(item);
                if (!enable) {
                    large.setTextSize(TypedValue.COMPLEX_UNIT_PX, small.getTextSize());
                }
                float smallSize = small.getTextSize();
                float largeSize = large.getTextSize();
                itemField("shiftAmount").setFloat(item, smallSize - largeSize);
                itemField("scaleUpFactor").setFloat(item, largeSize / smallSize);
                itemField("scaleDownFactor").setFloat(item, smallSize / largeSize);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        menuView.updateMenuView();
        return this;
    }

    /** Off: every item keeps its label and the same width, however many items there are. */
    public BottomNavigationViewEx enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_AUTO
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        return this;
    }

    /** Off: the selected item does not move sideways. */
    public BottomNavigationViewEx enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    /**
     * Keeps the pager's page and the selected item in step. A tap switches the page only if the listener set
     * with setOnNavigationItemSelectedListener (before or after this call) lets the selection through; a page
     * change always selects its item.
     */
    public void setupWithViewPager(final ViewPager viewPager, final boolean smoothScroll) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        mPageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Menu menu = getMenu();
                if (position < menu.size() && menu.getItem(position).getItemId() != getSelectedItemId()) {
                    mSyncingFromPager = true;
                    setSelectedItemId(menu.getItem(position).getItemId());
                    mSyncingFromPager = false;
                }
            }
        };
        viewPager.addOnPageChangeListener(mPageListener);
        super.setOnNavigationItemSelectedListener(new OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (mSyncingFromPager || item.getItemId() == getSelectedItemId()) {
                    return true;
                }
                if (mUserListener != null && !mUserListener.onNavigationItemSelected(item)) {
                    return false;
                }
                Menu menu = getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i) == item) {
                        mViewPager.setCurrentItem(i, smoothScroll);
                    }
                }
                return true;
            }
        });
        mPageListener.onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        mUserListener = listener;
        if (mViewPager == null) {
            super.setOnNavigationItemSelectedListener(listener);
        }
    }

    public BottomNavigationItemView getBottomNavigationItemView(int position) {
        return (BottomNavigationItemView) getMenuView().getChildAt(position);
    }

    /** Design 28 adds its menu view as the first child (the top divider comes only below API 21). */
    private BottomNavigationMenuView getMenuView() {
        return (BottomNavigationMenuView) getChildAt(0);
    }

    private static Field itemField(String name) throws NoSuchFieldException {
        Field field = BottomNavigationItemView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
