/*
 * Builds a device service code for the game: Brasaria_getServiceCode stores the resource version
 * and the app version in the shared model, fills the phone-info map, reads brasaria.cfg, and then
 * getScode joins all the values into one pipe-delimited string and returns it Base64- and
 * URL-encoded. The Activity passed to getInstance goes into a static field of the model, and every
 * later lookup uses it, so getInstance must be called before Brasaria_getServiceCode. All state
 * lives in static fields of the model and info classes and is shared by every caller.
 */
package brasaria.android.servicecode.entry;

import android.app.Activity;

import java.lang.reflect.Field;

import brasaria.android.servicecode.info.Brasaria_ServiceCode_Info;
import brasaria.android.servicecode.info.Brasaria_ServiceCode_Logs;

public class Brasaria_ServiceCode_Entry {
	
	private Brasaria_ServiceCode_Entry(){
		
	}
	private static Brasaria_ServiceCode_Entry mBrasaria_Service_Entry;
	/**
	 * Every call stores act in the model's static field, even when the singleton already exists,
	 * so later lookups use the Activity passed most recently. The instance itself is created only
	 * once.
	 */
	public static Brasaria_ServiceCode_Entry getInstance(Activity act){
		Brasaria_ServiceCode_Entry_Model.mActivity = act;
		if (null == mBrasaria_Service_Entry) {
			synchronized (Brasaria_ServiceCode_Entry.class) {
				if (null == mBrasaria_Service_Entry) {
					mBrasaria_Service_Entry = new Brasaria_ServiceCode_Entry();
				}
			}
		}
		return  mBrasaria_Service_Entry;
	}
	
	
	/**
	 * 是否是打印LOG
	 * @param log 
	 */
	public void SetLogs(boolean log){
		// Sets a static flag in the log helper, so it applies to every log call in this code, not
		// only to this instance.
		Brasaria_ServiceCode_Logs.isShowLog = log;
	}
	
	/**
	 * 
	 * @param GameResVer  参数1：游戏资源版本
	 * @return 一个Base64编码的serviceCode
	 */
	public String Brasaria_getServiceCode(String GameResVer) {
		// These steps must run in this order. getScode reads the versions set here, the map filled
		// by setPhoneInfo and the fields filled by parseLocalData. Run out of order, it sees nulls
		// or stale values, and getValue turns nulls into "-|".
		Brasaria_ServiceCode_Entry_Model.getInstance().setGameResVersion(GameResVer);
		String ver = Brasaria_ServiceCode_Info.getAppVersion(Brasaria_ServiceCode_Entry_Model.mActivity); //1、获得游戏APP版本
		Brasaria_ServiceCode_Entry_Model.getInstance().setGameVersion(ver);
		
		Brasaria_ServiceCode_Info.setPhoneInfo(); //2、收集手机信息
		
		Brasaria_ServiceCode_Entry_Model.getInstance().parseLocalData();  //3、读取本地brasaria.cfg中的服务号相关信息
		
		return getScode(); //获得base64编码的码
	}
	
	private String getScode() {
		
		// Each field goes through getValue, which appends a pipe, or gives "-|" when the value is
		// null or empty. The four cfg values are joined with no separator between them, so
		// serviceId "12" and channelId "3" with the other two empty give "123|".
		String pCode = Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Entry_Model.getInstance().localInitData.toString());  
		String devicePlatformId = Brasaria_ServiceCode_Info.getValue("0"); //android 为0
		String idfa = Brasaria_ServiceCode_Info.getValue("-"); //IOS的，默认-
		String deviceUniqueId = Brasaria_ServiceCode_Info.getValue("-");  //默认-
		String gameVersion = Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Entry_Model.getInstance().getGameVersion());
		String resVersion = Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Entry_Model.getInstance().getGameResVersion());
		// An empty result from getBaseSdkVersion becomes "-|" here.
		String baseSdkVersion = Brasaria_ServiceCode_Info.getValue(getBaseSdkVersion());
		
		// The SDK version is appended as is, without getValue, so the joined string ends with it
		// and has no trailing pipe.
		String sdkVersion = Brasaria_ServiceCode_Info.VER;
		
		if (Brasaria_ServiceCode_Info.IsNull(sdkVersion)) {
			sdkVersion = "-";
		}
		
		// The order of the fields defines the layout of the result, so inserting or reordering a
		// field shifts the position of every field after it. The phone-number value is not
		// trimmed, unlike the others. The advertising ID is written by a background thread that
		// setPhoneInfo starts. If that thread has not finished yet, the map entry is null and the
		// field reads "-|".
		String tempRet  = (pCode.trim() 
					+ Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_MAC)).trim() // MAC
					+ idfa // idfa
					+ deviceUniqueId //deviceUniqueId
					+ Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_PhoneModel)).trim() //PhoneModel
					+ Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_FirmwareOS)).trim() // FirmwareOS
					+ Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_ScreenSize)).trim() // ScreenSize
					+ Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_UdId)).trim() //UdId
					+ Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_PhoneBrand)).trim()// PhoneBrand
					+ Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_SimType)).trim() // mPhoneInfo_SimType
					+ devicePlatformId //devicePlatformId
					+ baseSdkVersion // baseSdkVersion
					+ gameVersion // gameVersion
					+ resVersion // resVersion
					+ Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_IMEI)).trim() // mPhoneInfo_IMEI
					+ Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_UserAdvID)).trim() //UserAdvID
					+ Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_PhoneNumber)) //PhoneNumber
					+ sdkVersion);
		
		Brasaria_ServiceCode_Logs.i("info", " Brasaria service code =" + tempRet);
		
		
		// The result is Base64 of the string's bytes, then URL-encoded, so characters such as '+',
		// '/' and '=' appear as percent escapes.
		String ret = Brasaria_ServiceCode_Info.base64encode(tempRet);
		
		Brasaria_ServiceCode_Logs.i("info", " Brasaria service base 64code len =" + ret.length() + ",code =" + ret);
		
		return ret;
	}

	/**
	 * Reads the public static SDKVER field of another SDK class by reflection, so that class is
	 * not needed at compile time. If the class or field is absent, or the value is not a String,
	 * the exception is swallowed and "" is returned.
	 */
	private String getBaseSdkVersion() {
		String ret ="";
		try{
			Class baseClass = Class.forName("brasaria.android.pay.Brasaria_Statics");
			Field field = baseClass.getField("SDKVER");
			// For a static field, Field.get ignores its argument, so passing the Class object
			// works.
			ret = (String)field.get(baseClass);
		}catch(Exception e){
			
		}
		return ret;
	}

}
