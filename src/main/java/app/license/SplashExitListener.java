/*
 * Dialog button listener that finishes the splash screen activity it was built with, whichever
 * button was pressed.
 */
package app.license;

import android.content.DialogInterface;

import com.quarolor.cedarc.activities.SplashScreenActivity;

public class SplashExitListener implements DialogInterface.OnClickListener {
	public final SplashScreenActivity activity;
	
	public SplashExitListener(SplashScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		activity.finish();
	}

}
