/*
 * Checks how the phone-info helper reads device identifiers on Robolectric: IMEI and line number
 * only with READ_PHONE_STATE, MAC from the Wi-Fi connection info, and the UDID chosen from several
 * sources. Each test starts a fresh device through TestDevice, which nulls the helper's static
 * instance field, so a new getInstance sees the ANDROID_ID set for that test.
 */
package brasaria.android.servicecode.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_ServiceCode_GetPhoneInfoTest {

	/**
	 * An ANDROID_ID value the helper does not use for the UDID, so it falls through to other
	 * sources.
	 */
	private static final String DUPLICATE_ANDROID_ID = "9774d56d682e549c";
	private static final String IMEI = "356938035643809";

	private static String uuidOf(String value) {
		return UUID.nameUUIDFromBytes(value.getBytes(StandardCharsets.UTF_8)).toString();
	}

	@Test
	public void imeiAndPhoneNumberNeedReadPhoneState() throws Exception {
		Activity activity = TestDevice.start("5c8e1f0a9b3d7e24");
		TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setDeviceId(IMEI);
		shadowOf(telephony).setLine1Number("13800138000");
		Brasaria_ServiceCode_GetPhoneInfo phoneInfo = Brasaria_ServiceCode_GetPhoneInfo.getInstance(activity);

		// Without the permission, both getters return an empty string, not null.
		assertEquals("", phoneInfo.getPhoneIMEI());
		assertEquals("", phoneInfo.getPhoneNumber());

		// The same instance answers after the grant, so the permission is checked on each call
		// rather than cached.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals(IMEI, phoneInfo.getPhoneIMEI());
		assertEquals("13800138000", phoneInfo.getPhoneNumber());
	}

	@Test
	public void macComesFromWifi() throws Exception {
		Activity activity = TestDevice.start("5c8e1f0a9b3d7e24");
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setMacAddress("a4:5e:60:c2:19:7f");
		shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);

		assertEquals("a4:5e:60:c2:19:7f", Brasaria_ServiceCode_GetPhoneInfo.getInstance(activity).getPhoneMAC());
	}

	@Test
	public void udidComesFromAndroidIdUnlessItIsTheDuplicateOne() throws Exception {
		assertEquals(uuidOf("5c8e1f0a9b3d7e24"),
				Brasaria_ServiceCode_GetPhoneInfo.getInstance(TestDevice.start("5c8e1f0a9b3d7e24")).getDeviceUdid());

		Activity activity = TestDevice.start(DUPLICATE_ANDROID_ID);
		Brasaria_ServiceCode_GetPhoneInfo phoneInfo = Brasaria_ServiceCode_GetPhoneInfo.getInstance(activity);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the duplicate ANDROID_ID, mounted storage and no permission, the UDID is the
		// name-based UUID of Build.SERIAL.
		assertEquals("without a permission, from the serial", uuidOf(Build.SERIAL), phoneInfo.getDeviceUdid());

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		String random = phoneInfo.getDeviceUdid();
		// Throws unless the value parses as a UUID, which is the assertion here.
		UUID.fromString(random);
		assertEquals(random, new String(Files.readAllBytes(Paths.get(
				Environment.getExternalStorageDirectory().getPath(), "DCIM/data/o_our/UUIDFile")), StandardCharsets.UTF_8));
		// A second call returns the stored file value instead of making a new UUID.
		assertEquals("kept on external storage", random, phoneInfo.getDeviceUdid());

		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Once the IMEI is readable, it takes precedence over the stored file.
		assertEquals("from the IMEI", uuidOf(IMEI), phoneInfo.getDeviceUdid());
	}
}
