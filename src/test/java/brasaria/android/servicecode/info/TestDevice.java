package brasaria.android.servicecode.info;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** A game's Activity on a new device: the host's ANDROID_ID and the game's versionName, with no SDK state left from an earlier test. */
public final class TestDevice {

	public static final String VERSION_NAME = "1.3.0";

	public static Activity start(String androidId) throws Exception {
		Field phoneInfo = Brasaria_ServiceCode_GetPhoneInfo.class.getDeclaredField("mBrasaria_ServiceCode_GetPhoneInfo");
		phoneInfo.setAccessible(true);
		phoneInfo.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = VERSION_NAME;
		return Robolectric.buildActivity(Activity.class).setup().get();
	}
}
