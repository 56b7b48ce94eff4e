package com.quametec.xinhuar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.apapter.VisitUserVideobookAdapter;
import com.quametec.xinhuar.manager.AnchorEditManager;
import com.quametec.xinhuar.utils.ClientStatusUtils;

import java.util.List;

/**
 * Full-screen pager over one user's video collection. The title shows the nickname and a 1-based
 * position.
 */
public class VisitUserVideobookItemActivity extends AppBaseCompatActivity {
    private ViewPager mViewPaper;
    private VisitUserVideobookAdapter mAdapter;
    private TextView mTitleTxt;
    private String mNickname;
    /**
     * The list is handed over through this static field rather than the Intent. onCreate reads
     * whatever list the latest startActivity call stored, so launching the activity any other way
     * leaves it null, as does a new process; the screen then closes.
     */
    private static List<AnchorEditManager.VideoStruct> visitVideoStructList;
    public static void startActivity(Context context,String nickname,List<AnchorEditManager.VideoStruct> videoStructList,int page){
        visitVideoStructList = videoStructList;
        Intent intent = new Intent(context,VisitUserVideobookItemActivity.class);
        intent.putExtra("nickname",nickname);
        intent.putExtra("page",page);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent();
        swipeToDismiss();
        setScreenOn();
        setClientPageID(ClientStatusUtils.ClientStatus.HOME_PAGE_VISIT_USER_PAGE_VIDEO_BOOK_ITEM);
        if (visitVideoStructList == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_visit_user_videobook_items);
        mViewPaper = findViewById(R.id.visit_user_videobook_viewpaper);
        mTitleTxt = findViewById(R.id.visit_user_videobook_title);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)findViewById(R.id.visit_user_videobook_toolbar_inner_layout).getLayoutParams();
        // Pushes the toolbar below the translucent status bar.
        param.topMargin = getStatusBarHeight();
        mAdapter = new VisitUserVideobookAdapter(getSupportFragmentManager());
        mAdapter.setVideoStructList(visitVideoStructList);
        mViewPaper.setAdapter(mAdapter);
        Intent intent = getIntent();
        mNickname = intent.getStringExtra("nickname");
        int page = intent.getIntExtra("page",0);
        mViewPaper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Position is 1-based: index 2 of a 5-item list reads "(3/5)".
                mTitleTxt.setText(mNickname + "的视频集("+(i+1)+"/"+visitVideoStructList.size()+")");
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mViewPaper.setCurrentItem(page);
        // The title is also set here because setCurrentItem does not report a selection when the
        // target is already the current page, such as page 0.
        mTitleTxt.setText(mNickname + "的视频集("+(page+1)+"/"+visitVideoStructList.size()+")");
        initBackButton();
    }

    private void initBackButton(){
        View backButton = findViewById(R.id.visit_user_videobook_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
