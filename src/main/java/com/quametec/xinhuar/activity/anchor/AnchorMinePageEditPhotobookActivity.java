/*
 * Lets the user manage their own photo gallery, shown as a two-column staggered grid over the
 * photobook list held by AnchorEditManager. Tapping the add tile opens MinePageAvatarEditActivity
 * as a photo picker; the returned path is uploaded by UploadImagePhotoTask, and the new photo is
 * added through the adapter marked as verifying. The delete button drives a three-state mode: the
 * first tap enters selection, item taps toggle positions in mDeleteList, and a tap while items are
 * selected sends their ids to the server. Outside delete mode, an item tap opens the photo viewer.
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
import com.quametec.xinhuar.activity.MinePageAvatarEditActivity;
import com.quametec.xinhuar.activity.VisitUserPhotobookItemActivity;
import com.quametec.xinhuar.apapter.anchor.AnchorMinePageEditPhotobookRecyclerAdapter;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.AnchorEditManager;
import com.quametec.xinhuar.manager.ConfigManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONBaseResponse;
import com.quametec.xinhuar.network.task.UploadImagePhotoTask;
import com.quametec.xinhuar.network.task.UploadImageTask;
import com.quametec.xinhuar.types.AnchorVerifyStatus;
import com.quametec.xinhuar.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AnchorMinePageEditPhotobookActivity extends  AppBaseCompatActivity implements AnchorMinePageEditPhotobookRecyclerAdapter.OnItemSelectListener {
    /**
     * NONE is normal browsing with the add tile, NO_SELECT is selection mode with nothing chosen
     * (button reads cancel), SELECTED means at least one item is chosen (button reads confirm
     * delete).
     */
    private enum DeleteStatus {
        NONE, NO_SELECT, SELECTED,
    }

    /**
     * Splits spacing among the columns so the gap between columns is the same everywhere. With
     * spanCount 2, spacing 20 and includeEdge false: column 0 gets left 0, right 20 - 20/2 = 10;
     * column 1 gets left 10, right 20 - 40/2 = 0, so a 20 gap in the middle and none at the sides.
     * With includeEdge true, column 0 gets 20/10 and column 1 gets 10/20.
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
            // The column is the one the staggered grid placed the item in, the shorter one.
            int position = parent.getChildAdapterPosition(view); // item position
            // The cast requires a StaggeredGridLayoutManager on the RecyclerView; any other layout
            // manager's params would throw ClassCastException here.
            int column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex(); // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first spanCount positions get top spacing, and every item gets bottom
                // spacing, so vertical gaps are not doubled.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Without edges, top spacing starts from position spanCount, leaving no gap above
                // the first items.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    private RecyclerView mRecyclerView;
    private AnchorMinePageEditPhotobookRecyclerAdapter mAdapter;
    private TextView mDeleteButton;
    private DeleteStatus mDeleteStatus = DeleteStatus.NONE;
    /**
     * Adapter positions chosen for deletion; deletePhotos uses them as indexes into the manager's
     * photobook list.
     */
    private List<Integer> mDeleteList;
    /**
     * Set only while an upload runs; uploadPhoto ignores new requests while it is non-null, and
     * both upload callbacks and onDestroy clear it.
     */
    private UploadImagePhotoTask mUploadPhotoAddTask;

    /**
     * Request code passed to the picker and matched in onActivityResult.
     */
    private final static int ACTIVITY_RESULT_UPLOAD_IMAGE = 1;

    public static void startActivity(Activity activity, int requestCode) {
        Intent i = new Intent(activity, AnchorMinePageEditPhotobookActivity.class);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent();
        swipeToDismiss();
        setContentView(R.layout.activity_anchor_mine_page_edit_photobook);
        mRecyclerView = (RecyclerView)findViewById(R.id.anchor_mine_page_edit_photobook_edit_recycler_view);
        mDeleteButton = (TextView)findViewById(R.id.anchor_mine_page_edit_photobook_save);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // The list is created when absent so the adapter, the viewer and deletePhotos can all read
        // it from the manager.
        if (AnchorEditManager.getInstance().getPhotobookList() == null) {
            ArrayList<AnchorEditManager.PhotoStruct> photobookList = new ArrayList<>();
            AnchorEditManager.getInstance().setPhotobookList(photobookList);
        }
        mAdapter = new AnchorMinePageEditPhotobookRecyclerAdapter(AnchorEditManager.getInstance().getPhotobookList(), true);
        mRecyclerView.setAdapter(mAdapter);
        // The span count here must equal the layout manager's (2), since the decoration divides
        // spacing by it; spacing is 10dp with no outer edges.
        mRecyclerView.addItemDecoration(new AnchorMinePageEditPhotobookActivity.GridSpacingItemDecoration(2, Utils.dp2px(10), false));
        View v = findViewById(R.id.anchor_mine_page_edit_photobook_toolbar_inner_layout);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)v.getLayoutParams();
        // Pushes the toolbar below the status bar, which setStatusBarTranslucent lets content draw
        // under.
        layoutParams.topMargin = getStatusBarHeight();
        mDeleteList = new ArrayList<>();

        initBackButton();
        initDeleteButton();

        mAdapter.setAddItemStatus(true);
        mAdapter.setOnItemSelectListener(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-running upload and drops the reference when the screen goes away.
        if (this.mUploadPhotoAddTask != null) {
            this.mUploadPhotoAddTask.dismiss();
            this.mUploadPhotoAddTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelect(int position) {
        // Boxed so that mDeleteList.remove(pos) removes this value; with an int it would call
        // remove(int) and remove by index.
        Integer pos = new Integer(position);
        if (mDeleteStatus == DeleteStatus.NONE) {
            VisitUserPhotobookItemActivity.startActivity(this, AccountManager.getInstance().getNickname(), AnchorEditManager.getInstance().getPhotobookList(), position);
        }
        else if (mDeleteList.contains(pos)) {
            mDeleteList.remove(pos);
            // Removing the last selection drops back to NO_SELECT, so the button reads cancel
            // again.
            if (mDeleteList.size() == 0) {
                mDeleteStatus = DeleteStatus.NO_SELECT;
                mDeleteButton.setText("取消");
            }
            mAdapter.setItemSelectStatus(position, false);
        }
        else {
            mDeleteList.add(pos);
            // Only the first selection changes the state; later ones stay SELECTED.
            if (mDeleteStatus == DeleteStatus.NO_SELECT) {
                mDeleteStatus = DeleteStatus.SELECTED;
                mDeleteButton.setText("确认删除");
            }
            mAdapter.setItemSelectStatus(position, true);
        }
    }

    @Override
    public void onAddClick() {
        // The loading dialog stays up while the picker runs; onActivityResult hides it or turns it
        // into a progress display.
        loadingDialogShow("选择照片");
        MinePageAvatarEditActivity.startActivity(this, MinePageAvatarEditActivity.PhotoType.PHOTO,ACTIVITY_RESULT_UPLOAD_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ACTIVITY_RESULT_UPLOAD_IMAGE){
            // 1: photo selected, 2: selected photo unusable, 0: cancelled
            if (resultCode == MinePageAvatarEditActivity.SELECT_PHOTO) {
                // Switching to percent 0 starts the progress display that onProcess then updates.
                loadingDialogPercent(0);
                uploadPhoto(data.getStringExtra("path"));
            } else if(resultCode == MinePageAvatarEditActivity.SELECT_PHOTO_ERROR){
                showToast("选择的照片不可用!");
                loadingDialogHide();
            } else if (resultCode == MinePageAvatarEditActivity.SELECT_CANCEL) {
                loadingDialogHide();
            }
        }
    }

    private void uploadPhoto(String path) {
            if (this.mUploadPhotoAddTask == null) {
                this.mUploadPhotoAddTask = new UploadImagePhotoTask();
                this.mUploadPhotoAddTask.uploadImage(new File(path), new UploadImageTask.OnUploadImageTaskCallback() {
                    @Override
                    public void onProcess(double percent) {
                        loadingDialogPercent(percent);
                    }
                    @Override
                    public void onComplete(String imageUrl, int w, int h) {
                        loadingDialogHide();
                        AnchorEditManager.PhotoStruct ps = new AnchorEditManager.PhotoStruct();
                        ps.setW(w);
                        ps.setH(h);
                        // The server returns a path that is appended to the configured domain to
                        // form the stored URL.
                        ps.setUrl(ConfigManager.getInstance().getDomain() + imageUrl);
                        // New photos are marked as verifying, matching the toast that they appear
                        // after review.
                        ps.setStatus(AnchorVerifyStatus.VERIFYING.getValue());
                        // The id is read from the task before the field is cleared below; clearing
                        // first would cause a NullPointerException.
                        ps.setId(mUploadPhotoAddTask.getId());
                        mAdapter.addImage(ps);
                        showToast("上传照片完成，将在审核后可见.");
                        mUploadPhotoAddTask = null;
                    }
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        loadingDialogHide();
                        showToast(errorMessage);
                        mUploadPhotoAddTask = null;
                    }
                });
            }
    }

    /**
     * Sends the ids of all selected photos in one request and, on code 0, removes them locally and
     * leaves delete mode. The loop reads the manager's list by adapter position; a null entry
     * leaves 0 in that slot of idArray.
     */
    private void deletePhotos() {
        loadingDialogShow("正在删除照片...");
        int idArray[] = new int[mDeleteList.size()];
        for (int i = 0; i < mDeleteList.size(); i++) {
            int pos = mDeleteList.get(i);
            AnchorEditManager.PhotoStruct ps = AnchorEditManager.getInstance().getPhotobookList().get(pos);
            if (ps != null) {
                idArray[i] = ps.getId();
            }
        }
        Api.anchorEditPhotoDelete(AccountManager.getInstance().getToken(), idArray, new StringCallback() {
            @Override
            public void onSuccess(String jsonString, Call call, Response response) {
                JSONBaseResponse jsonResponse = JSONBaseResponse.parseJSON(jsonString);
                if (jsonResponse.getCode() != 0) {
                    // A refusal keeps the selection and delete mode, as a failure does.
                    loadingDialogHide();
                    showToast(jsonResponse.getMsg());
                    return;
                }
                // URLs are gathered before anything is removed, because removal shifts positions:
                // with selections [0, 3], removing position 0 first would move the item at 3 to 2.
                String urls[] = new String[mDeleteList.size()];
                for (int i=0; i<mDeleteList.size(); i++) {
                    int pos = mDeleteList.get(i);
                    AnchorEditManager.PhotoStruct ps = AnchorEditManager.getInstance().getPhotobookList().get(pos);
                    urls[i] = ps.getUrl();
                }
                // Removal goes by URL, so it does not depend on the positions that the loop above
                // used.
                mDeleteList.clear();
                for (int i=0; i<urls.length; i++) {
                    mAdapter.removeImage(urls[i]);
                }
                mDeleteStatus = DeleteStatus.NONE;
                mDeleteButton.setText("删除");
                // Restores the add tile and turns item selection off, matching the NONE state.
                mAdapter.setAddItemStatus(true);
                mAdapter.setCanselectable(false, false);
                loadingDialogHide();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // On a network failure the selection and delete mode stay, so the user can tap
                // confirm again.
                loadingDialogHide();
                showToast(e.getMessage());
            }
        });
    }

    private void initBackButton() {
        View backButton = findViewById(R.id.anchor_mine_page_edit_photobook_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * NONE goes to NO_SELECT (hide add tile, enable selection), NO_SELECT goes back to NONE, and
     * SELECTED calls deletePhotos, which changes the state only after the server accepts.
     */
    private void initDeleteButton() {
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteStatus == DeleteStatus.NONE) {
                    mDeleteStatus = DeleteStatus.NO_SELECT;
                    mDeleteButton.setText("取消");
                    mAdapter.setAddItemStatus(false);
                    mAdapter.setCanselectable(true,false);
                }
                else if (mDeleteStatus == DeleteStatus.NO_SELECT) {
                    mDeleteStatus = DeleteStatus.NONE;
                    mDeleteButton.setText("删除");
                    mAdapter.setAddItemStatus(true);
                    mAdapter.setCanselectable(false, false);
                }
                else if (mDeleteStatus == DeleteStatus.SELECTED) {
                    deletePhotos()
                    ;
                }

            }
        });
    }
}
