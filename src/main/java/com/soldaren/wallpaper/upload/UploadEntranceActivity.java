/*
 * Lets the user choose up to nine local pictures or videos, add a description and tags, and submit
 * them for upload, then closes with a result for the caller. The starting item comes from the
 * launching intent. If no existing file is passed in, the local picker opens at once, and an empty
 * first pick closes the screen. The picture grid and tag grid feed submitUpload, which registers a
 * listener on the shared UploadManager and then starts the upload. That listener's callbacks drive
 * the button text, the progress dialog and the uploading flag, and finish asks for confirmation
 * while pictures remain selected or an upload runs.
 */
package com.soldaren.wallpaper.upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.LocalWallpaperActivity;
import com.soldaren.wallpaper.activity.WallpaperBaseActivity;
import com.soldaren.wallpaper.adapter.TagAdapter;
import com.soldaren.wallpaper.adapter.UploadEntrancePicAdapter;
import com.soldaren.wallpaper.data.BaseData;
import com.soldaren.wallpaper.data.UserData;
import com.soldaren.wallpaper.data.UserPostList;
import com.soldaren.wallpaper.data.VideoData;
import com.soldaren.wallpaper.data.WallpaperData;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.local.LocalDataActivity;
import com.soldaren.wallpaper.local.LocalDataList;
import com.soldaren.wallpaper.utils.SettingsManager;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.ToastUtils;
import com.soldaren.wallpaper.utils.LoginManager;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.ConfigParser;
import com.soldaren.wallpaper.utils.FileUtils2;
import com.soldaren.wallpaper.utils.statistics.StatisticsReporter;
import com.soldaren.wallpaper.view.CustomDialog;
import com.soldaren.wallpaper.view.GridSpacingDecoration;
import com.soldaren.wallpaper.view.LongPressDragListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class UploadEntranceActivity extends WallpaperBaseActivity {
    /**
     * Key under which both launch methods put the parcelable BaseData that loadIntentData reads
     * back.
     */
    public static final String EXTRA_BASE_DATA = "key_base_data";

    private EditText descEditText; // 图片描述
    private TextView tagTextView;
    private RecyclerView tagRecyclerView;
    private RecyclerView picRecyclerView;
    private Button submitButton;

    /**
     * Filled once in loadIntentData, before initViews builds the TagAdapter over it.
     */
    private List<String> tagList;

    /**
     * The picture adapter is built over this list, and it is handed to the picker as the current
     * selection and to the upload. It is set to null after success so that finish takes its plain
     * branch.
     */
    private ArrayList<BaseData> selectedData; // 选中的数据

    private UploadEntrancePicAdapter picAdapter;
    private TagAdapter tagAdapter;
    private ItemTouchHelper itemTouchHelper;
    private ProgressDialog progressDialog;

    /**
     * Set in submitUpload and cleared in the error and success callbacks. While it is true, add
     * and delete taps are refused, drags do not start, and finish asks first.
     */
    private boolean uploading = false; // 是否正在上传

    /**
     * Stays true while the screen opened straight into the picker with nothing chosen. Until the
     * first non-empty pick arrives, a missing or empty result closes the screen.
     */
    private boolean awaitingSelection = true;

    /**
     * Request code for the local picker; onActivityResult only handles results that carry it.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int MAX_SELECT_COUNT = 9;
    public static final String UPLOAD_PATH_PREFIX = "upload/";
    /**
     * Preference holding the accumulated "$url$path" history written by saveUploadRecord.
     */
    public static final String PREF_UPLOAD_PATH = "pref_upload_path";
    /**
     * Wall-clock milliseconds of the last successful upload, written in onUploadSuccess.
     */
    public static final String PREF_UPLOAD_LAST_TIME = "pref_upload_last_time";

    /**
     * Starts for a result, so the caller can tell from RESULT_OK whether an upload finished. Only
     * VideoData or WallpaperData whose file exists is preselected.
     */
    public static void launch(Activity activity, int requestCode, BaseData data) {
        Intent intent = new Intent(activity, UploadEntranceActivity.class);
        intent.putExtra(EXTRA_BASE_DATA, data);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment variant; the result is delivered to the fragment rather than its activity.
     */
    public static void launch(Fragment fragment, int requestCode, BaseData data) {
        Intent intent = new Intent(fragment.getActivity(), UploadEntranceActivity.class);
        intent.putExtra(EXTRA_BASE_DATA, data);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_upload_entrance_new);

        // Order matters: loadIntentData creates selectedData and tagList, which initViews wraps in
        // adapters, and bindListeners needs picAdapter to exist already.
        loadIntentData();
        initViews();
        bindListeners();
        // With a preselected file the picker is skipped. Otherwise awaitingSelection stays true,
        // so backing out of the picker closes this screen.
        if (selectedData.size() > 0) {
            awaitingSelection = false;
        } else {
            openLocalPicker();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before its reference is dropped, so a showing dialog does not
        // outlive the window.
        dismissProgressDialog();
        progressDialog = null;

        // Clears the list that tapping a picture installs in WallpaperListManager.
        WallpaperListManager.getInstance().setCurrentLocalList(null); // 清除本地列表
    }

    /**
     * Chooses RESULT_OK over RESULT_CANCELED in the plain branch of finish; only onUploadSuccess
     * sets it.
     */
    private boolean uploadSucceeded = false;

    private void loadIntentData() {
        // May be null; then both instanceof checks fail, path stays null and nothing is
        // preselected.
        BaseData data = getIntent().getParcelableExtra(EXTRA_BASE_DATA);

        selectedData = new ArrayList<>();
        tagList = new ArrayList<>();
        uploading = false;
        String path = null;

        if (data instanceof VideoData) {
            VideoData temp = (VideoData) data;
            path = temp.path;
        } else if (data instanceof WallpaperData) {
            WallpaperData temp = (WallpaperData) data;
            path = temp.localPath;
        }

        // For example, a WallpaperData whose localPath no longer exists is not preselected, so the
        // picker opens instead.
        if (!StringUtils.isEmpty(path) && FileUtils2.fileExists(path) ) {
            // 传入的文件存在时预先选中
            selectedData.add(data);
        }

        String tagsString = SettingsManager.getInstance().getValue("upload_tags");
        // The built-in bar-separated list is the fallback for the upload_tags setting.
        tagsString = ConfigParser.valueOrDefault(tagsString, "壁纸|自拍|文字|随手拍|明星|二次元|王者荣耀|萌宠|花|爱情|鹿晗|TFBoys|汽车|头像|搞怪|美女|高清|游戏|性感|风景");
        // split takes a regular expression, so the bar is escaped; "a|b|c" gives three tags.
        String [] temp = tagsString.split("\\|");
        tagList.addAll(Arrays.asList(temp));
    }

    private void initViews() {
        descEditText = (EditText) findViewById(R.id.desc_et);
        tagTextView = (TextView) findViewById(R.id.tag_tv);
        tagRecyclerView = (RecyclerView) findViewById(R.id.select_tag_rv);
        picRecyclerView = (RecyclerView) findViewById(R.id.pic_rv);
        submitButton = (Button) findViewById(R.id.submit_btn);

        TextView title = (TextView) findViewById(R.id.title_name_tv);
        title.setText("上传");

        // A remote hint replaces the layout's hint only when it is non-empty.
        String t = StatisticsReporter.getOnlineParam(context, "upload_desc_hint_text");
        if (!StringUtils.isEmpty(t)) {
            descEditText.setHint(t);
        }

        // 标签列表
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
        tagRecyclerView.setLayoutManager(gridLayoutManager);
        tagRecyclerView.addItemDecoration(new GridSpacingDecoration(AppUtils.dip2px(10.0F), AppUtils.dip2px(10.0F)));
        tagAdapter = new TagAdapter(context, tagList);
        // The label is rebuilt from the whole selected set on each toggle. Tags A and B give "# A
        // B " with a trailing space, and no tags leave just "# ".
        tagAdapter.setTagSelectListener(new TagAdapter.TagSelectListener() {
            @Override
            public void onTagSelected(int position, String tag, boolean isSelected) {
                AppUtils.hideSoftKeyboard(context);
                if (tagTextView == null || tagAdapter == null) {
                    return;
                }
                // 更新TextView 中的文字
                Set<String> tagset = tagAdapter.getSelectedTags();
                StringBuilder sb = new StringBuilder();
                sb.append("# ");
                for (String s : tagset) {
                    sb.append(s).append(" ");
                }
                tagTextView.setText(sb.toString());
            }
        });
        tagRecyclerView.setAdapter(tagAdapter);

        // 选择的图片列表
        GridLayoutManager picGridLayoutManager = new GridLayoutManager(context, 4);
        picRecyclerView.setLayoutManager(picGridLayoutManager);
        picRecyclerView.addItemDecoration(new PicSpacingDecoration());
        picAdapter = new UploadEntrancePicAdapter(selectedData);

        // Tapping a picture opens the viewer at the tapped position over a LocalDataList of the
        // current selection. The list is published through WallpaperListManager and cleared again
        // in onDestroy.
        picAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppUtils.hideSoftKeyboard(context);
                LocalDataList list = new LocalDataList(selectedData);
                WallpaperListManager.getInstance().setCurrentLocalList(list);
                LocalWallpaperActivity.startFromContext(context, WallpaperListManager.LID_LOCAL_LIST, position, null, null, null);
            }
        });

        // The callback's own long-press dragging is off, so drags start only from the
        // LongPressDragListener below, which can skip the last cell.
        ItemDragAndSwipeCallback mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(picAdapter) {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        };
        itemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(picRecyclerView);
        picRecyclerView.setAdapter(picAdapter);
    }

    private void bindListeners() {
        picAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Add and delete are both ignored during an upload, so the list passed to
                // UploadManager is not edited mid-upload.
                if (uploading) {
                    ToastUtils.showToast(context, "正在上传，不能操作！");
                    return;
                }

                AppUtils.hideSoftKeyboard(context);
                switch (view.getId()) {
                    case R.id.pic_add_iv:
                        openLocalPicker();
                        break;

                    case R.id.delete_iv:
                        removePicAt(position);
                        break;
                }
            }
        });

        picRecyclerView.addOnItemTouchListener(new LongPressDragListener(picRecyclerView) {
            @Override
            public void onItemLongPress(RecyclerView.ViewHolder vh) {
                if (uploading) {
                    return;
                }

                // 加号不能拖动
                if (vh.getLayoutPosition() != picAdapter.getItemCount() - 1) {
                    itemTouchHelper.startDrag(vh);
                }
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {

            }
        });

        // Returns false, so touches still reach the grid for taps and drags; the listener only
        // hides the keyboard.
        picRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                AppUtils.hideSoftKeyboard(context);
                return false;
            }
        });

        // Back goes through the overridden finish, so the confirmation dialog still applies.
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.position_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideSoftKeyboard(context);
                showCurrentLocation();
            }
        });

        // The view's selected state doubles as the expanded flag, and each tap flips both
        // together.
        findViewById(R.id.select_tag_spread_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tagAdapter == null) {
                    return;
                }
                AppUtils.hideSoftKeyboard(context);
                if (view.isSelected()) {
                    view.setSelected(false);
                    tagAdapter.setExpanded(false);
                } else {
                    view.setSelected(true);
                    tagAdapter.setExpanded(true);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideSoftKeyboard(context);
                submitUpload();
            }
        });

        // 点击根 view，关闭键盘
        findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideSoftKeyboard(context);
            }
        });
    }

    private void openLocalPicker() {
        // 打开本地图库选择图片
        if ("com.soldaren.wallpaper".equals(App.packageName)) {
            LocalDataActivity.startForResult(context, 1, 252,
                    false, true, MAX_SELECT_COUNT, REQUEST_CODE_SELECT, selectedData);
        } else {
            LocalDataActivity.startForResult(context, 1, 254,
                    false, true, MAX_SELECT_COUNT, REQUEST_CODE_SELECT, selectedData);
        }
    }

    private void removePicAt(int position) {
        // 删除图片
        if (picAdapter == null || picRecyclerView == null || selectedData == null || selectedData.size() <= position) {
            return;
        }
        picAdapter.deleteItem(position);
    }

    /**
     * Only shows a toast; no location is read.
     */
    private void showCurrentLocation() {
        // 显示当前的位置
        ToastUtils.showToast(context, "获取当前的位置");
    }

    private void submitUpload() {
        // 提交上传
        if (selectedData.isEmpty()) {
            ToastUtils.showToast(context, "您还没有选择图片哦~");
            return;
        }

        // 禁止再次点击
        submitButton.setClickable(false);
        uploading = true;
        showProgressDialog();

        String desc = descEditText.getText().toString();

        // 获取所有tag
        Set<String> tags = tagAdapter.getSelectedTags();

        // The listener goes on the shared singleton before upload is called, so callbacks from
        // this upload reach this activity.
        UploadManager.getInstance().setUploadListener(new UploadManager.UploadListener() {
            @Override
            public void onStart() {
                onUploadStart();
            }

            @Override
            public void onError(int errorCode, Object msg) {
                onUploadError(errorCode);
            }

            @Override
            public void onSuccess() {
                onUploadSuccess();
            }

            @Override
            public void onProgress(int uploaded, int total) {
                // Integer percent: 3 of 4 gives 75, and the value is capped at 100 if uploaded
                // exceeds total. Overall and per-file progress share one display.
                int percent = uploaded * 100 / total;
                percent = (percent > 100) ? 100 : percent;
                showUploadProgress(percent);
            }

            @Override
            public void onFileProgress(int uploaded, int total) {
                int percent = uploaded * 100 / total;
                percent = (percent > 100) ? 100 : percent;
                showUploadProgress(percent);
            }
        });

        // Selected tags are copied from the set into a new list, in the set's iteration order.
        UploadManager.getInstance().upload(selectedData, desc, new ArrayList<>(tags));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SELECT) {
            // A missing intent or an empty list here means the user backed out of the first pick.
            // finish then takes its plain branch, because selectedData is still empty.
            if (awaitingSelection) {//如果是此界面进来就直接进的图片选择界面
                if (data == null) {
                    finish();
                    return;
                }
                ArrayList<BaseData> tempData = data.getParcelableArrayListExtra("key_select_datas");
                if (tempData == null || tempData.size() == 0) {
                    finish();//关闭此界面
                    return;
                }
            }
            // Later picks are appended to the grid. Once awaitingSelection is cleared, later empty
            // results leave the screen open.
            if (resultCode == RESULT_OK) {
                ArrayList<BaseData> temp = data.getParcelableArrayListExtra("key_select_datas");
                if (temp != null && picAdapter != null) {
                    if (awaitingSelection && 0 == temp.size()) {
                        finish();
                        return;
                    }
                    picAdapter.appendItems(temp);//添加图片
                    awaitingSelection = false;
                }
            }
        }
    }

    @Override
    public void finish() {
        // Has three paths: uploading, pictures still selected, or neither. In the first two, OK
        // calls super.finish directly and skips setResult, so the caller gets the activity's
        // default result. Cancel only closes the dialog.
        if (uploading) {
            new CustomDialog.AlertDialogBuilder(context)
                .setTitle(getResources().getString(R.string.alert_dialog_header))
                .setMessage("确定不上传当前选中的图片吗？")
                .setPositiveButton(getResources().getString(R.string.text_ok_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            UploadEntranceActivity.super.finish();
                        }
                    })
                .setNegativeButton(getResources().getString(R.string.text_cancel_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                .show();
        } else if (selectedData != null && selectedData.size() > 0){
            new CustomDialog.AlertDialogBuilder(context)
                    .setTitle(getResources().getString(R.string.alert_dialog_header))
                    .setMessage("确定不上传当前选中的图片吗？")
                    .setPositiveButton(getResources().getString(R.string.text_ok_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    UploadEntranceActivity.super.finish();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.text_cancel_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                    .show();
        } else {
            // Reached when nothing is selected, including after a success that nulled
            // selectedData. Only in that case is the result RESULT_OK.
            Intent intent = new Intent();
            setResult(uploadSucceeded ? RESULT_OK : RESULT_CANCELED, intent);
            super.finish();
        }
    }

    /**
     * Shows 0% in both the button and the dialog as soon as the upload reports it has started.
     */
    private void onUploadStart() {
        if (submitButton != null) {
            submitButton.setText("正在上传(0%)...");
        }

        if (progressDialog != null) {
            progressDialog.setMessage("正在上传(0%)...");
        }
    }

    /**
     * Codes 1000 to 1003 each map to their own message, and any other code gets a generic retry
     * message. The button and flag are then restored so the user can submit again.
     */
    private void onUploadError(int errorCode) {
        if (submitButton != null) {
            String msg;
            switch (errorCode) {
                case 1003:
                    msg = "上传失败！服务器响应错误";
                    break;
                case 1002:
                    msg = "上传失败！网络错误";
                    break;
                case 1001:
                    msg = "上传失败！";
                    break;
                case 1000:
                    msg = "上传失败！文件未找到";
                    break;
                default:
                    msg = "很抱歉，上传失败了，请稍后重试。";
                    break;
            }

            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            submitButton.setText("提交");
            submitButton.setClickable(true);
            uploading = false; // 上传结束
            dismissProgressDialog();
        }
    }

    private void showUploadProgress(int percent) {
        if (submitButton != null) {
            submitButton.setText("正在上传(" + percent + "%)...");
        }

        if (progressDialog != null) {
            progressDialog.setMessage("正在上传(" + percent + "%)...");
        }
    }

    private void onUploadSuccess() {
        // 保存上传记录
        saveUploadRecord(context, selectedData);
        // Records when the last successful upload happened, alongside the path history saved just
        // above.
        PrefUtils.putLong(context, PREF_UPLOAD_LAST_TIME, System.currentTimeMillis());

        // 触发刷新用户的贡献列表
        UserData user = LoginManager.getInstance().getUserData();
        new UserPostList(user.getSuid(), user.getUtoken()).setForceOld();

        // 上传成功
        if (submitButton != null) {
            submitButton.setText("上传成功！点击返回");
            // The button now finishes the screen, although finish is also called directly below.
            submitButton.setOnClickListener(view -> finish());
            submitButton.setClickable(true);
            uploading = false; // 上传结束
            dismissProgressDialog();

            ToastUtils.showToast(context, "上传成功！");

            // Nulling selectedData and setting uploadSucceeded before finish send it down its
            // plain branch. The screen then closes with RESULT_OK and no confirmation dialog.
            selectedData = null;
            uploadSucceeded = true;
            finish();
        }
    }

    /**
     * Appends to the stored history. An empty old value plus one wallpaper with url U and local
     * path P stores "$U$P", and a later upload adds "$U2$P2". Other BaseData types add nothing.
     */
    private static void saveUploadRecord(Context context, ArrayList<BaseData> selectedData) {
        if (context == null || selectedData == null) {
            return;
        }

        if (selectedData.size() == 0) {
            return;
        }

        // 记录上传的历史
        String oldPath = PrefUtils.getString(context, PREF_UPLOAD_PATH);
        oldPath = ConfigParser.valueOrDefault(oldPath, "");
        StringBuilder sb = new StringBuilder(oldPath);
        for (BaseData data : selectedData) {
            if (data instanceof VideoData) {
                VideoData temp = (VideoData) data;
                sb.append("$").append(temp.url);
                sb.append("$").append(temp.path);
            } else if (data instanceof WallpaperData) {
                WallpaperData temp = (WallpaperData) data;
                sb.append("$").append(temp.url);
                sb.append("$").append(temp.localPath);
            }
        }
        PrefUtils.putString(context, PREF_UPLOAD_PATH, sb.toString());
    }

    /**
     * Created once and reused across submissions. It cannot be cancelled, so the user cannot
     * dismiss it while uploading.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在上传...");
            progressDialog.setCancelable(false); // 不能取消
            progressDialog.setCanceledOnTouchOutside(false); // 点击dialog以外不能取消
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden. It is called from the
     * error and success callbacks and from onDestroy.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
