/*
 * Caches one boolean flag from SharedPreferences in static fields; initPreferences must run before
 * setRkadl, and isRkadl returns false until it does.
 */
package br.com.dalvelio.piadasbrasil;

import android.content.SharedPreferences;

public class Preferences {
	private static final String RKADL = "br.com.example.piadasbrasil.rkadl";

	private static SharedPreferences sharedPreferences;

	private static boolean rkadl;

	public static void initPreferences(SharedPreferences sharedPreferences) {
		Preferences.sharedPreferences = sharedPreferences;

		rkadl = Preferences.sharedPreferences.getBoolean(RKADL, false);
	}

	public static boolean isRkadl() {
		return rkadl;
	}

	public static void setRkadl(boolean rkadl) {
		Preferences.rkadl = rkadl;
		// commit writes synchronously, so storage matches the cache on return.
		sharedPreferences.edit().putBoolean(RKADL, rkadl).commit();
	}
}
