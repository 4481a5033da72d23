/*
 * Passes its raw shader resource and -1 to the parent, then setRes registers its single raw image
 * resource.
 */
package project.android.imageprocessing.filter.aichang;

import android.content.Context;

import com.belrolia.mengliao.R;

public class FeiDaiFilter extends MultiImageResFilter {
    public FeiDaiFilter(Context context) {
        super(context, -1, R.raw.f10024_3filter);
        this.setRes();
    }

    public void setRes() {
        this.setRawRes(new int[] { R.raw.f10024_3 });
    }
}
