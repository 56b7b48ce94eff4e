package com.quametec.xinhuar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.quametec.xinhuar.R;

/**
 * A visited user's photo or video book as a two-column grid. Items after the first are locked
 * without VIP; a locked item opens the VIP popup, an open one the full-screen pager.
 */
public abstract class VisitUserBookActivity extends AppBaseCompatActivity {

    protected String mNickname;

    protected static void startActivity(Context context, String nickname, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("nickname", nickname);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeToDismiss();
        setContentView(R.layout.activity_visit_user_book);
        mNickname = getIntent().getStringExtra("nickname");
        findViewById(R.id.visit_user_book_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.visit_user_book_recycler_view);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(initBook((TextView) findViewById(R.id.visit_user_book_title)));
    }

    /** Sets the page status and the title, and returns the grid's adapter. */
    protected abstract RecyclerView.Adapter initBook(TextView titleTxt);

    public void onAddClick() {
    }
}
