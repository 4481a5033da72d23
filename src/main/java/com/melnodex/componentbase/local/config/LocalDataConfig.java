/*
 * Holds the settings for browsing and selecting local videos and images, made through Builder.
 * build fills defaults for unset fields: video as the data type, empty lists, and filters that
 * keep everything. It then wraps the builder itself. Every getter reads the builder's fields at
 * call time, so setters called on the builder after build still change what an existing config
 * returns. The filter and listener interfaces are the hooks callers implement.
 */
package com.melnodex.componentbase.local.config;

import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地数据访问配置参数
 */
public class LocalDataConfig {

    /**
     * 短视频抖音文件路径
     */
    public static final String SHORT_VIDEO_PATH_DY = "Android/data/com.ss.android.ugc.aweme/cache/cache";
    /**
     * 短视频抖音文件路径，v2
     */
    public static final String SHORT_VIDEO_PATH_DY_V2 = "Android/data/com.ss.android.ugc.aweme/cache/cachev2";
    /**
     * 短视频快手文件路径
     */
    public static final String SHORT_VIDEO_PATH_KS = "Android/data/com.smile.gifmaker/cache/.video_cache";
    /**
     * 短视频火山小视频路径
     */
    public static final String SHORT_VIDEO_PATH_HS = "Android/data/com.ss.android.ugc.live/cache/video";
    /**
     * 短视频最右视频路径
     */
    public static final String SHORT_VIDEO_PATH_ZY = "Android/data/cn.xiaochuankeji.tieba/cache/video-cache";
    /**
     * 页面类型，列表页面，选择数据页
     */
    public static final int PAGE_TYPE_LIST = 0;
    /**
     * Page types are plain ints 0 and 1, yet build tests pageType against this value as a bit
     * mask.
     */
    public static final int PAGE_TYPE_SELECT = 1;
    /**
     * 数据类型：视频，照片
     */
    public static final int DATA_TYPE_VIDEO = 1;
    /**
     * Data types are separate bits, 1 and 2, so both can be held at once: video plus image gives 1
     * | 2 = 3.
     */
    public static final int DATA_TYPE_IMAGE = (1 << 1);

    /**
     * Source-retention IntDef lets lint flag ints outside the listed constants; it is not kept in
     * the compiled class.
     */
    @android.support.annotation.IntDef({PAGE_TYPE_LIST, PAGE_TYPE_SELECT})
    @Retention(RetentionPolicy.SOURCE)
    @interface PageType {
    }

    /**
     * Checks the parameters of addDataType and removeDataType.
     */
    @android.support.annotation.IntDef({DATA_TYPE_VIDEO, DATA_TYPE_IMAGE})
    @Retention(RetentionPolicy.SOURCE)
    @interface DataType {
    }

    /**
     * 页面类型 列表和选择
     */
    public int pageType() {
        return builder.pageType;
    }

    /**
     * 数据类型 视频和照片
     */
    public int dataType() {
        return builder.dataType;
    }

    /**
     * 已经选择的数据
     */
    public List<ILocalData> selectDatas() {
        // Returns the builder's own list; if none was set before build, it is a new empty list.
        return builder.selectDatas;
    }

    /**
     * 是否选择排除之前已经选过的，true是排除，false是不排除
     */
    public boolean isSelectExclude() {
        return builder.selectExclude;
    }

    /**
     * 选择完成的回调
     */
    public SelectListener selectListener() {
        return builder.selectListener;
    }

    /**
     * 选择的最大数量
     */
    public int selectMaxSize() {
        return builder.selectMaxSize;
    }

    /**
     * 视频过滤器
     */
    public VideoFilter videoFilter() {
        // Defaults to DefaultLocalVideoFilter, which keeps every path.
        return builder.videoFilter;
    }

    /**
     * 图片过滤器
     */
    public ImageFilter imageFilter() {
        return builder.imageFilter;
    }

    /**
     * 视频最小值（byte）
     */
    public long videoMinSize() {
        // -1 is the default for this and every other size, duration and dimension bound whose
        // setter was not called.
        return builder.videoMinSize;
    }

    /**
     * 视频最大值（byte）
     */
    public long videoMaxSize() {
        return builder.videoMaxSize;
    }

    /**
     * 视频最小时长（ms）
     */
    public long videoMinDuration() {
        return builder.videoMinDuration;
    }

    /**
     * 视频最大时长（ms）
     */
    public long videoMaxDuration() {
        return builder.videoMaxDuration;
    }

    /**
     * 图片最小值（byte）
     */
    public long imageMinSize() {
        return builder.imageMinSize;
    }

    /**
     * 图片最大值（byte）
     */
    public long imageMaxSize() {
        return builder.imageMaxSize;
    }

    /**
     * 图片最小宽度
     */
    public long imageMinWidth() {
        return builder.imageMinWidth;
    }

    /**
     * 图片最小高度
     */
    public long imageMinHeight() {
        return builder.imageMinHeight;
    }

    /**
     * 短视频文件路径集合
     */
    public List<String> shortVideoPaths() {
        // Defaults to the five relative paths listed in Builder. Passing null to
        // setShortVideoPaths yields an empty list at build, not the defaults.
        return builder.shortVideoPaths;
    }

    /**
     * 需要排除的文件路径
     */
    public List<String> excludePaths() {
        return builder.excludePaths;
    }

    /**
     * 缩略图缓存路径
     */
    public String thumbCacheDir() {
        // No default is applied, so this is null unless setThumbCacheDir was called.
        return builder.thumbCacheDir;
    }

    /**
     * 配置类
     */
    private Builder builder;

    /**
     * Private, so instances come only from Builder.build.
     */
    private LocalDataConfig(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {

        private int pageType = PAGE_TYPE_LIST;
        /**
         * 0 means no type chosen; build turns it into DATA_TYPE_VIDEO.
         */
        private int dataType = 0;
        private List<ILocalData> selectDatas;
        private boolean selectExclude = false;
        private SelectListener selectListener;
        /**
         * 9 is also the value build restores when a select page has a non-positive maximum.
         */
        private int selectMaxSize = 9;
        private VideoFilter videoFilter = null;
        private ImageFilter imageFilter = null;
        private long videoMinSize = -1;
        private long videoMaxSize = -1;
        private long videoMinDuration = -1;
        private long videoMaxDuration = -1;
        private long imageMinSize = -1;
        private long imageMaxSize = -1;
        private long imageMinWidth = -1;
        private long imageMinHeight = -1;
        /**
         * A modifiable copy of the five defaults, so callers may add to the list that
         * shortVideoPaths returns.
         */
        private List<String> shortVideoPaths = new ArrayList<>(Arrays.asList(
                LocalDataConfig.SHORT_VIDEO_PATH_KS,
                LocalDataConfig.SHORT_VIDEO_PATH_HS,
                LocalDataConfig.SHORT_VIDEO_PATH_DY,
                LocalDataConfig.SHORT_VIDEO_PATH_DY_V2,
                LocalDataConfig.SHORT_VIDEO_PATH_ZY
        ));
        private List<String> excludePaths;
        private String thumbCacheDir;

        /**
         * ORs in one bit: starting from 0, adding video then image gives 1 and then 3. Adding the
         * same type twice changes nothing.
         */
        public Builder addDataType(@DataType int type) {
            this.dataType = this.dataType | type;
            return this;
        }

        public LocalDataConfig build() {
            if (0 == dataType) {
                dataType = dataType | DATA_TYPE_VIDEO;
            }
            if (null == selectDatas) {
                selectDatas = new ArrayList<>();
            }
            // With PAGE_TYPE_SELECT equal to 1, this holds for any odd pageType. On a list page,
            // selectMaxSize is left as set, even if it is 0 or negative.
            if ((pageType & PAGE_TYPE_SELECT) == PAGE_TYPE_SELECT) {
                if (selectMaxSize <= 0) {
                    selectMaxSize = 9;
                }
            }
            if (null == excludePaths) {
                excludePaths = new ArrayList<>();
            }

            if (null == shortVideoPaths) {
                shortVideoPaths = new ArrayList<>();
            }

            if (null == videoFilter) {
                videoFilter = DefaultLocalVideoFilter.create();
            }

            if (null == imageFilter) {
                imageFilter = DefaultLocalImageFilter.create();
            }
            // Passes the builder itself, now holding the filled defaults; calling build twice
            // gives two configs that share one builder.
            return new LocalDataConfig(this);
        }

        public Builder removeDataType(@DataType int type) {
            // Clears the type's bit: from 3, removing video gives 3 & ~1 = 2, image only. If that
            // leaves 0, build restores video.
            this.dataType = this.dataType & (~type);
            return this;
        }

        public Builder setExcludePaths(List<String> excludePaths) {
            // Stored by reference; build replaces only a null value with an empty list.
            this.excludePaths = excludePaths;
            return this;
        }

        public Builder setImageFilter(ImageFilter imageFilter) {
            this.imageFilter = imageFilter;
            return this;
        }

        public Builder setImageMaxSize(long imageMaxSize) {
            this.imageMaxSize = imageMaxSize;
            return this;
        }

        public Builder setImageMinHeight(long imageMinHeight) {
            this.imageMinHeight = imageMinHeight;
            return this;
        }

        public Builder setImageMinSize(long imageMinSize) {
            this.imageMinSize = imageMinSize;
            return this;
        }

        public Builder setImageMinWidth(long imageMinWidth) {
            this.imageMinWidth = imageMinWidth;
            return this;
        }

        public Builder setPageType(int pageType) {
            this.pageType = pageType;
            return this;
        }

        public Builder setSelectDatas(List<ILocalData> selectDatas) {
            this.selectDatas = selectDatas;
            return this;
        }

        public Builder setSelectExclude(boolean selectExclude) {
            this.selectExclude = selectExclude;
            return this;
        }

        public Builder setSelectListener(SelectListener selectListener) {
            this.selectListener = selectListener;
            return this;
        }

        public Builder setSelectMaxSize(int selectMaxSize) {
            // A value at or below 0 is reset to 9 only on select pages.
            this.selectMaxSize = selectMaxSize;
            return this;
        }

        public Builder setShortVideoPaths(List<String> shortVideoPaths) {
            this.shortVideoPaths = shortVideoPaths;
            return this;
        }

        public Builder setThumbCacheDir(String thumbCacheDir) {
            this.thumbCacheDir = thumbCacheDir;
            return this;
        }

        public Builder setVideoFilter(VideoFilter videoFilter) {
            this.videoFilter = videoFilter;
            return this;
        }

        public Builder setVideoMaxDuration(long videoMaxDuration) {
            this.videoMaxDuration = videoMaxDuration;
            return this;
        }

        public Builder setVideoMaxSize(long videoMaxSize) {
            this.videoMaxSize = videoMaxSize;
            return this;
        }

        public Builder setVideoMinDuration(long videoMinDuration) {
            this.videoMinDuration = videoMinDuration;
            return this;
        }

        public Builder setVideoMinSize(long videoMinSize) {
            this.videoMinSize = videoMinSize;
            return this;
        }
    }

    /**
     * 视频过滤器，用用户来过滤视频
     */
    public interface VideoFilter {
        /**
         * 视频过滤器，需要实现该接口到业务方
         *
         * @param videoPath 视频的路径
         * @return true是需要过滤掉，false是不需要过滤掉
         */
        boolean filter(String videoPath);
    }

    /**
     * 图片过滤器，用用户来过滤图片
     */
    public interface ImageFilter {
        /**
         * 图片过滤器，需要实现该接口到业务方
         *
         * @param imagePath 图片的路径
         * @return true是需要过滤掉，false是不需要过滤掉
         */
        boolean filter(String imagePath);
    }

    /**
     * 选择完成时回调
     */
    public interface SelectListener {
        /**
         * 数据选择完成的时候，回调此方法
         */
        void selectFinish(@NonNull List<ILocalData> localDataList);
    }
}
