/*
 * Admin tools for wallpapers, videos, posts and users. Each public method checks its inputs, and
 * in some cases admin rights. It then opens a confirm dialog or a form popup and sends one request
 * through the data manager from AppDepend. Every reply is handled the same way: the data string is
 * parsed as JSON and its "prompt" and "err" values are toasted together, text that fails to parse
 * is toasted as it is, and a null reply shows a no-result message. The dataAddToList overloads all
 * lead into showAddToListDialog with an id, a default name and a video flag. The popup builders
 * re-post themselves to the UI thread when called from another thread.
 */
package com.soldaren.wallpaper.test;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.view.CenterPopupWindow;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.JsonParserUtil;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no state; every member is static and each call stands alone.
 */
public class AdminUtil {

    /**
     * 弹出填写名称、选择分类的对话框，确认后将资源加入列表
     */
    private static void showAddToListDialog(Activity activity, int dataId, String name, boolean isVideo) {
        // Returns without any message for a null or finishing activity, since the popup needs a
        // live window to attach to.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Re-runs the same call with the same arguments on the main thread. The return stops the
        // background call so that views are never built off the UI thread.
        if (!CommonUtils.isMainThread()) {
            CommonUtils.runOnUiThread(() -> {
                showAddToListDialog(activity, dataId, name, isVideo);
            });
            return;
        }


        CenterPopupWindow alertDialog = new CenterPopupWindow.Builder(activity).build();
        View viewRoot = View.inflate(activity, R.layout.wallpaperdd_dialog_set_category, null);
        int screenWidth = com.soldaren.common.utils.ScreenUtil.getScreenWidth();
        // The popup is seven ninths of the screen width and as tall as its content. For example, a
        // 1080 px wide screen gives (int)(7 * 1080 / 9) = 840 px.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (7.0f * screenWidth / 9.0f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        viewRoot.setLayoutParams(layoutParams);

        EditText titleEditText = viewRoot.findViewById(R.id.name_et);
        Spinner categorySpinner = viewRoot.findViewById(R.id.category_spinner);

        // With a null name the field starts empty.
        if (name != null) {
            titleEditText.setText(name);
        }
        // Returning true consumes the long press, so the EditText's default long-press handling
        // does not run.
        titleEditText.setOnLongClickListener((v) -> true);
        // This list runs in parallel with categoryIds: spinner position i shows categoryNames[i]
        // and sends categoryIds[i]. Both lists must keep the same length and order. Position 0 is
        // the prompt entry and maps to -1.
        List<String> categoryNames = Arrays.asList(
                "请选择分类",
                "美女", "明星名人", "动漫游戏", "动物宠物", "汽车机械", "品牌Logo", "城市风情", "自然风光", "科技",
                "运动", "设计创意", "物语", "其它", "男人", "影视娱乐", "情感", "文字", "性感", "卡通插画"
        );
        // Worked example: position 3, "动漫游戏", maps to id 13. Adding or removing an entry in only
        // one list shifts every id after it.
        List<Integer> categoryIds = Arrays.asList(
                -1, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29
        );
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(activity,
                R.layout.wallpaperdd_dialog_set_category_item, categoryNames);
        categorySpinner.setAdapter(categoryAdapter);

        viewRoot.findViewById(R.id.confirm_tv).setOnClickListener((v) -> {
            // Despite its variable name, this holds the list name typed in the name field, not a
            // category.
            String categoryName = titleEditText.getText().toString();
            // Nothing is checked before sending here: a blank name, or the prompt entry's -1 id,
            // goes into the request unchanged.
            int position = categorySpinner.getSelectedItemPosition();
            int categoryId = categoryIds.get(position);
            // The request is queued asynchronously, and the popup is dismissed straight after. The
            // result toast appears later, from the callback, after the popup has closed.
            AppDepend.Ins.provideDataManager()
                    .dataAddToList(categoryName.trim(), categoryId, dataId, isVideo)
                    .enqueue(new HttpCallback<String>() {
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            String hint = response.getData();
                            if (hint != null) {
                                try {
                                    JSONObject json = new JSONObject(hint);
                                    // JSONObject.get throws JSONException when a key is absent. A
                                    // reply that lacks "err" or "prompt" therefore lands in the
                                    // catch block and is shown as raw text.
                                    String error = ConvertUtil.convertToString(json.get("err"), null);
                                    String prompt = ConvertUtil.convertToString(json.get("prompt"), null);
                                    // If either value converts to null, no toast is shown at all.
                                    if (error != null && prompt != null) {
                                        ToastUtil.showShort(prompt + "(" + error + ")");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Text that is not valid JSON is shown to the user verbatim.
                                    ToastUtil.showShort(hint);
                                }
                            } else {
                                ToastUtil.showShort("无返回结果");
                            }
                        }

                        @Override
                        public void onFail(String message, int errorCode) {
                            // Shows the failure message followed by the numeric error code in
                            // parentheses.
                            ToastUtil.showShort(message + "(" + errorCode + ")");
                        }
                    });
            // Dismissing here also fires the dismiss listener, which closes the soft keyboard.
            alertDialog.dismiss();
        });

        viewRoot.findViewById(R.id.cancel_tv).setOnClickListener((v) -> {
            alertDialog.dismiss();
        });

        alertDialog.setContentView(viewRoot);
        // Runs on every dismissal, whether from confirm, cancel or otherwise, so the keyboard
        // opened for the name field does not stay up.
        alertDialog.setOnDismissListener(() -> {
            CommonUtils.closeSoftKeyboard(activity);
        });
        alertDialog.show();
        // Called after show() so the name field is already in a visible window when focus and the
        // keyboard are requested.
        CommonUtils.showSoftKeyboard(titleEditText, activity);
    }

    /**
     * 添加资源到专辑中
     *
     * @param activity 当前activity
     * @param baseData 资源数据
     */
    public static void dataAddToList(Activity activity, BaseData baseData) {
        // Dispatches on the runtime type to the typed overloads below. A null baseData fails both
        // instanceof checks and gets the "unsupported type" toast.
        if (baseData instanceof VideoData) {
            dataAddToList(activity, (VideoData) baseData);
        } else if (baseData instanceof WallpaperData) {
            dataAddToList(activity, (WallpaperData) baseData);
        } else {
            ToastUtil.showShort("不支持该数据类型");
        }
    }

    /**
     * 封禁用户
     *
     * @param activity 当前activity
     * @param userData 用户信息
     */
    public static void forbiddenUser(Activity activity, UserData userData) {
        // Returns without any message for non-admins or missing arguments, so no dialog appears.
        if (activity == null || userData == null || !WallpaperLoginUtils.getInstance().isAdmin()) {
            return;
        }
        // The left button confirms the ban; the right button only closes the dialog, because its
        // listener is null.
        new DDAlertDialog.Builder(activity)
                .setMessage("确定要封禁用户\"" + userData.getName() + "\"么?")
                .setCheckBox("同时清空所有资源", false, null)
                .setLeftButton("确定", (dialog) -> {
                    // The checkbox state is sent as the second argument: 1 when checked, which per
                    // its label also clears all the user's resources, and 0 otherwise. The suid is
                    // sent as a decimal string.
                    boolean style = dialog.isChecked();
                    AppDepend.Ins.provideDataManager()
                            .getForbid(String.valueOf(userData.getSuid()), style == true ? 1 : 0)
                            .enqueue(new HttpCallback<String>() {
                                @Override
                                public void onSuccess(ApiResponse<String> response) {
                                    String hint = response.getData();
                                    if (hint != null) {
                                        try {
                                            JSONObject json = new JSONObject(hint);
                                            String errcode = ConvertUtil.convertToString(json.get("err"), null);
                                            String prompt = ConvertUtil.convertToString(json.get("prompt"), null);
                                            if (errcode != null && prompt != null) {
                                                ToastUtil.showShort(prompt + "(" + errcode + ")");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ToastUtil.showShort(hint);
                                        }
                                    } else {
                                        ToastUtil.showShort("无返回结果");
                                    }
                                }

                                @Override
                                public void onFail(String message, int errorCode) {
                                    ToastUtil.showShort(message + "(" + errorCode + ")");
                                }
                            });
                })
                .setRightButton("取消", null)
                .show();
    }

    /**
     * 添加到专辑
     *
     * @param activity activity
     * @param postData 数据
     */
    public static void postAddToAlbum(Activity activity, PostData postData) {
        // Same entry guards as showAddToListDialog, plus a toast when postData is missing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (postData == null) {
            ToastUtil.showShort("获取数据失败");
            return;
        }

        // Re-enters on the UI thread with the same arguments; the return keeps the original thread
        // from touching views.
        if (!CommonUtils.isMainThread()) {
            CommonUtils.runOnUiThread(() -> {
                postAddToAlbum(activity, postData);
            });
            return;
        }


        CenterPopupWindow alertDialog = new CenterPopupWindow.Builder(activity).build();
        // Uses the album layout, which adds an intro field to the name field and category spinner.
        View viewRoot = View.inflate(activity, R.layout.wallpaperdd_dialog_add_album, null);
        int screenWidth = ScreenUtil.getScreenWidth();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (7.0f * screenWidth / 9.0f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        viewRoot.setLayoutParams(layoutParams);

        EditText titleEditText = viewRoot.findViewById(R.id.name_et);
        EditText introEditText = viewRoot.findViewById(R.id.intro_et);
        Spinner categorySpinner = viewRoot.findViewById(R.id.category_spinner);

        // Both fields consume long presses, as in showAddToListDialog.
        titleEditText.setOnLongClickListener((v) -> true);
        introEditText.setOnLongClickListener((v) -> true);
        // The post text pre-fills both the name and the intro, so the user edits them down rather
        // than typing from scratch.
        if (postData.getText() != null) {
            titleEditText.setText(postData.getText());
            introEditText.setText(postData.getText());
        }

        // Parallel to categoryIds by index, exactly as in showAddToListDialog. Position 0 is the
        // prompt entry and sends -1.
        List<String> categoryNames = Arrays.asList(
                "请选择分类",
                "美女", "明星名人", "动漫游戏", "动物宠物", "汽车机械", "品牌Logo", "城市风情", "自然风光", "科技",
                "运动", "设计创意", "物语", "其它", "男人", "影视娱乐", "情感", "文字", "性感", "卡通插画"
        );
        List<Integer> categoryIds = Arrays.asList(
                -1, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29
        );
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(activity,
                R.layout.wallpaperdd_dialog_set_category_item, categoryNames);
        categorySpinner.setAdapter(categoryAdapter);

        viewRoot.findViewById(R.id.confirm_tv).setOnClickListener((v) -> {
            String categoryName = titleEditText.getText().toString();
            String description = introEditText.getText().toString();
            int position = categorySpinner.getSelectedItemPosition();
            // The chosen category id is not validated, so leaving the prompt selected sends -1.
            int categoryId = categoryIds.get(position);
            // A name that is blank after trimming is refused. Returning before the dismiss keeps
            // the popup open so the user can correct it.
            if (categoryName.trim().length() == 0) {
                ToastUtil.showShort("名称不可以为空!");
                return;
            }
            // A blank intro falls back to the name. For example, name "Cats" with intro "  " sends
            // "Cats" for both.
            if (StringUtils.isEmpty(description.trim())) {
                description = categoryName;
            }
            // Name and intro are sent trimmed together with the post id. As elsewhere, the popup
            // closes without waiting for the reply.
            AppDepend.Ins.provideDataManager()
                    .postAddToAlbum(categoryName.trim(), description.trim(), categoryId, postData.getId())
                    .enqueue(new HttpCallback<String>() {
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            String hint = response.getData();
                            if (hint != null) {
                                try {
                                    JSONObject json = new JSONObject(hint);
                                    String error = ConvertUtil.convertToString(json.get("err"), null);
                                    String prompt = ConvertUtil.convertToString(json.get("prompt"), null);
                                    if (error != null && prompt != null) {
                                        ToastUtil.showShort(prompt + "(" + error + ")");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showShort(hint);
                                }
                            } else {
                                ToastUtil.showShort("无返回结果");
                            }
                        }

                        @Override
                        public void onFail(String message, int errorCode) {
                            ToastUtil.showShort(message + "(" + errorCode + ")");
                        }
                    });
            alertDialog.dismiss();
        });

        viewRoot.findViewById(R.id.cancel_tv).setOnClickListener((v) -> {
            alertDialog.dismiss();
        });

        alertDialog.setContentView(viewRoot);
        alertDialog.setOnDismissListener(() -> {
            CommonUtils.closeSoftKeyboard(activity);
        });
        alertDialog.show();
        CommonUtils.showSoftKeyboard(titleEditText, activity);
    }

    /**
     * 解除封禁
     *
     * @param suid suid
     */
    public static void removeForbid(String suid) {
        // Unlike the other admin actions, this one tells the user why it refused: it requires both
        // a login and admin rights.
        if (!WallpaperLoginUtils.getInstance().isLogin() || !WallpaperLoginUtils.getInstance().isAdmin()) {
            ToastUtil.showShort("没有权限执行该操作!");
            return;
        }
        // The -1 passed as the default is also the rejection marker, so a suid whose value is -1
        // is refused in the same way as one that yields the default.
        int iSuid = ConvertUtil.convertToInt(suid, -1);
        if (iSuid == -1) {
            ToastUtil.showShort("suid格式错误!");
            return;
        }
        // Sent directly, with no confirmation dialog, and the reply is toasted like the other
        // requests.
        AppDepend.Ins.provideDataManager()
                .removeForbid(iSuid)
                .enqueue(new HttpCallback<String>() {
                    @Override
                    public void onSuccess(ApiResponse<String> response) {
                        String hint = response.getData();
                        if (hint != null) {
                            try {
                                JSONObject json = new JSONObject(hint);
                                String errcode = ConvertUtil.convertToString(json.get("err"), null);
                                String prompt = ConvertUtil.convertToString(json.get("prompt"), null);
                                if (errcode != null && prompt != null) {
                                    ToastUtil.showShort(prompt + "(" + errcode + ")");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.showShort(hint);
                            }
                        } else {
                            ToastUtil.showShort("无返回结果");
                        }
                    }

                    @Override
                    public void onFail(String message, int errorCode) {
                        ToastUtil.showShort(message + "(" + errorCode + ")");
                    }
                });
    }

    /**
     * 资源审核
     *
     * @param activity activity
     * @param data     数据
     */
    public static void resourceAudit(Activity activity, WallpaperData data) {
        // Returns without any message unless the caller is an admin and both arguments are
        // present.
        if (activity == null || data == null || !WallpaperLoginUtils.getInstance().isAdmin()) {
            return;
        }

        // A single dialog offers both verdicts: the left button accepts the resource into the
        // ranking and the right button rejects it. There is no separate cancel.
        new DDAlertDialog.Builder(activity)
                .setMessage("确定要接受该资源么?")
                .setLeftButton("接受", (dialog) -> {
                    AppDepend.Ins.provideDataManager()
                            .agreeInRank(data.getDataid())
                            .enqueue(new HttpCallback<String>() {
                                @Override
                                public void onSuccess(ApiResponse<String> response) {
                                    String hint = response.getData();
                                    if (hint != null) {
                                        try {
                                            JSONObject json = new JSONObject(hint);
                                            String errcode = ConvertUtil.convertToString(json.get("err"), null);
                                            String prompt = ConvertUtil.convertToString(json.get("prompt"), null);
                                            if (errcode != null && prompt != null) {
                                                ToastUtil.showShort(prompt + "(" + errcode + ")");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ToastUtil.showShort(hint);
                                        }
                                    } else {
                                        ToastUtil.showShort("无返回结果");
                                    }
                                }

                                @Override
                                public void onFail(String message, int errorCode) {
                                    ToastUtil.showShort(message + "(" + errorCode + ")");
                                }
                            });
                    // The dialog closes as soon as the request is queued; the outcome arrives
                    // later as a toast.
                    dialog.dismiss();
                }).setRightButton("拒绝", (dialog) -> {
                    // The reject path sends the same data id to the reject endpoint and handles
                    // the reply identically.
                    AppDepend.Ins.provideDataManager()
                            .rejectInRank(data.getDataid())
                            .enqueue(new HttpCallback<String>() {
                                @Override
                                public void onSuccess(ApiResponse<String> response) {
                                    String hint = response.getData();
                                    if (hint != null) {
                                        try {
                                            JSONObject json = new JSONObject(hint);
                                            String errcode = ConvertUtil.convertToString(json.get("err"), null);
                                            String prompt = ConvertUtil.convertToString(json.get("prompt"), null);
                                            if (errcode != null && prompt != null) {
                                                ToastUtil.showShort(prompt + "(" + errcode + ")");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ToastUtil.showShort(hint);
                                        }
                                    } else {
                                        ToastUtil.showShort("无返回结果");
                                    }
                                }

                                @Override
                                public void onFail(String message, int errorCode) {
                                    ToastUtil.showShort(message + "(" + errorCode + ")");
                                }
                            });
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * 审核完成
     *
     * @param activity activity
     * @param list     所有资源列表
     */
    public static void resourceAuditFinish(Activity activity, MelnodexList<BaseData> list) {
        // Admin-only, and requires a non-null list; otherwise it returns without any message.
        if (activity == null || list == null || !WallpaperLoginUtils.getInstance().isAdmin()) {
            return;
        }

        new DDAlertDialog.Builder(activity)
                .setMessage("确定完成审核么？")
                .setLeftButton("确定", (dialog -> {
                    // Collects the data id of every non-null item currently in the list. Null
                    // entries are skipped, so the count sent can be smaller than getListSize().
                    List<Integer> needDeleteList = new ArrayList<Integer>();

                    for (int i = 0; i < list.getListSize(); i++) {
                        BaseData data = list.getListData(i);
                        if (data != null) {
                            needDeleteList.add(data.getDataid());
                        }
                    }
                    // The ids are sent to the server as a single JSON string.
                    String jsonString = JsonParserUtil.toJsonString(needDeleteList);
                    // A null or empty serialisation stops here with a "not found" toast, and the
                    // dialog is closed without sending anything.
                    if (jsonString == null || jsonString.length() == 0) {
                        ToastUtil.showShort("未找到资源");
                        dialog.dismiss();
                        return;
                    }
                    // Reports the audited batch. The reply is shown with the same err/prompt toast
                    // logic.
                    AppDepend.Ins.provideDataManager()
                            .rankAuditFinish(jsonString)
                            .enqueue(new HttpCallback<String>() {
                                @Override
                                public void onSuccess(ApiResponse<String> response) {
                                    String hint = response.getData();
                                    if (hint != null) {
                                        try {
                                            JSONObject json = new JSONObject(hint);
                                            String errcode = ConvertUtil.convertToString(json.get("err"), null);
                                            String prompt = ConvertUtil.convertToString(json.get("prompt"), null);
                                            if (errcode != null && prompt != null) {
                                                ToastUtil.showShort(prompt + "(" + errcode + ")");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ToastUtil.showShort(hint);
                                        }
                                    } else {
                                        ToastUtil.showShort("无返回结果");
                                    }
                                }

                                @Override
                                public void onFail(String message, int errorCode) {
                                    ToastUtil.showShort(message + "(" + errorCode + ")");
                                }
                            });
                    dialog.dismiss();
                }))
                .setRightButton("取消", null)
                .show();
    }

    /**
     * 视频添加到专辑
     *
     * @param activity activity
     * @param data     数据
     */
    public static void dataAddToList(Activity activity, VideoData data) {
        // A null video gets a toast instead of a dialog; otherwise its id and name pre-fill the
        // popup, flagged as video.
        if (data == null) {
            ToastUtil.showShort("获取数据失败");
            return;
        }
        showAddToListDialog(activity, data.getDataid(), data.getName(), true);
    }

    /**
     * 壁纸添加到专辑
     *
     * @param activity activity
     * @param data     数据
     */
    public static void dataAddToList(Activity activity, WallpaperData data) {
        // Same as the video overload, but flagged as not a video.
        if (data == null) {
            ToastUtil.showShort("获取数据失败");
            return;
        }
        showAddToListDialog(activity, data.getDataid(), data.getName(), false);
    }

    /**
     * 添加到专辑
     *
     * @param activity activity
     * @param data     数据
     */
    public static void dataAddToList(Activity activity, MediaData data, String name) {
        if (data == null) {
            ToastUtil.showShort("获取数据失败");
            return;
        }
        // Any non-zero getVideo() value counts as video. The caller supplies the default name,
        // because it is not taken from the media data.
        showAddToListDialog(activity, data.getId(), name, data.getVideo() != 0);
    }
}
