/*
 * Tests SetRingTone against two minimal content providers registered under the MediaStore and
 * Contacts authorities. myRing writes a small file and describes it as a MakeRingData. The call
 * under test inserts that file into the media provider, which returns a numbered uri. It then
 * either writes that uri to contacts through the contacts provider's update, or makes it the
 * system default for each flagged type. Each test idles the main looper after the call, so any
 * work SetRingTone posts there runs before the asserts read the providers or RingtoneManager.
 */
package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.media.RingtoneManager;
import android.net.Uri;

import com.soldaren.RingtoneEntry;
import com.soldaren.base.bean.MakeRingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SetRingToneTest {

    /** The system media store, which the host gives on a device: it numbers each inserted file. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The counter belongs to one provider instance, so numbering starts at 1 for each instance
         * Robolectric creates.
         */
        private long nextId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the counter to the given uri and then increments it: the first insert gets
            // id 1, the second id 2.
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

    /** The contacts provider: keeps the custom ringtone each contact is given. */
    public static class ContactsProvider extends MediaStoreProvider {
        /**
         * Static, so a test can read it without reaching the provider instance Robolectric made.
         * Entries are kept for the JVM's lifetime and are shared by every instance.
         */
        static final Map<String, String> ringtones = new HashMap<>();

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Keys by the uri's last segment, so an update to a uri ending in /7 stores under "7".
            // The value is the CUSTOM_RINGTONE column, or null if the values lack it. The method
            // reports one row changed.
            ringtones.put(uri.getLastPathSegment(), values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
            return 1;
        }
    }

    /**
     * Writes 2048 zero bytes to the same my_ring.mp3 in the app's files dir on every call. Calling
     * it twice therefore yields rings with an equal localPath, which the assert in
     * setsRingPerContact relies on.
     */
    private static MakeRingData myRing(Application app) throws Exception {
        File file = new File(app.getFilesDir(), "my_ring.mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2048]);
        out.close();
        MakeRingData ring = new MakeRingData();
        ring.rid = "9001";
        ring.name = "我的铃声";
        ring.artist = "我";
        ring.localPath = file.getPath();
        return ring;
    }

    /** Per contact: a contact marked 1 gets the ring, one marked 0 gets the phone's present default ring. */
    @Test
    public void setsRingPerContact() throws Exception {
        Application app = RingtoneEntry.init();
        // The providers must be registered before SetRingTone runs, or its resolver calls find no
        // provider for these authorities.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Uri systemDefault = Uri.parse("content://media/internal/audio/media/3");
        // Sets a known phone default, so the contact flagged 0 can be checked against it.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, systemDefault);

        // Maps contact id to flag: 1 gives the contact the new ring, 0 gives it the current
        // default.
        HashMap<String, Integer> contacts = new HashMap<>();
        contacts.put("7", 1);
        contacts.put("8", 0);
        SetRingTone.getInstance(app).setContactRingTone(contacts, myRing(app), "test", "");
        // Runs the tasks SetRingTone posted to the main looper, so the contacts map is filled
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(ContactsProvider.ringtones.get("7"));
        // Checked with startsWith because the stored uri is the media content uri for the file's
        // path followed by the id that the insert appended.
        assertTrue(ContactsProvider.ringtones.get("7").startsWith(MediaStore.Audio.Media.getContentUriForPath(
                myRing(app).localPath).toString()));
        assertEquals(systemDefault.toString(), ContactsProvider.ringtones.get("8"));
    }

    /** A ring of the user's own is set as phone, SMS and alarm ring: all three system defaults point at it. */
    @Test
    public void setsPhoneSmsAndAlarmRing() throws Exception {
        Application app = RingtoneEntry.init();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MakeRingData ring = myRing(app);
        // The three type flags are ORed into one mask, so a single call sets all three defaults.
        SetRingTone.getInstance(app).setDefaultRingTone(SetRingTone.SET_TYPE_RINGTONE | SetRingTone.SET_TYPE_NOTIFICATION
                | SetRingTone.SET_TYPE_ALARM, ring, "test", "");
        shadowOf(Looper.getMainLooper()).idle();

        Uri phone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(phone);
        // Comparing against the phone uri proves all three types point at the same inserted uri.
        assertEquals(phone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(phone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
