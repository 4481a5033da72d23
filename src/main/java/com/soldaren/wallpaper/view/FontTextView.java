/*
 * Text view whose typeface can come from an asset font or a font file, with the chosen source
 * applied whenever setTypeface runs. Each setter clears the other source and re-applies the
 * typeface at once.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FontTextView extends AppCompatTextView {
    private String fontAssetsPath, fontFilePath;

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFontAssetsPath(String path) {
        this.fontAssetsPath = path;
        this.fontFilePath = null;
        invalidate();

        // Passes the current typeface as the fallback, and the override swaps in the asset font.
        setTypeface(getTypeface());
    }

    public void setFontFilePath(String path) {
        this.fontFilePath = path;
        this.fontAssetsPath = null;
        setTypeface(getTypeface());
    }

    /**
     * The asset path wins over the file path. If neither is set, or loading throws, the given
     * typeface is used unchanged.
     */
    @Override
    public void setTypeface(Typeface tf) {
        try {
            if (fontAssetsPath != null) {
                tf = Typeface.createFromAsset(getContext().getAssets(), fontAssetsPath);
            } else if (fontFilePath != null) {
                tf = Typeface.createFromFile(fontFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setTypeface(tf);
    }
}
