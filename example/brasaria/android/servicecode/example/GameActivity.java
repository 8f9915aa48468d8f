/*
 * Gets the SDK entry for this Activity, switches its logging on, and shows the service code for
 * the resVersion extra as the whole screen.
 */
package brasaria.android.servicecode.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import brasaria.android.servicecode.entry.Brasaria_ServiceCode_Entry;

/**
 * A game's Activity: it gets its service code at start and shows it.
 */
public class GameActivity extends Activity {

	public static final String EXTRA_RES_VERSION = "resVersion";

	TextView codeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Brasaria_ServiceCode_Entry serviceCode = Brasaria_ServiceCode_Entry.getInstance(this);
		serviceCode.SetLogs(true);
		codeView = new TextView(this);
		// A missing resVersion extra passes null to Brasaria_getServiceCode.
		codeView.setText(serviceCode.Brasaria_getServiceCode(getIntent().getStringExtra(EXTRA_RES_VERSION)));
		setContentView(codeView);
	}
}
