/*
 * Passes true as ResizeSynchronized, takes its fragment shader from raw f10015_4filter and decodes
 * one texture from raw f10015_4.
 */
package project.android.imageprocessing.filter.aichang;

import android.content.Context;

import com.belrolia.mengliao.R;

public class MikuanFilter extends MultiImageResFilter {
	
	public MikuanFilter(Context context) {
		super(context, R.raw.f10015_4filter,true);
		this.setRes();
	}

	public void setRes() {
		this.setRawRes(new int[] { R.raw.f10015_4 });
	}
}
