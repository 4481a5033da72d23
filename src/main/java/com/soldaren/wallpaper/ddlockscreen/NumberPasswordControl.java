/*
 * A four-digit PIN pad. init binds four indicator images, ten digit buttons and the delete and
 * cancel buttons found among its children. Every press edits the password string, then redraws the
 * indicators. When the fourth digit arrives, the listener gets the whole string, and further
 * digits are ignored until reset or delete shortens it. init must run after the children are
 * inflated and before any press.
 */
package com.soldaren.wallpaper.ddlockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldaren.wallpaper.R;

/**
 * 数字密码控制view
 */
public class NumberPasswordControl extends RelativeLayout {
	
	/**
	 * 当密码输入结束时的回调接口
	 */
	public interface PasswordListener {
		void onPasswordComplete(String password);
		void onPasswordCancel();
	}
	
	/**
	 * Sets the dots array size, the digit cut-off and the completion check; the four dot ids in
	 * init must match it.
	 */
	private final int passwordLength = 4;
	
	private String password = "";
	
	private ImageView[] dots = new ImageView[passwordLength];
	
	private PasswordListener listener = null;
	
	public void init() {
		dots[0] = (ImageView) findViewById(R.id.number1);
		dots[1] = (ImageView) findViewById(R.id.number2);
		dots[2] = (ImageView) findViewById(R.id.number3);
		dots[3] = (ImageView) findViewById(R.id.number4);
		
		Button[] numberButtons = new Button[10];
		numberButtons[0] = (Button) findViewById(R.id.number_button_0);
		numberButtons[1] = (Button) findViewById(R.id.number_button_1);
		numberButtons[2] = (Button) findViewById(R.id.number_button_2);
		numberButtons[3] = (Button) findViewById(R.id.number_button_3);
		numberButtons[4] = (Button) findViewById(R.id.number_button_4);
		numberButtons[5] = (Button) findViewById(R.id.number_button_5);
		numberButtons[6] = (Button) findViewById(R.id.number_button_6);
		numberButtons[7] = (Button) findViewById(R.id.number_button_7);
		numberButtons[8] = (Button) findViewById(R.id.number_button_8);
		numberButtons[9] = (Button) findViewById(R.id.number_button_9);
		
		for (int i = 0; i < numberButtons.length; i++) {
			// Copied to a final local so the anonymous listener can capture it; button index i
			// appends digit i, e.g. index 7 appends "7".
			final int digit = i;
			numberButtons[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Once four digits are held, further presses change nothing, so completion
					// fires once per entry.
					if (password.length() >= passwordLength) {
						return;
					}
					
					password = password + String.valueOf(digit);
					refreshDots();
					
					// The listener gets the full string, e.g. presses 1, 9, 0, 5 give "1905"; the
					// string stays held until reset, delete or init clears it.
					if (listener != null && password.length() == passwordLength) {
						listener.onPasswordComplete(password);
					}
				}
			});
		}
		
		Button btnDelete = (Button) findViewById(R.id.password_delete_button);
		btnDelete.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View view) {
				if (password == null || password.length() <= 0) {
					return;
				}
				
				// Drops only the last digit, e.g. "190" becomes "19" and the third dot turns back
				// to empty.
				password = password.substring(0, password.length() - 1);
				refreshDots();
			}
		});
		
		Button btnCancel = (Button) findViewById(R.id.password_cancel_button);
		btnCancel.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onPasswordCancel();
				}
			}
		});
		
		// Each init starts from an empty entry, so all four dots show empty.
		password = "";
		refreshDots();
	}
	
	public void reset() {
		password = "";
		refreshDots();
	}
		
	public NumberPasswordControl(Context context) {
		super(context);
	}
	
	public NumberPasswordControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberPasswordControl(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setListener(PasswordListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Dot i is filled when i is less than the count of digits entered; e.g. with two digits, dots
	 * 0 and 1 are filled and 2 and 3 are empty. Needs init to have filled the dots array first.
	 */
	private void refreshDots() {
		for (int i = 0; i < passwordLength; i++) {
			if (i < password.length()) {
				dots[i].setImageDrawable(getContext().getResources().getDrawable(R.drawable.wallpaperdd_password_filled));
			} else {
				dots[i].setImageDrawable(getContext().getResources().getDrawable(R.drawable.wallpaperdd_password_dot));
			}
		}
	}
}
