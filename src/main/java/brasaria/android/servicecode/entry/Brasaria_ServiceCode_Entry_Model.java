/*
 * Holds the shared state for one service-code build: the Activity, the app and resource versions,
 * and the four values that parseLocalData reads from the brasaria.cfg asset. The entry class
 * writes the versions and calls parseLocalData, then reads everything back through the single
 * instance returned by getInstance.
 */
package brasaria.android.servicecode.entry;

import android.app.Activity;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Properties;

import brasaria.android.servicecode.info.Brasaria_ServiceCode_Logs;

public class Brasaria_ServiceCode_Entry_Model {

	private  static Brasaria_ServiceCode_Entry_Model mBrasaria_ServiceCode_Entry_Model; 

	public  String mPCode;
	
	public static Activity mActivity;  //上下文，获取AndroidID、IMEI、MAC所需
	public LocalInitData localInitData = new LocalInitData();  //本地brasaria.cfg 存储的数据
	
	private String gameVersion; //游戏APP版本
	private String gameResVersion; //游戏资源版本
	
	public static Brasaria_ServiceCode_Entry_Model getInstance(){
		
		if (null == mBrasaria_ServiceCode_Entry_Model) {
			mBrasaria_ServiceCode_Entry_Model = new Brasaria_ServiceCode_Entry_Model();
		}
		
		return mBrasaria_ServiceCode_Entry_Model;
	}
	
	/**
	 * Properties.load reads the stream as ISO-8859-1, so turning the value back into those bytes
	 * and decoding them as UTF-8 recovers non-ASCII text stored in the file as UTF-8. A missing
	 * key yields "".
	 */
	public static String getPropertyString(Properties props, String name) {
		String value = props.getProperty(name, "");
		try {
			value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * Needs mActivity to be set first. On any failure, such as a missing asset, the error is
	 * logged and localInitData keeps its earlier values, which stay empty strings until a read
	 * succeeds.
	 */
	public void parseLocalData() {
		
		Properties props = new Properties();
		
		try (InputStream in = new BufferedInputStream(mActivity.getAssets().open("brasaria.cfg"))) {
			props.load(in);
			localInitData.serviceId = getPropertyString(props, "serviceId");
			localInitData.channelId = getPropertyString(props, "channelId");
			localInitData.deviceGroupId = getPropertyString(props, "deviceGroupId");
			localInitData.localeId = getPropertyString(props, "localeId");
			
		} catch (Exception e) {
			e.printStackTrace();
			Brasaria_ServiceCode_Logs.e("info", "parseLocalData, e == " + e);
		}
	}
	
	/**
	 * toString joins the four values with no separator; the entry class uses the result as the
	 * first field of the code.
	 */
	public class LocalInitData {
		public String serviceId = "";
		public String channelId = "";
		public String deviceGroupId = "";
		public String localeId = "";
		
		@Override
		public String toString() {
			return serviceId + channelId + deviceGroupId + localeId;
		}
	}
	
	public static boolean IsNull(String value) {
		return ((value == null) || ("".equals(value)));
	} 
	
	public String getGameVersion() {
		return gameVersion;
	}

	public String getGameResVersion() {
		return gameResVersion;
	}

	public void setGameVersion(String ver) {
		gameVersion = ver;
	}
	
	public void setGameResVersion(String resver) {
		gameResVersion = resver;
	}
}
