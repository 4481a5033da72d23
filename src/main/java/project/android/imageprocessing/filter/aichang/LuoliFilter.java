/*
 * Uses the parent's default vertex shader, a fragment shader from raw f10023_5filter, and one
 * texture decoded from raw f10023_5 during construction.
 */
package project.android.imageprocessing.filter.aichang;

import android.content.Context;

import com.belrolia.mengliao.R;

public class LuoliFilter extends MultiImageResFilter {
    public LuoliFilter(Context context) {
        super(context, -1, R.raw.f10023_5filter);
        this.setRes();
    }

    public void setRes() {
        this.setRawRes(new int[] { R.raw.f10023_5 });
    }
}
