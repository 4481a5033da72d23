/*
 * Formats phone-number input in an EditText into 3-4-4 groups as the user types, and logs each
 * callback's arguments. onTextChanged rebuilds the text with spaces at positions 3 and 8, writes
 * it back to the field passed to the constructor, and moves the cursor past or before an inserted
 * space.
 */
package com.belrolia.mengliao.login.ui.widgit;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

public class PhoneTextWatcher implements TextWatcher {

	private EditText _text;
	public PhoneTextWatcher(EditText edt){
		_text = edt;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		Log.v("TAG","beforeTextChanged" + s.toString()); 
		//s为改变前的字符串
		 Log.v("TAG","beforeTextChanged" + String.valueOf(start)); //改变开始的位置
		 Log.v("TAG","beforeTextChanged" + String.valueOf(count)); //将被替换的字符数
		 Log.v("TAG","beforeTextChanged" + String.valueOf(after)); //新插入的字符数
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.v("TAG","onTextChanged" + s.toString()); 
        Log.v("TAG","onTextChanged" +String.valueOf(start)); 
        Log.v("TAG","onTextChanged" +String.valueOf(count)); //增加的字符串的长度
        Log.v("TAG","onTextChanged" +String.valueOf(before));//被替换的字符串长度
        if (s == null || s.length() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        
        // 按 3-4-4 分组，在第 4 和第 9 位插入空格
        for (int i = 0; i < s.length(); i++) {
            // Spaces are kept only at input positions 3 and 8; any other space is dropped so the
            // groups are rebuilt from the digits.
            if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                continue;
            } else {
                sb.append(s.charAt(i));
                // Example: "13812345" grows to "1381" and becomes "138 1"; later "138 12345"
                // becomes "138 1234 5".
                if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                    sb.insert(sb.length() - 1, ' ');
                }
            }
        }
        if (!sb.toString().equals(s.toString())) {
            // The cursor starts just after the edited position; if that spot now holds a space, it
            // moves forward on insert (before is 0) or back on delete.
            int index = start + 1;  //光标位置
            if (sb.charAt(start) == ' ') {
                if (before == 0) {///before == 0 表示插入字符
                    index++;//字符插入 下一位置
                } else {
                    index--;//点击删除 下一位置
                }
            } else {
                if (before == 1) { ///点击删除
                    index--;
                }
            }

            _text.setText(sb.toString());
            _text.setSelection(index);  //光标位置
        }
	}

	@Override
	public void afterTextChanged(Editable s) {
		Log.v("TAG","afterTextChanged" + s.toString());
	}

}
