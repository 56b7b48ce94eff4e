/*
 * Shows the signed-in account's avatar, nickname and signature from AccountManager and lets each
 * be changed. Avatar changes go through MinePageAvatarEditActivity for picking and cropping and
 * then UploadImageAvatarTask; nickname and signature go through
 * AnchorMinePageEditTextDataActivity. onActivityResult routes each result by request code. Every
 * successful change updates AccountManager, redraws its view, sets its change flag and re-sets the
 * EDIT_DATA_CHANGE result with all three flags, so the result already holds them whichever way the
 * screen closes.
 */
package com.quametec.xinhuar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.anchor.AnchorMinePageEditTextDataActivity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.ConfigManager;
import com.quametec.xinhuar.network.task.UploadImageAvatarTask;
import com.quametec.xinhuar.network.task.UploadImageTask;

import java.io.File;

/**
注意：资料有变更时通过onActivityResult返回变更信息
 **/
public class MinePageEditDataActivity extends AppBaseCompatActivity {
    /**
     * Result code; the boolean extras "avatar", "nickname" and "slogen" say which fields changed.
     */
    public static final int EDIT_DATA_CHANGE = 0x01;

    /**
     * Request codes 0, 1 and 2 are distinct so onActivityResult can tell which child screen
     * answered.
     */
    private static final int ACTIVITY_RESULT_FOR_SELECT_AVATAR = 0x00;
    private static final int EDIT_ACTIVITY_SLOGEN = 0x01;
    private static final int EDIT_ACTIVITY_NICKNAME = 0x02;

    private ImageView mAvatarImageView;
    private TextView mNickNameTxt;
    private TextView mSlogenTxt;

    //上传头像任务
    private UploadImageAvatarTask mUploadImageAvatarTask;

    //记录头像是否变更
    private boolean mAvatarChange;
    /**
     * Each change flag only ever goes from false to true while this screen is open.
     */
    private boolean mNicknameChange;
    private boolean mSlogenChange;

    /**
     * Started from a fragment so the result goes to that fragment's onActivityResult.
     */
    public static void startActivity(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), MinePageEditDataActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(); //设置状态栏透明
        setScreenOn(); //设置屏幕常亮
        swipeToDismiss(); //支持滑动返回
        setContentView(R.layout.activity_mine_page_edit_data);
        mAvatarImageView = (ImageView) findViewById(R.id.mine_page_edit_data_avatar_image);
        mNickNameTxt = (TextView) findViewById(R.id.mine_page_edit_data_nickname_txt);
        mSlogenTxt = (TextView) findViewById(R.id.mine_page_edit_data_slogen_txt);

        // The status bar is translucent, so the toolbar is pushed down by its height to stay below
        // it.
        View toolbarLayout = findViewById(R.id.mine_page_edit_data_toolbar_inner_layout);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbarLayout.getLayoutParams();
        params.topMargin = getStatusBarHeight();

        refreshAvatar();
        refreshNickname();
        refreshSlogen();
        initBackButton();
        initAvatarEditButton();
        initNicknameEditButton();
        initSlogenEditButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ACTIVITY_RESULT_FOR_SELECT_AVATAR) {
            selectAvatatImageCallback(resultCode, data);
        } else if(requestCode == EDIT_ACTIVITY_SLOGEN) {
            updateSlogen(resultCode, data);
        } else if(requestCode == EDIT_ACTIVITY_NICKNAME) {
            updateNickname(resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any upload still running is dismissed and the task released when the screen goes away.
        if(mUploadImageAvatarTask != null) {
            mUploadImageAvatarTask.dismiss();
            mUploadImageAvatarTask = null;
        }
    }

    private void refreshAvatar() {
        // With a null or empty avatar URL the image view keeps whatever the layout shows.
        if(AccountManager.getInstance().getAvatar() != null && !AccountManager.getInstance().getAvatar().equals("")) {
            Glide.with(this).load(AccountManager.getInstance().getAvatar()).into(mAvatarImageView);
        }
    }

    private void refreshNickname() {
        // A null nickname is shown as empty text.
        if(AccountManager.getInstance().getNickname() == null) {
            mNickNameTxt.setText("");
        } else {
            mNickNameTxt.setText(AccountManager.getInstance().getNickname());
        }
    }

    private void refreshSlogen() {
        if(AccountManager.getInstance().getSlogen() == null) {
            mSlogenTxt.setText("");
        } else {
            mSlogenTxt.setText(AccountManager.getInstance().getSlogen());
        }
    }

    //退出
    private void initBackButton() {
        // Always answers EDIT_DATA_CHANGE, even when all three flags are false.
        findViewById(R.id.mine_page_edit_data_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //资料变更，需要返回变更信息
                Intent intent = new Intent();
                intent.putExtra("avatar", mAvatarChange);
                intent.putExtra("nickname", mNicknameChange);
                intent.putExtra("slogen", mSlogenChange);
                setResult(EDIT_DATA_CHANGE, intent);
                finish();
            }
        });
    }

    private void initAvatarEditButton() {
        findViewById(R.id.mine_page_edit_data_avatar_image_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAvatarImage();
            }
        });
    }

    private void initNicknameEditButton() {
        findViewById(R.id.mine_page_edit_data_nickname_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the text editor with a title, key, hint and the current nickname; its
                // answer comes back under EDIT_ACTIVITY_NICKNAME.
                AnchorMinePageEditTextDataActivity.startActivity(MinePageEditDataActivity.this, EDIT_ACTIVITY_NICKNAME,
                        "昵称", "nickName", "请输入昵称", AccountManager.getInstance().getNickname());
            }
        });
    }

    private void initSlogenEditButton() {
        findViewById(R.id.mine_page_edit_data_slogen_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorMinePageEditTextDataActivity.startActivity(MinePageEditDataActivity.this, EDIT_ACTIVITY_SLOGEN,
                        "个性签名", "slogen", "请输入个性签名", AccountManager.getInstance().getSlogen());
            }
        });
    }

    private void selectAvatarImage() {
        // The cropper is asked for a square avatar; its answer comes back under request code 0.
        MinePageAvatarEditActivity.startActivity(MinePageEditDataActivity.this, MinePageAvatarEditActivity.PhotoType.AVATAR, ACTIVITY_RESULT_FOR_SELECT_AVATAR);
    }

    private void selectAvatatImageCallback(int resultCode, Intent data) {
        if(resultCode == MinePageAvatarEditActivity.SELECT_PHOTO) {
            // The loading dialog opens before the upload starts and its callbacks update and close
            // it.
            loadingDialogShow("正在上传头像");
            File file = new File(data.getStringExtra("path"));
            // If an upload is already running, no second one is started.
            if(mUploadImageAvatarTask == null) {
                mUploadImageAvatarTask = new UploadImageAvatarTask();
                mUploadImageAvatarTask.uploadImage(file, new UploadImageTask.OnUploadImageTaskCallback() {
                    @Override
                    public void onProcess(double percent) {
                        loadingDialogPercent(percent);
                    }

                    @Override
                    public void onComplete(String path, int code, int statusCode) {
                        loadingDialogHide();
                        // The stored avatar URL is the configured domain followed by the path the
                        // upload returned.
                        AccountManager.getInstance().setAvatar(ConfigManager.getInstance().getDomain() + path);
                        mAvatarChange = true;
                        Intent intent = new Intent();
                        intent.putExtra("avatar", mAvatarChange);
                        intent.putExtra("nickname", mNicknameChange);
                        intent.putExtra("slogen", mSlogenChange);
                        // Re-sets the result so the avatar flag reaches the caller even if the
                        // screen is later closed without the back button.
                        setResult(EDIT_DATA_CHANGE, intent);
                        refreshAvatar();
                        // Releasing the task lets the next selection start a new upload.
                        mUploadImageAvatarTask = null;
                    }

                    @Override
                    public void onError(int code, String error) {
                        loadingDialogHide();
                        showToast("上传头像失败，" + error);
                        mUploadImageAvatarTask = null;
                    }
                });
            }
        } else if(resultCode == MinePageAvatarEditActivity.SELECT_CANCEL){
            // Cancel and error results still hide the dialog in case one is showing.
            loadingDialogHide();
        } else if(resultCode == MinePageAvatarEditActivity.SELECT_PHOTO_ERROR) {
            loadingDialogHide();
            showToast("选择的图片不可用");
        }
    }

    private void updateNickname(int resultCode, Intent data) {
        // On success the "result" extra holds the new text; on CHANGE_DATA_ERROR it holds the
        // message shown in the toast.
        if(resultCode == AnchorMinePageEditTextDataActivity.CHANGE_DATA_SUCCESS) {
            String text = data.getStringExtra("result");
            mNicknameChange = true;
            Intent intent = new Intent();
            intent.putExtra("avatar", mAvatarChange);
            intent.putExtra("nickname", mNicknameChange);
            intent.putExtra("slogen", mSlogenChange);
            setResult(EDIT_DATA_CHANGE, intent);
            AccountManager.getInstance().setNickname(text);
            refreshNickname();
        } else if(resultCode == AnchorMinePageEditTextDataActivity.CHANGE_DATA_ERROR) {
            showToast(data.getStringExtra("result"));
        }
    }

    private void updateSlogen(int resultCode, Intent data) {
        // Same flow as updateNickname, applied to the signature field and its flag.
        if(resultCode == AnchorMinePageEditTextDataActivity.CHANGE_DATA_SUCCESS) {
            String text = data.getStringExtra("result");
            mSlogenChange = true;
            Intent intent = new Intent();
            intent.putExtra("avatar", mAvatarChange);
            intent.putExtra("nickname", mNicknameChange);
            intent.putExtra("slogen", mSlogenChange);
            setResult(EDIT_DATA_CHANGE, intent);
            AccountManager.getInstance().setSlogen(text);
            refreshSlogen();
        } else if(resultCode == AnchorMinePageEditTextDataActivity.CHANGE_DATA_ERROR){
            showToast(data.getStringExtra("result"));
        }
    }
}
