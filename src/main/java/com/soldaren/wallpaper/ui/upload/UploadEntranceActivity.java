/*
 * Builds the upload set and a description, then hands both to the shared BCSUpload instance. The
 * set starts with the BaseData passed in the Intent, if any. When selection is allowed, it is
 * replaced by whatever list the local picker returns through onActivityResult. Pressing upload
 * first installs a listener on BCSUpload, then calls putObjects with a copy of the set and a
 * report callback. That callback adds the description to the params and sends them through
 * reportUploadResult. The screen closes with RESULT_OK only from onAllSuccess.
 */
package com.soldaren.wallpaper.ui.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.api.BCSUpload;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * 上传入口：选择本地图片/视频，填写描述，上传到服务器并汇报上传结果。
 * 传入的数据（如刚录制的视频、正在看的图片）直接作为待上传内容；
 * canSelect 为 true 时用户还可以从本地图片/视频中挑选要上传的内容。
 */
@StatisticsPage("上传页面")
public class UploadEntranceActivity extends BaseActivity {
    /**
     * Intent extra keys: KEY_UPLOAD_DATA holds a Parcelable BaseData, and KEY_CAN_SELECT holds a
     * boolean that reads as false when the extra is absent.
     */
    public static final String KEY_UPLOAD_DATA = "key_upload_data";
    public static final String KEY_CAN_SELECT = "key_can_select";
    /**
     * Tags the picker launch so onActivityResult can tell its result from any other.
     */
    private static final int REQUEST_SELECT_MEDIA = 1101;

    /**
     * Current upload set; this same list object is passed to the picker as its preselection.
     */
    private final ArrayList<BaseData> selectedMedia = new ArrayList<>();
    private boolean canSelect;
    private EditText descEditText;
    private TextView selectedText;

    public static void start(Context context, BaseData data, boolean canSelect) {
        context.startActivity(buildIntent(context, data, canSelect));
    }

    public static void startForResult(Activity activity, int requestCode, BaseData data, boolean canSelect) {
        activity.startActivityForResult(buildIntent(activity, data, canSelect), requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode, BaseData data, boolean canSelect) {
        fragment.startActivityForResult(buildIntent(fragment.getContext(), data, canSelect), requestCode);
    }

    /**
     * A null data leaves the extra out, so onCreate reads null and starts with an empty set;
     * canSelect is written in every case.
     */
    private static Intent buildIntent(Context context, BaseData data, boolean canSelect) {
        Intent intent = new Intent(context, UploadEntranceActivity.class);
        if (data != null) {
            intent.putExtra(KEY_UPLOAD_DATA, data);
        }
        intent.putExtra(KEY_CAN_SELECT, canSelect);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_upload_entrance);

        // Seeds the set from the Intent, so a caller can upload an item without ever opening the
        // picker.
        BaseData data = getIntent().getParcelableExtra(KEY_UPLOAD_DATA);
        if (data != null) {
            selectedMedia.add(data);
        }
        canSelect = getIntent().getBooleanExtra(KEY_CAN_SELECT, false);

        findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_name_tv)).setText("上传");
        descEditText = findViewById(R.id.desc_et);
        selectedText = findViewById(R.id.selected_tv);
        TextView selectText = findViewById(R.id.select_tv);
        // The picker entry is hidden unless canSelect is true, so with canSelect false the Intent
        // item is the only thing that can be uploaded.
        selectText.setVisibility(canSelect ? android.view.View.VISIBLE : android.view.View.GONE);
        selectText.setOnClickListener(v -> {
            // Opens the local picker in SELECT mode with upload enabled and the current set
            // preselected.
            LocalDataOption option = new LocalDataOption()
                    .setPageType(LocalDataOption.EPageType.SELECT)
                    .setDataType(252)
                    .setUpload(true)
                    .setSelectDatas(selectedMedia);
            LocalDataActivity.startForResult(this, REQUEST_SELECT_MEDIA, option);
        });
        findViewById(R.id.upload_tv).setOnClickListener(v -> upload());
        // Shows the starting count: 1 when an item came in the Intent, 0 otherwise.
        updateSelectedText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, another request code or a missing result Intent leaves the set
        // unchanged.
        if (requestCode == REQUEST_SELECT_MEDIA && resultCode == RESULT_OK && data != null) {
            ArrayList<BaseData> datas = data.getParcelableArrayListExtra(LocalDataActivity.KEY_SELECT_DATAS);
            if (datas != null) {
                // Replaces the whole set with the returned list instead of appending; a null list
                // keeps the old set.
                selectedMedia.clear();
                selectedMedia.addAll(datas);
                updateSelectedText();
            }
        }
    }

    private void updateSelectedText() {
        selectedText.setText("已选择 " + selectedMedia.size() + " 个");
    }

    private void upload() {
        // Nothing to send: the user is warned and BCSUpload is never touched.
        if (selectedMedia.isEmpty()) {
            ToastUtil.showShort("请先选择要上传的图片或视频");
            return;
        }
        // The description is read once here and captured by the report callback, so edits made
        // after pressing upload are not sent.
        final String desc = descEditText.getText().toString();
        // The listener must be installed before putObjects so the begin, success and failure
        // callbacks reach this screen.
        BCSUpload.getInstance().setListener(new BCSUpload.UploadListener() {
            @Override
            public void onUploadBegin() {
                ToastUtil.showShort("开始上传");
            }

            // Progress and per-item callbacks are received but ignored.
            @Override
            public void onUploadProgress(long successBytes, long totalBytes) {
            }

            @Override
            public void onOneSuccess(int successNum, int totalNum) {
            }

            @Override
            public void onAllSuccess() {
                ToastUtil.showShort("上传成功，审核通过后即可看到");
                // RESULT_OK lets a caller that used startForResult react to a finished upload; the
                // screen stays open on failure so the user can retry.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onUploadFailed(int reason, Object arg) {
                ToastUtil.showShort("上传失败，请稍后重试");
            }
        });
        // A copy is passed so later changes to selectedMedia cannot alter the list being uploaded.
        // If adding desc throws JSONException, the report is still sent without it.
        BCSUpload.getInstance().putObjects(new ArrayList<>(selectedMedia), params -> {
            try {
                params.put("desc", desc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The report is sent with a blocking execute(), and its success flag and prompt become
            // the ReportResult returned to BCSUpload.
            ApiResponse<String> response = AppDepend.Ins.provideDataManager()
                    .reportUploadResult(params.toString()).execute();
            return new BCSUpload.ReportResult(response.isSucceed(), response.getPrompt());
        });
    }
}
