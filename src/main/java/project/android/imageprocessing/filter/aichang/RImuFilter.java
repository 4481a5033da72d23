/*
 * Uses the default vertex shader, a fragment shader from raw f10002_4filter, and one texture
 * decoded from raw f10002_4 during construction.
 */
package project.android.imageprocessing.filter.aichang;

import android.content.Context;

import com.belrolia.mengliao.R;

public class RImuFilter extends MultiImageResFilter {
    public RImuFilter(Context context) {
        super(context, -1, R.raw.f10002_4filter);
        this.setRes();
    }

    public void setRes() {
        this.setRawRes(new int[] { R.raw.f10002_4 });
    }
}
