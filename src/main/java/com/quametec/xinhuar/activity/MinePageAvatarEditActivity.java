/*
 * Lets the user pick an image from the system gallery, crop it and save it as a JPEG whose path
 * goes back to the caller. onCreate reads the photo type, sets the crop mode and opens the picker.
 * onActivityResult decodes the chosen file, shrinks images wider than 1080 px and loads the result
 * into the crop view. The save button crops, scales by type, writes a fixed file per type and
 * returns SELECT_PHOTO with a "path" extra. Failures finish with SELECT_PHOTO_ERROR, and a
 * cancelled pick finishes with SELECT_CANCEL.
 */
package com.quametec.xinhuar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.isseiaoki.simplecropview.CropImageView;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/*选择并裁剪图片*/
public class MinePageAvatarEditActivity extends AppCompatActivity {
    //选择结果
    public static final int SELECT_CANCEL = 0;
    /**
     * Serves as the request code for the gallery pick and as the result code for a saved image.
     */
    public static final int SELECT_PHOTO = 1;
    public static final int SELECT_PHOTO_ERROR = 2;
    private CropImageView mCropImageView;
    private Bitmap mSelectedBitmap;
    /**
     * Chooses the crop mode, the output width and the output file name.
     */
    private PhotoType mPhotoType;
    //标识图片是否已经选择
    private boolean mFileSelected;
    /**
     * The type travels as its int under "photoType"; NONE's value 0 makes onCreate finish at once
     * with an error.
     */
    public static void startActivity(Activity activity, PhotoType photoType, int requestCode) {
        Intent intent = new Intent(activity, MinePageAvatarEditActivity.class);
        intent.putExtra("photoType", photoType.getType());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_page_avatar_edit);
        // A missing extra defaults to 0, which is treated as no valid type.
        int type = getIntent().getIntExtra("photoType", 0);
        if(type == 0) {
            setResult(SELECT_PHOTO_ERROR);
            finish();
        } else {
            // Values other than 1, 2 or 3 map to NONE, for which no crop mode is set below.
            mPhotoType = PhotoType.getPhotoType(type);
            mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
            if(mPhotoType == PhotoType.AVATAR) {
                mCropImageView.setCropMode(CropImageView.CropMode.SQUARE);
            } else if(mPhotoType == PhotoType.COVER) {
                mCropImageView.setCropMode(CropImageView.CropMode.SQUARE);
            } else if(mPhotoType == PhotoType.PHOTO) {
                mCropImageView.setCropMode(CropImageView.CropMode.FREE);
            }
            // 0x00 has zero alpha, so the crop view background is transparent.
            mCropImageView.setBackgroundColor(0x00);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // The picker opens right away; the buttons below ignore taps until a picture has
            // loaded.
            startActivityForResult(intent, SELECT_PHOTO);
            findViewById(R.id.edit_image_save_btn);
            initCancelButton();
            initSaveButton();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == SELECT_PHOTO) {
            if(resultCode == RESULT_OK) {
                // Turns the returned content URI into a file path; null ends with
                // SELECT_PHOTO_ERROR.
                String path = FileUtils.getImagePath(this, data.getData());
                if(path == null) {
                    setResult(SELECT_PHOTO_ERROR);
                    finish();
                } else {
                    File file = new File(path);
                    if(file.exists()) {
                        try {
                            FileInputStream input = new FileInputStream(file);
                            mSelectedBitmap = BitmapFactory.decodeStream(input);
                            input.close();
                            // Large photos are shrunk before cropping, e.g. a 2160x1440 image
                            // gives scaleRate 0.5 and becomes 1080x720; the full-size original is
                            // recycled once the copy exists.
                            if(mSelectedBitmap != null && mSelectedBitmap.getWidth() > 1080) {
                                float scaleRate = (float) 1080 / (float) mSelectedBitmap.getWidth();
                                Matrix m = new Matrix();
                                m.setScale(scaleRate, scaleRate);
                                Bitmap bitmap = Bitmap.createBitmap(mSelectedBitmap, 0, 0, mSelectedBitmap.getWidth(), mSelectedBitmap.getHeight(), m, false);
                                mSelectedBitmap.recycle();
                                mSelectedBitmap = bitmap;
                            }
                            // decodeStream yields null for data that is not a decodable image,
                            // which is reported as an error.
                            if(mSelectedBitmap != null) {
                                mCropImageView.setImageBitmap(mSelectedBitmap);
                                mFileSelected = true;
                            } else {
                                setResult(SELECT_PHOTO_ERROR);
                                finish();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            setResult(SELECT_PHOTO_ERROR);
                            finish();
                        }
                    } else {
                        setResult(SELECT_PHOTO_ERROR);
                        finish();
                    }
                }
            } else {
                // Any result other than RESULT_OK, such as the user backing out of the gallery,
                // counts as a cancel.
                setResult(SELECT_CANCEL);
                finish();
            }
        }
    }

    private void initCancelButton() {
        findViewById(R.id.edit_image_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a picture is loaded the button does nothing.
                if(!mFileSelected) {
                    return;
                }
                setResult(SELECT_CANCEL);
                finish();
            }
        });
    }

    private void initSaveButton() {
        findViewById(R.id.edit_image_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mFileSelected) {
                    return;
                }
                Bitmap bitmap = mCropImageView.getCroppedBitmap();
                // Avatars are scaled to 100 px wide and covers to 640 px whatever their size, so
                // small crops are enlarged; photos only shrink above 1080. E.g. a 400-wide avatar
                // crop gives 0.25 and becomes 100 wide, while a 900-wide photo keeps 1 and is not
                // copied.
                float scaleRate = 1;
                if(mPhotoType == PhotoType.AVATAR) {
                    scaleRate = (float) 100 / (float) bitmap.getWidth();
                } else if(mPhotoType == PhotoType.COVER) {
                    scaleRate = (float) 640 / (float) bitmap.getWidth();
                } else if(mPhotoType == PhotoType.PHOTO){
                    if(bitmap.getWidth() > 1080) {
                        scaleRate = (float) 1080 / (float) bitmap.getWidth();
                    }
                }
                if(scaleRate != 1) {
                    Matrix m = new Matrix();
                    m.setScale(scaleRate, scaleRate);
                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
                    bitmap.recycle();
                    bitmap = scaledBitmap;
                }
                // Frees the loaded source unless it is the very object being saved, then clears
                // the state so further taps are ignored.
                if(mSelectedBitmap != bitmap) {
                    mSelectedBitmap.recycle();
                }
                mSelectedBitmap = null;
                mFileSelected = false;
                // Output goes to xinhuar/cache under external storage; each folder is made in its
                // own step because mkdir creates only one level.
                File file = new File(Environment.getExternalStorageDirectory() + "/xinhuar");
                if(!file.exists()) {
                    file.mkdir();
                }
                file = new File(file.getPath() + "/cache");
                if(!file.exists()) {
                    file.mkdir();
                }
                String fileName = "";
                if(mPhotoType == PhotoType.AVATAR) {
                    fileName = "avatar.jpg";
                } else if(mPhotoType == PhotoType.COVER) {
                    fileName = "cover.jpg";
                } else if(mPhotoType == PhotoType.PHOTO){
                    fileName = "photo.jpg";
                }
                // A fixed name per type means each save replaces the previous file of that type.
                file = new File(file.getPath() + "/" + fileName);
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // JPEG at quality 100, the highest setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.close();
                    bitmap.recycle();
                    Intent intent = new Intent();
                    intent.putExtra("path", file.getPath());
                    // The caller reads the saved file location from the "path" extra.
                    setResult(SELECT_PHOTO, intent);
                    finish();
                } catch (IOException e) {
                    // A failed write reports an error instead of a path.
                    setResult(SELECT_PHOTO_ERROR);
                    finish();
                }
            }
        });
    }


    /**
     * Each constant carries the int that is passed through intents; NONE is 0.
     */
    public enum PhotoType {
        NONE(0),
        AVATAR(1),
        COVER(2),
        PHOTO(3);

        private int mType;
        PhotoType(int type) {
            mType = type;
        }

        public void setType(int type) {
            mType = type;
        }

        public int getType(){ return mType; }

        /**
         * Any int other than 1, 2 or 3 falls through to NONE.
         */
        static PhotoType getPhotoType(int type) {
            if(type == AVATAR.getType()) {
                return AVATAR;
            } else if(type == COVER.getType()) {
                return COVER;
            } else if(type == PHOTO.getType()) {
                return PHOTO;
            }
            return NONE;
        }
    }
}
