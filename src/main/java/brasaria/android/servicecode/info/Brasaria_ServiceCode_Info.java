/*
 * Collects device values into a static map and provides the string helpers used to build the
 * service code. Each call to setPhoneInfo replaces the map and fills nine entries synchronously
 * from the phone-info singleton. It also starts a thread that adds the advertising ID later, so
 * that entry may be missing when the map is read right away. getValue and base64encode format and
 * encode the fields that the entry class joins.
 */
package brasaria.android.servicecode.info;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import brasaria.android.servicecode.entry.Brasaria_ServiceCode_Entry_Model;

public class Brasaria_ServiceCode_Info {
	/**
	 * Appended as the last field of the service code.
	 */
	public static final String VER = "4.0.0";

	/**
	 * Every map key shares this prefix; for example, mPhoneInfo_MAC is "p_info_mac".
	 */
	public static final String mPhoneInfoBaseSign = "p_info_";
	public static final String mPhoneInfo_MAC = mPhoneInfoBaseSign + "mac";
	public static final String mPhoneInfo_PhoneModel = mPhoneInfoBaseSign + "model";
	public static final String mPhoneInfo_AndroidVersion = mPhoneInfoBaseSign + "androidversion";
	public static final String mPhoneInfo_FirmwareOS = mPhoneInfoBaseSign + "os";
	public static final String mPhoneInfo_PhoneBrand = mPhoneInfoBaseSign + "brand";
	public static final String mPhoneInfo_SimType = mPhoneInfoBaseSign + "simtype";
	public static final String mPhoneInfo_DeviceType = mPhoneInfoBaseSign + "devicetype";
	public static final String mPhoneInfo_NetState = mPhoneInfoBaseSign + "netstate";
	public static final String mPhoneInfo_IMEI = mPhoneInfoBaseSign + "imei";
	public static final String mPhoneInfo_PhoneNumber = mPhoneInfoBaseSign + "number";
	public static final String mPhoneInfo_UdId = mPhoneInfoBaseSign + "udid";
	public static final String mPhoneInfo_ScreenSize = mPhoneInfoBaseSign + "screensize";
	public static final String mPhoneInfo_UserAdvID=mPhoneInfoBaseSign+"UserAdvId";
	
	
	
	public static HashMap<String, String> mMapPhoneInfo;
	
	
	public static void setPhoneInfo() {
		// Depends on Brasaria_ServiceCode_Entry_Model.mActivity being set. The phone-info
		// singleton stays bound to whichever Activity was current the first time it was used.
		mMapPhoneInfo = new HashMap<String, String>();
		mMapPhoneInfo.put(mPhoneInfo_MAC, Brasaria_ServiceCode_GetPhoneInfo
				.getInstance(Brasaria_ServiceCode_Entry_Model.mActivity).getPhoneMAC());
		
		mMapPhoneInfo.put(mPhoneInfo_PhoneModel, Brasaria_ServiceCode_GetPhoneInfo
				.getInstance(Brasaria_ServiceCode_Entry_Model.mActivity).getPhoneModel());
		
		mMapPhoneInfo.put(mPhoneInfo_FirmwareOS, Brasaria_ServiceCode_GetPhoneInfo
				.getInstance(Brasaria_ServiceCode_Entry_Model.mActivity).getFirmwareOS());
		mMapPhoneInfo.put(mPhoneInfo_ScreenSize,Brasaria_ServiceCode_GetPhoneInfo
				.getInstance(Brasaria_ServiceCode_Entry_Model.mActivity).getScreenSize());
		
		mMapPhoneInfo.put(mPhoneInfo_UdId, Brasaria_ServiceCode_GetPhoneInfo
				.getInstance(Brasaria_ServiceCode_Entry_Model.mActivity).getDeviceUdid());
		
		mMapPhoneInfo.put(mPhoneInfo_PhoneBrand, Brasaria_ServiceCode_GetPhoneInfo
				.getInstance(Brasaria_ServiceCode_Entry_Model.mActivity).getPhoneBrand());
		
		mMapPhoneInfo.put(mPhoneInfo_SimType, Brasaria_ServiceCode_GetPhoneInfo
				.getInstance(Brasaria_ServiceCode_Entry_Model.mActivity).getSimType());
		mMapPhoneInfo.put(mPhoneInfo_IMEI, Brasaria_ServiceCode_GetPhoneInfo
				.getInstance(Brasaria_ServiceCode_Entry_Model.mActivity).getPhoneIMEI());
		
		mMapPhoneInfo.put(mPhoneInfo_PhoneNumber, Brasaria_ServiceCode_GetPhoneInfo
				.getInstance(Brasaria_ServiceCode_Entry_Model.mActivity).getPhoneNumber());
		
		
		// The advertising ID lookup runs off the calling thread. Its result goes into whatever map
		// mMapPhoneInfo refers to when the thread finishes. Any failure only prints a stack trace
		// and leaves the entry absent.
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					Brasaria_ServiceCode_AdvertisingId.AdInfo adInfo = Brasaria_ServiceCode_AdvertisingId.getAdvertisingIdInfo(Brasaria_ServiceCode_Entry_Model.mActivity);

					String advertisingId = adInfo.getId();
					
					mMapPhoneInfo.put(mPhoneInfo_UserAdvID,advertisingId);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
		}).start();
	}

	public static boolean IsNull(String value) {
		return ((value == null) || ("".equals(value)));
	}
	
	public static String getAppVersion(Context mContext){
		try {
			// Any failure, such as the package not being found, yields "". A null versionName is
			// passed through.
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
		
	}
	
	/**
	 * Base64-encodes the string's bytes in the platform default charset, then URL-encodes the
	 * result as UTF-8. A null input gives null. An exception is logged and also gives null.
	 */
	public static String base64encode(String data){
		if(data == null){
			return null;
		}
		String data_ = null;
		
		try{
			data_ = new String(Base64.encodeBase64(data.getBytes()));
			
			data_ = URLEncoder.encode(data_, "UTF-8");
			
			return data_;
		}catch(Exception e){
			Brasaria_ServiceCode_Logs.i("info", data + " base64encode is err, e == " + e);
		}
		return null;
	}
	
	/**
	 * Marks the end of each field with a pipe: "abc" becomes "abc|", while null or "" becomes
	 * "-|", so an empty field still takes up one slot.
	 */
	public static String getValue(String value) {
		if(!TextUtils.isEmpty(value)){
			return value + "|";
		}
		return "-|";
	}
}
