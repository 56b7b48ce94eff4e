/*
 * Shows a grid of a visited user's videos. startActivity stores the list in a static field before
 * launching. initBook reads it to set the title and build the adapter. onItemSelect opens
 * VisitUserVideobookItemActivity at the tapped position, or shows the VIP popup for any later item
 * when the account lacks video rights. The static list must be set before the activity is created.
 */
package com.quametec.xinhuar.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quametec.xinhuar.apapter.anchor.AnchorMinePageEditVideobookRecyclerAdapter;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.AnchorEditManager;
import com.quametec.xinhuar.popup.PopupVipView;
import com.quametec.xinhuar.utils.ClientStatusUtils;

import java.util.List;

public class VisitUserVideobookActivity extends VisitUserBookActivity implements AnchorMinePageEditVideobookRecyclerAdapter.OnItemSelectListener {

    /** Handed over like VisitUserVideobookItemActivity does, because the structs are not Parcelable. */
    private static List<AnchorEditManager.VideoStruct> visitVideoStructList;

    public static void startActivity(Context context, String nickname, List<AnchorEditManager.VideoStruct> videoStructList) {
        // Set before launching, since initBook in the new activity's onCreate is the only reader.
        visitVideoStructList = videoStructList;
        startActivity(context, nickname, VisitUserVideobookActivity.class);
    }

    @Override
    protected RecyclerView.Adapter initBook(TextView titleTxt) {
        setClientPageID(ClientStatusUtils.ClientStatus.HOME_PAGE_VISIT_USER_PAGE_VIDEO_BOOK);
        if (visitVideoStructList == null) { // a new process has no list: the screen closes
            finish();
            // The base class sets this null adapter on the grid while the activity finishes.
            return null;
        }
        titleTxt.setText(mNickname + "的视频集");
        AnchorMinePageEditVideobookRecyclerAdapter adapter = new AnchorMinePageEditVideobookRecyclerAdapter(visitVideoStructList, false);
        adapter.setOnItemSelectListener(this);
        return adapter;
    }

    @Override
    public void onItemSelect(int position) {
        // Only the first video is open to everyone. For example, position 2 with canVisitAllVideo
        // false shows the popup, and position 0 always plays.
        if (position > 0 && !AccountManager.getInstance().canVisitAllVideo()) {
            vipPopupShow(PopupVipView.GuideType.VIDEO, PopupVipView.FromType.VISIT_ANCHOR_VIDEO_NEED_VIP);
        } else {
            // Passes the same list object and the tapped position, so the pager starts on the
            // chosen video.
            VisitUserVideobookItemActivity.startActivity(this, mNickname, visitVideoStructList, position);
        }
    }
}
