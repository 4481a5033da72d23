package com.soldaren.ui.utils;

/**
 * 铃声模块中带Fragment的界面的基类
 */
public class BaseFragmentActivity extends com.soldaren.common.ui.base.BaseActivity {

}
