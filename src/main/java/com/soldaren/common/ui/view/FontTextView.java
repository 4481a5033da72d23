/*
 * A text view whose typeface can come from an app asset or from a file path, keeping at most one
 * of the two paths at a time. Each setter stores its path, clears the other path, and sends the
 * current typeface back through setTypeface. The override then swaps that typeface for one loaded
 * from whichever path is set.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FontTextView extends android.support.v7.widget.AppCompatTextView {
	private String fontAssetsPath;
	private String fontFilePath;

	public FontTextView(Context context) {
		super(context);
	}

	public void setFontAssetsPath(String path) {
		fontAssetsPath = path;
		fontFilePath = null;
		invalidate();
		// Passing the current typeface back through setTypeface is what loads the new font.
		setTypeface(getTypeface());
	}

	public void setFontFilePath(String path) {
		fontFilePath = path;
		fontAssetsPath = null;
		setTypeface(getTypeface());
	}

	/**
	 * With no path set, the typeface passed in is applied unchanged. If loading fails, the stack
	 * trace is printed and the passed typeface is applied instead. Each call loads the font anew.
	 */
	@Override
	public void setTypeface(Typeface tf) {
		try {

			if (fontAssetsPath != null) {
				tf = Typeface.createFromAsset(this.getContext().getAssets(), fontAssetsPath);
			} else if (fontFilePath != null) {
				tf = Typeface.createFromFile(fontFilePath);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.setTypeface(tf);
	}

	public FontTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public FontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
