/*
 * Passes true as ResizeSynchronized, takes its fragment shader from raw f10016_4filter and decodes
 * one texture from raw f10016_4.
 */
package project.android.imageprocessing.filter.aichang;

import android.content.Context;

import com.belrolia.mengliao.R;

public class HuayanFilter extends MultiImageResFilter {

	public HuayanFilter(Context context) {
		super(context, R.raw.f10016_4filter, true);
		this.setRes();
	}

	public void setRes() {
		this.setRawRes(new int[] { R.raw.f10016_4 });
	}
}
