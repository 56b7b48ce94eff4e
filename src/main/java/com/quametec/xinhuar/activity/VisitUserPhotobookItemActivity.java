/*
 * Pages through a visited user's photos full-screen. startActivity puts the list in a static field
 * and the start page in the intent. onCreate builds a VisitUserPhotobookAdapter over that list,
 * jumps to the start page and keeps the title counter in step through a page-change listener. If
 * the list is null, the screen finishes before any layout is set.
 */
package com.quametec.xinhuar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.apapter.VisitUserPhotobookAdapter;
import com.quametec.xinhuar.manager.AnchorEditManager;
import com.quametec.xinhuar.utils.ClientStatusUtils;

import java.util.List;

/**
 * Full-screen pager over one user's photos, the photo twin of VisitUserVideobookItemActivity (same
 * layout). The title shows the nickname and a 1-based position.
 */
public class VisitUserPhotobookItemActivity extends AppBaseCompatActivity {

    /** Handed over through this static field, because the structs are not Parcelable. */
    private static List<AnchorEditManager.PhotoStruct> visitPhotoStructList;

    /**
     * Both fields are assigned in onCreate before setTitlePage is first called, and setTitlePage
     * reads both.
     */
    private TextView mTitleTxt;
    private String mNickname;

    public static void startActivity(Context context, String nickname, List<AnchorEditManager.PhotoStruct> photoStructList, int page) {
        // Written before the intent is sent, because onCreate reads it in the new activity.
        visitPhotoStructList = photoStructList;
        Intent intent = new Intent(context, VisitUserPhotobookItemActivity.class);
        intent.putExtra("nickname", nickname);
        // A 0-based index into the list, read back in onCreate.
        intent.putExtra("page", page);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeToDismiss();
        setScreenOn();
        // Set before the null check, so the page id is recorded even when the screen closes at
        // once.
        setClientPageID(ClientStatusUtils.ClientStatus.HOME_PAGE_VISIT_USER_PAGE_PHOTO_BOOK_ITEM);
        if (visitPhotoStructList == null) { // a new process has no list: the screen closes
            finish();
            return;
        }
        setContentView(R.layout.activity_visit_user_videobook_items);
        mTitleTxt = findViewById(R.id.visit_user_videobook_title);
        mNickname = getIntent().getStringExtra("nickname");
        VisitUserPhotobookAdapter adapter = new VisitUserPhotobookAdapter(getSupportFragmentManager());
        adapter.setPhotoStructList(visitPhotoStructList);
        ViewPager viewPaper = findViewById(R.id.visit_user_videobook_viewpaper);
        viewPaper.setAdapter(adapter);
        viewPaper.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                setTitlePage(i);
            }
        });
        // A missing extra starts at the first photo.
        int page = getIntent().getIntExtra("page", 0);
        viewPaper.setCurrentItem(page);
        // Titles the starting page directly instead of waiting on the listener, which is meant for
        // later page changes.
        setTitlePage(page);
        findViewById(R.id.visit_user_videobook_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The counter is 1-based: page 2 of a 5-photo list shows the nickname followed by (3/5).
     */
    private void setTitlePage(int page) {
        mTitleTxt.setText(mNickname + "的照片集(" + (page + 1) + "/" + visitPhotoStructList.size() + ")");
    }
}
