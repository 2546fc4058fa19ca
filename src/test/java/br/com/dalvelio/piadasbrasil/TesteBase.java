package br.com.dalvelio.piadasbrasil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as its host does and works its screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {
	Context app;

	@Before
	public void limparEstado() throws Exception {
		app = RuntimeEnvironment.getApplication();
		fecharBanco();
		campo(Preferences.class, "rkadl").set(null, false);
		PiadaActivity.setPiadasBrasilActivity(null);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** Drops the helper singleton, as a new process would. */
	static void fecharBanco() throws Exception {
		DataBaseHelper instance = (DataBaseHelper) campo(DataBaseHelper.class, "instance").get(null);
		if (instance != null) {
			instance.close();
		}
		campo(DataBaseHelper.class, "instance").set(null, null);
	}

	static Field campo(Class<?> classe, String nome) throws Exception {
		Field field = classe.getDeclaredField(nome);
		field.setAccessible(true);
		return field;
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	PiadasBrasilActivity iniciar() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(PiadasBrasilActivity.class, launcher).setup().get();
	}

	/** Starts the joke screen from the intent that the main screen sent last. */
	static PiadaActivity abrir(Activity origem) {
		Intent intent = shadowOf(origem).getNextStartedActivity();
		return Robolectric.buildActivity(PiadaActivity.class, intent).setup().get();
	}

	/** Opens the joke screen of the category in row n of the main screen. */
	PiadaActivity abrirCategoria(PiadasBrasilActivity main, int linha) {
		main.<android.widget.ListView>findViewById(R.id.lista).performItemClick(null, linha, linha);
		return abrir(main);
	}

	/** A tap on an icon: its touch listener sees the touch-down and then the touch-up. */
	static void tocar(Activity activity, int id) {
		activity.findViewById(id).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		activity.findViewById(id).dispatchTouchEvent(
				MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static String texto(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the menu popup and returns its rows. */
	static LinearLayout menu(Activity activity) {
		tocar(activity, R.id.config);
		return (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static void escolher(Activity activity, int titulo) {
		LinearLayout itens = menu(activity);
		for (int i = 0; i < itens.getChildCount(); i++) {
			TextView item = (TextView) itens.getChildAt(i);
			if (item.getText().toString().equals(activity.getString(titulo))) {
				item.performClick();
				return;
			}
		}
		fail("menu without " + activity.getString(titulo));
	}

	static void esperar(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static int drawable(View imagem) {
		return shadowOf(((android.widget.ImageView) imagem).getDrawable()).getCreatedFromResId();
	}
}
