/*
 * Runtime-retained class annotation whose value the page proxies read by reflection to name a
 * page, with ${field} placeholders replaced.
 */
package com.soldaren.common.statistics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面统计参数
 *
 * 可以通过${字段名}来使用字段值，例如
 * <pre>@StatisticsPage("ND_URL_TO_LIST_VIEW${mListId}")</pre>
 * 这里mListId需要是当前类中声明的字段
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface StatisticsPage {
	String value();
}
