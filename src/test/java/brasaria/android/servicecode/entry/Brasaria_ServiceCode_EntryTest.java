/*
 * Checks the service code the entry builds. Each test resets the SDK through TestDevice, asks for
 * a code, then URL-decodes it, Base64-decodes it and splits it into pipe-separated fields. The
 * tests cover the field layout, the log switch, UTF-8 reading of properties, and the advertising
 * ID either arriving from a bound Play services binder or staying absent when the bind fails. The
 * advertising ID lands in the shared static map asynchronously, so the tests poll for it.
 */
package brasaria.android.servicecode.entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.UUID;

import brasaria.android.servicecode.info.Brasaria_ServiceCode_Info;
import brasaria.android.servicecode.info.TestDevice;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_ServiceCode_EntryTest {

	private static final String ANDROID_ID = "5c8e1f0a9b3d7e24";

	private static String[] decode(String serviceCode) throws Exception {
		String raw = new String(Base64.getDecoder().decode(URLDecoder.decode(serviceCode, "UTF-8")), StandardCharsets.UTF_8);
		// The limit of -1 keeps trailing empty fields, so the field count stays exact.
		return raw.split("\\|", -1);
	}

	private static String advertisingIdAfterIdling() throws Exception {
		// Idles the main looper at most 40 times, 50 ms apart (about two seconds), and returns
		// null if the ID never arrives.
		for (int i = 0; i < 40 && !Brasaria_ServiceCode_Info.mMapPhoneInfo.containsKey(Brasaria_ServiceCode_Info.mPhoneInfo_UserAdvID); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_UserAdvID);
	}

	@Test
	public void serviceCodeHoldsTheDeviceAndGameInOrder() throws Exception {
		Brasaria_ServiceCode_Entry entry = Brasaria_ServiceCode_Entry.getInstance(TestDevice.start(ANDROID_ID));

		String[] fields = decode(entry.Brasaria_getServiceCode("2.0.1"));

		// Of the 18 fields, 0 and 17 are constants, 2 to 7 hold device data, and 12 and 13 hold
		// the game's versionName and the res version.
		assertEquals(18, fields.length);
		assertEquals("1001200230034004", fields[0]);
		assertArrayEquals(new String[] {"-", "-", Build.MODEL, Build.VERSION.RELEASE, "320*470",
				UUID.nameUUIDFromBytes(ANDROID_ID.getBytes(StandardCharsets.UTF_8)).toString()},
				Arrays.copyOfRange(fields, 2, 8));
		assertArrayEquals(new String[] {"0", "-", TestDevice.VERSION_NAME, "2.0.1"}, Arrays.copyOfRange(fields, 10, 14));
		assertEquals("4.0.0", fields[17]);

		assertEquals("an empty res version", "-", decode(entry.Brasaria_getServiceCode(""))[13]);
	}

	@Test
	public void logsOnlyWhileSwitchedOn() throws Exception {
		Brasaria_ServiceCode_Entry entry = Brasaria_ServiceCode_Entry.getInstance(TestDevice.start(ANDROID_ID));

		entry.SetLogs(true);
		entry.Brasaria_getServiceCode("2.0.1");
		// The match is on plain pipe-separated text, so the log holds the code before it is
		// encoded.
		assertTrue(ShadowLog.getLogsForTag("info").stream().anyMatch(log -> log.msg.contains("Brasaria service code =1001200230034004|")));

		ShadowLog.clear();
		entry.SetLogs(false);
		entry.Brasaria_getServiceCode("2.0.1");
		// ShadowLog.clear above empties the record, so any info line here could only come from the
		// switched-off call.
		assertTrue(ShadowLog.getLogsForTag("info").isEmpty());
	}

	@Test
	public void configValuesAreReadAsUtf8() throws Exception {
		Properties props = new Properties();
		props.load(new ByteArrayInputStream("localeId=简体中文\n".getBytes(StandardCharsets.UTF_8)));

		assertEquals("简体中文", Brasaria_ServiceCode_Entry_Model.getPropertyString(props, "localeId"));
		// A missing key yields an empty string rather than null.
		assertEquals("a missing key", "", Brasaria_ServiceCode_Entry_Model.getPropertyString(props, "serviceId"));
	}

	@Test
	public void advertisingIdComesFromPlayServices() throws Exception {
		AdvertisingIdServiceStandIn playServices = new AdvertisingIdServiceStandIn();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.google.android.gms", "AdvertisingIdService"), playServices);
		Brasaria_ServiceCode_Entry entry = Brasaria_ServiceCode_Entry.getInstance(TestDevice.start(ANDROID_ID));

		entry.Brasaria_getServiceCode("2.0.1");

		assertEquals(playServices.getId(), advertisingIdAfterIdling());
	}

	@Test
	public void withoutPlayServicesTheCodeIsStillMade() throws Exception {
		// Makes the bind call fail, so the advertising-ID lookup throws; field 15 then falls back
		// to "-" and the map never gets the key.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		Brasaria_ServiceCode_Entry entry = Brasaria_ServiceCode_Entry.getInstance(TestDevice.start(ANDROID_ID));

		assertEquals("-", decode(entry.Brasaria_getServiceCode("2.0.1"))[15]);
		assertNull(advertisingIdAfterIdling());
	}
}
