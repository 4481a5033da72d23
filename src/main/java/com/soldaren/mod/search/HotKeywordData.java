/*
 * Holds one hot search keyword with its trend value and new flag, the fields parsed from and
 * written to key elements.
 */
package com.soldaren.mod.search;

public class HotKeywordData {
  public String mKeyword;       // 热搜关键词
  public int mTrend;            // 热搜关键字的趋势
  public int mNew;              // 是否新晋入选
  public HotKeywordData() {
  }

  public HotKeywordData(String keyword, int trend, int isNew) {
    mKeyword = keyword;
    mTrend = trend;
    mNew = isNew;
  }
}
