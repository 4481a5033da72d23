/*
 * One-image filter: the constructor passes a raw fragment-shader resource and -1 to the parent,
 * then setRes supplies one raw image resource.
 */
package project.android.imageprocessing.filter.aichang;

import android.content.Context;

import com.belrolia.mengliao.R;

public class DianyanFilter extends MultiImageResFilter {
    public DianyanFilter(Context context) {
        super(context, -1, R.raw.f10022_2filter);
        this.setRes();
    }

    public void setRes() {
        this.setRawRes(new int[] { R.raw.f10022_2 });
    }
}
