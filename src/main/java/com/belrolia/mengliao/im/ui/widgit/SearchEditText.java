/*
 * EditText that forces single-line input with the search action on the soft keyboard; every
 * constructor calls init after super, so these settings override any given in XML attributes.
 */
package com.belrolia.mengliao.im.ui.widgit;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

/**
 * 搜索输入框：单行，软键盘右下角为搜索键
 */
public class SearchEditText extends AppCompatEditText {

    public SearchEditText(Context context) {
        super(context);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        // The action reaches an OnEditorActionListener as EditorInfo.IME_ACTION_SEARCH; this class
        // sets no listener itself.
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }
}
