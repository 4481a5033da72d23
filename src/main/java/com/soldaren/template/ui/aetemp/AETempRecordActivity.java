/*
 * Collects user images for an animated template's editable slots and renders the template into an
 * mp4 with AETempRecordTask, then opens VideoEditActivity on the result. onCreate reads the launch
 * extras through loadTemplateData, which builds one pager page per config range. If there are
 * editable image slots and this is not a video template, it opens a multi-picture picker, and
 * onActivityResult stores the picked paths on the config elements before initViews builds the
 * pager. Otherwise initViews runs at once. The record button checks every image slot, applies any
 * pending crops from the static crop map through cropImages, and only then calls startRecordTask.
 * RecordListener forwards progress to the dialog, and touches and Back are swallowed while that
 * dialog shows.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.TabFragmentData;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ClickUtil;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.StringUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.template.App;
import com.soldaren.template.R;
import com.soldaren.template.UmengEvent;
import com.soldaren.template.model.AEAssetsData;
import com.soldaren.template.model.AEConfigData;
import com.soldaren.template.model.AEJsonData;
import com.soldaren.template.model.AETempData;
import com.soldaren.template.ui.view.AERecordViewPager;
import com.soldaren.template.utils.AEBitmapCropUtil;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.model.CropData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@StatisticsPage("模板录制页面")
public class AETempRecordActivity extends BaseActivity {
    private static final String TAG = "AETempRecordActivity";
    /**
     * Intent extra keys: start and startForResult write the same five extras that loadTemplateData
     * reads back, so a key renamed in one place must be renamed in all three.
     */
    private static final String EXTRA_LIST_ID = "key_ae_temp_list_id";
    private static final String EXTRA_TEMP_DATA = "key_ae_temp_data";
    private static final String EXTRA_TEMP_PATH = "key_ae_temp_path";
    private static final String EXTRA_CONFIG_DATA = "key_ae_temp_config_data";
    private static final String EXTRA_JSON_DATA = "key_ae_temp_json_data";
    /**
     * Request code for the multi-picture picker opened in onCreate; onActivityResult acts only on
     * this code.
     */
    private static final int REQUEST_SELECT_PIC = 1001;

    private AERecordViewPager viewPager;
    private TextView indexText;
    private ImageView prevButton;
    private ImageView nextButton;

    private int listId;
    private AETempData templateData;
    private String templatePath;
    private AEConfigData configData;
    private AEJsonData jsonData;

    /**
     * One tab entry per non-null config range, in range order; the pager adapter and PageListener
     * both index into this list.
     */
    private List<TabFragmentData> tabFragmentDataList;
    /**
     * JSON assets keyed by their id; startRecordTask looks up render sizes here using an element's
     * aeKey.
     */
    private Map<String, AEAssetsData> assetsMap;
    private AETempProgressDialog progressDialog;
    private AETempRecordTask recordTask;
    private AERecordTabAdapter tabAdapter;

    /**
     * 保存用户对图片裁剪的配置信息，在页面销毁时会清空配置数据。
     */
    public static Map<String, CropData> mImageMatrixDataList = new HashMap<>();
    /**
     * Editable image elements gathered by loadTemplateData in range order; onActivityResult hands
     * picked paths to them in that order and then drops the list.
     */
    private List<AEConfigData.Element> editableElements;

    /**
     * Any earlier dialog is released first, so only one is held at a time, and the new one starts
     * at 0 progress.
     */
    private void showProgressDialog() {
        releaseProgressDialog();
        progressDialog = new AETempProgressDialog();
        progressDialog.show(mActivity);
        progressDialog.setProgress(0);
    }

    /**
     * The three data objects are read back with getParcelableExtra in loadTemplateData, so they
     * must travel as Parcelables.
     */
    public static void start(Context c, int listId, AETempData tempData, String tempPath,
                             AEConfigData configData, AEJsonData jsonData) {
        Intent intent = new Intent(c, AETempRecordActivity.class);
        intent.putExtra(EXTRA_LIST_ID, listId);
        intent.putExtra(EXTRA_TEMP_DATA, tempData);
        intent.putExtra(EXTRA_TEMP_PATH, tempPath);
        intent.putExtra(EXTRA_CONFIG_DATA, configData);
        intent.putExtra(EXTRA_JSON_DATA, jsonData);
        c.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestId, int listId, AETempData tempData, String tempPath,
                                      AEConfigData configData, AEJsonData jsonData) {
        Intent intent = new Intent(activity, AETempRecordActivity.class);
        intent.putExtra(EXTRA_LIST_ID, listId);
        intent.putExtra(EXTRA_TEMP_DATA, tempData);
        intent.putExtra(EXTRA_TEMP_PATH, tempPath);
        intent.putExtra(EXTRA_CONFIG_DATA, configData);
        intent.putExtra(EXTRA_JSON_DATA, jsonData);
        activity.startActivityForResult(intent, requestId);
    }

    /**
     * Returning true marks the event consumed without passing it to any view, so pages and buttons
     * can't change elements while cropping or rendering runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (progressDialog != null && progressDialog.isShow()) {
            // 进度条展示过程中不允许操作
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any picker result, including a cancel with no list; in every case the crop map
        // and editable list are reset and initViews builds the pages afterwards.
        if (requestCode == REQUEST_SELECT_PIC) {
            List<String> picturePathList = App.getConfig().config().getSelectPicList(data);
            if (picturePathList != null && picturePathList.size() > 0) {
                if (editableElements != null && editableElements.size() > 0) {
                    // i is shared across all picked paths, so each path goes to the next editable
                    // element after the last one filled. The manual i++ is needed because break
                    // skips the loop's own increment. Example: elements A, B, C and paths p1, "",
                    // p2 give A=p1 and B=p2; the empty path is skipped and C keeps its old value.
                    int i = 0;
                    for (String picturePath : picturePathList) {
                        if (StringUtil.isEmpty(picturePath)) {
                            continue;
                        }
                        for (; i < editableElements.size(); i++) {
                            AEConfigData.Element element = editableElements.get(i);
                            if (element.getType() == AEConfigData.Element.TYPE_IMAGE && element.isCanEdit()) {
                                element.setImagePath(picturePath);
                                i++;
                                break;
                            }
                        }
                    }
                }
            }
            if (mImageMatrixDataList != null) {
                mImageMatrixDataList.clear();
            }
            if (editableElements != null) {
                editableElements.clear();
                editableElements = null;
            }

            initViews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each failed check closes the page before setContentView, so initViews never runs on an
        // unready SDK or bad extras.
        if (!AETempUtils.isSDKSupport()) {
            ToastUtil.showLong("系统版本过低，不支持该功能");
            super.finish();
            return;
        }

        if (!AETempUtils.initSDK()) {
            ToastUtil.showLong("初始化失败");
            super.finish();
            return;
        }

        if (!loadTemplateData()) {
            Toast.makeText(this, "模板错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.template_activity_ae_temp_record);

        // With editable slots, the picker opens first and is given the slot count; initViews then
        // waits for onActivityResult.
        int editableCount = countEditableImages();
        // 视频模板去除相册功能
        if (editableCount > 0 && !BaseApplicatoin.isVideoTemplate()) {
            App.getConfig().config().selectMultiPic(this, editableCount, REQUEST_SELECT_PIC);
        } else {
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        // The crop map is static and outlives this instance, so it is cleared here to keep a later
        // launch from reusing these crop settings.
        super.onDestroy();
        releaseProgressDialog();
        if (recordTask != null) {
            recordTask.release();
            recordTask = null;
        }
        if (mImageMatrixDataList != null) {
            mImageMatrixDataList.clear();
        }
    }

    @Override
    protected void initStatusBar() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is ignored while the dialog shows, so the page can't close mid-render; other keys
        // and Back without a dialog pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog != null && progressDialog.isShow()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void releaseProgressDialog() {
        if (progressDialog != null) {
            progressDialog.release();
            progressDialog = null;
        }
    }

    /**
     * Returns false if any of the objects, the asset list, the element list or a non-empty range
     * list is missing. On success it fills assetsMap, makes one tab per non-null range and
     * collects the editable image elements.
     */
    private boolean loadTemplateData() {
        listId = getIntent().getIntExtra(EXTRA_LIST_ID, -1);
        templateData = getIntent().getParcelableExtra(EXTRA_TEMP_DATA);
        templatePath = getIntent().getStringExtra(EXTRA_TEMP_PATH);
        configData = getIntent().getParcelableExtra(EXTRA_CONFIG_DATA);
        jsonData = getIntent().getParcelableExtra(EXTRA_JSON_DATA);
        if (templateData == null || templatePath == null || configData == null
                || jsonData == null || jsonData.assets == null || configData.getElements() == null
                || configData.getRanges() == null || configData.getRanges().size() == 0) {
            return false;
        }

        assetsMap = new HashMap<>();
        // Assets with no id are skipped; a repeated id keeps the last asset.
        for (AEAssetsData assetsData : jsonData.assets) {
            if (assetsData != null && !StringUtil.isEmpty(assetsData.getId())) {
                assetsMap.put(assetsData.getId(), assetsData);
            }
        }
        tabFragmentDataList = new ArrayList<>();
        editableElements = new ArrayList<>();
        for (int i = 0; i < configData.getRanges().size(); i++) {
            AEConfigData.Range range = configData.getRanges().get(i);
            if (range == null) {
                continue;
            }
            // A final copy of the range index is captured by the fragment factory, which builds an
            // edit fragment for that range with the shared config.
            final int position = i;
            TabFragmentData fragmentData = new TabFragmentData(i + 1, "",
                    () -> AETempRecordImageEditFragment.newInstance(templatePath, templateData.getType(), position, configData));
            tabFragmentDataList.add(fragmentData);

            // For each range element, the first config element with the same eid is taken and kept
            // only if it is an editable image; an element referenced by two ranges is added twice.
            for (AEConfigData.Range.RangeElement rangeElement : range.getRangeElements()) {
                if (rangeElement == null) {
                    continue;
                }
                for (AEConfigData.Element element : configData.getElements()) {
                    if (element == null || rangeElement.getEid() == null || !rangeElement.getEid().equals(element.getEid())) {
                        continue;
                    }

                    if (element.getType() == AEConfigData.Element.TYPE_IMAGE && element.isCanEdit()) {
                        editableElements.add(element);
                    }
                    break;
                }
            }
        }
        return true;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // initViews can run from onCreate or from onActivityResult, and each run replaces the
        // adapter and listeners.
        viewPager = (AERecordViewPager) findViewById(R.id.image_vp);
        indexText = (TextView) findViewById(R.id.index_tv);
        prevButton = (ImageView) findViewById(R.id.prev_iv);
        nextButton = (ImageView) findViewById(R.id.next_iv);

        FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) viewPager.getLayoutParams());
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        // The pager height is the screen height minus 260 dp, and its width is 15/16 of that. The
        // side padding leaves the centre page 3/5 wide, so neighbours peek in. Example: 1920 px
        // screen at 3x density gives height 1140, width 1068, page 640 and padding 214.
        int height = Math.round(ScreenUtil.getScreenHeight() - DensityUtil.dp2px(240 + 20));
        int width = height * 15 / 16;
        int w = width * 3 / 5;
        int padding = (width - w) / 2;
        lp.width = width;
        lp.height = height;
        lp.topMargin = (int) DensityUtil.dp2px(20);
        viewPager.setLayoutParams(lp);
        viewPager.setPadding(padding, 0, padding, 0);
        viewPager.setPageTransformer(false, new ViewPagerGallery3Transformer(viewPager));

        tabAdapter = new AERecordTabAdapter(getSupportFragmentManager(), tabFragmentDataList);
        viewPager.setAdapter(tabAdapter);
        // With a single page, swiping is turned off and the arrow buttons are hidden.
        if (tabFragmentDataList != null && tabFragmentDataList.size() > 1) {
            viewPager.setCanScroll(true);
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            viewPager.setCanScroll(false);
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
        indexText.setText(String.format(Locale.getDefault(), "%d/%d", 1, configData.getRanges().size()));
        // ViewPager does not call onPageSelected for the starting page, so page 0 is marked
        // selected here by a post delayed 100 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() && isDestroyed()) {
                    return;
                }
                if (tabFragmentDataList.size() > 0 && tabFragmentDataList.get(0).getInstance() instanceof AETempRecordImageEditFragment) {
                    ((AETempRecordImageEditFragment) (tabFragmentDataList.get(0).getInstance())).setSelectPage(true);
                }
            }
        }, 100);


        findViewById(R.id.title_back_iv).setOnClickListener(v -> {
            finish();
        });
        findViewById(R.id.record_btn).setOnClickListener(v -> {
            onRecordButtonClick();
        });

        // At either end the index stays unchanged and a toast is shown; setCurrentItem is still
        // called with that same index.
        prevButton.setOnClickListener(v -> {
            int current = viewPager.getCurrentItem();
            if (current > 0) {
                current--;
            } else {
                ToastUtil.showShort("已经到达开始");
            }
            viewPager.setCurrentItem(current);
        });

        nextButton.setOnClickListener(v -> {
            int current = viewPager.getCurrentItem();
            if (current < tabFragmentDataList.size() - 1) {
                current++;
            } else {
                ToastUtil.showShort("已经到达最后");
            }
            viewPager.setCurrentItem(current);
        });

        viewPager.addOnPageChangeListener(new PageListener());
    }

    /**
     * Builds key/size lists for image replacement and key/text lists for text replacement from all
     * config elements, then configures and starts a new render task.
     */
    private void startRecordTask() {
        List<String> imageKeyList = new ArrayList<>();
        List<AERangeElementLayout.ElementSize> imageSizeList = new ArrayList<>();
        List<String> textKeyList = new ArrayList<>();
        List<String> textList = new ArrayList<>();

        for (int i = 0; i < configData.getElements().size(); i++) {
            AEConfigData.Element imageElement = configData.getElements().get(i);
            if (imageElement == null || StringUtil.isEmpty(imageElement.getAeKey())) {
                continue;
            }
            if (imageElement.getType() == AEConfigData.Element.TYPE_IMAGE) {
                // An image with neither a chosen path nor a bundled file name is left out; an
                // image with only a name gets the bundled file inside templatePath as its path.
                if (imageElement.getImagePath() == null && StringUtil.isEmpty(imageElement.getImageName())) {
                    // 没有图片可以替换，不执行图片替换
                    continue;
                }
                if (imageElement.getImagePath() == null) {
                    imageElement.setImagePath(new File(templatePath, imageElement.getImageName()).toString());
                }
                imageKeyList.add(imageElement.getAeKey());

                // When the template type is 2, the size comes from the asset with the same aeKey
                // and is skipped if none exists; for other types it comes from the element's own w
                // and h.
                if (templateData.getType() != 2) {
                    imageSizeList.add(new AERangeElementLayout.ElementSize(imageElement.getW(), imageElement.getH(), imageElement));
                } else {
                    AEAssetsData assetsData = assetsMap.get(imageElement.getAeKey());
                    if (assetsData != null) {
                        imageSizeList.add(new AERangeElementLayout.ElementSize(assetsData.getW(), assetsData.getH(), imageElement));
                    }
                }
            } else if (imageElement.getType() == AEConfigData.Element.TYPE_IMAGE_TEXT) {
                imageKeyList.add(imageElement.getAeKey());
                AEAssetsData assetsData = assetsMap.get(imageElement.getAeKey());
                if (assetsData != null) {
                    imageSizeList.add(new AERangeElementLayout.ElementSize(assetsData.getW(), assetsData.getH(), imageElement));
                }
            } else if (imageElement.getType() == AEConfigData.Element.TYPE_TEXT) {
                textKeyList.add(imageElement.getAeKey());
                textList.add(imageElement.getText());
            }
        }

        App.getConfig().config().logAETempMix(templateData.getId(), listId).enqueue(null);

        // Any previous task is released before it is replaced.
        if (recordTask != null) {
            recordTask.release();
        }

        String cacheDirName = App.getConfig().config().getAETemplateDir();
        if (cacheDirName == null) {
            throw new RuntimeException("The AE template cache folder cannot be null!");
        }
        // The title is appended directly to the cache dir string, so the dir needs its own
        // trailing separator. Example: "/cache/ae/" and title "Spring" give
        // "/cache/ae/Spring.mp4".
        String videoFilePath = cacheDirName + templateData.getTitle() + ".mp4";
        recordTask = new AETempRecordTask(new File(templatePath, configData.getAeJson()), videoFilePath);
        recordTask.setOnRecordListener(new RecordListener());
        // Color and mask videos are set only as a pair; if either name is empty, neither is set.
        if (!StringUtil.isEmpty(configData.getColorVideo()) && !StringUtil.isEmpty(configData.getMaskVideo())) {
            recordTask.setMvColorFile(new File(templatePath, configData.getColorVideo()));
            recordTask.setMvMaskFile(new File(templatePath, configData.getMaskVideo()));
        }

        if (!StringUtil.isEmpty(configData.getBgVideo())) {
            recordTask.setBgVideoFile(new File(templatePath, configData.getBgVideo()));
        }

        if (!StringUtil.isEmpty(configData.getFontPath())) {
            recordTask.setFontFile(new File(configData.getFontPath()));
        }

        if (textList.size() > 0) {
            String[] texts = textList.toArray(new String[0]);
            String[] textKeys = textKeyList.toArray(new String[0]);
            recordTask.setReplaceTexts(textKeys, texts);
        }
        if (imageSizeList.size() > 0) {
            String[] imagekeys = imageKeyList.toArray(new String[0]);
            AERangeElementLayout.ElementSize[] sizer = imageSizeList.toArray(new AERangeElementLayout.ElementSize[0]);
            recordTask.setReplaceImages(imagekeys, sizer, templateData.getType());
        }
        if (!StringUtil.isEmpty(configData.getBgMusic())) {
            recordTask.setMusicFile(new File(templatePath, configData.getBgMusic()));
        }
        recordTask.start();
        UmengEvent.logAETempRecordStart(templateData.getId());
    }

    /**
     * Ignores fast repeat clicks and clicks while a render runs, checks that every image slot has
     * a source, and then crops first if crop settings exist.
     */
    private void onRecordButtonClick() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShow()) {
            return;
        }

        for (int i = 0; i < configData.getElements().size(); i++) {
            AEConfigData.Element imageElement = configData.getElements().get(i);
            if (imageElement == null || StringUtil.isEmpty(imageElement.getAeKey())) {
                continue;
            }
            // Checking stops at the first image with no path and no bundled name. It toasts that
            // element's 1-based index and scrolls to the page at that index, if such a page
            // exists.
            if (imageElement.getType() == AEConfigData.Element.TYPE_IMAGE) {
                if (imageElement.getImagePath() == null && StringUtil.isEmpty(imageElement.getImageName())) {
                    ToastUtil.showShort("请选择第" + (i + 1) + "张图片");
                    if (viewPager != null && tabFragmentDataList.size() > i) {
                        viewPager.setCurrentItem(i, true);
                    }
                    return;
                }
                // Clears any earlier crop result, so only crops made during this click apply;
                // cropImages sets it again for elements whose eid is in the crop map.
                imageElement.setCropPath("");
            }
        }

        // The dialog is shown before cropping starts, so touches and Back stay blocked through
        // both the crop and the render.
        showProgressDialog();
        if (mImageMatrixDataList != null && mImageMatrixDataList.size() > 0) {
            cropImages();
        } else {
            startRecordTask();
        }
    }

    private void updateProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    /**
     * Number of crop callbacks still outstanding; startRecordTask runs when it reaches zero.
     */
    private static int len = 0;

    /**
     * Starts one crop per map entry, and every callback, success or failure, decrements len.
     * Example: three entries set len to 3; after two successes and one failure it reaches 0 and
     * recording starts with two crop paths set.
     */
    private void cropImages() {
        len = mImageMatrixDataList.size();
        for (Map.Entry<String, CropData> entry : mImageMatrixDataList.entrySet()) {
            final String key = entry.getKey();
            AEBitmapCropUtil.cropImage(AETempRecordActivity.this, entry.getValue(), new BitmapCropCallback() {
                @Override
                public void onBitmapCropped(@NonNull Uri resultUri, int imageWidth, int imageHeight, int offsetX, int offsetY) {
                    len--;
                    DDLog.d(TAG, "cropimage len == " + len);
                    String path = resultUri.getPath();
                    for (AEConfigData.Element e : configData.getElements()) {
                        if (e == null) {
                            continue;
                        }
                        // The map key is matched against element eids, and the first match gets
                        // the cropped file path.
                        if (key != null && key.equals(e.getEid())) {
                            e.setCropPath(path);
                            break;
                        }
                    }

                    if (len == 0) {
                        startRecordTask();
                    }
                }

                @Override
                public void onCropFailure(@NonNull Throwable t) {
                    len--;
                    DDLog.d(TAG, "cropimage len == " + len);
                    if (len == 0) {
                        startRecordTask();
                    }
                }
            });
        }
    }

    /**
     * Counts editable image elements that have an aeKey, scanning every config element rather than
     * only those referenced by ranges.
     */
    private int countEditableImages() {
        int count = 0;
        for (int i = 0; i < configData.getElements().size(); i++) {
            AEConfigData.Element imageElement = configData.getElements().get(i);
            if (imageElement == null || StringUtil.isEmpty(imageElement.getAeKey())) {
                continue;
            }
            if (imageElement.getType() == AEConfigData.Element.TYPE_IMAGE && imageElement.isCanEdit()) {
                count++;
            }
        }
        return count;
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The counter shows the 1-based page against the range count.
            indexText.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, configData.getRanges().size()));
            TabFragmentData fragmentData;
            for (int i = 0; i < tabFragmentDataList.size(); i++) {
                fragmentData = tabFragmentDataList.get(i);
                // Only the chosen page is marked selected; the others are unmarked only when
                // hasInstantiation reports they exist.
                if (i == position) {
                    if (fragmentData.getInstance() instanceof AETempRecordImageEditFragment) {
                        ((AETempRecordImageEditFragment) fragmentData.getInstance()).setSelectPage(true);
                    }

                } else {
                    if (fragmentData.hasInstantiation() && fragmentData.getInstance() instanceof AETempRecordImageEditFragment) {
                        ((AETempRecordImageEditFragment) fragmentData.getInstance()).setSelectPage(false);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class RecordListener implements AETempRecordTask.OnRecordListener {
        @Override
        public void onFinish(String videoFilePath) {
            // Ignored if the activity's data or context is gone. Otherwise it logs the finish,
            // opens the editor with the rendered file and closes this page.
            if (templateData == null || mActivity == null) {
                return;
            }
            UmengEvent.logAETempRecordFinish(templateData.getId());
            VideoEditActivity.start(mActivity, listId, templateData.getId(), videoFilePath, templateData.getTitle());
            releaseProgressDialog();
            finish();
        }

        @Override
        public void onCancel() {
            releaseProgressDialog();
        }

        /**
         * The page stays open after a failure with the dialog released, so recording can be tried
         * again.
         */
        @Override
        public void onFailed(String msg) {
            releaseProgressDialog();
            ToastUtil.showLong(msg);
            if (templateData != null) {
                UmengEvent.logAETempRecordError(templateData.getId(), msg);
            }
        }

        @Override
        public void onProgress(int progress) {
            updateProgress(progress);
        }
    }
}
