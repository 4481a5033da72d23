/*
 * Builds on MultiImageResFilter2 with the default vertex shader, a fragment shader from raw
 * ac_ziran_filter, and one texture from raw filter34.
 */
package project.android.imageprocessing.filter.aichang;

import android.content.Context;

import com.belrolia.mengliao.R;

public class ZiRan2Filter extends MultiImageResFilter2 {
    public ZiRan2Filter(Context context) {
        super(context, -1, R.raw.ac_ziran_filter);
        this.setRes();
    }

    public void setRes() {
        this.setRawRes(new int[] { R.raw.filter34 });
    }
}
