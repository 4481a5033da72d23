/*
 * Shows a full-screen popup offering "take a photo" or "pick from an album", and reports one
 * chosen image to the Builder's listener as a content URI plus a file path, optionally after a
 * UCrop step. The Builder holds every setting and is read at click and result time, so the
 * ISelectPicPopupWindow setters change that same object even after show. Tapping a choice
 * dismisses the popup, then either requests camera permission (handing this popup to the
 * permission listener) or opens the in-app LocalDataActivity or the system picker. Those screens
 * start for result from the fragment if one was given, else the activity. The host must pass its
 * onActivityResult calls to this same instance, because imageFile, the file that the camera and
 * crop write into, lives only here. A result that needs cropping starts UCrop and finishes on the
 * later REQUEST_CODE_CROP result.
 */
package com.soldaren.wallpaper.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melnodex.componentbase.video_template.config.ISelectPicPopupWindow;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.utils.FileProviderUtil;
import com.soldaren.common.utils.PermissionUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 选择图片的弹出窗口，支持拍照和从相册选择，可选裁剪。拍照权限由此Popupwindow申请
 */
public class SelectPicPopupWindow extends PopupWindow implements ISelectPicPopupWindow {

    private static final String TAG = SelectPicPopupWindow.class.getSimpleName();

    /**
     * Codes passed to OnSelectListener.onSelectFailed: no activity to launch from, no usable
     * output file or URI for imageFile, and a result that carried no image.
     */
    public static final int ERROR_CODE_ACTIVITY_EMPTY = 2001; // ActivityEmpty
    public static final int ERROR_CODE_CREATE_IMAGE_FILE = 2002; // 创建图片文件失败
    public static final int ERROR_CODE_URI_EMPTY = 2003; // Uri为空

    public interface OnSelectListener {
        /**
         * 选择失败
         * @param errorCode {@link #ERROR_CODE_ACTIVITY_EMPTY}
         * {@link #ERROR_CODE_CREATE_IMAGE_FILE}
         * {@link #ERROR_CODE_URI_EMPTY}
         */
        void onSelectFailed(int errorCode);

        /**
         * 选择完成
         *
         * @param uri      selected file uri
         * @param filePath selected local file path
         */
        void onSelectFinish(Uri uri, String filePath);
    }
    /**
     * Request codes sent to startActivityForResult and matched in onActivityResult; hosts sharing
     * this instance should avoid reusing these numbers for their own requests.
     */
    public static final int REQUEST_CODE_CAMERA = 1003;
    public static final int REQUEST_CODE_ALBUM = 1005;
    private static final int REQUEST_CODE_LOCAL_PICK = 1004;
    public static final int REQUEST_CODE_CROP = 1006;

    /**
     * Shared live with the Builder that created this window: setter calls on either object write
     * the same fields.
     */
    Builder builder;
    /**
     * 拍照及裁剪输出的图片文件
     */
    private File imageFile;

    /**
     * Collects the launch host, listener and crop settings; build() hands this exact object to the
     * window rather than a snapshot.
     */
    public static class Builder {
        Activity activity;
        private Fragment fragment;
        private OnSelectListener listener;
        private int aspectX;
        private int aspectY;
        private int outputWidth;
        private int outputHeight;
        private boolean needCrop;
        private boolean useOwnerAlbum;

        public Builder(@NonNull Activity activity) {
            this.activity = activity;
            initDefaults();
        }

        /**
         * fragment.getActivity() may return null for a detached fragment; show and the launch
         * methods then report ERROR_CODE_ACTIVITY_EMPTY instead of throwing.
         */
        public Builder(@NonNull Fragment fragment) {
            this.fragment = fragment;
            this.activity = fragment.getActivity();

            initDefaults();
        }

        /**
         * Defaults: crop on, 1:1 aspect, result capped at 600 x 600, in-app album.
         */
        private void initDefaults() {
            needCrop = true;
            aspectX = 1;
            aspectY = 1;
            outputWidth = 600;
            outputHeight = 600;
            useOwnerAlbum = true;
        }

        public Builder setAspect(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        public Builder setNeedCrop(boolean needCrop) {
            this.needCrop = needCrop;
            return this;
        }

        public Builder setOnSelectListener(OnSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOutput(int width, int height) {
            this.outputWidth = width;
            this.outputHeight = height;
            return this;
        }

        public Builder setUseOwnerAlbum(boolean use) {
            this.useOwnerAlbum = use;
            return this;
        }


        public SelectPicPopupWindow build() {
            return new SelectPicPopupWindow(this);
        }

        public void show() {
            build().show();
        }
    }

    @Override
    public void setAspect(int aspectX, int aspectY) {
        builder.setAspect(aspectX, aspectY);
    }

    @Override
    public void setNeedCrop(boolean needCrop) {
        builder.setNeedCrop(needCrop);
    }

    @Override
    public void setOnSelectListener(ISelectPicPopupWindow.OnSelectListener listener) {
        // The interface listener is wrapped, so builder.listener is never null after this call
        // even when null is passed; callbacks are then dropped inside the wrapper.
        builder.setOnSelectListener(new OnSelectListener() {
            @Override
            public void onSelectFailed(int errorCode) {
                if (listener != null) {
                    listener.onSelectFailed(errorCode);
                }
            }

            @Override
            public void onSelectFinish(Uri uri, String filePath) {
                if (listener != null) {
                    listener.onSelectFinish(uri, filePath);
                }
            }
        });
    }

    @Override
    public void setOutput(int width, int height) {
        builder.setOutput(width, height);
    }

    @Override
    public void setUseOwnerAlubm(boolean use) {
        builder.setUseOwnerAlbum(use);
    }

    /**
     * Builds the popup view on each call and shows it over the activity's content view; with no
     * activity, the listener gets ERROR_CODE_ACTIVITY_EMPTY and nothing is shown.
     */
    @Override
    public void show() {
        if (builder == null) {
            return;
        }
        if (builder.activity == null) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_ACTIVITY_EMPTY);
            }
            return;
        }
        View v = View.inflate(builder.activity, R.layout.wallpaperdd_select_pic_popupwindow, null);
        // The popup is dismissed before the permission request, so any permission dialog appears
        // over the host screen rather than over this overlay.
        v.findViewById(R.id.take_photos_tv).setOnClickListener(view -> {
            fadeBackground(false, v);
            PermissionUtil.requestCameraPermission(builder.activity, PermissionDialog.ACTION_MESSAGE_TAKE_PHOTOS,
                    new SelectPicPermissionListener(SelectPicPopupWindow.this));
        });
        v.findViewById(R.id.album_choose_tv).setOnClickListener(view -> {
            openAlbum();
            fadeBackground(false, v);
        });
        // Tapping anywhere on the root view outside the two options closes the popup with no
        // callback to the listener.
        v.setOnClickListener(view -> {
            fadeBackground(false, v);
        });
        // Starts the 150 ms dim animation on the root view before it is attached, so the first
        // frames are ready when the popup appears.
        fadeBackground(true, v);
        setContentView(v);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true); // 设置PopupWindow可触摸
        setFocusable(true);
        setOutsideTouchable(false); // 设置非PopupWindow区域不可触摸
        setBackgroundDrawable(new ColorDrawable());
        showAtLocation((View) builder.activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    private SelectPicPopupWindow(Builder builder) {
        this.builder = builder;
    }

    /**
     * Chooses between the in-app album and the system picker from useOwnerAlbum. In the in-app
     * case with crop on, the crop target file is prepared here because LocalDataActivity crops
     * inside its own screen and writes straight into imageFile.
     */
    private void openAlbum() {
        if (builder.activity == null) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_ACTIVITY_EMPTY);
            }
            return;
        }
        // 从图库选择
        if (builder.useOwnerAlbum) {
            // Select mode limited to a single item, so the result list read in onActivityResult
            // holds at most one entry.
            LocalDataOption option = new LocalDataOption()
                    .setPageType(LocalDataOption.EPageType.SELECT)
                    .setDataType(253)
                    .setSelectMaxSize(1);
            if (builder.needCrop) {
                option.setNeedCrop(true);
                // imageFile is created once per popup and reused, so a second pick overwrites the
                // first file; exists() catches a creation that failed inside createImageFile.
                if (imageFile == null) {
                    createImageFile();
                }
                if (!imageFile.exists()) {
                    if (builder.listener != null) {
                        builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                    }
                    return;
                }
                Uri imageUri = FileProviderUtil.getUriForFile23(imageFile);
                if (imageUri == null) {
                    if (builder.listener != null) {
                        builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                    }
                    return;
                }
                option.setCropOptions(buildCropOptions(), imageUri);
            }
            if (builder.fragment != null) {
                LocalDataActivity.startForResult(builder.fragment, REQUEST_CODE_ALBUM, option);
            } else {
                LocalDataActivity.startForResult(builder.activity, REQUEST_CODE_ALBUM, option);
            }
        } else {
            // Asks the system for any app that can pick from the external image store;
            // resolveActivity returning null means no such app, which is shown as a toast instead
            // of a failure callback.
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (builder.activity.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                // Launch errors are only shown as a toast; the listener is not told.
                try {
                    if (builder.fragment != null) {
                        builder.fragment.startActivityForResult(i, REQUEST_CODE_ALBUM);
                    } else {
                        builder.activity.startActivityForResult(i, REQUEST_CODE_ALBUM);
                    }
                } catch (Exception e) {
                    ToastUtil.showShort("打开图库失败！");
                }
            } else {
                ToastUtil.showShort("打开图库失败！");
            }
        }
    }

    /**
     * Package-private so it can be called once camera permission is granted. The camera app writes
     * the full-size picture into imageFile through EXTRA_OUTPUT, so the later REQUEST_CODE_CAMERA
     * result reads the file instead of the returned intent.
     */
    final void takePhoto() {
        if (builder.activity == null) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_ACTIVITY_EMPTY);
            }
            return;
        }
        if (imageFile == null) {
            createImageFile();
        }
        if (!imageFile.exists()) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
            }
            return;
        }
        Intent tempIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tempIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtil.getUriForFile(imageFile));
        if (builder.activity.getPackageManager().resolveActivity(tempIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            if (builder.fragment != null) {
                builder.fragment.startActivityForResult(tempIntent, REQUEST_CODE_CAMERA);
            } else {
                builder.activity.startActivityForResult(tempIntent, REQUEST_CODE_CAMERA);
            }
        } else {
            ToastUtil.showShort("打开相机失败！");
        }
    }

    /**
     * Cancelled or failed results return silently with no listener call. Each branch either
     * reports to the listener, fails with an error code, or starts UCrop, whose own result arrives
     * later as REQUEST_CODE_CROP.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        Uri uri = null;
        switch (requestCode) {
            case REQUEST_CODE_ALBUM:
                // 需要裁剪
                if (builder.needCrop && builder.useOwnerAlbum) {
                    // LocalDataActivity has already written the cropped image into imageFile, so
                    // its URI is reported without reading the returned intent.
                    if (builder.listener != null)
                    {
                        if(imageFile == null)
                        {
                            builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                            return;
                        }
                        Uri tempUri = FileProviderUtil.getUriForFile23(imageFile);
                        if (tempUri == null) {
                            builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                            return;
                        }
                        String filePath = parseFilePath(builder.activity, tempUri);
                        builder.listener.onSelectFinish(tempUri, filePath);
                    }
                    return;
                }
                if (builder.useOwnerAlbum) {
                    if (data != null) {
                        // The in-app album returns its selection as a parcelable list under
                        // "key_select_datas"; only the first WallpaperData is used, and its url
                        // field is treated as a local file path.
                        ArrayList parcelableArrayListExtra = data.getParcelableArrayListExtra("key_select_datas");
                        if (parcelableArrayListExtra != null && parcelableArrayListExtra.size() > 0 && parcelableArrayListExtra.get(0) instanceof WallpaperData) {
                            WallpaperData wallpaperData = (WallpaperData)parcelableArrayListExtra.get(0);
                            uri = FileProviderUtil.getUriForFile23(new File(wallpaperData.url));
                        }
                    }
                } else {
                    if (data != null) {
                        uri = data.getData();
                    }
                }
                if (uri == null) {
                    if (builder.listener != null) {
                        builder.listener.onSelectFailed(ERROR_CODE_URI_EMPTY);
                    }
                    return;
                }
                // Reached with crop on only for the system gallery, since the in-app album crops
                // within its own screen and its result is reported straight away above.
                if (builder.needCrop) {
                    startCrop(uri);
                    return;
                }
                if (builder.listener != null) {
                    String filePath = parseFilePath(builder.activity, uri);
                    builder.listener.onSelectFinish(uri, filePath);
                }
                break;
            // The camera result intent is ignored; the image is whatever the camera wrote into
            // imageFile, wrapped again as a content URI.
            case REQUEST_CODE_CAMERA:
                if (imageFile == null) {
                    if (builder.listener != null) {
                        builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                    }
                    return;
                }
                Uri tempUri = FileProviderUtil.getUriForFile23(imageFile);
                if (tempUri == null) {
                    if (builder.listener != null) {
                        builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                    }
                    return;
                }
                // With crop on, the taken photo's URI becomes the UCrop input, and the listener is
                // called only after the crop result.
                if (builder.needCrop) {
                    startCrop(tempUri);
                    return;
                }
                if (builder.listener != null) {
                    String filePath = parseFilePath(builder.activity, tempUri);
                    builder.listener.onSelectFinish(tempUri, filePath);
                }
                break;
            // A result under this code carries the same "key_select_datas" list; here the item's
            // localPath field is used instead of url.
            case REQUEST_CODE_LOCAL_PICK:
                ArrayList dataArrayList = data.getParcelableArrayListExtra("key_select_datas");
                if (dataArrayList != null && dataArrayList.get(0) instanceof WallpaperData) {
                    String filePath = ((WallpaperData) dataArrayList.get(0)).localPath;
                    if (builder.needCrop) {
                        Uri fileUri = FileProviderUtil.getUriForFile23(new File(filePath));
                        startCrop(fileUri);
                        return;
                    } else {
                        if (builder.listener != null) {
                            Uri resultUri = FileProviderUtil.getUriForFile(new File(filePath));
                            builder.listener.onSelectFinish(resultUri, filePath);
                        }
                    }
                } else {
                    if (builder.listener != null) {
                        builder.listener.onSelectFailed(ERROR_CODE_URI_EMPTY);
                    }
                    return;
                }
                break;
            // UCrop has written the cropped image into imageFile, so the reported URI and path
            // always point at that file, not at the crop source.
            case REQUEST_CODE_CROP:
                if (builder.listener != null) {
                    if(imageFile == null)
                    {
                        builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                        return;
                    }
                    Uri tempUri1 = FileProviderUtil.getUriForFile23(imageFile);
                    if (tempUri1 == null) {
                        builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                        return;
                    }
                    String filePath = parseFilePath(builder.activity, tempUri1);
                    builder.listener.onSelectFinish(tempUri1, filePath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts UCrop from inputUri into imageFile, creating the file first if needed. The crop is
     * launched through the fragment when present so its result reaches that fragment; either way
     * it comes back as REQUEST_CODE_CROP.
     */
    private void startCrop(Uri inputUri) {
        if (builder.activity == null) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_ACTIVITY_EMPTY);
            }
            return;
        }
        if (imageFile == null) {
            createImageFile();
        }
        if (!imageFile.exists()) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
            }
            return;
        }
        Uri cropUri = FileProviderUtil.getUriForFile23(imageFile);
        if (cropUri == null) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
            }
            return;
        }

        UCrop uCrop = UCrop.of(inputUri, cropUri)
                .withOptions(buildCropOptions());
        if (builder.fragment != null) {
            uCrop.start(builder.activity, builder.fragment, REQUEST_CODE_CROP);
        } else {
            uCrop.start(builder.activity, REQUEST_CODE_CROP);
        }
    }

    /**
     * Turns the Builder's aspect and output size into UCrop settings. For example, setAspect(16,
     * 9) with setOutput(1920, 1080) locks the crop frame to 16:9 and caps the result at 1920 x
     * 1080.
     */
    private UCrop.Options buildCropOptions() {
        UCrop.Options options = new UCrop.Options();
        options.withAspectRatio(builder.aspectX, builder.aspectY);
        options.withMaxResultSize(builder.outputWidth, builder.outputHeight);
        options.setHideBottomControls(true);
        options.setStatusBarColor(AppDepend.Ins.provideContext().getResources().getColor(R.color.wallpaperdd_colorPrimaryDark));
        options.setToolbarColor(AppDepend.Ins.provideContext().getResources().getColor(R.color.wallpaperdd_crop_title_bg_color));
        // Enables every gesture on each of UCrop's three control tabs, while the bottom controls
        // stay hidden.
        options.setAllowedGestures(UCropActivity.ALL, UCropActivity.ALL, UCropActivity.ALL);
        return options;
    }

    /**
     * Names the file "selectpic_<millis>.jpg" in the app's external cache directory. If
     * createNewFile throws, the error is only logged; callers find out through imageFile.exists().
     */
    private void createImageFile() {
        imageFile = new File(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.CACHE),
                "selectpic_" + System.currentTimeMillis() + ".jpg");
        try {
            imageFile.createNewFile();
        } catch (IOException e) {
            DDLog.e(TAG, "createImageFile: " + e.getMessage());
        }
    }

    /**
     * Looks up the MediaStore DATA column for the URI. If the query, the cursor or the column
     * fails, the exception is caught and the URI's own path segment is returned instead, so the
     * result may not be a real filesystem path.
     */
    private String parseFilePath(Context context, @NonNull Uri uri) {
        String filePath;
        Uri finalUri = uri;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualImageCursor;
            actualImageCursor = context.getContentResolver().query(finalUri, proj, null, null, null);
            actualImageCursor.moveToFirst();
            filePath = actualImageCursor.getString(actualImageCursor.getColumnIndex(proj[0]));
            actualImageCursor.close();
        } catch (Exception e) {
            DDLog.e(TAG, "parseFilePath: " + e.getMessage());
            filePath = finalUri.getPath();
        }
        return filePath;
    }

    /**
     * Despite its name, only the show branch animates: the root background goes from transparent
     * to black at alpha 0.6, which is ARGB alpha 0 to 153 (255 x 0.6) over 150 ms. The hide branch
     * just dismisses the popup at once.
     */
    private void fadeBackground(boolean isShow, final View view) {
        if (isShow) {
            ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 0.6f).setDuration(150);
            anim.addUpdateListener(valueAnimator -> view.setBackgroundColor(Color.argb((int) (255 * (float) valueAnimator.getAnimatedValue()), 0, 0, 0)));
            anim.start();
        } else {
            dismiss();
        }
    }
}
