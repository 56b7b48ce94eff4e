/*
 * Plays one video book entry whose url loadVideo stores in the arguments before the view is shown.
 * onCreateView only sets up a looping PLVideoView. setUserVisibleHint, onResume and onPause all go
 * through refreshPlay, which plays only while the view exists, the fragment is resumed and its
 * page is visible, and stops playback otherwise.
 */
package com.quametec.xinhuar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pili.pldroid.player.widget.PLVideoView;
import com.quametec.xinhuar.R;

/**
 * One looping video of a video book. It plays only while it is the visible page, because the
 * pager keeps the neighbouring pages alive.
 */
public class VisitUserVideobookItemFragment extends Fragment {

    private PLVideoView mVideoView;
    private boolean mPlaying;

    public void loadVideo(String url, int w, int h) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        setArguments(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visit_user_videobook_item, container, false);
        mVideoView = view.findViewById(R.id.visit_user_videobook_item_video_view);
        mVideoView.setLooping(true);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        refreshPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshPlay();
    }

    private void refreshPlay() {
        // mPlaying holds the last decision, so a call that changes nothing returns early; e.g.
        // resuming while hidden stays stopped, and then becoming visible sets the path and starts
        // once.
        boolean play = mVideoView != null && isResumed() && getUserVisibleHint();
        if (play == mPlaying) {
            return;
        }
        mPlaying = play;
        if (play) {
            // The path is set again on every start, because the stop branch calls stopPlayback.
            mVideoView.setVideoPath(getArguments().getString("url"));
            mVideoView.start();
        } else {
            mVideoView.stopPlayback();
        }
    }
}
