/*
 * Handles a close broadcast by stopping VPService and, when VPMainActivity reports itself active,
 * bringing it forward as a new, single-top task with action "action_close_vp_app".
 */
package eu.evmenia.videophone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VPCloseReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		VPService.logger.log("close received", "CLOSE");
		Intent i = new Intent(context, VPService.class);
		context.stopService(i);
		if (VPMainActivity.activityActive)
		{
			i = new Intent(context, VPMainActivity.class);
			i.addFlags(Intent.FLAG_FROM_BACKGROUND);
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        i.putExtra("action", "action_close_vp_app");
			context.startActivity(i);
		}
	}
}
