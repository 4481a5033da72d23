/*
 * Shows a bottom popup after a video live wallpaper is applied, in one of three layouts chosen by
 * EType: usage tips, a plugin upgrade prompt, or a plugin install prompt. Callers set the type and
 * listeners on the Builder, call build(), then call show(). show() inflates its own layout, fills
 * it for the type, stores it and a fixed height on the shared builder, and then hands off to the
 * base popup. Listeners live on the builder and button clicks look them up only when tapped, so
 * the instance setters can swap them even after the popup is visible.
 */
package com.soldaren.wallpaper.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;

public class LiveWallpaperSuccessDialog extends BottomPopupWindow {
    public enum EType{
        COURSE,     // 显示视频动态壁纸玩法介绍的对话框
        UPGRADE,    // 显示升级插件版本的对话框
        INSTALL     //显示安装插件的对话框
    }

    public interface OnBackHomeClickListener{
        void onBackHome(LiveWallpaperSuccessDialog wallpaperSuccessDialog);
    }

    public interface OnIntoCourseListener {
        void onIntoCourse(LiveWallpaperSuccessDialog wallpaperSuccessDialog);
    }

    public interface OnInstallPluginListener {
        void onInstallPlugin(LiveWallpaperSuccessDialog wallpaperSuccessDialog);
    }

    public static final class Builder extends BottomPopupWindow.Builder {
        private OnBackHomeClickListener backHomeListener;
        private OnInstallPluginListener installPluginListener;
        private OnIntoCourseListener intoCourseListener;

        /**
         * Defaults to COURSE, so a builder with no setType call shows the tips layout.
         */
        private EType type = EType.COURSE;

        public Builder(@NonNull Activity activity) {
            super(activity);
            setFloating(false);
        }

        public Builder setOnBackHomeClickListener(OnBackHomeClickListener listener){
            backHomeListener = listener;
            return this;
        }

        public Builder setOnInstallPluginListener(OnInstallPluginListener listener) {
            installPluginListener = listener;
            return this;
        }

        public Builder setOnIntoCourseListener(OnIntoCourseListener listener) {
            intoCourseListener = listener;
            return this;
        }

        public Builder setType(EType type) {
            this.type = type;
            return this;
        }

        @Override
        public LiveWallpaperSuccessDialog build() {
            return new LiveWallpaperSuccessDialog(this);
        }

        /**
         * Ignores the given view and returns the builder as is, because show() overwrites
         * builder.contentView with its own inflated layout before showing.
         */
        @Override
        @Deprecated
        public Builder setContentView(View contentView) {
            return this;
        }
    }

    /**
     * 关闭此对话框，回到主界面
     */
    public void setOnBackHomeClickListener(OnBackHomeClickListener listener) {
        // Writes into the builder shared with this popup, and click handlers read the listener on
        // each tap, so a change here also affects a popup that is already shown; if the builder is
        // not this class's Builder, the call does nothing.
        if (builder instanceof Builder){
            ((Builder) builder).backHomeListener = listener;
        }
    }

    /**
     * 安装视频动态壁纸的插件apk
     */
    public void setOnInstallPluginListener(OnInstallPluginListener listener) {
        if (builder instanceof Builder){
            ((Builder) builder).installPluginListener = listener;
        }
    }

    /**
     * 查看视频动态壁纸玩法介绍
     */
    public void setOnIntoCourseListener(OnIntoCourseListener listener) {
        // Only the COURSE layout's positive button reads this listener.
        if (builder instanceof Builder){
            ((Builder) builder).intoCourseListener = listener;
        }
    }

    /**
     * 显示视频动态壁纸设置成功的对话框
     */
    @Override
    public void show() {
        // If the builder is foreign, the activity is null, or the activity is finishing, the call
        // returns without inflating or showing anything.
        if (builder instanceof Builder && builder.activity != null && !builder.activity.isFinishing()) {
            View contentView = View.inflate(builder.activity,
                    R.layout.wallpaperdd_dialog_livewallpapersuccess,
                    null);
            TextView titleTv = contentView.findViewById(R.id.title_tv);
            contentView.findViewById(R.id.message_rl);
            ImageView assistantIv = contentView.findViewById(R.id.assistant_iv);
            TextView messageTv = contentView.findViewById(R.id.message_tv);
            TextView negativeTextV = contentView.findViewById(R.id.negative_button_tv);
            TextView positiveTextV = contentView.findViewById(R.id.positive_button_tv);

            switch (((Builder) builder).type) {
                case COURSE:
                    titleTv.setText("设置成功！");
                    assistantIv.setVisibility(View.VISIBLE);
                    // The plugin version code picks the message: below 100 it is a single install
                    // hint; from 100 it is one of four tips; from 2040, on a device where
                    // CommonUtils.isVivo() is true, the tips use the two-finger-tap wording
                    // instead of double-tap.
                    int pluginVersionCode = VideoLiveWallpaperService.getPluginVersionCode();
                    if (pluginVersionCode >= 100) {
                        String[] values;
                        if (pluginVersionCode >= 2040 && CommonUtils.isVivo()) {
                            values = new String[]{"想更炫一点吗？双指点击桌面空白处，可以自定义视频列表哦~",
                                    "双指点击桌面空白处可以随时召唤桌面小助手哦",
                                    "关闭/打开视频声音也可以在双指点击桌面来搞定哦",
                                    "想要在桌面随机播放视频？双指点击桌面召唤小助手"};
                        } else {
                            values = new String[]{"想更炫一点吗？双击桌面空白处，可以自定义视频列表哦~",
                                    "双击桌面空白处可以随时召唤桌面小助手哦",
                                    "关闭/打开视频声音也可以在双击桌面来搞定哦",
                                    "想要在桌面随机播放视频？双击桌面召唤小助手"};
                        }
                        // Math.random() is in [0, 1), so scaling by the length and truncating
                        // gives an index from 0 to length-1; for example, 0.6 * 4 = 2.4 gives
                        // index 2.
                        messageTv.setText(values[(int) (Math.random() * values.length)]);
                    } else {
                        String[] videoWallpaperShowSentence = new String[]{"应用市场下载桌面小助手，视频桌面不再消失，还可以自动更换哦~~"};
                        // The array has one element, so the random index is always 0.
                        messageTv.setText(videoWallpaperShowSentence[(int) (Math.random() * videoWallpaperShowSentence.length)]);
                    }

                    negativeTextV.setText("查看桌面");
                    positiveTextV.setText("更多玩法");

                    // A null listener leaves the button inert, and no branch dismisses the popup
                    // here, so closing it is left to the listeners.
                    positiveTextV.setOnClickListener((view) -> {
                        if (((Builder) builder).intoCourseListener != null) {
                            ((Builder) builder).intoCourseListener.onIntoCourse(this);
                        }
                    });
                    negativeTextV.setOnClickListener(view -> {
                        if (((Builder) builder).backHomeListener != null) {
                            ((Builder) builder).backHomeListener.onBackHome(this);
                        }
                    });
                    break;
                case UPGRADE:
                    titleTv.setText("桌面小助手有新版本啦！");
                    assistantIv.setVisibility(View.VISIBLE);
                    messageTv.setText("视频桌面玩法升级，还可以自动更换哦！");

                    negativeTextV.setText("查看桌面");
                    positiveTextV.setText("立即升级");

                    // UPGRADE and INSTALL both send the positive button to the install listener;
                    // they differ only in their texts and, for INSTALL, the negative button's
                    // background.
                    positiveTextV.setOnClickListener(view -> {
                        if (((Builder) builder).installPluginListener != null) {
                            ((Builder) builder).installPluginListener.onInstallPlugin(this);
                        }
                    });
                    negativeTextV.setOnClickListener(view -> {
                        if (((Builder) builder).backHomeListener != null) {
                            ((Builder) builder).backHomeListener.onBackHome(this);
                        }
                    });
                    break;
                case INSTALL:
                    titleTv.setText("设置成功！");
                    assistantIv.setVisibility(View.VISIBLE);

                    messageTv.setText("使用桌面小助手，视频桌面不再消失，还可以自动更换哦~~");
                    negativeTextV.setText("查看桌面");
                    negativeTextV.setBackgroundResource(R.drawable.wallpaperdd_setting_success_plugin_dialog_bg_selector);
                    positiveTextV.setText("开启小助手");

                    positiveTextV.setOnClickListener(view -> {
                        if (((Builder) builder).installPluginListener != null) {
                            ((Builder) builder).installPluginListener.onInstallPlugin(this);
                        }
                    });
                    negativeTextV.setOnClickListener(view -> {
                        if (((Builder) builder).backHomeListener != null) {
                            ((Builder) builder).backHomeListener.onBackHome(this);
                        }
                    });
                    break;
                default:
                    return;
            }

            // Builder.setContentView is a no-op, so writing the field directly is how the inflated
            // layout reaches the builder; the height comes from a dimension resource, and both are
            // set before super.show().
            builder.contentView = contentView;
            builder.height = (int) CommonUtils.getAppContext().getResources().getDimension(R.dimen.wallpaperdd_setting_success_dialog_height);
            super.show();
        }
    }

    /**
     * Private, so instances come only from Builder.build(), which passes this class's own Builder;
     * the instanceof checks above therefore pass for every popup built that way.
     */
    private LiveWallpaperSuccessDialog(LiveWallpaperSuccessDialog.Builder builder) {
        super(builder);
    }
}
