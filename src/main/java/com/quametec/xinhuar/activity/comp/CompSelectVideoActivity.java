/*
 * Opens the system video picker as soon as it is created and turns the pick into a result for
 * whoever started it with startActivityForResult. onActivityResult maps the picked content URI to
 * a file path and checks the file. It then finishes with one of the three result codes declared
 * here. Only SELECT_VIDEO carries the path, under the extra key "path".
 */
package com.quametec.xinhuar.activity.comp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.utils.FileUtils;

import java.io.File;

/**
 * 选择视频控件
 */

public class CompSelectVideoActivity extends AppCompatActivity {

    /**
     * Result codes handed back through setResult. The caller compares resultCode against these
     * constants rather than against RESULT_OK.
     */
    public static int SELECT_VIDEO = 1;
    public static int SELECT_CANCEL = 2;
    public static int SELECT_ERROR = 3;

    /**
     * Starts this screen with startActivityForResult on the caller, so the outcome arrives in the
     * caller's onActivityResult under the given requestCode.
     */
    public static void startActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CompSelectVideoActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comp_select_video);
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        // SELECT_VIDEO doubles as the request code for the system picker, which is why
        // onActivityResult checks requestCode against it. A recreated screen still waits for the
        // picker it opened.
        if (savedInstanceState == null)
            startActivityForResult(intent, SELECT_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_VIDEO) {
            if (resultCode == RESULT_OK) {
                Uri selectedMediaUri = data.getData();
                String path = FileUtils.getVideoPath(this, selectedMediaUri);
                // A null path means the URI could not be mapped to a file. The error result then
                // carries no "result" message extra.
                if (path != null) {
                    File file = new File(path);
                    // A path can come back for a file that is not on the device, so existence is
                    // checked before the size is read. The message asks the user to pick a local
                    // video.
                    if (file.exists()) {
                        // 50 * 1024 * 1024 is 52,428,800 bytes, and a file of exactly that size
                        // already counts as too large.
                        if (file.length() < 50 * 1024 * 1024) {
                            Intent intent = new Intent();
                            intent.putExtra("path", path);
                            setResult(SELECT_VIDEO, intent);
                            finish();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("result", "视频文件过大，请选择小于50M的视频文件");
                            setResult(SELECT_ERROR, intent);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("result", "视频文件格式错误或文件处于云端，请选择本地视频");
                        setResult(SELECT_ERROR, intent);
                        finish();
                    }
                } else {
                    setResult(SELECT_ERROR);
                    finish();
                }
            } else if (resultCode == RESULT_CANCELED) {
                setResult(SELECT_CANCEL);
                finish();
            }
        }
    }
}
