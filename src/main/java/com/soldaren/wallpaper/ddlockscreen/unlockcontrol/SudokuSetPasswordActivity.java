/*
 * Screen that sets a pattern password by asking for it twice on a DDLockSudokuUnlockControl. The
 * control reports each finished pattern through onComplete, where step moves from 0 to 1 after the
 * first entry. A matching second entry is saved in preferences under pref_sudoku_password and the
 * activity finishes with RESULT_OK; otherwise it goes back to step 0.
 */
package com.soldaren.wallpaper.ddlockscreen.unlockcontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;

@StatisticsPage("快速设置锁屏密码")
public class SudokuSetPasswordActivity extends BaseActivity implements DDLockSudokuUnlockControl.OnCompleteListener {

    /**
     * Entry round: 0 waits for the first pattern and 1 for the confirmation, and no other value is
     * ever set.
     */
    int step = 0;
    private String firstPassword = null;
    private TextView promptText;
    private DDLockSudokuUnlockControl unlockControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_sudoku_set_password_activity_layout);

        ImageButton backBtn = (ImageButton) findViewById(R.id.activity_back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        promptText = (TextView) findViewById(R.id.prompt_set_password);
        unlockControl = (DDLockSudokuUnlockControl) findViewById(R.id.sudoku_unlock_control);
        unlockControl.setPadding(55, 55);
        unlockControl.setOnCompleteListener(SudokuSetPasswordActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onComplete(String password) {
        // A null pattern is ignored and leaves step unchanged.
        if (password == null) {
            return;
        }

        if (step == 0) {
            firstPassword = password;
            // Clearing the grid lets the confirmation start from an empty pattern.
            unlockControl.clearPassword();
            promptText.setText("请再输入一次:");
            step = 1;
        } else if (step == 1) {
            if (password.equalsIgnoreCase(firstPassword)) {
                SPUtil.savePrefString(SudokuSetPasswordActivity.this,"pref_sudoku_password",password);
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showShort("两次设置密码不一致，请重新输入");
                // On a mismatch, the round resets to the first entry, and firstPassword is
                // overwritten when the next pattern arrives.
                step = 0;
                unlockControl.clearPassword();
                promptText.setText("请输入九宫格密码");
            }
        }
    }
}
