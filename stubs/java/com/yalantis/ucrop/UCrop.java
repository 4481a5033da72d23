/*
 * Replacement for uCrop (com.yalantis.ucrop), which no registry serves. The crop screen is handed
 * on to the served android-crop library (com.soundcloud.android.crop), which does the cropping.
 * UCrop builds the request (source, destination, options) and starts UCropActivity for a result;
 * getOutput/getError read that result.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.soundcloud.android.crop.Crop;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    private final Uri source;
    private final Uri destination;
    private Options options = new Options();

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        options.withAspectRatio(x, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        options.withMaxResultSize(width, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        if (options != null) {
            this.options = options;
        }
        return this;
    }

    public Intent getIntent(Context context) {
        Crop crop = Crop.of(source, destination);
        if (options.aspectX > 0 && options.aspectY > 0) {
            int[] ratio = intRatio(options.aspectX, options.aspectY);
            crop.withAspect(ratio[0], ratio[1]);
        }
        if (options.maxWidth > 0 && options.maxHeight > 0) {
            crop.withMaxSize(options.maxWidth, options.maxHeight);
        }
        Intent intent = crop.getIntent(context);
        // Real uCrop opens its own crop screen; here android-crop's intent is reused with its
        // target class switched to UCropActivity.
        intent.setClass(context, UCropActivity.class);
        intent.putExtra(UCropActivity.EXTRA_OPTIONS, options.toBundle());
        return intent;
    }

    /** android-crop takes a whole-number ratio: 16:9 stays, 1.5:1 becomes 3:2. */
    static int[] intRatio(float x, float y) {
        // Unlike uCrop, which keeps the float ratio, the ratio is made whole: scale grows by tens
        // until both sides are within 1e-3 of integers, stopping at 1000; e.g. 2.35:1 gives
        // 235:100, reduced by gcd 5 to 47:20, and 1/3:1 stops at 333:1000.
        int scale = 1;
        while (scale < 1000 && (Math.abs(x * scale - Math.round(x * scale)) > 1e-3
                || Math.abs(y * scale - Math.round(y * scale)) > 1e-3)) {
            scale *= 10;
        }
        int a = Math.round(x * scale);
        int b = Math.round(y * scale);
        int g = gcd(a, b);
        return new int[]{a / g, b / g};
    }

    private static int gcd(int a, int b) {
        return b == 0 ? Math.max(a, 1) : gcd(b, a % b);
    }

    public void start(Activity activity) {
        start(activity, REQUEST_CROP);
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(getIntent(activity), requestCode);
    }

    public void start(Context context, Fragment fragment) {
        start(context, fragment, REQUEST_CROP);
    }

    public void start(Context context, Fragment fragment, int requestCode) {
        fragment.startActivityForResult(getIntent(context), requestCode);
    }

    public static Uri getOutput(Intent intent) {
        return intent == null ? null : Crop.getOutput(intent);
    }

    public static Throwable getError(Intent result) {
        return result == null ? null : Crop.getError(result);
    }

    /** Options of the crop screen; kept as a Bundle so they can travel in an Intent or Parcel. */
    public static class Options implements Parcelable {
        float aspectX;
        float aspectY;
        int maxWidth;
        int maxHeight;
        private final Bundle bundle;

        public Options() {
            bundle = new Bundle();
        }

        protected Options(Parcel in) {
            aspectX = in.readFloat();
            aspectY = in.readFloat();
            maxWidth = in.readInt();
            maxHeight = in.readInt();
            Bundle b = in.readBundle(getClass().getClassLoader());
            bundle = b != null ? b : new Bundle();
        }

        public Bundle getOptionBundle() {
            return bundle;
        }

        Bundle toBundle() {
            Bundle b = new Bundle(bundle);
            b.putFloat("aspect_ratio_x", aspectX);
            b.putFloat("aspect_ratio_y", aspectY);
            b.putInt("max_size_x", maxWidth);
            b.putInt("max_size_y", maxHeight);
            return b;
        }

        public void withAspectRatio(float x, float y) {
            aspectX = x;
            aspectY = y;
        }

        public void withMaxResultSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
        }

        /**
         * uCrop applies this and setAllowedGestures on its crop screen; UCropActivity here reads
         * only the status bar colour, toolbar colour and title, so these values are stored but
         * change nothing.
         */
        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean(UCropActivity.EXTRA_HIDE_BOTTOM_CONTROLS, hide);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt(UCropActivity.EXTRA_STATUS_BAR_COLOR, color);
        }

        public void setToolbarColor(int color) {
            bundle.putInt(UCropActivity.EXTRA_TOOL_BAR_COLOR, color);
        }

        public void setToolbarTitle(String title) {
            bundle.putString(UCropActivity.EXTRA_TOOL_BAR_TITLE, title);
        }

        /** Gestures allowed on the scale, rotate and aspect tabs (UCropActivity.NONE/SCALE/ROTATE/ALL). */
        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
            bundle.putIntArray(UCropActivity.EXTRA_ALLOWED_GESTURES, new int[]{tabScale, tabRotate, tabAspectRatio});
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(aspectX);
            dest.writeFloat(aspectY);
            dest.writeInt(maxWidth);
            dest.writeInt(maxHeight);
            dest.writeBundle(bundle);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Options> CREATOR = new Creator<Options>() {
            @Override
            public Options createFromParcel(Parcel in) {
                return new Options(in);
            }

            @Override
            public Options[] newArray(int size) {
                return new Options[size];
            }
        };
    }
}
