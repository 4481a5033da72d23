/*
 * Edits the signed-in user's nickname, description, avatar and header background and saves the
 * changes. The user data arrives as a parcelable extra. Text edits and picked images set a shared
 * profileChanged flag, and picked images also store their local file paths. Saving wraps the
 * picked images in WallpaperData items and hands them to the BCSUpload singleton; after the
 * upload, a report step calls setUserProfile with the upload URIs and the text. Progress, success
 * and failure come back through the listener set just before the upload. The picker popup is kept
 * in a field so onActivityResult can forward image-picking results to it.
 */
package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.BitmapUtil;
import com.soldaren.common.utils.FastBlurUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.api.BCSUpload;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.view.SelectPicPopupWindow;

import java.util.ArrayList;
import java.util.List;

@StatisticsPage("编辑用户资料")
public class EditUserInfoActivity extends BaseActivity {
    /**
     * Request code used by both startForResult overloads; after a successful save the caller gets
     * RESULT_OK under this code.
     */
    public static final int REQUEST_CODE_EDIT_USERINFO = 1002;
    private static final String KEY_USER_DATA = "key_user_data";
    /**
     * Lets the layout extend behind the status and navigation bars; onCreate pairs this with the
     * translucent window flags.
     */
    private static final int DEFAULT_FLAG = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    private UserData userData;
    private EditText nicknameEditText;
    private EditText despEditText;
    private ImageView avatarImageView;
    private ImageView topBgImageView;
    private ProgressDialog uploadProgressDialog;

    private SelectPicPopupWindow selectPicPopupWindow;

    /**
     * Set by any text change or image pick. When it is false, a save just closes the screen
     * without contacting the server.
     */
    private boolean profileChanged;
    /**
     * Local paths of newly picked images; null means that image is unchanged and is not uploaded.
     */
    private String bgPath;
    private String avatarPath;

    /**
     * Created on first use and then reused; neither the back key nor a tap outside closes it.
     */
    private void showUploadProgress() {
        if (uploadProgressDialog == null) {
            uploadProgressDialog = new ProgressDialog(mActivity);
            uploadProgressDialog.setMessage("正在上传...");
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setCanceledOnTouchOutside(false);
        }
        if (!uploadProgressDialog.isShowing()) {
            uploadProgressDialog.show();
        }
    }

    /**
     * The result comes back to the activity's onActivityResult with REQUEST_CODE_EDIT_USERINFO.
     */
    public static void startForResult(Activity activity, UserData user) {
        Intent intent = new Intent(activity, EditUserInfoActivity.class);
        intent.putExtra(KEY_USER_DATA, user);
        activity.startActivityForResult(intent, REQUEST_CODE_EDIT_USERINFO);
    }

    /**
     * This overload sends the result to the fragment instead of its activity.
     */
    public static void startForResult(Fragment fragment, UserData user) {
        Intent intent = new Intent(fragment.getActivity(), EditUserInfoActivity.class);
        intent.putExtra(KEY_USER_DATA, user);
        fragment.startActivityForResult(intent, REQUEST_CODE_EDIT_USERINFO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 把选图结果交给弹窗处理
        if (selectPicPopupWindow != null) {
            selectPicPopupWindow.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing or unusable user data has already finished the activity, so no layout is set up.
        if (!isUserDataValid()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Set after the window flags so the content draws under the transparent bars.
        getWindow().getDecorView().setSystemUiVisibility(DEFAULT_FLAG);
        setContentView(R.layout.wallpaperdd_activity_edit_user_info);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (selectPicPopupWindow != null && selectPicPopupWindow.isShowing()) {
            selectPicPopupWindow.dismiss();
        }
        dismissUploadProgress();
        uploadProgressDialog = null;
        BCSUpload.getInstance().onDestroy();
        super.onDestroy();
    }

    private boolean isUserDataValid() {
        Intent intent = getIntent();
        userData = intent.getParcelableExtra(KEY_USER_DATA);
        // Rejected when there is no data, or when it has neither a positive suid nor a non-empty
        // utoken; either one alone is enough to continue.
        if (userData == null || (userData.getSuid() <= 0 && (StringUtils.isEmpty(userData.getUtoken())))) {
            finish();
            ToastUtil.showShort("获取用户信息失败！");
            return false;
        }
        // Clears the edit state on every creation, since onCreate calls this check first.
        bgPath = null;
        avatarPath = null;
        profileChanged = false;
        return true;
    }

    private void initViews() {
        nicknameEditText = findViewById(R.id.nickname_et);
        despEditText = findViewById(R.id.desp_et);
        avatarImageView = findViewById(R.id.change_user_head_iv);
        topBgImageView = findViewById(R.id.top_bg_iv);
        Toolbar toolbar = findViewById(R.id.toolbar_view);
        setSupportActionBar(toolbar);

        nicknameEditText.setText(userData.getName());
        // Places the cursor at the end of the prefilled nickname.
        nicknameEditText.setSelection(nicknameEditText.length());
        despEditText.setText(userData.getDesp());
        ImageLoaderUtil.displayImage(userData.getBg(), topBgImageView);
        // picurl is preferred; pic is shown only when picurl is null.
        if (userData.getPicurl() != null) {
            ImageLoaderUtil.displayImage(userData.getPicurl(), avatarImageView);
        } else {
            ImageLoaderUtil.displayImage(userData.getPic(), avatarImageView);
        }

        // One watcher is shared by both fields. It is added after the setText calls above, so
        // filling in the initial values does not mark the profile as changed.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                profileChanged = true;
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        };
        nicknameEditText.addTextChangedListener(textWatcher);
        despEditText.addTextChangedListener(textWatcher);

        // 点击了更改头像按钮
        findViewById(R.id.change_user_head_fl).setOnClickListener(v -> {
            pickAvatar();
        });

        // 点击了更改背景按钮
        findViewById(R.id.change_bg_tv).setOnClickListener(v -> {
            pickBackground();
        });

        // 点击了提交按钮
        findViewById(R.id.save_tv).setOnClickListener(v -> {
            saveProfile();
        });

        // 点击了返回按钮
        findViewById(R.id.title_back_iv).setOnClickListener(v -> {
            finish();
        });
    }

    private void saveProfile() {
        if (!profileChanged) {
            // 信息未更改，无需上传
            finish();
            return;
        }
        final String nicknameStr = nicknameEditText.getText().toString();
        // An empty nickname is rejected before the progress dialog appears; an empty description
        // is allowed.
        if (StringUtils.isEmpty(nicknameStr)) {
            ToastUtil.showShort("请输入昵称！");
            return;
        } else {
            showUploadProgress();
        }

        final String despStr = despEditText.getText().toString();
        ArrayList<BaseData> pics = new ArrayList<>();
        // The avatar is added before the background, so when both are picked the avatar is at
        // index 0.
        if (avatarPath != null) {
            WallpaperData avatarData = new WallpaperData();
            avatarData.localPath = avatarData.url = avatarPath;
            // File size comes from FileUtil.getDirSize and is cast to int; getBitmapSize fills the
            // array with width first, then height.
            avatarData.size_in_byte = (int) FileUtil.getDirSize(avatarData.url);
            int[] sizes = new int[2];
            BitmapUtil.getBitmapSize(avatarData.url, sizes);
            avatarData.width = sizes[0];
            avatarData.height = sizes[1];
            pics.add(avatarData);
        }
        if (bgPath != null) {
            WallpaperData bgData = new WallpaperData();
            bgData.localPath = bgData.url = bgPath;
            bgData.size_in_byte = (int) FileUtil.getDirSize(bgData.url);
            int[] sizes = new int[2];
            BitmapUtil.getBitmapSize(bgData.url, sizes);
            bgData.width = sizes[0];
            bgData.height = sizes[1];
            pics.add(bgData);
        }

        // The listener is set on the shared uploader before putObjects so that this save's events
        // reach this screen.
        BCSUpload.getInstance().setListener(new BCSUpload.UploadListener() {
            @Override
            public void onUploadBegin() {
                if (uploadProgressDialog != null) {
                    uploadProgressDialog.setMessage("正在上传...");
                }
            }

            @Override
            public void onUploadProgress(long progress, long total) {
                if (uploadProgressDialog != null) {
                    // Integer percent, e.g. 512 of 2048 bytes gives 25.
                    long percent = progress * 100 / total;
                    uploadProgressDialog.setMessage("正在上传(" + percent + "%)...");
                }
            }

            @Override
            public void onOneSuccess(int index, int length) {

            }

            @Override
            public void onAllSuccess() {
                // Does nothing when mActivity is null, which guards callbacks that arrive after
                // teardown.
                if (mActivity == null) {
                    return;
                }
                dismissUploadProgress();
                ToastUtil.showShort("保存成功！");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onUploadFailed(int errCode, Object reason) {
                showSaveError(errCode);
            }
        });

        // The lambda is the report step. It derives upload URIs from the local paths, passing null
        // for an image that was not picked, and submits the profile with the blocking execute(). A
        // response with err == 0 counts as success, reported together with the server prompt.
        BCSUpload.getInstance().putObjects(pics, results -> {
            String avatarUri = BCSUpload.getUploadUri(null, avatarPath, false);
            String bgUri = BCSUpload.getUploadUri(null, bgPath, false);

            ApiResponse<Void> resp = AppDepend.Ins.provideDataManager().setUserProfile(avatarUri, bgUri, nicknameStr, despStr)
                    .execute();
            return new BCSUpload.ReportResult(resp.getErr() == 0, resp.getPrompt());
        });
    }

    private void dismissUploadProgress() {
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
            uploadProgressDialog.dismiss();
        }
    }

    /**
     * isFastClick drops rapid repeated taps so that only one picker opens.
     */
    private void pickAvatar() {
        if (CommonUtils.isFastClick()) {
            return;
        }
        // The avatar is cropped square (1:1) with a 300×300 output.
        selectPicPopupWindow = new SelectPicPopupWindow.Builder(mActivity)
                .setAspect(1, 1)
                .setOutput(300, 300)
                .setOnSelectListener(new SelectPicPopupWindow.OnSelectListener() {
                    @Override
                    public void onSelectFinish(Uri uri, String path) {
                        avatarPath = path;
                        profileChanged = true;
                        if (avatarImageView != null) {
                            avatarImageView.setImageURI(uri);
                        }
                    }

                    @Override
                    public void onSelectFailed(int code) {
                    }
                }).build();

        selectPicPopupWindow.show();
    }

    private void pickBackground() {
        if (CommonUtils.isFastClick()) {
            return;
        }
        // The background is cropped to 6:5 with a 1080×900 output.
        selectPicPopupWindow = new SelectPicPopupWindow.Builder(mActivity)
                .setAspect(6, 5)
                .setOutput(1080, 900)
                .setOnSelectListener(new SelectPicPopupWindow.OnSelectListener() {
                    @Override
                    public void onSelectFinish(Uri uri, String path) {
                        bgPath = path;
                        profileChanged = true;
                        if (topBgImageView != null) {
                            // The header preview is built from a 50×50 load of the picked file,
                            // which is blurred before display instead of showing the full-size
                            // picture.
                            ImageLoaderUtil.loadImage(path, new ImageSize(50, 50), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    if (mActivity == null || topBgImageView == null) {
                                        return;
                                    }
                                    // The source bitmap is recycled once the blur finishes; a null
                                    // result leaves the previous background in place.
                                    FastBlurUtil.doBlurAsync(loadedImage, 1, 0, (Bitmap result) -> {
                                        if (loadedImage != null) {
                                            loadedImage.recycle();
                                        }
                                        if (result == null) {
                                            return;
                                        }
                                        if (topBgImageView != null) {
                                            topBgImageView.setImageBitmap(result);
                                        }
                                    });
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onSelectFailed(int code) {

                    }
                }).build();
        selectPicPopupWindow.show();
    }

    /**
     * Maps uploader error codes to messages: 1000 file not found, 1001 upload failed, 1002 network
     * error. Code 1003 and any other code get generic texts.
     */
    private void showSaveError(int errCode) {
        if (mActivity == null) {
            return;
        }
        dismissUploadProgress();
        String prompt;
        switch (errCode) {
            case 1000:
                prompt = "保存失败！文件未找到";
                break;
            case 1001:
                prompt = "保存失败！上传文件失败";
                break;
            case 1002:
                prompt = "保存失败！网络错误";
                break;
            case 1003:
                prompt = "保存失败！";
                break;
            default:
                prompt = "很抱歉，保存失败了，请稍后重试。";
                break;
        }
        ToastUtil.showLong(prompt);
    }
}
