/*
 * Base for the home list tabs. It inflates a SwipeRefreshLayout around a vertical RecyclerView and
 * shows the subclass's userAdapter, which must be assigned before super.onCreateView runs. The
 * fragment registers itself for pull refresh, so subclasses supply onRefresh and use
 * onRefreshFailed. The view is cached and detached from its parent in onDestroyView, so the next
 * onCreateView can attach it again.
 */
package com.quametec.xinhuar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.apapter.HomePageUserAdapterBase;
import com.quametec.xinhuar.data.UserPreviewData;

public abstract class HomePageRecyclerFragmentBase extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "HomePageRecyclerFragmen";

    /**
     * Kept so a listener set before the adapter exists is still passed on in onCreateView.
     */
    VisitUserPageListener mVisitUserPageListener;

    private RecyclerView userListRecyclerView;
    protected SwipeRefreshLayout refreshLayout;

    protected HomePageUserAdapterBase userAdapter;
    protected View view;

    public HomePageRecyclerFragmentBase() {
        super();
    }

    public abstract String getTitle();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (view == null) {

            view = inflater.inflate(R.layout.home_page_heart_fragment, container, false);
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.home_page_refresh_layout);

            userListRecyclerView = (RecyclerView) view.findViewById(R.id.user_list_recycler);
            // Uses container's context, so container must be non-null on the first creation.
            LinearLayoutManager manager = new LinearLayoutManager(container.getContext());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            userListRecyclerView.setLayoutManager(manager);
            userListRecyclerView.setAdapter(userAdapter);
            refreshLayout.setOnRefreshListener(this);

            if (mVisitUserPageListener != null) {
                userAdapter.setOnVisitUserPageListener(mVisitUserPageListener);
            }
        }
        return view;
    }

    /**
     * Can be called before or after view creation. Both orders end with the adapter holding the
     * listener.
     */
    public void setOnVisitUserPageListener(VisitUserPageListener listener) {
        mVisitUserPageListener = listener;
        if (userAdapter != null) {
            userAdapter.setOnVisitUserPageListener(listener);
        }
    }

    /**
     * A pull refresh that failed or was refused: the rows stay, the status goes back to STATUS_NULL
     * if only the footer is left and to STATUS_NORMAL otherwise, and the spinner stops.
     */
    protected void onRefreshFailed() {
        userAdapter.setStatus(userAdapter.getItemCount() == 1
                ? HomePageUserAdapterBase.STATUS_NULL : HomePageUserAdapterBase.STATUS_NORMAL);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the spinner so a refresh still in progress is not shown when the cached view comes
        // back.
        refreshLayout.setRefreshing(false);

        if (view != null) {

            ViewGroup parent = (ViewGroup) view.getParent();
            Log.d(TAG, "onDestroyView: " + "childrenCount:" + parent.getChildCount());
            Animation animation = view.getAnimation();
            if (animation != null) animation.cancel();
            // A view can have only one parent. Removing it here lets the next onCreateView return
            // the cached view without a "child already has a parent" error.
            parent.removeView(view);
            Log.d(TAG, "onDestroyView: " + "childrenCount:" + parent.getChildCount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 访问用户信息页面
     * */
    public interface VisitUserPageListener {
        void onVisitUserPage(UserPreviewData userData);
    }
}
