/*
 * Shows a grid of a visited user's photos. startActivity stores the list in a static field and
 * then launches the screen. The base class's onCreate calls initBook, which reads that field to
 * set the title and build the adapter, and onItemSelect routes each tap either to the pager or to
 * the VIP popup. The static list must be set before the activity is created.
 */
package com.quametec.xinhuar.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quametec.xinhuar.apapter.anchor.AnchorMinePageEditPhotobookRecyclerAdapter;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.AnchorEditManager;
import com.quametec.xinhuar.popup.PopupVipView;
import com.quametec.xinhuar.utils.ClientStatusUtils;

import java.util.List;

public class VisitUserPhotobookActivity extends VisitUserBookActivity implements AnchorMinePageEditPhotobookRecyclerAdapter.OnItemSelectListener {

    /** Handed over like VisitUserVideobookItemActivity does, because the structs are not Parcelable. */
    private static List<AnchorEditManager.PhotoStruct> visitPhotoStructList;

    public static void startActivity(Context context, String nickname, List<AnchorEditManager.PhotoStruct> photoStructList) {
        // Must be written before the launch, because initBook runs later in the new activity's
        // onCreate and reads it.
        visitPhotoStructList = photoStructList;
        startActivity(context, nickname, VisitUserPhotobookActivity.class);
    }

    @Override
    protected RecyclerView.Adapter initBook(TextView titleTxt) {
        setClientPageID(ClientStatusUtils.ClientStatus.HOME_PAGE_VISIT_USER_PAGE_PHOTO_BOOK);
        if (visitPhotoStructList == null) { // a new process has no list: the screen closes
            finish();
            // The base class then installs this null adapter on the grid while the activity
            // finishes.
            return null;
        }
        titleTxt.setText(mNickname + "的照片集");
        AnchorMinePageEditPhotobookRecyclerAdapter adapter = new AnchorMinePageEditPhotobookRecyclerAdapter(visitPhotoStructList, false);
        adapter.setOnItemSelectListener(this);
        return adapter;
    }

    @Override
    public void onItemSelect(int position) {
        // Index 0 is free for everyone. For example, tapping index 3 without canVisitAllPhoto
        // shows the popup, while tapping index 0 always opens the pager.
        if (position > 0 && !AccountManager.getInstance().canVisitAllPhoto()) {
            vipPopupShow(PopupVipView.GuideType.PHOTO, PopupVipView.FromType.VISIT_ANCHOR_PHOTO_NEED_VIP);
        } else {
            // Hands the same list on, so the pager opens on the tapped photo with the grid's order
            // intact.
            VisitUserPhotobookItemActivity.startActivity(this, mNickname, visitPhotoStructList, position);
        }
    }
}
