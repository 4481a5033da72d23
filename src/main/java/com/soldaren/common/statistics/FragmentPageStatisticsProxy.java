/*
 * Reports page start and end for a Fragment whose class carries StatisticsPage. The page counts as
 * shown only while the fragment is resumed, its user-visible hint is true and it is not hidden.
 * The name is resolved once on the first onResume by replacing ${field} placeholders with the
 * fragment's declared field values, and pageStarted pairs start with end. Unannotated fragments
 * pass visibility hints down to their child fragments instead. Once onDestroy releases the
 * fragment, calls have no effect.
 */
package com.soldaren.common.statistics;

import android.support.v4.app.Fragment;

import com.soldaren.common.utils.ConvertUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Fragment 页面统计代理，需在 Fragment 的 onResume、onPause、onHiddenChanged、setUserVisibleHint
 * 中分别调用对应方法
 */
public class FragmentPageStatisticsProxy {
	private Fragment fragment;

	// 是否已经对页面进行过初始化
	private boolean pageInitialized;
	// 是否有页面注解
	private boolean hasPageAnnotation;
	// 页面名称
	private String pageName;
	// 是否触发过页面开始
	private boolean pageStarted;


	/* ------------------ 对外接口 ----------------- */

	public FragmentPageStatisticsProxy(Fragment fragment) {
		this.fragment = fragment;

		pageInitialized = false;
		hasPageAnnotation = false;
		pageName = null;
		pageStarted = false;
	}

	public void onDestroy() {
		hasPageAnnotation = false;
		pageName = null;
		fragment = null;
	}

	public void onHiddenChanged(boolean hidden) {
		if (fragment == null) {
			return;
		}

		if (hasPageAnnotation) {
			updatePageState(!hidden);
		}
	}

	public void onPause() {
		if (hasPageAnnotation) {
			updatePageState(false);
		}
	}

	public void onResume() {
		// Until this first resolution hasPageAnnotation is false, so earlier onHiddenChanged calls
		// do nothing and setUserVisibleHint takes the unannotated, propagating path.
		if (!pageInitialized) {
			pageInitialized = true;

			resolvePageName();
		}

		if (hasPageAnnotation) {
			// 同步当前 Fragment 的可见性和父级别 Fragment 保持一致
			syncVisibilityWithParents();

			// The sync above may have just cleared the hint, in which case no start is sent.
			if (fragment.getUserVisibleHint() && !fragment.isHidden()) {
				updatePageState(true);
			}
		}
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (fragment == null) {
			return;
		}

		if (hasPageAnnotation) {
			// A hidden fragment counts as not shown even with a true hint: hint true plus isHidden
			// true sends an end if a start was sent, never a start.
			updatePageState(isVisibleToUser && !fragment.isHidden());
		} else {
			// 没有注解，自己不处理，交给子节点处理
			propagateVisibilityToChildren(isVisibleToUser);
		}
	}


	/* ------------------ 内部实现 ----------------- */

	/**
	 * 解析页面注解，生成页面名
	 */
	private void resolvePageName() {
		if (fragment == null) {
			return;
		}

		Class<?> clazz = fragment.getClass();
		StatisticsPage anno = clazz.getAnnotation(StatisticsPage.class);
		if (anno == null) {
			hasPageAnnotation = false;
			return;
		} else {
			hasPageAnnotation = true;
		}

		// Same substitution as the Activity proxy: "A${x}B" with x converting to "1" gives "A1B",
		// and an unclosed "${" is kept literally.
		char[] chars = anno.value().toCharArray();
		StringBuilder nameBuilder = new StringBuilder();
		StringBuilder fieldNameBuilder;
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '$' && (i + 1) < chars.length && chars[i + 1] == '{') {
				// 开始匹配字段名
				fieldNameBuilder = new StringBuilder();

				i = i + 2; // 跳过 "${"
				for (; i < chars.length; i++) {
					if (chars[i] == '}') {
						// 字段名结束，反射得到字段值
						String filedName = fieldNameBuilder.toString();
						try {
							Field field = fragment.getClass().getDeclaredField(filedName);
							field.setAccessible(true);
							String value = ConvertUtil.convertToString(field.get(fragment), "null");
							nameBuilder.append(value);

							fieldNameBuilder = null;
						} catch (NoSuchFieldException e) {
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
	 * 若某一级父Fragment不可见，则将当前Fragment的可见性设为false
	 */
	private void syncVisibilityWithParents() {
		if (fragment == null) {
			return;
		}

		// A fragment already marked not visible needs no check of its parents.
		if (!fragment.getUserVisibleHint()) {
			return;
		}

		Fragment topParent = fragment.getParentFragment();
		// Walks every ancestor, not only the direct parent, and the first one with a false hint
		// forces this fragment's hint to false.
		while (topParent != null) {
			if (!topParent.getUserVisibleHint()) {
				fragment.setUserVisibleHint(false);
				return;
			}

			topParent = topParent.getParentFragment();
		}
	}

	/**
	 * 根据页面名和注解，触发页面状态变更
	 */
	private void updatePageState(boolean onResume) {
		if (fragment == null) {
			return;
		}

		// Without a resolved name (no annotation, or not resolved yet) nothing is sent.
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

	/**
	 * 将父级的可见性变更传递给子节点
	 * @param isVisibleToUser 可见性
	 */
	private void propagateVisibilityToChildren(boolean isVisibleToUser) {
		// Only a currently visible fragment forwards hints, and each child gets true only if it is
		// itself visible too.
		if (fragment == null || !fragment.isVisible()) {
			return;
		}

		List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
		for (Fragment child : fragments) {
			child.setUserVisibleHint(isVisibleToUser && child.isVisible());
		}
	}
}
