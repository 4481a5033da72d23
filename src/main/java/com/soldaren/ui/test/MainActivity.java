/*
 * Declares a class that adds no members, inheriting all behaviour from BaseActivity.
 */
package com.soldaren.ui.test;

import com.soldaren.ui.utils.BaseActivity;

public class MainActivity extends BaseActivity {
}
