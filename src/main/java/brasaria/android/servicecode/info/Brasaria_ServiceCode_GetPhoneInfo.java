/*
 * Reads device attributes through one Activity: telephony IDs, the MAC address, build fields,
 * screen size and a device UUID. On API 23 and up, lookups that need READ_PHONE_STATE or
 * WRITE_EXTERNAL_STORAGE check the runtime grant first and return an empty string when it is
 * missing. Several lookups catch their own exceptions and return a default instead of throwing.
 * getDeviceUdid tries several sources in turn, one of which is a random UUID kept in a file on
 * external storage so later calls reuse it.
 */
package brasaria.android.servicecode.info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.UUID;

/**
 * 该类处理获取手机信息相关的方法
 */
public class Brasaria_ServiceCode_GetPhoneInfo {

	private Activity mActivity;
	private TelephonyManager mTelephonyManager;

	private static Brasaria_ServiceCode_GetPhoneInfo mBrasaria_ServiceCode_GetPhoneInfo;

	
	public Brasaria_ServiceCode_GetPhoneInfo(Activity act) {
	
		mActivity = act;
		// The TelephonyManager is fetched once here and reused by the IMEI, phone-number, SIM and
		// UDID lookups.
		mTelephonyManager = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 获取获取手机信息类的Single Model
	 * 
	 * @param context
	 * @return Brasaria_ServiceCode_GetPhoneInfo
	 */
	public static Brasaria_ServiceCode_GetPhoneInfo getInstance(Activity context) {
		// The instance is created only on the first call. An Activity passed on a later call is
		// ignored, so all lookups keep using the first one.
		if (null == mBrasaria_ServiceCode_GetPhoneInfo) {
			mBrasaria_ServiceCode_GetPhoneInfo = new Brasaria_ServiceCode_GetPhoneInfo(context);
		}
		return mBrasaria_ServiceCode_GetPhoneInfo;
	}

	/**
	 * 获取手机串号
	 * 
	 * @return String imei
	 */
	public String getPhoneIMEI() {
		String imei = "";

		// Without the permission, the IMEI is not requested at all and "" is returned.
		if(checkREAD_PHONEPermission() == false){
			return "";
		}
		
		try {
			imei = mTelephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
			imei = "";
		}
		
		return imei;
	}
	
	private boolean checkREAD_PHONEPermission(){
		// The API level is parsed back from the string that getAndroidVersion returns. At 23 (M)
		// or higher the runtime grant decides; below that the permission is treated as granted.
		int sdkVersion = Integer.parseInt(getAndroidVersion());
		if(sdkVersion >= Build.VERSION_CODES.M){ //6.0 及以上系统
			int result = mActivity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
			if (result == PackageManager.PERMISSION_GRANTED){
				return true;
			} else {
				return false;
			}
		} else { //6.0以下系统， 不用动态申请，
			return true;
		}
	}
	
	private boolean check_WRITE_EXTERNAL_STORAGE_Permission(){
		int sdkVersion = Integer.parseInt(getAndroidVersion());
		if(sdkVersion >= Build.VERSION_CODES.M){ //6.0 及以上系统
			int result = mActivity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (result == PackageManager.PERMISSION_GRANTED){
				return true;
			} else {
				return false;
			}
		} else { //6.0以下系统， 不用动态申请，
			return true;
		}
	}
	/**
	 * 获取手机Mac地址
	 * 
	 * @return String mac
	 */
	public String getPhoneMAC() {
		try {
			WifiManager wifi = (WifiManager) mActivity
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String mac = info.getMacAddress();
			Log.i("msg", "info.getMacAddress(), mac == " + mac);
			// A usable address is exactly 17 characters long, as in "aa:bb:cc:dd:ee:ff". Null, any
			// other length and the two listed constant addresses trigger the fallback to the wlan0
			// and eth0 files. If that result fails the same test, the method returns "".
			if (mac == null || mac.length() != 17 ||
					"00:00:00:00:00:00".equals(mac) ||"02:00:00:00:00:00".equals(mac)) {
				mac = getMacAddress();
				if (mac == null || mac.length() != 17 ||
						"00:00:00:00:00:00".equals(mac) ||
						"02:00:00:00:00:00".equals(mac)) {
					mac = "";
				}
			}
			return mac;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}

	/**
	 * 获取手机号码
	 * 
	 * @return String num
	 */
	public String getPhoneNumber() {
		String result = null;
		
		if(checkREAD_PHONEPermission() == false){
			return "";
		}
		
		try {
			result = mTelephonyManager.getLine1Number();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A null number, including one left null by a caught exception, and the string "0" both
		// become "".
		if (result == null || "0".equals(result)) {
			return "";
		} 
		
		return result;
	}

	/**
	 * 获取用户IMSI码，固定返回空串
	 * 
	 * @return String code
	 */
	public String getPhoneIMSI() {
		return "";
	}

	/**
	 * 获取设备品牌
	 * 
	 * @return String Brand
	 */
	public String getPhoneBrand() {
		return Build.BRAND;
	}

	/**
	 * 获取设备型号
	 * 
	 * @return String Model
	 */
	public String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * 获取系统API版本
	 * 
	 * @return String Version
	 */
	public String getAndroidVersion() {
		return  String.valueOf(Build.VERSION.SDK_INT);
	}

	/**
	 * 获取固件版本
	 * 
	 * @return String Version
	 */
	public String getFirmwareOS() {
		return  Build.VERSION.RELEASE;
	}

	@SuppressLint("NewApi")
	private String getSERIAL(){
		String serial = "";
		try{
		     serial = Build.SERIAL;
		}catch(Exception e){
			Log.e("msg", "getSERIAL is error, e == " + e);
		}
		
		return serial;
	}
	
	/**
	 * 获取运营商类型
	 * 
	 * @return String SimType
	 */
	public String getSimType() {
		String simtype = "0";
		
		try {
			// "0" is returned only when getSimOperator throws; otherwise its result is passed
			// through unchanged.
			simtype = mTelephonyManager.getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return simtype;
	}

	/**
	 * 获取UDID手机唯一标识码
	 * 
	 * @return String udid
	 */
	public String getDeviceUdid() {
		String uuid = "";
		
		try {
			final String androidId = Settings.Secure.getString(mActivity.getContentResolver(), 
					Settings.Secure.ANDROID_ID);
			// 9774d56d682e549c 是部分设备上重复出现的 ANDROID_ID，遇到时改用其他标识
			if (!("9774d56d682e549c").equals(androidId)) {
				// nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID always maps to
				// the same UUID string. A null ANDROID_ID makes getBytes throw; the catch below
				// then leaves uuid as "".
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8")).toString();
			} else {
				// Fallback order: the IMEI if permitted and non-null; otherwise the stored random
				// UUID; and if that comes back empty, a UUID derived from Build.SERIAL.
				String deviceId = null;
				if(checkREAD_PHONEPermission()){
					deviceId = mTelephonyManager.getDeviceId();
				}
				
				if (deviceId != null) {
					uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("UTF-8")).toString();
				} else {
					uuid = getRandomUUID();
				}
				
				if(uuid == null || "".equals(uuid)){
					uuid = UUID.nameUUIDFromBytes(getSERIAL().getBytes("UTF-8")).toString();
				}
			}

			

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("msg", "getDeviceUdid is error, e == " + e);
		}

		return uuid;
	}
	
	private String getRandomUUID(){
		// Returns "" without write permission, and also when a newly generated UUID cannot be
		// saved, so an unsaved UUID is never returned.
		if(check_WRITE_EXTERNAL_STORAGE_Permission() == false){
			return "";
		}
		
		String uuid = "";
		
		byte[] b = GetDataFromSD(RandomUUIDFileName);
		
		// An existing file's contents are reused as they are, decoded with the platform charset. A
		// missing or empty file makes GetDataFromSD return null, and then a new UUID is generated
		// and written.
		if(b != null){
			uuid = new String(b);
		}else{
			uuid = UUID.randomUUID().toString();
			
			if(SaveDataToSD(uuid.getBytes(), RandomUUIDFileName) == false){
				return "";
			}
		}
		
		return uuid;
	}
	
	private static final String SD_Path = "/DCIM/data/o_our/";
	private static final String RandomUUIDFileName = "UUIDFile";
	private boolean SaveDataToSD(byte[] data, String filename){
		String SDCardPath = GetSDCardPath();
		if(SDCardPath != null){
    		try{
    			// The full path is the external storage root plus SD_Path plus the filename, for
    			// example <root>/DCIM/data/o_our/UUIDFile. Missing directories and the file are
    			// created, and any existing content is overwritten.
    			String DataFilePath = SDCardPath + SD_Path;
    			FileOutputStream fout;
    			File dir = new File(DataFilePath);
    			File file = new File(DataFilePath + filename);
    			if(!dir.exists()){
    				Log.i("msg", "create DataFilePath");
    				dir.mkdirs();
    			}
    			
    			if(!file.exists()){
    				Log.i("msg", "create DataFilePath/" + filename);
    				file.createNewFile();
    			}

    			fout=new FileOutputStream(file);
    			
    			fout.write(data);

    			fout.close();
    			return true;
    			
    		}catch(Exception e){
    			Log.i("msg", "SaveDataToSD is err,e == " + e);
    			return false;
    		}
    	}
		
		return false;
	}
	
	private byte[] GetDataFromSD(String filename){
		byte[] data = null;
		String SDCardPath = GetSDCardPath();
		if(SDCardPath != null){
			try{
				int read = -1;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				String DataFilePath = SDCardPath + SD_Path;
				File file = new File(DataFilePath+filename);
				FileInputStream fis = new FileInputStream(file);

				while ((read = fis.read()) != -1) {
					bos.write(read);
				}
				
				// An empty file yields null rather than an empty array, so callers treat it the
				// same as a missing file.
				if(bos.size() > 0){
					data = bos.toByteArray();
				}

				bos.close();
				fis.close();
				return data;
			}catch(Exception e){
				// A missing file ends up here through FileNotFoundException and also returns null.
				Log.i("msg", "GetDataFromSD is err,e == " + e);
				return null;
			}
			
		}
		
		return data;
	}
	
	
	private String GetSDCardPath(){
		File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
             Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        
        // Returns null when external storage is not mounted. Both file helpers then fail: the save
        // returns false and the read returns null.
        if (sdCardExist) {
             sdDir = Environment.getExternalStorageDirectory();// 获取根目录
             return sdDir.toString();
        }
        
        return null;
	}
	
	/**
	 * 获取手机分辨率
	 */
	public String getScreenSize() {

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		int W = mDisplayMetrics.widthPixels; // 宽
		int H = mDisplayMetrics.heightPixels; // 高
		// Formatted as width*height in pixels, for example "1080*1920".
		return W + "*" + H;

	}

	@SuppressLint("DefaultLocale")
	private String getMacAddress() {
		String macSerial = null;

		String line = "";
		Process process = null;
		try {
			// Runs cat on the wlan0 address file and keeps only the first line, trimmed. The loop
			// exits on that first line, or at the end of the output when readLine returns null.
			process = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(process
					.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			while (null != line) {
				line = input.readLine();
				if (line != null) {
					macSerial = line.trim();// 去空格
					Log.i("msg", "getMacAddress from wlan0, mac == " + macSerial);
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("msg", "getMacAddress from wlan0, Exception ex == " + ex);
		} finally {
			// destroy runs in finally, so the child process is ended after both success and an
			// exception.
			if (process != null) {
				process.destroy(); // 结束进程并关闭其输入输出流
			}
		}

		// The eth0 file is tried only when wlan0 gave nothing or one of the two rejected
		// constants. Its content is uppercased and cut to 17 characters. Content shorter than 17
		// characters throws, the exception is caught, and the earlier value is kept.
		if(macSerial == null || 
				"".equals(macSerial) ||
				"00:00:00:00:00:00".equals(macSerial) || 
				"02:00:00:00:00:00".equals(macSerial)){
			try {
				macSerial = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0,17);
				Log.i("msg", "getMacAddress from eth0, mac == " + macSerial);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("msg", "getMacAddress from eth0, Exception ex == " + e);
			}
		}
		
		return macSerial;
	}
	
	/**
	 * Reads the whole file in 1024-character chunks until read returns -1.
	 */
	private String loadFileAsString(String filePath) throws IOException
	{
	    StringBuffer fileData = new StringBuffer(1000);
	    BufferedReader reader = new BufferedReader(new FileReader(filePath));
	    char[] buf = new char[1024];

	    int numRead = 0;
	        
	    while ((numRead = reader.read(buf)) != -1) 
	    {            
	        String readData = String.valueOf(buf, 0, numRead);
	        fileData.append(readData);
	    }   

	    reader.close();
	    return fileData.toString();
	}
}
