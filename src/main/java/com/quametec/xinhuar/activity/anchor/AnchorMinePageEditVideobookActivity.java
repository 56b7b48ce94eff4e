/*
 * Lets the user manage their short-video list. It shows AnchorEditManager's shared video list in a
 * two-column staggered grid, uploads a video picked through CompSelectVideoActivity, and deletes
 * selected videos through the server API. Tapping a tile opens the viewer in normal mode, or
 * toggles the tile's selection in delete mode. The single delete button drives a three-state
 * DeleteStatus machine and changes its label to match. Only one upload runs at a time, held in one
 * UploadVideoTask field, and its progress shows in the loading dialog.
 */
package com.quametec.xinhuar.activity.anchor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.AppBaseCompatActivity;
import com.quametec.xinhuar.activity.VisitUserVideobookItemActivity;
import com.quametec.xinhuar.activity.comp.CompSelectVideoActivity;
import com.quametec.xinhuar.apapter.anchor.AnchorMinePageEditVideobookRecyclerAdapter;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.AnchorEditManager;
import com.quametec.xinhuar.manager.ConfigManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONBaseResponse;
import com.quametec.xinhuar.network.task.UploadVideoTask;
import com.quametec.xinhuar.types.AnchorVerifyStatus;
import com.quametec.xinhuar.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 编辑小视频作品列表
 * */
public class AnchorMinePageEditVideobookActivity extends AppBaseCompatActivity implements AnchorMinePageEditVideobookRecyclerAdapter.OnItemSelectListener {
    /**
     * Request code for the video picker; onActivityResult reacts only to results carrying it.
     */
    private static final int ACTIVITY_RESULT_UPLOAD_VIDEO = 1;

    /**
     * NONE is normal browsing. NO_SELECT is delete mode with nothing chosen. SELECTED is delete
     * mode with at least one chosen position in mDeleteList.
     */
    private enum DeleteStatus {
        NONE,
        NO_SELECT,
        SELECTED,
    }

    /**
     * Launches this screen for a result under the caller's own request code.
     */
    public static void startActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AnchorMinePageEditVideobookActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    private AnchorMinePageEditVideobookRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private DeleteStatus mDeleteStatus = DeleteStatus.NONE;
    private TextView mDeleteButton;
    /**
     * Adapter positions chosen for deletion, stored as Integer objects so they can be removed by
     * value.
     */
    private List<Integer> mDeleteList;
    /**
     * Non-null only while an upload is running; uploadVideo ignores new requests until a callback
     * clears it.
     */
    private UploadVideoTask mUploadVideoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar is made translucent here, so the toolbar is pushed down by the status bar
        // height further below.
        setStatusBarTranslucent();
        swipeToDismiss();

        setContentView(R.layout.activity_anchor_mine_page_edit_videobook);

        mRecyclerView = (RecyclerView)findViewById(R.id.anchor_mine_page_edit_videobook_edit_recycler_view);
        mDeleteButton = (TextView)findViewById(R.id.anchor_mine_page_edit_videobook_save);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);

        // The adapter and later getVideobookList().get(...) calls both need a list, so an empty
        // one is installed when none exists yet.
        if(AnchorEditManager.getInstance().getVideobookList() == null){
            ArrayList<AnchorEditManager.VideoStruct> videobookList = new ArrayList<>();
            AnchorEditManager.getInstance().setVideobookList(videobookList);
        }

        mAdapter = new AnchorMinePageEditVideobookRecyclerAdapter(AnchorEditManager.getInstance().getVideobookList(), true);
        mRecyclerView.setAdapter(mAdapter);
        // Two spans to match the layout manager, without outer edges, so only the gaps between
        // tiles get the 10dp spacing.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, Utils.dp2px(10.0f), false));

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)findViewById(R.id.anchor_mine_page_edit_videobook_toolbar_inner_layout).getLayoutParams();
        layoutParams.topMargin = getStatusBarHeight();

        mDeleteList = new ArrayList<>();

        initBackButton();
        initDeleteButton();

        // Normal mode starts with the add tile visible and this activity receiving both tile taps
        // and add taps.
        mAdapter.setAddItemStatus(true);
        mAdapter.setOnItemSelectListener(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a running upload so its callbacks cannot touch this finished activity.
        if(mUploadVideoTask != null){
            mUploadVideoTask.dismiss();
            mUploadVideoTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onItemSelect(int position){
        // Boxing is needed so that contains and remove match by value; remove(int) would instead
        // remove by index.
        Integer integer = new Integer(position);

        if(mDeleteStatus == DeleteStatus.NONE){
            VisitUserVideobookItemActivity.startActivity(this, AccountManager.getInstance().getNickname(), AnchorEditManager.getInstance().getVideobookList(), position);
        }else{
            if(mDeleteList.contains(integer)){
                mDeleteList.remove(integer);
                // Deselecting the last item drops back to NO_SELECT, so the button reads as cancel
                // again instead of confirm.
                if(mDeleteList.size() == 0){
                    mDeleteStatus = DeleteStatus.NO_SELECT;
                    mDeleteButton.setText("取消");
                }

                mAdapter.setItemSelectStatus(position, false);
            }else{
                mDeleteList.add(integer);

                // Only the first pick changes the state and label; later picks are already
                // SELECTED.
                if(mDeleteStatus == DeleteStatus.NO_SELECT){
                    mDeleteStatus = DeleteStatus.SELECTED;
                    mDeleteButton.setText("确认删除");
                }

                mAdapter.setItemSelectStatus(position, true);
            }
        }
    }

    @Override
    public void onAddClick(){
        // The loading dialog stays up while the picker is open, and each result branch below
        // either hides it or switches it to a percentage.
        loadingDialogShow("选择小视频");
        CompSelectVideoActivity.startActivity(this, ACTIVITY_RESULT_UPLOAD_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == ACTIVITY_RESULT_UPLOAD_VIDEO){
            // A chosen video starts the upload at 0%, reading the local file path from the "path"
            // extra.
            if(resultCode == CompSelectVideoActivity.SELECT_VIDEO){
                loadingDialogPercent(0);

                uploadVideo(data.getStringExtra("path"));
            }else if(resultCode == CompSelectVideoActivity.SELECT_ERROR){
                // The picker's own error text is preferred, with a generic message as the
                // fallback.
                if(data != null && data.getStringExtra("result") != null){
                    showToast(data.getStringExtra("result"));
                }else{
                    showToast("选择的小视频不可用!");
                }

                loadingDialogHide();
            }else if(resultCode == CompSelectVideoActivity.SELECT_CANCEL){
                loadingDialogHide();
            }
        }
    }

    private void uploadVideo(String localPath){
        // A second pick while an upload is still running is dropped.
        if(mUploadVideoTask == null){
            mUploadVideoTask = new UploadVideoTask();
            mUploadVideoTask.uploadVideo(new File(localPath), new UploadVideoTask.OnUploadVideoTaskCallback() {
                @Override
                public void onProcess(double percent) {
                    loadingDialogPercent(percent);
                }

                @Override
                public void onComplete(String video, String image, int videoID, int width, int height, float timeLength) {
                    loadingDialogHide();

                    AnchorEditManager.VideoStruct videoStruct = new AnchorEditManager.VideoStruct();
                    videoStruct.setW(width);
                    videoStruct.setH(height);
                    // The server returns relative paths, so the configured domain is prefixed to
                    // both the video and the cover.
                    videoStruct.setUrl(ConfigManager.getInstance().getDomain() + video);
                    videoStruct.setCover(ConfigManager.getInstance().getDomain() + image);
                    // New uploads are marked as verifying, matching the toast saying they become
                    // visible after review.
                    videoStruct.setStatus(AnchorVerifyStatus.VERIFYING.getValue());
                    videoStruct.setId(videoID);
                    videoStruct.setTime(timeLength);

                    mAdapter.addImage(videoStruct);
                    showToast("上传小视频完成，将在审核后可见.");

                    mUploadVideoTask = null;
                }

                @Override
                public void onError(int error, String description) {
                    loadingDialogHide();

                    showToast(description);

                    mUploadVideoTask = null;
                }
            });
        }
    }

    private void deleteVideo(){
        loadingDialogShow("正在删除视频...");

        // Ids are written in the same order as mDeleteList. An entry whose struct is null keeps
        // the array's default of 0.
        int[] deleteIdList = new int[mDeleteList.size()];

        for (int i = 0; i < mDeleteList.size(); i++) {
            int position = mDeleteList.get(i).intValue();
            AnchorEditManager.VideoStruct videoStruct = AnchorEditManager.getInstance().getVideobookList().get(position);
            if(videoStruct != null){
                deleteIdList[i] = videoStruct.getId();
            }
        }

        Api.anchorEditVideoDelete(AccountManager.getInstance().getToken(), deleteIdList, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONBaseResponse jsonResponse = JSONBaseResponse.parseJSON(s);
                if (jsonResponse.getCode() != 0) {
                    // A refusal keeps the selection and delete mode, as a failure does.
                    loadingDialogHide();
                    showToast(jsonResponse.getMsg());
                    return;
                }
                // URLs are collected before anything is removed, because each removal shifts the
                // later positions that mDeleteList still holds.
                String[] videoURLList = new String[mDeleteList.size()];
                for (int i = 0; i < mDeleteList.size(); i++) {
                    int position = mDeleteList.get(i).intValue();
                    videoURLList[i] = AnchorEditManager.getInstance().getVideobookList().get(position).getUrl();
                }

                mDeleteList.clear();

                for (int i = 0; i < videoURLList.length; i++) {
                    mAdapter.removeImage(videoURLList[i]);
                }

                // A successful delete leaves delete mode altogether: the add tile comes back and
                // selection is turned off.
                mDeleteStatus = DeleteStatus.NONE;
                mDeleteButton.setText("删除");
                mAdapter.setAddItemStatus(true);
                mAdapter.setCanselectable(false, false);

                loadingDialogHide();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);

                // A network failure keeps the selection and delete mode, so the user can press
                // confirm again.
                loadingDialogHide();

                showToast(e.getMessage());
            }
        });
    }

    private void initBackButton(){
        findViewById(R.id.anchor_mine_page_edit_videobook_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initDeleteButton(){
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NONE enters delete mode with the add tile hidden. NO_SELECT cancels back to
                // normal. SELECTED sends the delete request and leaves the state unchanged until
                // it succeeds.
                if(mDeleteStatus == DeleteStatus.NONE){
                    mDeleteStatus = DeleteStatus.NO_SELECT;
                    mDeleteButton.setText("取消");
                    mAdapter.setAddItemStatus(false);
                    mAdapter.setCanselectable(true, false);
                }else if(mDeleteStatus == DeleteStatus.NO_SELECT){
                    mDeleteStatus = DeleteStatus.NONE;
                    mDeleteButton.setText("删除");
                    mAdapter.setAddItemStatus(true);
                    mAdapter.setCanselectable(false, false);
                }else if(mDeleteStatus == DeleteStatus.SELECTED){
                    deleteVideo();
                }
            }
        });
    }

    /**
     * Spaces grid tiles evenly by splitting the gap between adjacent columns. With spanCount 2 and
     * includeEdge false, column 0 gets left 0 and right s - s/2, and column 1 gets left s/2 and
     * right 0. For spacing 25 this gives 13 + 12 = 25 px between the columns.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The cast requires a StaggeredGridLayoutManager. The span index is the column the
            // tile actually landed in, which can differ from position % spanCount in a staggered
            // grid.
            int column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex(); // item column

            // With edges, column 0 of 2 gets left s and right s/2, and column 1 gets left s/2 and
            // right s, so outer margins and the middle gap are both s.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first spanCount adapter positions get a top margin, while every tile
                // gets a bottom margin.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges, rows after the first get a top gap, so no spacing sits above the
                // first row.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
