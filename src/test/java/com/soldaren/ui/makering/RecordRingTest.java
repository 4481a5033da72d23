/*
 * Walks the make-a-ring flow of MakeRingActivity under Robolectric: recording through the
 * AudioRecorder singleton, saving, setting default rings, uploading, playing and deleting.
 * recording() is the shared entry point: it grants storage permissions, opens the recorder from
 * the home screen and waits for more than a second of take. editStage and confirmLeft then drive
 * the edit stage. upload is public static so other tests can reuse the sign-in and upload-dialog
 * path. The @After hook writes the user back as signed out, because the ring module's user record
 * is kept from one test to the next.
 */
package com.soldaren.ui.makering;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.soldaren.RingtoneEntry;
import com.soldaren.TestLooper;
import com.soldaren.TestServer;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.player.AudioRecorder;
import com.soldaren.player.PlayerService;
import com.soldaren.player.Recorder;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.mine.MakeRingFragment;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.util.SetRingToneTest;
import com.soldaren.util.audioparser.CheapSoundFile;
import com.soldaren.util.widget.RangeSeekBar;
import com.soldaren.wallpaper.ui.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordRingTest {

    /**
     * Making a ring by recording, from the ringtone home's record button: record, pause, 保存 with a name writes the
     * take as an MP3 file; 设为铃声 sets it as phone, SMS and alarm ring; 上传 (a guest signs in first; the dialog wants a
     * category and a nickname) puts the file on the ring storage; the made rings' list shows it uploaded, a click plays
     * it until paused, and 删除 takes it off the phone and the server.
     */
    @Test
    public void recordedRingIsSavedAsMp3SetUploadedPlayedAndDeleted() throws Exception {
        // init hands back the Application used later for the permission grant and the
        // RingtoneManager lookups.
        Application app = RingtoneEntry.init();
        TestServer.start();
        // Setting and reading default rings goes through MediaStore URIs, so SetRingToneTest's
        // provider is registered under that authority to give them a table to work on.
        Robolectric.setupContentProvider(SetRingToneTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
        MakeRingActivity activity = recording(app);
        // After recording() the recorder is still running; pausing it is what leaves a finished
        // take for the save stage.
        assertEquals(Recorder.MediaState.Start, AudioRecorder.getInstance().getRecordState());
        activity.findViewById(R.id.btn_rec_pause).performClick();
        assertEquals(Recorder.MediaState.Pause, AudioRecorder.getInstance().getRecordState());

        activity.findViewById(R.id.btn_right).performClick();
        // The save stage's views exist only once the step change has settled, so the name field is
        // looked up after this wait.
        TestLooper.waitFor(() -> activity.findViewById(R.id.btn_save) != null);
        ((EditText) activity.findViewById(R.id.et_save_ring_name)).setText("我的录音");
        activity.findViewById(R.id.btn_save).performClick();
        TextView instruction = activity.findViewById(R.id.tv_save_instraction);
        // Saving encodes in the background; the instruction text turning to 铃声保存成功 is the sign
        // that it has finished, and only then is the made-ring list read.
        assertTrue(TestLooper.waitFor(() -> instruction.getText().toString().equals("铃声保存成功")));
        // The new ring is read from index 0 of make_ring_list, the first entry in this sandbox's
        // list.
        MakeRingData ring = (MakeRingData) ModMgr.getUserListMgr().getRingList("make_ring_list").get(0);
        assertEquals("我的录音", ring.name);
        assertTrue(ring.localPath.endsWith("我的录音.mp3"));
        // More than 30 frames from CheapSoundFile shows the file holds audio from the take of over
        // a second, not just a header.
        assertTrue(CheapSoundFile.create(ring.localPath, null).getNumFrames() > 30);

        activity.findViewById(R.id.btn_set_current).performClick();
        Dialog set = ShadowDialog.getLatestDialog();
        ListView actions = set.findViewById(R.id.set_ring_action_list);
        // Laying the list out by hand creates its row views; without this, getChildAt would return
        // null and the item clicks would carry no view.
        actions.layout(0, 0, 1080, 1000);
        // Positions 1 and 2 are clicked on top of the dialog's starting state; together they must
        // leave phone, SMS and alarm all chosen for the asserts below.
        actions.performItemClick(actions.getChildAt(1), 1, 1);
        actions.performItemClick(actions.getChildAt(2), 2, 2);
        set.findViewById(R.id.set_ring__ok).performClick();
        // The set runs asynchronously, so the alarm URI is polled; once it is non-null, the phone
        // and notification URIs are read directly.
        assertTrue(TestLooper.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM) != null));
        Uri phone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // startsWith rather than equals, so a row id after the file's base content URI still
        // matches.
        assertTrue(phone.toString().startsWith(MediaStore.Audio.Media.getContentUriForPath(ring.localPath).toString()));
        assertEquals(phone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(phone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

        // For the recording case the ring goes into the category behind liuxingjinqu and the
        // record-ring folder.
        URL stored = upload(activity, ring, R.id.liuxingjinqu, "record-ring");
        // Byte-for-byte equality with the local file shows the server stored exactly the MP3 that
        // was saved.
        assertArrayEquals(Files.readAllBytes(new File(ring.localPath).toPath()), stored.openStream().readAllBytes());

        activity.findViewById(R.id.btn_look).performClick();
        // btn_look finishes the maker, so the made-rings list is then hosted in a plain
        // FragmentActivity.
        assertTrue(activity.isFinishing());
        // the made rings' list (MyRingtoneScene builds it but shows no page for it in this version)
        FragmentActivity mine = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // MakeRingFragment plays through the ring component's player service, so that service is
        // bound to the host before the fragment is added.
        RingtoneComponent.Ins.service().bindPlayService(mine);
        // commitNow adds the fragment synchronously, so its view can be found on the next line.
        mine.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MakeRingFragment()).commitNow();
        ListView made = mine.findViewById(R.id.my_ringtone_make_list);
        // The list counts a footer row; a count above the footers means at least one real ring has
        // been bound.
        assertTrue(TestLooper.waitFor(() -> made.getCount() > made.getFooterViewsCount()));
        assertTrue(Screens.textsOf(made.getAdapter().getView(0, null, made)).contains("我的录音"));
        assertTrue(Screens.textsOf(made.getAdapter().getView(0, null, made)).contains("上传成功"));
        // Robolectric's media player plays only the sources it is told of; Android's would play the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring.localPath), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The click goes to the ring at position 0, the one whose data source was registered
        // above.
        made.performItemClick(made.getAdapter().getView(0, null, made), 0, 0);
        PlayerService service = RingtoneEntry.playerService();
        // Playback starts asynchronously, so the service's status is polled rather than read at
        // once.
        assertTrue(TestLooper.waitFor(() -> service.getStatus() == PlayerService.STATUS_PLAY));
        // 3000 is the duration registered for this file's data source, which ties the playing
        // track to the saved ring.
        assertEquals(3000, service.getDuration());
        // the playing row offers what the made rings' list handles: 上传, no 彩铃 or 更多
        View row = made.getAdapter().getView(0, null, made);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ring_item_button0).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ring_item_button3).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ring_item_button4).getVisibility());
        // The pause goes through the component's service but is checked on the PlayerService that
        // RingtoneEntry hands out, so both must be the same instance.
        RingtoneComponent.Ins.service().servicePause();
        assertEquals(PlayerService.STATUS_PAUSED, service.getStatus());

        // ring_item_button1 on the row is 删除, which asks for confirmation in an AlertDialog.
        made.getAdapter().getView(0, null, made).findViewById(R.id.ring_item_button1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removal from make_ring_list and removal from the server happen separately, so each is
        // polled on its own.
        assertTrue(TestLooper.waitFor(() -> !ModMgr.getUserListMgr().containRing("make_ring_list", ring.rid)));
        // Each poll tries to open the stored file: a successful open returns false and the wait
        // goes on, an IOException means the server no longer serves it.
        assertTrue(TestLooper.waitFor(() -> {
            try (InputStream in = stored.openStream()) {
                return false;
            } catch (IOException gone) {
                return true;
            }
        }));
    }

    /** 还原 in the edit stage, confirmed, drops the edited selection: the whole take is selected again. */
    @Test
    public void restoreInEditSelectsTheWholeTakeAgain() throws Exception {
        MakeRingActivity activity = recording(RingtoneEntry.init());
        // The returned bar starts with the whole take selected, so its minimum value is 0.
        RangeSeekBar<?> bar = editStage(activity);
        // the start thumb is dragged into the take
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
        assertTrue(((Integer) bar.getSelectedMinValue()) > 0);
        // In the edit stage the left button is 还原; the reset arrives after the confirmation, hence
        // the wait for the minimum to come back to 0.
        confirmLeft(activity);
        assertTrue(TestLooper.waitFor(() -> ((Integer) bar.getSelectedMinValue()) == 0));

        // 删除 the take, so the recorder starts afresh
        confirmLeft(activity);
        // Draining the main looper runs whatever the confirmed delete posted, so none of this
        // take's work is left queued when the test returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** In the edit stage the end thumb dragged onto the start of the take can be dragged back to the right. */
    @Test
    public void endThumbDraggedToTheStartMovesBack() throws Exception {
        MakeRingActivity activity = recording(RingtoneEntry.init());
        RangeSeekBar<?> bar = editStage(activity);
        // the end thumb is dragged all the way left, onto the start thumb
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth(), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 10, 0));
        // A maximum of 0 means the end thumb sits on the start thumb.
        assertEquals(0, ((Integer) bar.getSelectedMaxValue()).intValue());
        // a touch right of the two thumbs takes the end thumb there
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 10, 0));
        assertTrue(((Integer) bar.getSelectedMaxValue()) > 0);
        assertEquals(0, ((Integer) bar.getSelectedMinValue()).intValue());

        // 还原, then 删除 the take, so the recorder starts afresh
        confirmLeft(activity);
        confirmLeft(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The take paused and opened in the edit stage: its range bar. */
    private static RangeSeekBar<?> editStage(MakeRingActivity activity) {
        // Pausing first hands a finished take to the editor that btn_edit opens.
        activity.findViewById(R.id.btn_rec_pause).performClick();
        activity.findViewById(R.id.btn_edit).performClick();
        // The seek bar sits inside the range_seek_bar container as its first child, so it is
        // fetched by index rather than by id.
        return (RangeSeekBar<?>) ((ViewGroup) activity.findViewById(R.id.range_seek_bar)).getChildAt(0);
    }

    /** The left button (还原 in the edit stage, 删除 after it), confirmed. */
    private static void confirmLeft(MakeRingActivity activity) {
        // The left button acts only after confirmation, given by the positive button of the latest
        // dialog.
        activity.findViewById(R.id.btn_left).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The ringtone home's record button, 录音 and record: the recorder's screen once it has recorded over a second. */
    private static MakeRingActivity recording(Application app) throws Exception {
        // Storage permissions are granted up front, so the record flow goes on without asking for
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RingToneMelnodexActivity home = Robolectric.buildActivity(RingToneMelnodexActivity.class).setup().get();
        home.findViewById(R.id.btn_record).performClick();
        // openNext builds the MakeRingActivity that the record button's click started from the
        // home screen.
        MakeRingActivity activity = Screens.openNext(home, MakeRingActivity.class);
        activity.findViewById(R.id.btn_type_record).performClick();
        // 录音 switches the screen to the recorder step; the record button exists only once that
        // step is shown.
        TestLooper.waitFor(() -> activity.findViewById(R.id.btn_rec_record) != null);
        activity.findViewById(R.id.btn_rec_record).performClick();
        // A recorded time above 1000 ms gives a take long enough for the frame check and the thumb
        // drags.
        assertTrue(TestLooper.waitFor(() -> AudioRecorder.getInstance().getRecordTime() > 1000));
        return activity;
    }

    /** The user signs out again, as 退出登录 does: the ring part's user record outlives a test in Robolectric's sandbox. */
    @After
    public void signOut() {
        // Login status 0 is written back through updateUserInfo, so the next test's upload meets a
        // guest again and goes through sign-in.
        UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
        user.setLoginStatus(0);
        ModMgr.getUserInfoMgr().updateUserInfo(user);
    }

    /**
     * 上传 on the save screen of a made ring: a guest is sent to sign in (QQ) first; the dialog refuses an upload with
     * no category or no nickname; the upload (in the category given, by 小明) ends with the ring uploaded under a ring
     * id. Answers the file's address on the ring storage (folder record-ring or edit-ring).
     */
    public static URL upload(MakeRingActivity activity, MakeRingData ring, int category, String folder) throws Exception {
        // As a guest, 上传 opens UserLoginActivity instead of the upload dialog.
        activity.findViewById(R.id.btn_upload).performClick();
        UserLoginActivity login = Screens.openNext(activity, UserLoginActivity.class);
        login.findViewById(R.id.qq_login).performClick();
        // The login screen finishes itself once sign-in completes; only then does a second 上传
        // reach the dialog.
        assertTrue(TestLooper.waitFor(login::isFinishing));
        activity.findViewById(R.id.btn_upload).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first attempt has no category chosen, and the toast text checked below is the
        // refusal.
        dialog.findViewById(R.id.btn_upload).performClick();
        assertEquals("请选择铃声分类", ShadowToast.getTextOfLatestToast());
        // one category at a time: one of the second row, then the one given
        dialog.findViewById(R.id.gaoxiaolinglei).performClick();
        dialog.findViewById(category).performClick();
        // Choosing the given category must uncheck gaoxiaolinglei, so the categories act as one
        // radio group across both rows.
        assertFalse(((RadioButton) dialog.findViewById(R.id.gaoxiaolinglei)).isChecked());
        EditText nickname = dialog.findViewById(R.id.et_user_name);
        // The nickname field is cleared in case it comes prefilled, so the empty-nickname check is
        // reached.
        nickname.setText("");
        dialog.findViewById(R.id.btn_upload).performClick();
        assertEquals("请输入你的昵称", ShadowToast.getTextOfLatestToast());
        // A refused upload leaves the dialog open.
        assertTrue(dialog.isShowing());
        nickname.setText("小明");
        dialog.findViewById(R.id.btn_upload).performClick();
        // upload set to 1 marks the ring as uploaded; rid must then parse as a positive number,
        // the id the server assigned.
        assertTrue(TestLooper.waitFor(() -> ring.upload == 1));
        assertTrue(Integer.parseInt(ring.rid) > 0);
        // The file address is the folder and rid under the upload bucket; for example, folder
        // record-ring and rid 42 give record-ring/42.mp3.
        return new URL("http://bcs.pubbcsapp.com/melnodex-ring-user-upload/" + folder + "/" + ring.rid + ".mp3");
    }
}
