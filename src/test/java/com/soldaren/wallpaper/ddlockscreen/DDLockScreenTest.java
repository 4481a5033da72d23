/*
 * Covers the lock screen's choice of unlock method: the choose screen starts a setup activity for
 * result, the setup activity finishes with RESULT_OK once the password has been entered twice
 * alike, and "pref_password_setting" then holds the chosen type (0 none, 1 pattern, 2 number).
 * DDLockScreenActivity is then built fresh; a right swipe on its rootView either finishes it or
 * places an unlock control as the first child of ddlock_container. The helpers drive the views
 * directly: swipeRight calls rootView's touch listener, type clicks digit buttons, and draw sends
 * touch events to the pattern control's points. The last test checks that a lock-screen extra on a
 * running MainActivity opens CategoryListActivity.
 */
package com.soldaren.wallpaper.ddlockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ddlockscreen.unlockcontrol.DDLockSudokuUnlockControl;
import com.soldaren.wallpaper.ddlockscreen.unlockcontrol.SudokuPoint;
import com.soldaren.wallpaper.ddlockscreen.unlockcontrol.SudokuSetPasswordActivity;
import com.soldaren.wallpaper.ui.category.CategoryListActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 锁屏: 在设置页选密码类型并设置密码, 锁屏页滑动后用该密码解锁.
 */
@RunWith(RobolectricTestRunner.class)
public class DDLockScreenTest {

    /**
     * The application context is used for every preference read and write, so it sees the same
     * SharedPreferences as the activities.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void numberPasswordSetFromSettingsUnlocksTheLockScreen() {
        ChoosePasswordTypeActivity choose = Robolectric.buildActivity(ChoosePasswordTypeActivity.class).setup().get();
        choose.findViewById(R.id.item_number_password).performClick();
        // Taking the request off the shadow both checks that the click started something for
        // result and gives the intent to build the setup screen from.
        ShadowActivity.IntentForResult request = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(SetNumberPasswordActivity.class.getName(), request.intent.getComponent().getClassName());

        SetNumberPasswordActivity set = Robolectric.buildActivity(SetNumberPasswordActivity.class, request.intent).setup().get();
        type(set.findViewById(R.id.number_keyboard_layout), "1234");
        // The same four digits twice: the first entry sets the code and the matching second entry
        // confirms it and finishes the screen.
        type(set.findViewById(R.id.number_keyboard_layout), "1234");
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // The setup result is handed back to the choose screen by hand, and only after that is the
        // type preference checked.
        shadowOf(choose).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(2, SPUtil.loadPrefInt(context, "pref_password_setting", 0));

        DDLockScreenActivity lock = Robolectric.buildActivity(DDLockScreenActivity.class).setup().get();
        swipeRight(lock);
        ViewGroup container = rootView(lock).findViewById(R.id.ddlock_container);
        View keypad = container.getChildAt(0);
        assertTrue(keypad instanceof NumberPasswordControl);
        // A wrong code leaves the lock screen open, so the unlock below shows that only the stored
        // code finishes it.
        type(keypad, "4321");
        assertFalse(lock.isFinishing());
        type(keypad, "1234");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void patternSetTwiceUnlocksTheLockScreen() {
        ChoosePasswordTypeActivity choose = Robolectric.buildActivity(ChoosePasswordTypeActivity.class).setup().get();
        choose.findViewById(R.id.item_sudoku_password).performClick();
        ShadowActivity.IntentForResult request = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(SudokuSetPasswordActivity.class.getName(), request.intent.getComponent().getClassName());

        SudokuSetPasswordActivity set = Robolectric.buildActivity(SudokuSetPasswordActivity.class, request.intent).setup().get();
        DDLockSudokuUnlockControl control = set.findViewById(R.id.sudoku_unlock_control);
        // One drawing alone only records the pattern; an identical second drawing confirms it and
        // finishes the screen.
        draw(control, 0, 4, 8);
        assertFalse(set.isFinishing());
        draw(control, 0, 4, 8);
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // The pattern is stored as the drawn point indexes joined in order: 0, 4, 8 gives "048".
        assertEquals("048", SPUtil.loadPrefString(context, "pref_sudoku_password", ""));
        shadowOf(choose).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(1, SPUtil.loadPrefInt(context, "pref_password_setting", 0));

        DDLockScreenActivity lock = Robolectric.buildActivity(DDLockScreenActivity.class).setup().get();
        swipeRight(lock);
        ViewGroup container = rootView(lock).findViewById(R.id.ddlock_container);
        DDLockSudokuUnlockControl unlock = (DDLockSudokuUnlockControl) container.getChildAt(0);
        // 0, 1, 2 would be "012", which differs from the stored "048", so the screen must stay
        // open.
        draw(unlock, 0, 1, 2);
        assertFalse(lock.isFinishing());
        draw(unlock, 0, 4, 8);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void withoutPasswordASwipeUnlocks() {
        // 0 is written before building the lock screen, so a password type set by an earlier test
        // cannot apply here.
        SPUtil.savePrefInt(context, "pref_password_setting", 0);
        DDLockScreenActivity lock = Robolectric.buildActivity(DDLockScreenActivity.class).setup().get();
        swipeRight(lock);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theRunningAppEnteredFromTheLockScreenOpensTheLockScreenPictures() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clears whatever setup started, so the next started activity read below can only come
        // from newIntent.
        shadowOf(main.get()).clearNextStartedActivities();
        // the splash hands the lock screen's start to the main screen already running
        main.newIntent(new Intent(context, MainActivity.class).putExtra("from_lockscreen", 1));
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        assertEquals(CategoryListActivity.class.getName(), next.getComponent().getClassName());
    }

    private static ViewGroup rootView(DDLockScreenActivity lock) {
        // rootView is read by reflection because it is a field of the lock screen, not a view
        // found by id.
        ViewGroup root = ReflectionHelpers.getField(lock, "rootView");
        assertNotNull(root);
        return root;
    }

    private static void swipeRight(DDLockScreenActivity lock) {
        ViewGroup root = rootView(lock);
        // The touch listener is called directly instead of dispatching events, so the swipe
        // reaches rootView's listener alone.
        View.OnTouchListener listener = shadowOf(root).getOnTouchListener();
        listener.onTouch(root, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // The finger goes down at x = 10 and lifts at x = 400 on the same y = 100, a 390 px move
        // straight to the right.
        listener.onTouch(root, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 400, 100, 0));
    }

    private static void type(View keypad, String digits) {
        int[] ids = {R.id.number_button_0, R.id.number_button_1, R.id.number_button_2, R.id.number_button_3,
                R.id.number_button_4, R.id.number_button_5, R.id.number_button_6, R.id.number_button_7,
                R.id.number_button_8, R.id.number_button_9};
        for (char c : digits.toCharArray()) {
            // c - '0' turns '0'..'9' into 0..9, so "1234" clicks buttons 1, 2, 3 and 4; any other
            // character gives an index outside the array and throws
            // ArrayIndexOutOfBoundsException.
            keypad.findViewById(ids[c - '0']).performClick();
        }
    }

    private static void draw(DDLockSudokuUnlockControl control, int... indexes) {
        // The control is measured and laid out at a fixed 900 × 900 each time before its points
        // are read, so touch positions come from one known size.
        control.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        control.layout(0, 0, 900, 900);
        // The indexes passed in pick entries of this array; the tests here use 0 to 8.
        SudokuPoint[] points = ReflectionHelpers.getField(control, "points");
        SudokuPoint first = points[indexes[0]];
        // A down at the first point, a move to each later point in order and an up at the last
        // point make one drawing; with a single index the down and up land on the same point.
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, first.x, first.y, 0));
        for (int i = 1; i < indexes.length; i++) {
            SudokuPoint p = points[indexes[i]];
            control.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, p.x, p.y, 0));
        }
        SudokuPoint last = points[indexes[indexes.length - 1]];
        control.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, last.x, last.y, 0));
    }
}
