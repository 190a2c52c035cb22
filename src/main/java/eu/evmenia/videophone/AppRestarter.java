/*
 * Schedules VPMainActivity to start again through an RTC alarm 500 ms from now, then ends the
 * whole process with System.exit so the pending intent brings up a fresh instance.
 */
package eu.evmenia.videophone;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Startet die App ueber den AlarmManager nach 500 ms neu und beendet
 * den laufenden Prozess
 * 
 */
final class AppRestarter implements Runnable {
	
    final VPMainActivity activity;

    AppRestarter(final VPMainActivity activity) {
        // initialization
        this.activity = activity;
    }

    public void run() {
		Intent mStartActivity = new Intent(activity, VPMainActivity.class);
		// FLAG_CANCEL_CURRENT replaces any pending intent with request code 123456, so repeated
		// runs leave one restart scheduled.
		PendingIntent mPendingIntent = PendingIntent.getActivity(activity, 123456, 
				mStartActivity,PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
	    mgr.set(AlarmManager.RTC, System.currentTimeMillis()+ 500, mPendingIntent);
	    System.exit(0);
	    return;
    }
}
