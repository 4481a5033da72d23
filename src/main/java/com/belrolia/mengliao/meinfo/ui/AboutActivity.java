/*
 * Shows the app's about screen, with a toolbar, a back button that closes it and a label holding
 * the installed version name. initVariables binds the views and the back handler, and initViews
 * must run after it because it uses the bound toolbar and label. getVisonName is static and needs
 * only a Context, so it can be called without this screen.
 */
package com.belrolia.mengliao.meinfo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;

import java.util.List;

public class AboutActivity extends BaseActivity {
    private Toolbar toolBar;
    private TextView verion;

    public static void actionStart(Activity context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void initExtraData(Bundle extraData) {

    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        toolBar= (Toolbar) findViewById(R.id.toolbar);
        verion= (TextView)findViewById(R.id.verion);
        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setSupportActionBar(toolBar);
        // The label is the literal "version" followed directly by the name, with no separator;
        // when the lookup finds nothing the label reads just "version".
        verion.setText("version"+getVisonName(this));

    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {

    }
    /**
     * Scans the installed packages for the one whose name equals this context's package name and
     * returns its versionName; returns "" when none matches or an exception is caught.
     */
    public static String getVisonName(Context context) {
        String visionName = "";
        try {
            // Get the package manager from the context
            PackageManager pm = context.getPackageManager();
            // Get all the app installed packages
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals(context.getPackageName())) {
                    visionName = packageInfo.versionName;
                    break;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return visionName;
    }
    public void close(){
        // Returning early when the activity is already finishing means repeated back taps call
        // finish only once.
        if (this.isFinishing()) {
            return;
        }
        this.finish();
        }

}
