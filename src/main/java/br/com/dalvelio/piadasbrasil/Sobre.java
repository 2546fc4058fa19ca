/*
 * Shows the About dialog: app name, icon, version name and a studio credit, with an OK button that
 * closes it and a share button that sends a plain-text store link through the system chooser. The
 * version stays empty when the package lookup fails.
 */
package br.com.dalvelio.piadasbrasil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class Sobre {

	public static void mostrar(final Context context) {
		// Empty by default so the message still builds if getPackageInfo throws.
		String versionName = "";
		PackageInfo pInfo = null;

		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (pInfo != null) {
			versionName = pInfo.versionName;
		}

		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setTitle(R.string.app_name);

		// Resource strings are read up front and captured as finals by the share listener.
		final String version = context.getResources()
				.getText(R.string.sobre_version).toString();
		final String share = context.getResources()
				.getText(R.string.sobre_share).toString();
		final String checkTheApp = context.getResources()
				.getText(R.string.sobre_check_the_app).toString();
		final String forAndroid = context.getResources()
				.getText(R.string.sobre_for_android).toString();
		final String shareWith = context.getResources()
				.getText(R.string.sobre_share_with).toString();

		SpannableString message = new SpannableString(version + ": "
				+ versionName + "\n" + "©" + " Sample Studio");
		ad.setMessage(message);
		ad.setIcon(R.drawable.ic_launcher);

		ad.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		ad.setButton2(share, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				// Text joins the check-the-app phrase, the app name, the for-Android phrase and
				// the store details address for this package id.
				sharingIntent.putExtra(Intent.EXTRA_TEXT, checkTheApp + " "
						+ context.getText(R.string.app_name) + " "
						+ forAndroid + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));

				context.startActivity(Intent.createChooser(sharingIntent,
						shareWith + ":"));
			}
		});

		ad.show();

		// The message view exists only once show has built the dialog, so this lookup must follow
		// it; the movement method makes links in the message clickable.
		TextView text = ad.findViewById(android.R.id.message);
		text.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
