/*
 * Uses the parent's default vertex shader, a fragment shader from raw f10005_4filter, and one
 * texture decoded from raw f10005_4 during construction.
 */
package project.android.imageprocessing.filter.aichang;

import android.content.Context;

import com.belrolia.mengliao.R;

public class HeibaiFilter extends MultiImageResFilter {
    public HeibaiFilter(Context context) {
        super(context, -1, R.raw.f10005_4filter);
        this.setRes();
    }

    public void setRes() {
        this.setRawRes(new int[] { R.raw.f10005_4 });
    }
}
