/*
 * Starting this activity from any context brings the app's task to the front, and it finishes in
 * onCreate, leaving what was beneath it visible.
 */
package com.soldaren.wallpaper.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 插件安装完成后把本应用的任务栈切回前台: 启动本页即把应用带到前台, 随后立即关闭自己,
 * 露出原来的页面.
 */
public class StackSwitchActivity extends Activity {

	public static void start(Context context) {
		Intent intent = new Intent(context, StackSwitchActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, such as an
		// application or service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
