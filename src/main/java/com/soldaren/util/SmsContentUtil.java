/*
 * A content observer that, on each change, reads the newest unread inbox SMS from one sender
 * number, finds the first run of codeLength digits and writes it into the given EditText with the
 * caret at the end. The caller must register it with a ContentResolver. Only the constructors that
 * take a context and an EditText supply what onChange reads.
 */
package com.soldaren.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import com.soldaren.base.log.DDLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sms内容观察者，监听短信，获取短信正文。参数：context——上下文，handler——所在线程的handler，
 * 验证码文本框，短信发送方，以及正则匹配的验证码长度。验证码获取成功之后，将自动把获取到的验证码显示到文本框上。
 */
public class SmsContentUtil extends ContentObserver {
	private static final String TAG = "SmsContentUtil";

	public static final String CMCC_SRC = "10658830";
	public static final String CUCC_SMS_SRC = "1065515899";
	public static final String CTCC_SMS_SRC = "118100";

	public static final String CTCC_LAUNCH_SRC = "1065987320001";

	public static final String SMS_URI_INBOX = "content://sms/inbox";

	private Context context = null;
	// 短信发送方
	private String senderAddress;
	private String matchedCode = "";
	private EditText codeInput = null;
    /**
     * Six digits unless the five-argument constructor passes another length.
     */
    private int codeLength = 6;

	public SmsContentUtil(Handler handler) {
		super(handler);
	}

	public SmsContentUtil(Context context, Handler handler,
			EditText codeinput, String source) {
		super(handler);
		this.context = context;
		this.codeInput = codeinput;
		this.senderAddress = source;
        this.codeLength = 6;
	}
    public SmsContentUtil(Context context, Handler handler,
                          EditText codeinput, String source, int code_length) {
        super(handler);
        this.context = context;
        this.codeInput = codeinput;
        this.senderAddress = source;
        this.codeLength = code_length;
    }
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		// 读取收件箱中指定号码的未读短信
		Cursor cursor = context.getContentResolver().query(
				Uri.parse(SMS_URI_INBOX),
				new String[] { "_id", "address", "body", "read", "date"},
				"address=? and read=?", new String[] { this.senderAddress, "0" },
				"date desc");
		// The query asks for unread ("read" is "0") inbox messages from senderAddress, newest
		// first, so only the latest such message is examined.
		if (cursor != null) {
			cursor.moveToFirst();
			// moveToFirst returns false on an empty result, so when there is no unread message
			// from that sender nothing changes.
			if (cursor.moveToFirst()) {
				String smsbody = cursor.getString(cursor.getColumnIndex("body"));
				DDLog.d(TAG,"smsbody:" + smsbody);
				// The first run of exactly codeLength digits wins. For example, with length 4 the
				// body "code 123456" yields "1234".
				String regEx = "[0-9]{" + codeLength + "}"; 
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(smsbody.toString());
				if (m.find()) {
					matchedCode = m.group(0);
					codeInput.setText(matchedCode);
					// Moves the caret to the end of the inserted code so the user can keep typing
					// after it.
					codeInput.setSelection(codeInput.getText().toString().trim().length());
				}
			}
			cursor.close();
		}
	}
}
