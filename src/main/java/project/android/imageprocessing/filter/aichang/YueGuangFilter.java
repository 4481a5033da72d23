/*
 * Builds on FACMultiImageFilter, taking its fragment shader from raw f10004_4filter. During
 * construction it decodes five textures, raw f10004_4_1 through f10004_4_5, through
 * ImageUtil.decodeFromRawDecode.
 */
package project.android.imageprocessing.filter.aichang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.ImageUtil;

public class YueGuangFilter extends FACMultiImageFilter {
    public YueGuangFilter(Context context) {
        super(context, R.raw.f10004_4filter);
        this.setRes();
    }

    /**
     * Private, unlike the public setRes of the sibling filters, and reads the inherited context
     * field. Array positions 0..4 are the order handed to setBitmap, so swapping two decodes
     * changes which bitmap each index holds.
     */
    private void setRes() {
        Bitmap[] bitmaps = new Bitmap[5];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        bitmaps[0] = ImageUtil.decodeFromRawDecode(context,
                R.raw.f10004_4_1, options);
        bitmaps[1] = ImageUtil.decodeFromRawDecode(context,
                R.raw.f10004_4_2, options);
        bitmaps[2] = ImageUtil.decodeFromRawDecode(context,
                R.raw.f10004_4_3, options);
        bitmaps[3] = ImageUtil.decodeFromRawDecode(context,
                R.raw.f10004_4_4, options);
        bitmaps[4] = ImageUtil.decodeFromRawDecode(context,
                R.raw.f10004_4_5, options);
        this.setBitmap(bitmaps);
    }

}
