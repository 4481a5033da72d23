/*
 * Forwards an Activity's resume and pause to StatisticsHelper. When the Activity class carries a
 * StatisticsPage annotation, it also reports page start and end under a name built from that
 * annotation. The name is resolved once, on the first onResume, by replacing each ${field}
 * placeholder with the value of the Activity's own declared field, read by reflection. A non-empty
 * name is also logged once as a page-create event. pageStarted keeps start and end paired, and
 * after onDestroy releases the Activity every call returns early.
 */
package com.soldaren.common.statistics;

import android.app.Activity;
import android.text.TextUtils;

import com.soldaren.common.utils.ConvertUtil;

import java.lang.reflect.Field;

public class ActivityPageStatisticsProxy {
	private Activity activity;

	// 是否已经对页面进行过初始化
	private boolean pageInitialized;
	// 是否有页面注解
	private boolean hasPageAnnotation;
	// 页面名称
	private String pageName;
	// 是否触发过页面开始
	private boolean pageStarted;


	/* ------------------ 对外接口 ----------------- */

	public ActivityPageStatisticsProxy(Activity activity) {
		this.activity = activity;

		pageInitialized = false;
		hasPageAnnotation = false;
		pageName = null;
		pageStarted = false;
	}

	public void onDestroy() {
		hasPageAnnotation = false;
		pageName = null;
		activity = null;
	}

	public void onPause() {
		if (activity == null) {
			return;
		}

		StatisticsHelper.onPause(activity);

		if (hasPageAnnotation) {
			updatePageState(false);
		}
	}

	public void onResume() {
		if (activity == null) {
			return;
		}

		// 调用基础统计
		StatisticsHelper.onResume(activity);

		// 初始化页面名和注解
		if (!pageInitialized) {
			// Set before resolving, so even if resolution throws, later resumes skip it and the
			// create event is logged at most once.
			pageInitialized = true;

			resolvePageName();
			if (!TextUtils.isEmpty(pageName)) {
				BaseUmengEvent.logPageCreate(pageName);
			}
		}

		if (hasPageAnnotation) {
			updatePageState(true);
		}
	}


	/* ------------------ 内部实现 ----------------- */

	/**
	 * 解析页面注解，生成页面名
	 */
	private void resolvePageName() {
		if (activity == null) {
			return;
		}

		Class<?> clazz = activity.getClass();
		StatisticsPage anno = clazz.getAnnotation(StatisticsPage.class);
		if (anno == null) {
			hasPageAnnotation = false;
			return;
		} else {
			hasPageAnnotation = true;
		}

		char[] chars = anno.value().toCharArray();
		StringBuilder nameBuilder = new StringBuilder();
		StringBuilder fieldNameBuilder;
		for (int i = 0; i < chars.length; i++) {
			// Example: value "LIST${mListId}" with mListId converting to "7" yields "LIST7". A '$'
			// not followed by '{' is copied as is.
			if (chars[i] == '$' && (i + 1) < chars.length && chars[i + 1] == '{') {
				// 开始匹配字段名
				fieldNameBuilder = new StringBuilder();

				i = i + 2; // 跳过 "${"
				for (; i < chars.length; i++) {
					if (chars[i] == '}') {
						// 字段名结束，反射得到字段值
						String filedName = fieldNameBuilder.toString();
						try {
							// getDeclaredField sees only fields declared on the runtime class
							// itself, not inherited ones, so a placeholder naming a superclass
							// field throws below.
							Field field = activity.getClass().getDeclaredField(filedName);
							field.setAccessible(true);
							String value = ConvertUtil.convertToString(field.get(activity), "null");
							nameBuilder.append(value);

							// Nulling the builder marks the placeholder as closed, which the check
							// after the inner loop relies on.
							fieldNameBuilder = null;
						} catch (NoSuchFieldException e) {
							// A missing or unreadable field aborts with an unchecked exception
							// that propagates out of onResume.
							throw new RuntimeException("No such field " + filedName);
						} catch (IllegalAccessException e) {
							throw new RuntimeException("Cannot access " + filedName + " field");
						}

						// 当前for循环结束，跳过已经处理的字符
						break;
					} else {
						fieldNameBuilder.append(chars[i]);
					}
				}

				// 如果不是正常结束
				if (fieldNameBuilder != null) {
					// Reached only when the text ends before a closing '}', so an unfinished
					// "A${b" is copied back literally.
					nameBuilder.append("${");
					nameBuilder.append(fieldNameBuilder.toString());
				}
			} else {
				nameBuilder.append(chars[i]);
			}
		}

		pageName = nameBuilder.toString();
	}

	/**
	 * 根据页面名和注解，触发页面状态变更
	 */
	private void updatePageState(boolean onResume) {
		if (activity == null) {
			return;
		}

		// Acts only on a change of state: a repeated resume or pause sends nothing, and a null
		// name sends nothing at all.
		if (pageName != null && onResume != pageStarted) {
			if (pageStarted) {
				StatisticsHelper.onPageEnd(pageName);
				pageStarted = false;
			} else {
				StatisticsHelper.onPageStart(pageName);
				pageStarted = true;
			}
		}
	}
}
