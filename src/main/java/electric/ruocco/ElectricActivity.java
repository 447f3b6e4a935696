/*
 * Shows the main layout, starts the MobileCore ad SDK and shows its stickee on creation. The
 * static fields let CreateArea schedule an interstitial through a static method. Back opens a
 * one-item Exit dialog, and pausing ends the process.
 */
package electric.ruocco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.ironsource.mobilcore.MobileCore;

public class ElectricActivity extends Activity {

	private static final String DEV_HASH = "YOUR_MOBILECORE_DEV_HASH";
	/**
	 * Set in onCreate; showInterstitialLater uses it, so it relies on onCreate having run first.
	 */
	private static Activity mActivity;
	private static Handler mHandler;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mActivity = this;
		MobileCore.init(mActivity, DEV_HASH, MobileCore.LOG_TYPE.DEBUG,
				MobileCore.AD_UNITS.ALL_UNITS);

		showStickeezWhenReady();
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder menuExit = new AlertDialog.Builder(this);
		menuExit.setTitle("");
		String[] menuItem = { "Exit" };
		menuExit.setItems(menuItem, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					System.exit(0);
					break;
				}
			}
		});
		AlertDialog dialog = menuExit.create();
		dialog.show();
	}

	protected void onPause() {
		super.onPause();
		// Any pause, including leaving the screen, ends the whole process.
		System.exit(0);
	}

	private void showStickeezWhenReady() {
		MobileCore.showStickee(mActivity);
	}

	public static void showInterstitialLater() {
		// Each call replaces the field, but runnables posted through earlier handlers still run.
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Initializes the SDK again before each interstitial is shown.
				MobileCore.init(mActivity, DEV_HASH,
						MobileCore.LOG_TYPE.DEBUG,
						MobileCore.AD_UNITS.ALL_UNITS);
				MobileCore.showInterstitial(mActivity,
						MobileCore.AD_UNIT_SHOW_TRIGGER.BUTTON_CLICK, null);
			}
		}, 9000);

	}

}
