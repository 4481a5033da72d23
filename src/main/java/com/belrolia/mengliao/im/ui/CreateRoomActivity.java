/*
 * Lets the user start a live room from a swipeable row of topic cards, where page 0 is a blank
 * card for a new topic and the other pages are topics loaded from local history. Tapping a card
 * opens a photo popup, and a gallery or camera image goes through a square crop before becoming
 * page 0's cover. Creating sends the current card's name and optional image to the server, saves
 * the topic back into history and opens the live room with the connection details from the reply.
 * doBusiness needs the pager and adapter that initViews builds.
 */
package com.belrolia.mengliao.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.soundcloud.android.crop.Crop;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.entities.HistoryTopic;
import com.belrolia.mengliao.entities.HistoryTopicManager;
import com.belrolia.mengliao.im.ImApi;
import com.belrolia.mengliao.im.popwindow.SelectPhotoPopWindow;
import com.belrolia.mengliao.im.ui.widgit.gallery.ClipViewPager;
import com.belrolia.mengliao.im.ui.widgit.gallery.ScalePageTransformer;
import com.belrolia.mengliao.im.ui.widgit.gallery.TubatuAdapter;
import com.belrolia.mengliao.login.ui.widgit.LoadingDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建直播间
 */
public class CreateRoomActivity extends BaseActivity {

    /**
     * Opens this screen from the given activity with no extras, and nothing is read from the
     * intent.
     */
    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, CreateRoomActivity.class);
        activity.startActivity(intent);
    }

    private ClipViewPager mViewPager;
    private TubatuAdapter mPagerAdapter;
    /**
     * Cards backing the pager; index 0 is the blank new-topic card added in doBusiness, and
     * handleCrop writes covers only to that entry.
     */
    private List<HistoryTopic> list;
    private SelectPhotoPopWindow selectPhotoPopWindow;
    /**
     * Holds the camera target file while a capture runs, and is then replaced by the URI of the
     * cropped output.
     */
    private Uri photoUri;
    /**
     * Created anew in each request's onBefore and dismissed in its onAfter.
     */
    private LoadingDialog dialog;
    private Button createTopicBtn;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_chat_live;
    }

    @Override
    protected void initExtraData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        mViewPager = (ClipViewPager) findViewById(R.id.viewpager);
        createTopicBtn = (Button) findViewById(R.id.create_topic_btn);
        // Runs create_topic, which makes this button unclickable until the request has finished.
        findViewById(R.id.create_topic_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                create_topic();
            }
        });
        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                close();
            }
        });

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mViewPager = (ClipViewPager) findViewById(R.id.viewpager);
        mViewPager.setSpeedScroller(400);
        mViewPager.setPageTransformer(true, new ScalePageTransformer());

        //为ViewPager绑定适配器
        mPagerAdapter = new TubatuAdapter(this);
        // The adapter reports card taps and edits of the topic name through this listener.
        mPagerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick() {
                // The popup is built once and reused, but its callback is set again on every tap,
                // each time to a new SelectPhoto.
                if (selectPhotoPopWindow == null) {
                    selectPhotoPopWindow = new SelectPhotoPopWindow(CreateRoomActivity.this, "上传封面");
                }
                selectPhotoPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
                selectPhotoPopWindow.showAtLocation(mViewPager, Gravity.CENTER, 0, 0);
                selectPhotoPopWindow.setSelectCallBack(new SelectPhoto());
            }

            @Override
            public void onEditChange(CharSequence counts) {
                // Empty text gives the normal button background and any text gives the selected
                // one; only the button's look changes here.
                if (counts.length() == 0) {
                    createTopicBtn.setBackgroundResource(R.drawable.create_topic_bt_normal_bg);
                } else {
                    createTopicBtn.setBackgroundResource(R.drawable.create_topic_bt_select_bg);
                }
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 is the blank card, so it gets the normal background, and every other page
                // gets the selected one.
                if (i == 0) {
                    createTopicBtn.setBackgroundResource(R.drawable.create_topic_bt_normal_bg);
                } else {
                    createTopicBtn.setBackgroundResource(R.drawable.create_topic_bt_select_bg);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The adapter is attached after its listener is set; its list arrives later, in
        // doBusiness.
        mViewPager.setAdapter(mPagerAdapter);
    }


    /**
     * Maps the popup's two choices to actions: takePhoto opens the gallery picker through Crop,
     * whose result comes back as Crop.REQUEST_PICK, and takePictures starts the camera with
     * request code 2.
     */
    class SelectPhoto implements SelectPhotoPopWindow.SelectCallBack {

        @Override
        public void takePhoto() {
            Crop.pickImage(CreateRoomActivity.this);
        }

        @Override
        public void takePictures() {
            startCamera();//拍照
        }
    }

    /**
     * Asks a camera app to write a full image into the public Pictures folder, creating the folder
     * if needed, under the current millisecond count plus .jpg. photoUri is kept so that
     * onActivityResult knows where the image was written.
     */
    private void startCamera() {
        Intent startCameraIntent = new Intent();
        startCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        File imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!imagesDir.exists()) imagesDir.mkdirs();
        String fileName = System.currentTimeMillis() + ".jpg";
        photoUri = Uri.fromFile(new File(imagesDir, fileName));
        startCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startCameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // If launching the camera throws SecurityException, the exception is only logged and
        // nothing else happens.
        try {
            startActivityForResult(startCameraIntent, 2);
        } catch (SecurityException e) {
            Log.e("TakingPicturesActivity", "REQUEST_CAMERA SecurityException!!!");
        }
    }


    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // More than 10 stored topics are cut to the first 9, so 12 become 9, while exactly 10 are
        // kept; with the blank card added next, the pager has at most 11 pages.
        list = HistoryTopicManager.getInstance().loadAllHistoryTopics();
        if (list == null) {
            list = new ArrayList<>();
        } else if (list.size() > 10) {
            list = list.subList(0, 9);
        }
        // The blank card takes the current time as its id and has a null name and image, and
        // create_topic refuses any card whose name is still null.
        HistoryTopic mHistoryTopic = new HistoryTopic();
        mHistoryTopic.setId(System.currentTimeMillis());
        mHistoryTopic.setTopicImage(null);
        mHistoryTopic.setTopicName(null);
        list.add(0, mHistoryTopic);

        // Keeping every page alive off screen means no card's views are rebuilt while swiping
        // across up to 11 pages.
        mViewPager.setOffscreenPageLimit(list.size());
        mPagerAdapter.setmList(list);
    }


    /**
     * Creates a room from the card on screen, or shows a centred toast when there is no network.
     * The button is made unclickable first so repeated taps send no duplicate requests; it is
     * enabled again when the name is missing, or in onAfter once the request ends.
     */
    public void create_topic() {
        if (NetWorkUtils.isNetworkAvailable(this)) {
            createTopicBtn.setClickable(false);

            // The position and the topic object are both captured now, because the user may swipe
            // to another card before the reply arrives.
            final int currentPosition = mViewPager.getCurrentItem();
            final HistoryTopic historyTopic = list.get(mViewPager.getCurrentItem());
            if (historyTopic.getTopicName() == null) {
                Toast.makeText(this, "请输入话题名称", Toast.LENGTH_SHORT).show();
                createTopicBtn.setClickable(true);
            } else {
                File image = null;
                // The cover is stored as a URI string whose path becomes the upload file, and a
                // missing file only shows a toast without stopping the request.
                if (historyTopic.getTopicImage() != null) {
                    Uri uri = Uri.parse(historyTopic.getTopicImage());
                    image = new File(uri.getPath());
                    if (!image.exists()) {
                        Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
                    }
                }
                ImApi.getInstance().createLiveRoom(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The loading dialog cannot be cancelled, so the user waits until onAfter
                        // dismisses it.
                        dialog = new LoadingDialog(CreateRoomActivity.this);
                        dialog.setCancelable(false);
                        dialog.show();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dialog.dismiss();
                        createTopicBtn.setClickable(true);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A reply with an error key shows its errmsg and keeps this screen open.
                        // Otherwise sig, rid and topic_id from result, plus the server ip and port
                        // and the topic title, go into the bundle for the live room, with role
                        // fixed at 1. Malformed JSON is logged and also leaves the screen open
                        // without saving.
                        Bundle bundle = null;
                        try {
                            JSONObject result = new JSONObject(response);

                            if (result.has("error")) {
                                Toast.makeText(CreateRoomActivity.this, result.getString("errmsg"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            JSONObject user = result.getJSONObject("result");
                            JSONObject server = user.getJSONObject("server");
                            JSONObject topic = user.getJSONObject("topic");
                            bundle = new Bundle();
                            bundle.putString("sig", user.getString("sig"));
                            bundle.putString("ip", server.getString("ip"));
                            bundle.putInt("port", server.getInt("port"));
                            bundle.putString("rid", user.getString("rid"));
                            bundle.putString("topic_id", user.getString("topic_id"));
                            bundle.putString("title", topic.getString("title"));
                            bundle.putInt("role", 1);
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                            return;
                        }

                        // A topic picked from history is stored again under a fresh id
                        if (currentPosition != 0) {
                            // The old row is deleted by its stored id before the id is replaced,
                            // so history keeps one entry for this topic.
                            HistoryTopicManager.getInstance().deleteHistoryTopics(historyTopic.getId());
                            historyTopic.setId(System.currentTimeMillis());
                        }
                        // A new topic from page 0 is saved with the id it got in doBusiness. The
                        // live room then opens and this screen finishes, so pressing back does not
                        // return here.
                        HistoryTopicManager.getInstance().insertOrReplaceHistoryTopic(historyTopic);
                        ChatLiveRoomActivity.actionStart(CreateRoomActivity.this, bundle);
                        finish();
                    }
                }, GlobalConfig.getSig(this), list.get(mViewPager.getCurrentItem()).getTopicName(), image);
            }

        } else {
            Toast mToast = Toast.makeText(this, R.string.net_unavailable, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }
    }

    /**
     * A gallery pick (Crop.REQUEST_PICK) and a camera capture (code 2), each with RESULT_OK, both
     * go to beginCrop. A crop result (Crop.REQUEST_CROP) goes to handleCrop whatever its result
     * code. Any result other than RESULT_OK returns before the switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }

        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                    Log.e("TakingPicturesActivity", "RESULT_CANCELED");
                }
                if (photoUri != null && resultCode == RESULT_OK) {
                    beginCrop(photoUri);
                }
                super.onActivityResult(requestCode, resultCode, result);
                break;
            default:
                break;
        }
    }

    /**
     * The crop output goes to a cache file named by the current time, and the image is cut square
     * and limited to 480 by 480 pixels before Crop returns with REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(this.getCacheDir(), String.valueOf(System.currentTimeMillis())));
        Crop.of(source, destination).withMaxSize(480, 480).asSquare().start(this);
    }

    /**
     * On success, the cropped URI becomes page 0's cover and the adapter is set again so the pager
     * rebuilds its pages with the new image. On Crop.RESULT_ERROR, the error message is shown in a
     * toast, and any other code changes nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            photoUri = Crop.getOutput(result);
            list.get(0).setTopicImage(photoUri.toString());
            mViewPager.setAdapter(mPagerAdapter);
            mPagerAdapter.setmList(list);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The isFinishing check keeps the screen from being finished twice.
     */
    public void close() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Implemented in initViews and handed to TubatuAdapter: onItemClick opens the photo popup, and
     * onEditChange receives the current text of the topic name.
     */
    public interface OnItemClickListener {
        void onItemClick();

        void onEditChange(CharSequence counts);
    }
}
