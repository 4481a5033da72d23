/*
 * Uses the default vertex shader, a fragment shader from raw f10026_2filter, and one texture
 * decoded from raw f10026_2 during construction.
 */
package project.android.imageprocessing.filter.aichang;

import android.content.Context;

import com.belrolia.mengliao.R;

public class WeiMeiFilter extends MultiImageResFilter {
    public WeiMeiFilter(Context context) {
        super(context, -1, R.raw.f10026_2filter);
        this.setRes();
    }

    public void setRes() {
        this.setRawRes(new int[] { R.raw.f10026_2 });
    }
}
