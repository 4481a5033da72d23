/*
 * Reads and writes the device's default sounds. getDefRingtoneSetting resolves the default
 * ringtone, notification and alarm URIs through RingtoneManager and turns them into file paths. It
 * then matches those paths against MediaStore audio rows fetched by getSystemRing, falling back to
 * "unknown" placeholders. Other methods list or look up ringtones through a fresh RingtoneManager
 * per call. The setters write the platform default and then brand-specific Settings.System keys.
 * Every lookup goes through the Context passed to the constructor.
 */
package com.soldaren.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.soldaren.base.log.DDLog;
import com.soldaren.ringtone.R;
import com.soldaren.util.os.OsUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemRingtoneUtils {
	private static final String TAG = "RigntoneUtils";
    /**
     * Used for every ContentResolver, RingtoneManager and string-resource lookup, so it must not
     * be null.
     */
    private Context context;

    /**
     * One MediaStore audio row: the file path from the _data column, the title, and the duration
     * column value. getSystemRing never leaves path or title null.
     */
    public class DDRingtone {
        public String path;
        public String title;
        public int duration;
        public DDRingtone(){

        }
        public DDRingtone(String path, String title, int duration)
        {
            this.path = path;
            this.title = title;
            this.duration = duration;
        }
    }
    /**
     * Holder for the three defaults. getDefRingtoneSetting() fills every slot, using a placeholder
     * when no audio row matches.
     */
    public class DDRingtoneSetting{
        public DDRingtone defRingtone = null;
        public DDRingtone defNotification = null;
        public DDRingtone defAlarm = null;
    }
    public SystemRingtoneUtils(Context context){
        this.context = context;
    }

	/**
	 * Resolves the current default URI for each of the three kinds and turns each into a file
	 * path. It then scans MediaStore audio rows flagged for any kind, comparing each row's path
	 * with those paths ignoring case.
	 */
	public DDRingtoneSetting getDefRingtoneSetting(){
        DDRingtoneSetting defSetting = new DDRingtoneSetting();

        Uri defRingtoneUri = getDefaultRingtoneUri(RingtoneManager.TYPE_RINGTONE);
        Uri defNotificationUri = getDefaultRingtoneUri(RingtoneManager.TYPE_NOTIFICATION);
        Uri defAlarmUri = getDefaultRingtoneUri(RingtoneManager.TYPE_ALARM);

		String defRingtonePath;
		{
			// An unset default gets path ""; the defUri != null guards below keep it from matching
			// rows whose path was also turned into "".
			if (defRingtoneUri == null){
				defRingtonePath = "";
			}
			else{
				defRingtonePath = getPathFromUri(defRingtoneUri);
			}
		}
		String defNotificationPath;
		{
			if (defNotificationUri == null){
				defNotificationPath = "";
			}
			else{
				defNotificationPath = getPathFromUri(defNotificationUri);
			}
		}
		String defAlarmPath;
		{
			if (defAlarmUri == null){
				defAlarmPath = "";
			}
			else{
				defAlarmPath = getPathFromUri(defAlarmUri);
			}
		}

        DDLog.d(TAG, "def Ringtone: " + defRingtonePath);
        DDLog.d(TAG, "def notification: " + defNotificationPath);
        DDLog.d(TAG, "def alarm: " + defAlarmPath);

        // One TYPE_ALL query per storage volume returns every row flagged as ringtone,
        // notification or alarm, so a single pass serves all three defaults.
        List<DDRingtone> internalRings = getSystemRing(RingtoneManager.TYPE_ALL, true);
        if (internalRings != null) {
            for(DDRingtone r : internalRings){
                if(defRingtoneUri != null && r.path.equalsIgnoreCase(defRingtonePath)){
                    defSetting.defRingtone = r;
                }

                if(defNotificationUri != null && r.path.equalsIgnoreCase(defNotificationPath)){
                    defSetting.defNotification = r;
                }

                if(defAlarmUri != null && r.path.equalsIgnoreCase(defAlarmPath)){
                    defSetting.defAlarm = r;
                }
            }
        }
        // External rows are scanned after internal ones and assign unconditionally, so an external
        // match replaces an internal one. Within a single list, the last matching row wins.
        List<DDRingtone> externalRings = getSystemRing(RingtoneManager.TYPE_ALL, false);
        if (externalRings != null) {
            for(DDRingtone r : externalRings){
                DDLog.d(TAG, "ring path:" + r.path);
                if(defRingtoneUri != null && r.path.equalsIgnoreCase(defRingtonePath)){
                    defSetting.defRingtone = r;
                }

                if(defNotificationUri != null && r.path.equalsIgnoreCase(defNotificationPath)){
                    defSetting.defNotification = r;
                }

                if(defAlarmUri != null && r.path.equalsIgnoreCase(defAlarmPath)){
                    defSetting.defAlarm = r;
                }
            }
        }

        // Placeholders have an empty path, duration 0 and a localized "unknown" title, so callers
        // can read the title without null checks.
        if (defSetting.defAlarm == null){
            defSetting.defAlarm = new DDRingtone("", context.getResources().getString(R.string.unknown_alarm), 0);
        }

        if (defSetting.defNotification == null){
            defSetting.defNotification = new DDRingtone("", context.getResources().getString(R.string.unknown_notification), 0);
        }

        if (defSetting.defRingtone == null){
            defSetting.defRingtone = new DDRingtone("", context.getResources().getString(R.string.unknown_ringtone), 0);
        }
        return defSetting;
    }

    /**
     * Same lookup for a single type, but it queries only rows flagged for that type and returns
     * the first match, checking internal storage before external.
     */
    public DDRingtone getDefRingtoneSetting(int type){
        Uri defUri = getDefaultRingtoneUri(type);

        String defPath;
        {
            if (defUri == null){
                defPath = "";
            }
            else{
                defPath = getPathFromUri(defUri);
            }
        }

        List<DDRingtone> internalRings = getSystemRing(type, true);
        if (internalRings != null) {
            for(DDRingtone r : internalRings){
                if(defUri != null && r.path.equalsIgnoreCase(defPath)){
                    return r;
                }
            }
        }
        List<DDRingtone> externalRings = getSystemRing(type, false);
        if (externalRings != null) {
            for(DDRingtone r : externalRings){
                if(defUri != null && r.path.equalsIgnoreCase(defPath)){
                    return r;
                }
            }
        }

        // Types other than notification, alarm and ringtone get a placeholder with an empty title.
        String defTitle = "";
        switch (type){
            case RingtoneManager.TYPE_NOTIFICATION:{
                defTitle = context.getResources().getString(R.string.unknown_notification);
                break;
            }
            case RingtoneManager.TYPE_ALARM:{
                defTitle = context.getResources().getString(R.string.unknown_alarm);
                break;
            }
            case RingtoneManager.TYPE_RINGTONE:{
                defTitle = context.getResources().getString(R.string.unknown_ringtone);
                break;
            }
            default: break;
        }

        return new DDRingtone("", defTitle, 0);
    }

    public Ringtone getDefaultRingtone(int type){
        // Resolves the user's current default of that type on each call, so later changes to the
        // setting are picked up.
        return RingtoneManager.getRingtone(context, RingtoneManager.getActualDefaultRingtoneUri(context, type));
    }

    public Uri getDefaultRingtoneUri(int type){
        return RingtoneManager.getActualDefaultRingtoneUri(context, type);
    }

    public String getPathFromUri(Uri uri) {
        if (uri == null){
            return "";
        }

        if (uri.toString().startsWith("file") && uri.toString().length() > 8){
            return uri.toString().substring(7);
        }

        // MediaStore.Images.Media.DATA is the _data column name shared by the MediaStore tables,
        // so the same projection is used for audio URIs.
        String[] proj = { MediaStore.Images.Media.DATA };
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, proj, null, null, null);
            // Gives "" for a null cursor, no rows, a missing column or any query exception. The
            // finally block closes the cursor on every path out.
            if (cursor == null)
                return "";
            else if (cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (idx != -1)
                    return cursor.getString(idx);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return "";
    }
	
    /**
     * Each call builds a fresh RingtoneManager, so position indexes that manager's own cursor over
     * sounds of the given type.
     */
    public Ringtone getRingtone(int type, int position){
    	RingtoneManager mRingtoneManager = new RingtoneManager(context);
		mRingtoneManager.setType(type);
		return mRingtoneManager.getRingtone(position);
    }

    public Ringtone getRingtoneByUriPath(int type, String uriPath){
    	RingtoneManager mRingtoneManager = new RingtoneManager(context);
		mRingtoneManager.setType(type);
		Uri uri = Uri.parse(uriPath);
		return RingtoneManager.getRingtone(context, uri);
    }

    /**
     * One Ringtone per cursor row, in cursor order, for indexes 0 to count-1.
     */
    public List<Ringtone> getRingtoneList(int type){
    	List<Ringtone> list = new ArrayList<Ringtone>();
    	RingtoneManager mRingtoneManager = new RingtoneManager(context);
		mRingtoneManager.setType(type);
		Cursor cursor = mRingtoneManager.getCursor();
		int size = cursor.getCount();
		for(int i=0;i<size;i++){
			list.add(mRingtoneManager.getRingtone(i));
		}
		return list;
    }
    
    /**
     * Titles in cursor order; the list is empty when the cursor has no rows.
     */
    public List<String> getRingtoneTitleList(int type){
    	List<String> list = new ArrayList<String>();
    	RingtoneManager mRingtoneManager = new RingtoneManager(context);
		mRingtoneManager.setType(type);
		Cursor cursor = mRingtoneManager.getCursor();
		if (cursor.moveToFirst()) {
			do {
			   list.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
			} while (cursor.moveToNext());
		}
		return list;
    }

    /**
     * Falls back to defaultPath when the manager has no URI for pos.
     */
    public String getRingtoneUriPath(int type, int pos, String defaultPath){
    	RingtoneManager mRingtoneManager = new RingtoneManager(context);
		mRingtoneManager.setType(type);
		Uri uri = mRingtoneManager.getRingtoneUri(pos);
		if(uri != null){
			return uri.toString();
		}else{
			return defaultPath;
		}
    }

    /**
     * Queries internal or external MediaStore audio for rows whose flag column for the type is
     * non-zero, ordered by _id ascending. It returns null rather than an empty list when the query
     * throws or yields no cursor, which is why callers check for null.
     */
    public List<DDRingtone> getSystemRing(int type, boolean isInternal){
        List<DDRingtone> list = new ArrayList<DDRingtone>();
        ContentResolver resolver = context.getContentResolver();

        String selection = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                selection = "is_ringtone != ?";
                break;
            }

            case RingtoneManager.TYPE_ALARM:{
                selection = "is_alarm != ?";
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION: {
                selection = "is_notification != ?";
                break;
            }

            case RingtoneManager.TYPE_ALL: {
                // TYPE_ALL matches a row flagged for any of the three kinds. Its three ?
                // placeholders are why the query below passes three "0" arguments instead of one.
                selection = "is_ringtone != ? or is_notification != ? or is_alarm != ?";
                break;
            }

            default: break;
        }
        Cursor cursor = null;
        try{
            if (type != RingtoneManager.TYPE_ALL) {
                cursor = resolver.query(isInternal? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"_id", "_data", "title", "duration"},
                        selection, new String[]{"0"}, "_id asc");
            }
            else{
                cursor = resolver.query(isInternal? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"_id", "_data", "title", "duration"},
                        selection, new String[]{"0", "0", "0"}, "_id asc");
            }

        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        if (cursor == null){
            return null;
        }

        // A null path or title becomes "", so callers can compare and display them without null
        // checks.
        while(cursor.moveToNext()){
            DDRingtone dd = new DDRingtone();
            dd.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
            if (dd.path == null)
                dd.path = "";
            dd.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
            if (dd.title == null)
                dd.title = "";
            dd.duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
            list.add(dd);
        }
        cursor.close();
        return list;
    }

    /**
     * Sets the platform default for the type, then passes the same uri and path to
     * setManufacturerSmsRing whatever the type is.
     */
    public void setDefaultRingtoneUri(int type, Uri uri, String path){
		RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
		setManufacturerSmsRing(context, uri, path);
	}
    
    /**
     * Writes the alarm URI into a brand-specific Settings.System key for OPPO, where
     * OsUtil.isColorOsOver11_3 picks the key, and for vivo. A null uri writes null. Returns true
     * whenever no write throws, other brands included; any exception is swallowed and gives false.
     */
    public static boolean setManufacturerAlarmRing(Context context, Uri uri, String path) {		
		boolean isSuccess = false;
		try{
		if (Build.BRAND.equalsIgnoreCase("OPPO")){
			// oppo的闹钟设置
			String alarmUrl;
			if (OsUtil.isColorOsOver11_3()){
				alarmUrl = "oplus_customize_default_alarm";
			} else {

				alarmUrl = "oppo_default_alarm";
			}
			Settings.System.putString(context.getContentResolver(), alarmUrl, uri!=null?uri.toString():null);
		}
		if (Build.BRAND.equalsIgnoreCase("vivo")){
			// vivo的闹钟设置
			String alarmUrl = "bbk_alarm_alert";
			Settings.System.putString(context.getContentResolver(), alarmUrl, uri!=null?uri.toString():null);
		}

		isSuccess = true;		
		}catch(Exception e){
			
		}
		return isSuccess;
	}
	
	/**
	 * Writes the URI into a second ringtone key for OPPO or vivo, Samsung and TCT brands, and for
	 * the HUAWEI manufacturer. HUAWEI also receives the file path under a separate key. Apart from
	 * the OPPO/vivo else-if, the checks are independent, so more than one block can run.
	 * Exceptions are printed, and the method returns false in every case.
	 */
	public static boolean setManufacturerRingtoneRing(Context context, Uri uri, String path) {
		try{
			if (Build.BRAND.equalsIgnoreCase("OPPO")){
				// oppo的铃声设置
				String ringtoneUrl = "ringtone_sim2";
				Settings.System.putString(context.getContentResolver(), ringtoneUrl, uri!=null?uri.toString():null);
			}else if (Build.BRAND.equalsIgnoreCase("vivo")){
				// vivo的铃声设置
				String ringtoneUrl = "ringtone_sim2";
				Settings.System.putString(context.getContentResolver(), ringtoneUrl, uri!=null?uri.toString():null);
			}
			if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")){
				// 华为的铃声设置
				String ringtoneUrl = "ringtone2";
				Settings.System.putString(context.getContentResolver(), ringtoneUrl, uri!=null?uri.toString():null);
				
				String ringtonePathUrl = "ringtone2_path";
				Settings.System.putString(context.getContentResolver(), ringtonePathUrl, path);
			}
			if (Build.BRAND.equalsIgnoreCase("samsung")){
				// 三星的铃声设置 ringtone_2
				String ringtoneUrl = "ringtone_2";
				Settings.System.putString(context.getContentResolver(), ringtoneUrl, uri!=null?uri.toString():null);
			}
			if (Build.BRAND.equalsIgnoreCase("TCT")){
				// TCT的铃声设置
				String ringtoneUrl = "ringtone2";
				Settings.System.putString(context.getContentResolver(), ringtoneUrl, uri!=null?uri.toString():null);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Writes the SMS sound URI into keys for vivo, OPPO, Xiaomi, Flyme (via CommonUtils.isFlyme)
	 * and Samsung. A device that matches several checks gets every matching set of keys. Returns
	 * true unless a write throws, whatever the brand; exceptions are swallowed and give false.
	 */
	public static boolean setManufacturerSmsRing(Context context, Uri uri, String path) {
		boolean isSuccess = false;
		try{
			String smsUrl = "notification_sound";
			if (Build.BRAND.equalsIgnoreCase("vivo")){
				// vivo的短信铃声设置
				String smsUrlOld = "message_sound";
				Settings.System.putString(context.getContentResolver(), smsUrlOld, uri!=null?uri.toString():null);
				
				String smsUrl1 = "message_sound_sim2";
				Settings.System.putString(context.getContentResolver(), smsUrl1, uri!=null?uri.toString():null);
				isSuccess = true;	
			}
			if (Build.BRAND.equalsIgnoreCase("OPPO")){
				// OPPO gets its own SMS key, chosen by ColorOS version, and additionally
				// notification_sim2 with the same URI.
				if (OsUtil.isColorOsOver11_3()){
					smsUrl = "oplus_customize_sms_notification_sound";
				}else{
					smsUrl = "oppo_sms_notification_sound";
				}

				Settings.System.putString(context.getContentResolver(), smsUrl, uri!=null?uri.toString():null);
				
				smsUrl = "notification_sim2";
				Settings.System.putString(context.getContentResolver(), smsUrl, uri!=null?uri.toString():null);
				isSuccess = true;
			}
			if (Build.BRAND.equalsIgnoreCase("Xiaomi")){
				smsUrl = "sms_received_sound";
				Settings.System.putString(context.getContentResolver(), smsUrl, uri!=null?uri.toString():null);
				isSuccess = true;
			}
			if (CommonUtils.isFlyme()){
				// Flyme stores both the URI and the plain file path, under separate keys.
				smsUrl = "mms_sound";
				Settings.System.putString(context.getContentResolver(), smsUrl, uri!=null?uri.toString():null);
				smsUrl = "mms_sound_file_path";
				Settings.System.putString(context.getContentResolver(), smsUrl, path);
				isSuccess = true;
			}
			if (Build.BRAND.equalsIgnoreCase("samsung")){
				smsUrl = "notification_sound_2";
				Settings.System.putString(context.getContentResolver(), smsUrl, uri!=null?uri.toString():null);
				isSuccess = true;
			}
			isSuccess = true;
		}catch(Exception e){
			
		}
		return isSuccess;
	}
    

}
