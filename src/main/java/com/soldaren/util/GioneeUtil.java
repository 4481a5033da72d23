/*
 * Sets the default sound for one or more ringtone kinds chosen by a bit mask, going through an
 * audio-profile service when one is registered and through RingtoneManager otherwise. Platform and
 * service APIs outside the public SDK are reached by reflection, so on devices lacking a class,
 * field, method or service the lookup fails, is logged, and yields false, null or a skipped step.
 * setRingTone calls initTypeParam until it succeeds, to read three extra ringtone type constants,
 * and getAudioProfileService builds and caches a proxy from the service binder. Two other methods
 * read system properties in the same reflective way.
 */
package com.soldaren.util;

import android.app.ActivityManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.soldaren.App;
import com.soldaren.base.log.DDLog;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class GioneeUtil {
	private static final String TAG = "GioneeUtil";

	/**
	 * Becomes true only after all three fields below have been read; until then setRingTone calls
	 * initTypeParam again on every call, and the three values stay at 0.
	 */
	private static boolean typeParamsInitialized;
	/**
	 * Values of the TYPE_RINGTONE2, TYPE_MMS and TYPE_MMS2 constants when RingtoneManager declares
	 * them; setRingTone passes them for mask bits 0x20, 0x40 and 0x80.
	 */
	private static int ringtoneType2;
	private static int ringtoneTypeMms;
	private static int ringtoneTypeMms2;
	
	public static void initTypeParam(){
		// The dual-SIM and profile checks here only log their results; they do not change what is
		// read below.
		if (isDualSim()) {
			DDLog.d(TAG, "initTypeParam in : is dual sim");
		} else {
			DDLog.d(TAG, "initTypeParam in: not dual sim");
		}
		if (isAudioProfileAvailable()) {
		    DDLog.d(TAG, "hasAudioProfileMode:true");
		} else {
            DDLog.d(TAG, "hasAudioProfileMode:false");
		}

		try {
			@SuppressWarnings("rawtypes")
			Class ringtonemanagerClass = Class.forName("android.media.RingtoneManager");
			// getField(...).get(null) reads a static field; a missing field throws
			// NoSuchFieldException, which leaves typeParamsInitialized false.
			ringtoneType2 = (Integer)ringtonemanagerClass.getField("TYPE_RINGTONE2").get(null);
			ringtoneTypeMms = (Integer)ringtonemanagerClass.getField("TYPE_MMS").get(null);
			ringtoneTypeMms2 = (Integer)ringtonemanagerClass.getField("TYPE_MMS2").get(null);
			DDLog.d(TAG, "ringtonemanager_type_ringtone2:" + ringtoneType2);
			DDLog.d(TAG, "ringtonemanager_type_mms:" + ringtoneTypeMms);
			DDLog.d(TAG, "ringtonemanager_type_mms2:" + ringtoneTypeMms2);
			typeParamsInitialized = true;
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
			DDLog.printStackTrace(e);
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
			DDLog.printStackTrace(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			DDLog.printStackTrace(e);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			DDLog.printStackTrace(e);
		}
		
		DDLog.d(TAG, "initTypeParam out");
	}

	/**
	 * @return true: 双卡手机; false: 单卡手机或其它情况
	 */
	public static boolean isDualSim(){
		DDLog.d(TAG, "isDualSim in");
		try {
			@SuppressWarnings("rawtypes")
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			// SystemProperties is a hidden platform class, so its static get(key, default) is
			// called by reflection; Method.invoke ignores the instance made by newInstance for a
			// static method.
			String tempStr = (String)systemPropertiesClass.getMethod("get", 
				new Class[]{String.class, String.class}).invoke(systemPropertiesClass.newInstance(), 
				new Object[] {new String("ro.gn.gemini.support"), new String("no")} );
			DDLog.d(TAG, "ro.gn.gemini.support:" + tempStr);
			if (TextUtils.isEmpty(tempStr)){
				DDLog.d(TAG, "ro.gn.gemini.support is empty, is not dual sim");
				return false;
			}
			// The property falls back to "no" when unset, so the result is true only for a value
			// equal to "yes" ignoring case; any reflection failure falls through to false.
			boolean result = tempStr.equalsIgnoreCase("yes");
			DDLog.d(TAG, "is dual sim:" + result);
			return result;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			DDLog.printStackTrace(e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			DDLog.printStackTrace(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			DDLog.printStackTrace(e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			DDLog.printStackTrace(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			DDLog.printStackTrace(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			DDLog.printStackTrace(e);
		}
		
		DDLog.d(TAG, "isDualSim out, exception cache");
		return false;
	}
	
	public static boolean isGionee(){
		DDLog.d(TAG, "isGionee in");
		try {
			@SuppressWarnings("rawtypes")
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			// Same reflective property read as isDualSim, with the product name compared
			// case-insensitively to a fixed string; the extra catch of Exception turns any other
			// error into false too.
			String tempStr = (String)systemPropertiesClass.getMethod("get", 
					new Class[]{String.class, String.class}).invoke(systemPropertiesClass.newInstance(), 
					new Object[] {new String("ro.product.name"), new String("no")} );
			DDLog.d(TAG, "ro.product.name:" + tempStr);
			if (TextUtils.isEmpty(tempStr)){
				DDLog.d(TAG, "ro.product.name is empty, is not gionee phone");
				return false;
			}
			
			boolean result = tempStr.equalsIgnoreCase("GiONEE");
			DDLog.d(TAG, "is gionee phone:" + result);
			return result;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			DDLog.printStackTrace(e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			DDLog.printStackTrace(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			DDLog.printStackTrace(e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			DDLog.printStackTrace(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			DDLog.printStackTrace(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			DDLog.printStackTrace(e);
		} catch (Exception e){
			
		}
		
		DDLog.d(TAG, "exption cache");
		DDLog.d(TAG, "isGionee out");
		return false;
	}
	
	
	/**
	 * Cached proxy for the audio-profile service; it stays null while the lookup fails, so each
	 * later call to getAudioProfileService tries again.
	 */
	private static Object sService = null;
	private static Object getAudioProfileService(){
		if (sService != null)
			return sService;

		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("com.gionee.common.audioprofile.IAudioProfileService");
			DDLog.i(TAG, "c : "+c);

			IBinder binder = getAudioProfileBinder();  
			@SuppressWarnings("rawtypes")
			Class[] o = c.getDeclaredClasses();
			for(int i = 0; i< o.length; i++) {
				DDLog.i(TAG, "element : "+o[i]);
				DDLog.i(TAG, "element getName : "+o[i].getName());
				if (o[i].getName().equals("com.gionee.common.audioprofile.IAudioProfileService$Stub")){
					@SuppressWarnings("unchecked")
					Class[] clazzez = {IBinder.class};
					java.lang.reflect.Method m = o[i].getMethod("asInterface", clazzez);
					DDLog.i(TAG, "o[i].newInstance() " );
					sService = m.invoke(o[i], binder);
					DDLog.i(TAG, "sService : "+sService);
				}
			}
		} catch (Exception e) {
			DDLog.i(TAG, "e : "+e);
		}
		
		return sService;
	}

	private static boolean isAudioProfileAvailable(){
		IBinder binder = null;

	    try {
	        Class c = Class.forName("android.os.ServiceManager");
	        java.lang.reflect.Method m = c.getMethod("getService", new Class[]{String.class});
	        // If the lookup yields null, the isBinderAlive call throws inside the try and is
	        // swallowed, so only a non-null binder makes this return true.
	        binder = (IBinder) m.invoke(c.newInstance(), new Object[]{"audioprofile_service"});
	        DDLog.i(TAG, "isBinderAlive : "+binder.isBinderAlive());
	    } catch (Exception e) {
	    }
	    DDLog.i(TAG, "binder : "+binder);
	    return binder != null;
	}
	
	private static IBinder getAudioProfileBinder(){
		IBinder binder = null;
		
	    try {
	        Class c = Class.forName("android.os.ServiceManager");
	        java.lang.reflect.Method m = c.getMethod("getService", new Class[]{String.class});
	        // Same lookup as isAudioProfileAvailable, but returns the binder itself, or null when
	        // any step fails.
	        binder = (IBinder) m.invoke(c.newInstance(), new Object[]{"audioprofile_service"});
	        DDLog.i(TAG, "isBinderAlive : "+binder.isBinderAlive());
	    } catch (Exception e) {
	        DDLog.i(TAG, "e : "+e);
	    }
	    DDLog.i(TAG, "binder : "+binder);
	    return binder;
	}
	
	private void logAudioProfileInfo(){
		DDLog.i(TAG, "getAudioProfileInfo ");
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("com.gionee.common.audioprofile.IAudioProfileService");
			java.lang.reflect.Method m = c.getMethod("getActiveProfileKey");
			String strActiveProfileKey = (String) m.invoke(getAudioProfileService());
			DDLog.i(TAG, "strActiveProfileKey : "+strActiveProfileKey);
			
			m = c.getMethod("setRingtoneUri", String.class, int.class, Uri.class);
			// Reads the active profile key only to log it, then calls setRingtoneUri with the
			// literal profile key, type and URI shown.
			m.invoke(getAudioProfileService(), "mtk_audioprofile_general", 64,Uri.parse("content://media/external/audio/media/1635"));
		} catch (Exception e) {
			DDLog.i(TAG, " e : "+e);
		}
	}    

	
	
	public static Uri getRingtone(Context context, int type){
		return null;
	}
	
	public static boolean hasAudioProfileMode(){
		// Checks by class name whether the given service is among the running services; unlike the
		// other checks this uses no reflection.
		return isServiceRunning(App.getContext(), "gn.com.android.audioprofile.AudioProfileService");
	}
	
	public static void setRingTone(Context context, Uri ringUri, int type){
		// The three extra type values must be read before the 0x20, 0x40 or 0x80 bits can pass
		// anything but 0.
		if (typeParamsInitialized == false){
			initTypeParam();
		}
        if (GioneeUtil.isAudioProfileAvailable()){
			// 有AudioProfile, 是金立手机
			DDLog.d(TAG, "setRingTone, hasAudioProfileMode");

            // Any exception in this block is caught; the last catch silently swallows ones not
            // listed, and sounds set before the failure stay set.
            try {
            	@SuppressWarnings("rawtypes")
				Class c=Class.forName("com.gionee.common.audioprofile.IAudioProfileService");
				java.lang.reflect.Method m = c.getMethod("getActiveProfileKey");
				String strActiveProfileKey = (String) m.invoke(getAudioProfileService());
				DDLog.i(TAG, "setRingTone,strActiveProfileKey : "+strActiveProfileKey);
				// Each set bit in type triggers its own setRingtoneUri call on the active profile,
				// so one call can change several sounds: type = TYPE_RINGTONE | 0x40, that is
				// 0x41, makes two calls, one with TYPE_RINGTONE and one with ringtoneTypeMms.
				m = c.getMethod("setRingtoneUri", String.class, int.class, Uri.class);

				if((type & RingtoneManager.TYPE_RINGTONE) != 0) {
					DDLog.d(TAG, "setRingTone, type:ringtone");
					m.invoke(getAudioProfileService(), strActiveProfileKey, RingtoneManager.TYPE_RINGTONE, ringUri);
				}
				if((type & 0x20) != 0) {
					DDLog.d(TAG, "setRingTone, type:ringtone2");
					m.invoke(getAudioProfileService(), strActiveProfileKey, ringtoneType2, ringUri);
				}
				if((type & 0x40) != 0) {
					DDLog.d(TAG, "setRingTone, type:sms");
					m.invoke(getAudioProfileService(), strActiveProfileKey, ringtoneTypeMms, ringUri);
				}
				if((type & 0x80) != 0) {
					DDLog.d(TAG, "setRingTone, type:sms2");
					m.invoke(getAudioProfileService(), strActiveProfileKey, ringtoneTypeMms2, ringUri);
				}
				if((type & RingtoneManager.TYPE_NOTIFICATION) != 0) {
					DDLog.d(TAG, "setRingTone, type:notification");
					m.invoke(getAudioProfileService(), strActiveProfileKey, RingtoneManager.TYPE_NOTIFICATION, ringUri);
				}
				// The alarm bit is not sent to the profile service; even in this branch it goes
				// straight to RingtoneManager.
				if((type & RingtoneManager.TYPE_ALARM) != 0) {
					DDLog.d(TAG, "setRingTone, type:alarm");
					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, ringUri);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				DDLog.printStackTrace(e);
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				DDLog.printStackTrace(e);
				
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				DDLog.printStackTrace(e);
				
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				DDLog.printStackTrace(e);
				
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				DDLog.printStackTrace(e);
				
			} catch (Exception e){}
			DDLog.d(TAG, "setRingTone out");
		} else {
			DDLog.d(TAG, "setRingTone, no audioProfileMode");
			// 没有AudioProfile
			try {
				// Without the profile service, each selected bit becomes a system default set
				// through RingtoneManager, in the same order as above; only
				// IllegalArgumentException is caught.
				if ((type & RingtoneManager.TYPE_RINGTONE )!= 0){
					DDLog.d(TAG, "setRingTone, type:ringtone");
					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringUri);
				}
				
				if ((type & 0x20) != 0){
					DDLog.d(TAG, "setRingTone, type:ringtone2");
					RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType2, ringUri);
				}
				
				if ((type & 0x40) != 0){
					DDLog.d(TAG, "setRingTone, type:sms");
					RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneTypeMms, ringUri);
				}
				
				if((type & 0x80) != 0){
					DDLog.d(TAG, "setRingTone, type:sms2");
					RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneTypeMms2, ringUri);
				}
				
				if ((type & RingtoneManager.TYPE_NOTIFICATION) != 0){
					DDLog.d(TAG, "setRingTone, type:notification");
					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, ringUri);
				}
				
				if ((type & RingtoneManager.TYPE_ALARM) != 0){
					DDLog.d(TAG, "setRingTone, type:alarm");
					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, ringUri);
				}
				DDLog.d(TAG, "setRingTone out");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				DDLog.printStackTrace(e);
			}
		}
	}

	private static boolean isServiceRunning(Context mContext, String clzName) {
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most 120 running services, so a service beyond that list is reported as not
		// running.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(120);
		if (serviceList.size() <= 0) {
			DDLog.d(TAG, "running service num:" + serviceList.size());
			return false;
		}

		boolean isRunning = false;
		for (int i = 0; i < serviceList.size(); i++) {
			// Compares the full class name exactly; the first match ends the loop.
			if (serviceList.get(i).service.getClassName().equals(clzName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

}
