/*
 * Hosts the Cocos2d-x game, loading FMOD and the OpensdkGameWrapper native code, and keeps device
 * status (battery level, GSM signal strength, Wi-Fi manager) in fields that static or instance
 * getters expose. Battery and signal values arrive through a broadcast receiver and a phone-state
 * listener, which are registered in onCreate and released in onDestroy. Camera, gallery and
 * photo-save requests first check runtime permissions. If a permission is missing, the arguments
 * are stored in fields and a request is sent with code 654 or 789. onRequestPermissionsResult
 * checks again and replays the stored call. The account, payment and channel methods at the end
 * return fixed empty, false or zero values.
 */
package com.game.core;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.av.wrapper.OpensdkGameWrapper;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.fmod.FMOD;

public class GameActivity extends Cocos2dxActivity {
	
	static {
		OpensdkGameWrapper.loadSdkLibrary();
	}
	
 	/**
 	 * Copies the raw "level" extra into the shared static battery field, or 0 when the extra is
 	 * absent. Because the broadcast is sticky, registering the receiver delivers the current value
 	 * at once.
 	 */
 	class BatteryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);

                m_battery_level = level;
            }
        }
    };

    /**
     * Static, so every onCreate replaces the one instance shared across the class.
     */
    static OpensdkGameWrapper gameWrapper;
    private BatteryBroadcastReceiver br;
    protected void onCreate(android.os.Bundle savedInstanceState) {
    	Log.d(TAG, "===================onCreate()=======start====");
        super.onCreate(savedInstanceState);
        GameHelper.init(this);
        gameWrapper = new OpensdkGameWrapper(this);
        // Queued on the GL thread, so initOpensdk runs after onCreate returns rather than inline.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {                
                gameWrapper.initOpensdk();
            }
        });
        FMOD.init(this);
        
        // Must stay paired with unregisterReceiver in onDestroy; leaving out either side leaks the
        // receiver or throws on unregister.
        br = new BatteryBroadcastReceiver();  
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);  
        registerReceiver(br, intentFilter);
        
        m_myListener = new MyPhoneStateListener();
        m_tel_mgr = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
        // Starts signal-strength callbacks; onDestroy stops them by passing LISTEN_NONE with the
        // same listener object.
        m_tel_mgr.listen(m_myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
     
        m_wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Log.d(TAG, "===================onCreate()=======end====");
    }
	
	/**
	 * Does nothing except log unless READ_PHONE_STATE is already granted. A failure to load the
	 * Bugly library is printed and swallowed, so CrashReport initialization still runs.
	 */
	public void initBuglyConfig(){
		Log.d(TAG, "===================initBuglyConfig()=======perpare====");
		if(ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_GRANTED){
	        Log.d(TAG, "===================initBuglyConfig()=======start====");
	        try{
	            System.loadLibrary("Bugly");
	        }catch (Throwable e){
	            e.printStackTrace();
	        }
	        CrashReport.initCrashReport(getApplicationContext(),"YOUR_BUGLY_APP_ID",false);
	        GameHelper.buglyInitFuncion();
		}
		Log.d(TAG, "===================initBuglyConfig()=======end====");
	};

    /**
     * Undoes the onCreate setup, closing FMOD and releasing the receiver and the telephony
     * listener.
     */
    protected void onDestroy() {
    	super.onDestroy();
    	FMOD.close();
    	unregisterReceiver(br);
    	m_tel_mgr.listen(m_myListener, PhoneStateListener.LISTEN_NONE);
    }
    
    /**
     * Loads fmod before the superclass loads its own native libraries; a load failure is printed
     * and ignored.
     */
    protected void onLoadNativeLibraries() {
        try {
            System.loadLibrary("fmod");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    	super.onLoadNativeLibraries();
    }
    
    /**
     * Returns the manifest's application meta-data, or null if the package lookup throws.
     */
    public Bundle getBundle(){
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData;
        } catch (Exception e) {
        	return null;
        }    	
    }
    
    private MyPhoneStateListener m_myListener;
    private TelephonyManager m_tel_mgr;
    /**
     * Written by the listener and receiver callbacks and read through static getters; reads return
     * 0 until the first update arrives.
     */
    private static int m_signal_strength = 0;
    private WifiManager m_wifiManager;
    private static int m_battery_level = 0;
    
    public static int getSignalStrength() {
    	return m_signal_strength;
    } 
    
    public WifiManager getWifiManager() {
    	return m_wifiManager;
    }
 
    public static int getBatteryLevel() {
    	return m_battery_level;
    }

    private class MyPhoneStateListener extends PhoneStateListener {
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                // Stores the GSM strength value exactly as reported, with no scaling to a
                // percentage.
                m_signal_strength = signalStrength.getGsmSignalStrength(); 
        }
    }
    
	/**
	 * Set to true while a permission request is pending, and cleared by the handle methods once
	 * the action runs.
	 */
	private boolean m_needCallback;

	private int m_camType;
	private int m_resSize;
	private String m_fileName;
	private String m_filePath;
	private String m_saveFilePath;
	private int m_saveWidth;
	private boolean m_needSaveCallback;
	
	@Override  
	public void onRequestPermissionsResult(int requestCode, String[] permissions,  
	        int[] grantResults) {
		
		Log.d("StudioApp","onRequestPermissionsResult    " + requestCode);
		// Code 654 comes from openWebCam and 789 from saveToPhoto. The status is checked again
		// instead of reading grantResults; if permission is still denied, nothing runs and the
		// stored arguments are simply kept.
		if(requestCode == 654) {
			if (checkCameraStatus() == 0) {
				handleWebCam(this.m_filePath, this.m_camType, this.m_resSize, this.m_fileName);
			}
		} else if (requestCode == 789) {
			if (checkWriteStorgeStatus() == 0) {
				handSavePhoto(this.m_saveFilePath, this.m_saveWidth);
			}
		}
	}
    
    public String getApplicationName() {
	    String applicationName;
	    try {
	        PackageManager packageManager = this.getApplicationContext().getPackageManager();
	        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.getPackageName(), 0);
	        applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
	    } catch (Exception e) {
	        applicationName = "";
	    }
	    return applicationName;
	}

    /**
     * Returns "" when getBundle yields null, because the resulting NullPointerException is caught.
     * Bundle.getString returns null for a key that is absent.
     */
    public String getMetaVal(String key) {
    	String value;
    	try {
			value = getBundle().getString(key);
		} catch (Exception e) {
			value = "";
		}
    	return value; 
    }
    
    /**
     * Status 1 (camera and storage both missing) requests camera, read and write; 2 requests
     * camera only; 3 requests read and write. The arguments are saved first so the permission
     * callback can replay the call.
     */
    public void openWebCam(String filePath, int camType, int resSize, String fileName) {
    	Log.d("StudioApp","openWebCam ," + filePath + " ," + camType + " ," + resSize + " ," + fileName);
		this.m_needCallback = false;
		int flg = checkCameraStatus();
		if(flg == 0) {
			handleWebCam(filePath, camType, resSize, fileName);
		} else {
			this.m_needCallback = true;
			this.m_filePath = filePath;
			this.m_camType = camType;
			this.m_resSize = resSize;
			this.m_fileName = fileName;
			if(flg == 1) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,  
						Manifest.permission.READ_EXTERNAL_STORAGE,  
						Manifest.permission.WRITE_EXTERNAL_STORAGE}, 654);
			} else if(flg == 2) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 654);
			} else if(flg == 3) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 654);
			}
		}
    }
    /**
     * Saves at once when write permission is held; otherwise it stores the path and width and
     * requests permission with code 789.
     */
    public void saveToPhoto(String path, int width) {
		this.m_needSaveCallback = false;
		if(checkWriteStorgeStatus() == 0) {
			handSavePhoto(path, width);
		} else {
			this.m_needSaveCallback = true;
			this.m_saveFilePath = path;
			this.m_saveWidth = width;
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 789);
		}
    }
    private void handSavePhoto(String path, int width) {
		this.m_needSaveCallback = false;
		WebcamActivity.saveToPhoto(this, path, width);
    }
    /**
     * camType 1 opens the camera ("TakePhoto"); any other value, such as 0 or 2, opens the
     * gallery.
     */
    private void handleWebCam(String filePath, int camType, int resSize, String fileName) {
		this.m_needCallback = false;
		if(camType == 1) {
			WebcamActivity.start(this, "TakePhoto", filePath, fileName, resSize);
		} else {
			WebcamActivity.start(this, "OpenPhotoGallery", filePath, fileName, resSize);
		}
    }
    
    /**
     * Below Android M it always returns 0, because permissions are granted at install time there.
     * Only CAMERA and READ_EXTERNAL_STORAGE are checked.
     */
    private int checkCameraStatus() {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);  
	        int storge = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);  
	        if(camera != PackageManager.PERMISSION_GRANTED && storge != PackageManager.PERMISSION_GRANTED) {
	        	return 1;
	        } else if(camera != PackageManager.PERMISSION_GRANTED) {
	        	return 2;
	        } else if(storge != PackageManager.PERMISSION_GRANTED) {
	        	return 3;
	        }
    	}
    	return 0;
    } 
    
    /**
     * Returns 1 only on Android M and later when WRITE_EXTERNAL_STORAGE is denied; otherwise it
     * returns 0.
     */
    private int checkWriteStorgeStatus() {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        int storge = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);  
	        if(storge != PackageManager.PERMISSION_GRANTED) {
	        	return 1;
	        } 
    	}
    	return 0;
    } 
    /**
     * From here to the end, the methods ignore their arguments and return constants: "" for
     * strings, false for booleans, 0 for the notch height, and nothing for the void methods.
     */
    public void sdkInit(){}
    public void showAccountCenter(){}
    public String getChannel(){
        return "";
    }    
    public String getSubChannel(){
        return "";
    }
    public String getBindPhone(){
        return "";
    }
	public void bindPhone(String phoneNum, String username){
	}
	public boolean isShowAccountCenter(){
        return false;
    }
    public void login(){}
	public void pay(String params){  
	}
	public void exit(){}
	public void sdkexit(){}     
	public String getGetuiClientid(Activity context){
    	return "";
    }
	public String getGetuiAppid(){
		return "";
	}
	public String getGetuiIntent(){
		return "";
	}
	public int getNotchHeight(Activity ac){
		return 0;
	}
    public void trackingIOEvent(String eventName,String eventData){}
	public void submitExtraData(String params){}
	public boolean isSwitchAccount(){
        return false;
    }
    public void switchAccount(){}
    
    /**
     * Returns "" whatever package, class, type, value or data is passed.
     */
    public String callFunc(String argPackage, String argClass, int argType, float argValue, String argData) {
    	return "";
    }
}
