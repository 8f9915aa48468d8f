/*
 * Runs GameActivity under Robolectric after setting up the device state the SDK reads: ANDROID_ID,
 * versionName, READ_PHONE_STATE, IMEI, SIM operator and a bound advertising-ID service. The
 * telephony shadow is set between building and setup, so its values are in place before onCreate
 * asks for the code. Afterwards it idles the main looper until the advertising ID appears in the
 * shared phone-info map, then prints the code and the ID.
 */
package brasaria.android.servicecode.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import brasaria.android.servicecode.info.Brasaria_ServiceCode_Info;

/**
 * Starts GameActivity on Robolectric, the Android host here, after doing the host's part: the device's
 * ANDROID_ID, IMEI and SIM operator, the versionName of the game's manifest, READ_PHONE_STATE granted,
 * and Google Play services' advertising-ID service (the stand-in of stubs/).
 * Run: mvn -B -q test -Dtest=GameLauncher -DresVersion=2.0.1
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c8e1f0a9b3d7e24");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.3.0";
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.google.android.gms", "AdvertisingIdService"), new AdvertisingIdServiceStandIn());

		Intent start = new Intent(app, GameActivity.class)
				.putExtra(GameActivity.EXTRA_RES_VERSION, System.getProperty("resVersion", "1.0.0"));
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, start);
		TelephonyManager telephony = game.get().getSystemService(TelephonyManager.class);
		shadowOf(telephony).setDeviceId("356938035643809");
		shadowOf(telephony).setSimOperator("46000");
		game.setup();
		// Polls at most 100 times, 50 ms apart (about five seconds), idling the looper each round
		// so the service connection callback can run; the loop ends early once the map holds the
		// key.
		for (int i = 0; i < 100 && !Brasaria_ServiceCode_Info.mMapPhoneInfo.containsKey(Brasaria_ServiceCode_Info.mPhoneInfo_UserAdvID); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("service code: " + game.get().codeView.getText());
		System.out.println("advertising ID: " + Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_UserAdvID));
	}
}
