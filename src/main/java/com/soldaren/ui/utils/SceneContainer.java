/*
 * Shows one child at a time: switchTo sets the chosen child VISIBLE and every other child GONE,
 * and records the chosen index.
 */
package com.soldaren.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 铃声首页的场景容器: 每个子视图是一个场景(0 首页, 1 分类, 2 我的铃声, 3 更多),
 * 同一时间只显示一个
 */
public class SceneContainer extends FrameLayout {
	private int currentScene = 0;

	public SceneContainer(Context context) {
		super(context);
	}

	public SceneContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initFramework(Activity activity) {
		switchTo(0);
	}

	public int getCurrentScene() {
		return currentScene;
	}

	public void switchTo(int scene) {
		// An index outside the children is ignored and leaves the current scene unchanged, so
		// initFramework changes nothing if it runs before children are added.
		if (scene < 0 || scene >= getChildCount()) {
			return;
		}
		currentScene = scene;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == scene ? View.VISIBLE : View.GONE);
		}
	}
}
