/*
 * Decides on each launch whether to ask the user to rate the app. Its state lives in a private
 * preferences file named after the package plus ".apprater". appLaunched counts launches and
 * records the first-launch time once, then opens a three-button dialog after five launches and two
 * days. The buttons write through the same editor: rating or declining stops all later prompts,
 * and postponing restarts the wait.
 */
package br.com.dalvelio.piadasbrasil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Rate your app easily
 */
public class AppRater {
	private static final int LAUNCHES_UNTIL_PROMPT = 5;
	private static final long DAYS_UNTIL_PROMPT = 2L;

	public static void appLaunched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".apprater", Context.MODE_PRIVATE);
		
		// Once a button has set either flag, the check ends before the counter moves, so nothing
		// more is stored.
		if (prefs.getBoolean("dontshow", false) || prefs.getBoolean("rateclicked", false))
			return;
		
		SharedPreferences.Editor editor = prefs.edit();
		
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0);
		
		// Get date of first launch
		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		
		launch_count++;
		editor.putLong("launch_count", launch_count);
		
		// If first time, save date
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// Two days is 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, computed in long because
			// DAYS_UNTIL_PROMPT is long.
			long millisecondsToWait = (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000);
			if (System.currentTimeMillis() >= (date_firstLaunch + millisecondsToWait)) {
				// The dialog does not block, so the commit below stores the new count before any
				// button is pressed. Past five launches, every launch shows the dialog again until
				// a button changes the state.
				showRateDialog(mContext, editor);
			}
		}
		editor.commit();
	}
	
	private static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		String appName = mContext.getString(R.string.app_name);
		String rate = String.format(mContext.getString(R.string.rate), appName);
		String message = String.format(mContext.getString(R.string.rate_message), appName);
		String later = mContext.getString(R.string.rate_later);
		String cancel = mContext.getString(R.string.rate_cancel);
		
		AlertDialog ad = new AlertDialog.Builder(mContext).create();
		ad.setTitle(rate);
		ad.setMessage(message);
		ad.setIcon(R.drawable.ic_launcher);

		ad.setButton(rate, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (editor != null){
					editor.putBoolean("rateclicked", true);
					editor.commit();
				}
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
			}
		});
		
		ad.setButton2(later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the first-launch time moves and launch_count stays at five or more, so the
				// next prompt comes on the first launch two days later.
				editor.putLong("date_firstlaunch", System.currentTimeMillis());
				editor.commit();
				dialog.dismiss();
			}
		});
		
		ad.setButton3(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (editor != null) {
					editor.putBoolean("dontshow", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		
		ad.show();
	}
}
