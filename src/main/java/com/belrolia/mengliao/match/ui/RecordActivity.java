/*
 * Hosts a single recording fragment. The BaseActivity hooks supply the layout, and initViews does
 * the setup: it writes the output settings into MatchConstants, creates the save folder on
 * external storage, passes that folder's path to RecordFragment, and places the fragment in the
 * R.id.fragment container. Other screens open it through actionStart.
 */
package com.belrolia.mengliao.match.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.match.constants.MatchConstants;
import com.belrolia.mengliao.match.ui.fragment.RecordFragment;

import java.io.File;

public class RecordActivity extends BaseActivity {

    private FragmentManager mFragmentManager;
    private RecordFragment recordFragment;



    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_record;
    }

    @Override
    protected void initExtraData(Bundle savedInstanceState) {
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // These are static fields, so the values written here stay in effect for every other
        // reader of MatchConstants once this screen opens. Height 640 with width 360 gives a
        // portrait frame.
        MatchConstants.OUTPUT_H = 640;
        MatchConstants.OUTPUT_W = 360;
        MatchConstants.VIDEO_PROFILE = 33;
        recordFragment = RecordFragment.newInstance();
        // 照片和视频保存到共享存储的"壁纸多多自拍"目录，保存成功的提示说的就是这个目录
        File saveDir = new File(Environment.getExternalStorageDirectory(), "壁纸多多自拍");
        // mkdirs also creates any missing parent folders, and it does nothing when the folder
        // already exists.
        saveDir.mkdirs();
        // The path is passed with a trailing separator, for example ".../folder/".
        recordFragment.setSaveDir(saveDir.getPath() + File.separator);

        if (null == mFragmentManager) {
            mFragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        // The tag "recordFragment" lets the fragment be looked up later with findFragmentByTag.
        fragmentTransaction.replace(R.id.fragment, recordFragment, "recordFragment");
        fragmentTransaction.commit();
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first key-down of a back press closes the screen. Repeats from holding the key,
        // and all other keys, return false, which reports the event as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            handled = true;
        }
        return handled;
    }

    public static void actionStart(Activity context) {
        context.startActivity(new Intent(context, RecordActivity.class));
    }
}
