/*
 * Full-screen onboarding pager with a three-position indicator: each page shows its bar where its
 * dot would be, and a wide background strip scrolls back and forth behind it all. At page index 2
 * the skip button is swapped for an enter button. Both buttons open the newbie login screen and
 * finish this one, but only the enter button first sets the local newbie flag to false. The
 * background animator runs from onCreate until onDestroy cancels it.
 */
package com.quametec.xinhuar.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.apapter.GuideViewPaperAdapter;
import com.quametec.xinhuar.manager.LocalStorageManager;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppBaseCompatActivity implements ViewPager.OnPageChangeListener {

    public static void startActivity(Context context){
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(R.layout.activity_guide);
        setScreenOn();
        mViewPaper = (ViewPager) findViewById(R.id.guide_activity_view_paper);
        mViewPaper.addOnPageChangeListener(this);
        mAdapter = new GuideViewPaperAdapter(getSupportFragmentManager());
        mViewPaper.setAdapter(mAdapter);
        initPointer();
        initBGAnimation();
        initSeekButton();
        initEnterButton();
    }

    /**
     * The three dot views and three bar views pair up by index, and page 0 is marked at start.
     */
    private void initPointer(){
        mDotList = new ArrayList<>();
        mBarList = new ArrayList<>();
        mDotList.add(findViewById(R.id.guide_activity_pointer_0_dot));
        mDotList.add(findViewById(R.id.guide_activity_pointer_1_dot));
        mDotList.add(findViewById(R.id.guide_activity_pointer_2_dot));
        mBarList.add(findViewById(R.id.guide_activity_pointer_0_bar));
        mBarList.add(findViewById(R.id.guide_activity_pointer_1_bar));
        mBarList.add(findViewById(R.id.guide_activity_pointer_2_bar));
        setPageIndex(0);
    }

    /**
     * Marks the given page by hiding its dot and showing its bar, and does the reverse for the
     * other pages. An index outside 0 to 2 leaves every dot shown and every bar hidden.
     */
    private void setPageIndex(int pageIndex){
        for(int i = 0; i < mDotList.size(); i++){
            if(i == pageIndex)
                mDotList.get(i).setVisibility(View.GONE);
            else
                mDotList.get(i).setVisibility(View.VISIBLE);
        }
        for(int i = 0; i < mBarList.size(); i++){
            if(i == pageIndex)
                mBarList.get(i).setVisibility(View.VISIBLE);
            else
                mBarList.get(i).setVisibility(View.GONE);
        }
    }

    private void initBGAnimation(){
        final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.scroll_view_linearlayout);
        // measure(0, 0) passes UNSPECIFIED specs, so the strip reports its full content width
        // before layout happens.
        linearLayout.measure(0, 0);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // ofInt with one value animates from 0 to that value, which is how far the strip extends
        // past the screen. For example, a 2160 px strip on a 1080 px screen scrolls from 0 to 1080
        // and back every 5 seconds at a steady speed.
        bgAnimation = ValueAnimator.ofInt(linearLayout.getMeasuredWidth() - dm.widthPixels);
        bgAnimation.setDuration(5000);
        bgAnimation.setRepeatCount(ValueAnimator.INFINITE);
        bgAnimation.setRepeatMode(ValueAnimator.REVERSE);
        bgAnimation.setInterpolator(new LinearInterpolator());
        bgAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollView.scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        bgAnimation.start();
    }

    private void initSeekButton(){
        mSeekButton = findViewById(R.id.guide_activity_seek_button);
        mSeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.startActivityForNewbie(GuideActivity.this);
                finish();
            }
        });
    }

    private void initEnterButton(){
        mEnterButton = findViewById(R.id.guide_activity_enter_button);
        mEnterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this path clears the newbie flag; the skip button leaves it unchanged.
                LocalStorageManager.getInstance().setNewbie(false);
                LoginActivity.startActivityForNewbie(GuideActivity.this);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the repeat-forever animator that initBGAnimation started.
        bgAnimation.cancel();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(position == 2){
            mSeekButton.setVisibility(View.GONE);
            mEnterButton.setVisibility(View.VISIBLE);
        }else {
            mSeekButton.setVisibility(View.VISIBLE);
            mEnterButton.setVisibility(View.GONE);
        }
        setPageIndex(position);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private List<View> mDotList;
    private List<View> mBarList;

    private ViewPager mViewPaper;
    private GuideViewPaperAdapter mAdapter;
    private ValueAnimator bgAnimation;
    private View mSeekButton;
    private View mEnterButton;
}
