/*
 * Drives each feature of the app through its screens, starting from the launch intent as the
 * device would. The checks use the bundled data: three categories, of which the first row holds 4
 * jokes, the second 3 and the third 3, making 10 jokes in all. Joke ids run contiguously by
 * category, so the third row starts at joke 8. The Robolectric main looper advances time only
 * through esperar, which lets timers and posted callbacks run. State left in files and preferences
 * is cleared by the TesteBase setup before each test.
 */
package br.com.dalvelio.piadasbrasil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.AdView;

/**
 * One test for each feature of the app, driven through its screens.
 */
public class FuncionalidadesTest extends TesteBase {

	@Test
	public void inicioMostraSplashEListaAsCategorias() {
		PiadasBrasilActivity main = iniciar();
		// Before any time passes, the loading view is on screen and the category list is already
		// filled.
		assertNotNull(main.findViewById(R.id.loading));
		ListView lista = main.findViewById(R.id.lista);
		assertEquals(3, lista.getCount());
		TextView linha = (TextView) lista.getChildAt(0);
		assertEquals("Animais", linha.getText().toString());
		// getTextSize reports pixels, so 22 holds only at the density the test runs with.
		assertEquals(22f, linha.getTextSize(), 0.01f);
		assertEquals(Color.BLACK, linha.getCurrentTextColor());

		// By 2000 ms the loading view is removed and the splash is shown. The splash is gone by
		// 4100 ms in total.
		esperar(2000);
		assertNull(main.findViewById(R.id.loading));
		assertNotNull(main.findViewById(R.id.splash));
		esperar(2100);
		assertNull(main.findViewById(R.id.splash));
	}

	@Test
	public void linhaAbreSuaCategoria() {
		PiadasBrasilActivity main = iniciar();
		PiadaActivity piada = abrirCategoria(main, 1);
		// Row 1 is the second category, so the screen is opened with idCategoria 2, one more than
		// the row index.
		assertEquals(2, piada.getIntent().getIntExtra("idCategoria", -1));
		assertEquals("Escola", texto(piada, R.id.categoriaTitulo));
		// The counter reads position over count within the category, starting at 1.
		assertEquals("1/3", texto(piada, R.id.contador));
		assertTrue(texto(piada, R.id.textoPiada).startsWith("A professora pergunta"));
		// The star shows the empty drawable because no joke is a favourite at the start.
		assertEquals(R.drawable.starempty, drawable(piada.findViewById(R.id.favorito)));
	}

	@Test
	public void setasEGestosPercorremAsPiadas() {
		PiadaActivity piada = abrirCategoria(iniciar(), 0);
		// Takes the CloseGuard report count first, so the later check sees only reports made while
		// stepping through jokes.
		int abertos = ShadowCloseGuard.getErrors().size();
		tocar(piada, R.id.setaEsquerda);
		// The left arrow on the first joke wraps to the last one, 4/4. The right arrow on the last
		// wraps back to 1/4.
		assertEquals("4/4", texto(piada, R.id.contador));
		assertEquals(abertos, ShadowCloseGuard.getErrors().size());
		// Changing the joke starts an animation on the text view.
		assertNotNull(piada.findViewById(R.id.textoPiada).getAnimation());
		tocar(piada, R.id.setaDireita);
		assertEquals("1/4", texto(piada, R.id.contador));

		View textoPiada = piada.findViewById(R.id.textoPiada);
		long t = SystemClock.uptimeMillis();
		// A drag from x 300 to x 20 over 40 ms, a move of 280 px to the left, steps from 1/4 to
		// 2/4. That is the same effect as the right arrow.
		textoPiada.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		textoPiada.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
		textoPiada.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 100, 0));
		assertEquals("2/4", texto(piada, R.id.contador));
	}

	@Test
	public void aleatoriaMostraTituloEPosicaoDaSuaCategoria() {
		PiadasBrasilActivity main = iniciar();
		tocar(main, R.id.aleatorio);
		PiadaActivity piada = abrir(main);
		// Tapping random on the main screen starts exactly one activity, and abrir has already
		// taken that one.
		assertNull(shadowOf(main).getNextStartedActivity());
		for (int vez = 0; vez < 2; vez++) {
			Piada mostrada = null;
			for (int id = 1; id <= 10; id++) {
				Piada p = DataBaseHelper.getInstance(app).getPiada(id);
				// The screen shows the joke text followed by a newline. Each of the ids 1 to 10 is
				// compared in that form to find which joke is shown.
				if ((p.getPiada() + "\n").equals(texto(piada, R.id.textoPiada))) {
					mostrada = p;
				}
			}
			Categoria categoria = mostrada.getCategoria();
			assertEquals(categoria.getNome(), texto(piada, R.id.categoriaTitulo));
			// The counter gives the position within the joke's own category, id minus minPiadaId
			// plus 1. For example, joke 6 in a category starting at 5 with 3 jokes reads 2/3.
			assertEquals((mostrada.getId() - categoria.getMinPiadaId() + 1) + "/"
					+ categoria.getQtdPiadas(), texto(piada, R.id.contador));
			// The second pass taps random on the joke screen itself and checks the same rules on
			// the new joke.
			tocar(piada, R.id.aleatorio);
		}
	}

	@Test
	public void estrelaMarcaFavoritaEOBotaoAbreAsFavoritas() {
		PiadasBrasilActivity main = iniciar();
		tocar(main, R.id.favoritos);
		// With no favourites, the button only shows a toast and starts no screen.
		assertEquals(main.getString(R.string.favoritos_nenhuma), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		PiadaActivity piada = abrirCategoria(main, 2);
		// Row 2 opens on joke 8. The star saves the flag in the database, shows a toast and
		// switches to the full drawable.
		tocar(piada, R.id.favorito);
		assertEquals(main.getString(R.string.favoritos_adicionada), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.starfull, drawable(piada.findViewById(R.id.favorito)));
		assertTrue(DataBaseHelper.getInstance(app).getPiada(8).isFavorito());

		tocar(main, R.id.favoritos);
		PiadaActivity favoritas = abrir(main);
		assertEquals(main.getString(R.string.favoritos_titulo), texto(favoritas, R.id.categoriaTitulo));
		int abertos = ShadowCloseGuard.getErrors().size();
		// With one favourite, the right arrow wraps to the same joke, 1/1, and must add no
		// CloseGuard report.
		tocar(favoritas, R.id.setaDireita);
		assertEquals("1/1", texto(favoritas, R.id.contador));
		assertEquals(abertos, ShadowCloseGuard.getErrors().size());
		tocar(favoritas, R.id.favorito);
		assertEquals(main.getString(R.string.favoritos_removida), ShadowToast.getTextOfLatestToast());
		assertFalse(DataBaseHelper.getInstance(app).getPiada(8).isFavorito());
		// Removing the last favourite empties the list, so the favourites screen finishes.
		assertTrue(favoritas.isFinishing());
	}

	@Test
	public void compartilharAbreEscolhaComAPiada() {
		PiadaActivity piada = abrirCategoria(iniciar(), 0);
		tocar(piada, R.id.compartilhar);
		Intent chooser = shadowOf(piada).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		// The shared text is the raw joke, without the newline added on screen.
		assertEquals(DataBaseHelper.getInstance(app).getPiada(1).getPiada(),
				envio.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(piada.getString(R.string.compartilhar_piada), envio.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void menuSobreAvaliarESair() {
		PiadasBrasilActivity main = iniciar();
		LinearLayout itens = menu(main);
		// Opening the menu must add exactly one popup window.
		assertEquals(1, WindowManagerGlobal.getInstance().getWindowViews().stream()
				.filter(janela -> janela.getClass().getSimpleName().equals("PopupDecorView")).count());
		assertEquals(4, itens.getChildCount());
		assertEquals(main.getString(R.string.menu_remove_ads), ((TextView) itens.getChildAt(2)).getText());
		// Index 0 of getCompoundDrawables is the left drawable, so the first row carries its icon
		// on the left.
		assertNotNull(((TextView) itens.getChildAt(0)).getCompoundDrawables()[0]);

		escolher(main, R.string.menu_about);
		AlertDialog sobre = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(sobre).getMessage().toString().contains("Versão: 1.0"));
		sobre.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// esperar(0) runs what the button click posted before the started intent is read.
		esperar(0);
		// The about dialog's negative button starts a chooser. The text it shares ends with the
		// app's store query.
		Intent envio = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=br.com.dalvelio.piadasbrasil"));

		escolher(main, R.string.menu_rate);
		assertEquals("market://details?id=br.com.dalvelio.piadasbrasil",
				shadowOf(main).getNextStartedActivity().getDataString());

		PiadaActivity piada = abrirCategoria(main, 0);
		escolher(piada, R.string.menu_exit);
		// Exit on the joke screen finishes the joke screen and the main screen behind it.
		assertTrue(piada.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void voltarFechaATelaCerta() {
		PiadasBrasilActivity main = iniciar();
		PiadaActivity piada = abrirCategoria(main, 0);
		piada.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(piada.isFinishing());
		PiadaActivity outra = abrirCategoria(main, 0);
		tocar(outra, R.id.voltar);
		assertTrue(outra.isFinishing());
		// The back button closes only the joke screen, and the main screen stays open.
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void pedidoDeAvaliacaoNoQuintoInicioAposDoisDias() {
		iniciar();
		android.content.SharedPreferences rater = app.getSharedPreferences(app.getPackageName() + ".apprater", 0);
		long primeiro = rater.getLong("date_firstlaunch", 0);
		// The first launch stored the date and count. Setting the count to 4 and the date back two
		// days makes the next launch the fifth, two days after the first.
		rater.edit().putLong("launch_count", 4).putLong("date_firstlaunch", primeiro - 2 * 86400000L).commit();
		PiadasBrasilActivity main = iniciar();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		assertEquals("Avaliar Piadas Brasil", shadowOf(dialogo).getTitle().toString());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(0);
		// The positive button records rateclicked and opens the store page.
		assertTrue(rater.getBoolean("rateclicked", false));
		assertEquals("market://details?id=br.com.dalvelio.piadasbrasil",
				shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void bannerCarregaEIntersticialDepoisDaTrigesimaPiada() {
		// Starting at 28 means opening a joke brings the counter to 29, and the next joke brings
		// it to 30.
		prefs().edit().putInt("timestoshowinterstitialcounter", 28).commit();
		PiadaActivity piada = abrirCategoria(iniciar(), 0);
		// The banner's onAdLoaded is posted on the main looper, so the wait lets it run before
		// visibility and height are checked.
		esperar(10);
		AdView adView = piada.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, adView.getVisibility());
		assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, adView.getLayoutParams().height);
		assertEquals(29, prefs().getInt("timestoshowinterstitialcounter", -1));

		tocar(piada, R.id.setaDireita);
		assertEquals(30, prefs().getInt("timestoshowinterstitialcounter", -1));
		esperar(10);
		// At 30, the load report posted for the interstitial runs within the wait and resets the
		// counter to 0.
		assertEquals(0, prefs().getInt("timestoshowinterstitialcounter", -1));
	}

	@Test
	public void lojaSemCompraLimpaOFlagEOBannerVolta() {
		// The saved rkadl flag is set, but the store inventory holds no purchase. Opening the
		// screen clears both the static flag and the preference, and the banner stays visible.
		prefs().edit().putBoolean("br.com.example.piadasbrasil.rkadl", true).commit();
		PiadaActivity piada = abrirCategoria(iniciar(), 0);
		assertFalse(Preferences.isRkadl());
		assertFalse(prefs().getBoolean("br.com.example.piadasbrasil.rkadl", true));
		assertEquals(View.VISIBLE, piada.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void primeiroInicioCopiaOBanco() {
		File banco = app.getDatabasePath("piadas.db");
		// getDatabasePath only gives the file location, so the check shows that the first launch
		// creates the file.
		assertFalse(banco.exists());
		iniciar();
		assertTrue(banco.exists());
		// The copy leaves exactly one CloseGuard report naming SQLiteConnectionPool.close.
		assertEquals(1, ShadowCloseGuard.getErrors().stream()
				.filter(aberto -> aberto.getMessage().contains("SQLiteConnectionPool.close")).count());
		// After the copy, the stored database version reads 2 and the copied database holds 10
		// jokes.
		assertEquals(2, prefs().getInt("br.com.sampledev.piadasbrasil.databaseversion", 0));
		assertEquals(10, DataBaseHelper.getInstance(app).getQtdPiadas());
	}
}
