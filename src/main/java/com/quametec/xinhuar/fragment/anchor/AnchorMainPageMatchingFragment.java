/*
 * Shows whether the anchor is in the matching queue and offers one button that joins or leaves it
 * through AnchorMathingManager. The fragment is the manager's listener while its view exists and
 * clears itself in onDestroyView. A tap disables the button until onMatchingUpdateHandler redraws
 * from AccountManager's matching flag and the queue data, or an error callback shows a toast and
 * enables it again.
 */
package com.quametec.xinhuar.fragment.anchor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.data.AnchorMatchingQueueData;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.AnchorMathingManager;

/**
 * The anchor's matching tab: joins or leaves the queue of random calls.
 */
public class AnchorMainPageMatchingFragment extends Fragment implements AnchorMathingManager.AnchorMatchingManagerLisrener {

    private TextView mStatusTxt;
    private TextView mButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anchor_main_page_matching, container, false);
        mStatusTxt = view.findViewById(R.id.anchor_main_page_matching_status_txt);
        mButton = view.findViewById(R.id.anchor_main_page_matching_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot send another join or quit while one is pending.
                mButton.setEnabled(false);
                if (AccountManager.getInstance().isOpenMatching()) {
                    AnchorMathingManager.getInstance().quitMatching();
                } else {
                    AnchorMathingManager.getInstance().joinMatching();
                }
            }
        });
        AnchorMathingManager.getInstance().setMatchingManagerListener(this);
        // Draws the current state at once instead of waiting for the first update.
        onMatchingUpdateHandler();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AnchorMathingManager.getInstance().setMatchingManagerListener(null);
    }

    @Override
    public void onMatchingUpdateHandler() {
        boolean open = AccountManager.getInstance().isOpenMatching();
        AnchorMatchingQueueData queue = AnchorMathingManager.getInstance().getQueueData();
        // For example, when open with queue index 3 of 10 this shows 正在排队等待用户匹配，第3位/共10位; with no
        // queue data only the first part shows.
        mStatusTxt.setText(open ? "正在排队等待用户匹配" + (queue == null ? "" : "，第" + queue.getIndex() + "位/共" + queue.getCount() + "位") : "未开启匹配");
        mButton.setText(open ? "停止匹配" : "开始匹配");
        mButton.setEnabled(true);
    }

    @Override
    public void onJoinMatchingSuccessHandler() {
    }

    @Override
    public void onJoinMatchingErrorHandler(String msg) {
        // Join and quit failures are handled the same way.
        onQuitMatchingErrorHandler(msg);
    }

    @Override
    public void onQuitMatchingSuccessHandler() {
    }

    @Override
    public void onQuitMatchingErrorHandler(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        mButton.setEnabled(true);
    }
}
