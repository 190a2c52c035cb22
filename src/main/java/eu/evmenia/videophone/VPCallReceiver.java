/*
 * Handles an incoming-call broadcast. Unless the do-not-disturb preference "disturbPref" is true,
 * it takes the main activity's wake lock and launches VPMainActivity as a new, single-top task,
 * carrying the broadcast's extras plus action "call".
 */
package eu.evmenia.videophone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class VPCallReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean donotDisturb = prefs.getBoolean("disturbPref", false);
		VPService.logger.log("call received (do-not-disturb = " + donotDisturb + ")", "CALL");
		if (!donotDisturb)
		{
	        Intent i = new Intent(context, VPMainActivity.class);
	        i.addFlags(Intent.FLAG_FROM_BACKGROUND);
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        // Extras are copied before "action" is set, so a same-named extra from the broadcast
	        // is overwritten.
	        i.putExtras(intent);
	        i.putExtra("action","call");
	        VPMainActivity.acquireWakeLock();
	        context.startActivity(i);		
		}
	}
}
