package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.media.RingtoneManager;
import android.net.Uri;

import com.soldaren.RingtoneEntry;
import com.soldaren.base.bean.MakeRingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SetRingToneTest {

    /** The system media store, which the host gives on a device: it numbers each inserted file. */
    public static class MediaStoreProvider extends ContentProvider {
        private long nextId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, nextId++);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A ring of the user's own is set as phone, SMS and alarm ring: all three system defaults point at it. */
    @Test
    public void setsPhoneSmsAndAlarmRing() throws Exception {
        Application app = RingtoneEntry.init();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File file = new File(app.getFilesDir(), "my_ring.mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2048]);
        out.close();
        MakeRingData ring = new MakeRingData();
        ring.rid = "9001";
        ring.name = "我的铃声";
        ring.artist = "我";
        ring.localPath = file.getPath();

        SetRingTone.getInstance(app).setDefaultRingTone(SetRingTone.SET_TYPE_RINGTONE | SetRingTone.SET_TYPE_NOTIFICATION
                | SetRingTone.SET_TYPE_ALARM, ring, "test", "");
        shadowOf(Looper.getMainLooper()).idle();

        Uri phone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(phone);
        assertEquals(phone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(phone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        assertEquals("9001", SharedPref.loadPrefString(app, SharedPref.USER_RING_PHONE_SEL, ""));
    }
}
