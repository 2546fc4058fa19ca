/*
 * Checks the rules behind the features: how the favourites list reloads, when the rating prompt
 * appears, how store answers set the rkadl flag, and when the database file is copied again.
 * LojaPaga is a billing helper that reports remove_ads as owned and lets any purchase succeed.
 * lojaPaga puts it into a running joke screen through reflection. Tests that use it start on the
 * helper that reports nothing paid and switch to this one afterwards.
 */
package br.com.dalvelio.piadasbrasil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.dalvelio.piadasbrasil.iap.IabHelper;
import br.com.dalvelio.piadasbrasil.iap.IabResult;
import br.com.dalvelio.piadasbrasil.iap.Inventory;
import br.com.dalvelio.piadasbrasil.iap.Purchase;

/**
 * The rules that the features rest on: favourites list, rate prompt, store decisions, database copy.
 */
public class RegrasTest extends TesteBase {

	/** A store where remove_ads is bought; it lives among the tests alone. */
	static class LojaPaga extends IabHelper {
		LojaPaga(Activity activity) {
			super(activity, "");
		}

		@Override
		public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
			// The listener is called before the method returns, with an inventory that owns only
			// the remove_ads SKU.
			listener.onQueryInventoryFinished(new IabResult(IabResult.OK), new Inventory() {
				@Override
				public boolean hasPurchase(String sku) {
					return sku.equals("remove_ads");
				}
			});
		}

		@Override
		public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
				OnIabPurchaseFinishedListener listener, String extraData) {
			// Any purchase succeeds at once, with a Purchase carrying the requested SKU.
			listener.onIabPurchaseFinished(new IabResult(IabResult.OK), new Purchase(sku));
		}
	}

	static Billing lojaPaga(PiadaActivity piada) throws Exception {
		// Takes the Billing object of a screen that is already set up and swaps its helper. Only
		// later menu choices and inventory checks reach the paying store.
		Billing billing = (Billing) campo(PiadaActivity.class, "billing").get(piada);
		campo(Billing.class, "iabHelper").set(billing, new LojaPaga(piada));
		return billing;
	}

	@Test
	public void favoritasRecarregamDaPrimeiraEFechamQuandoVazias() {
		PiadasBrasilActivity main = iniciar();
		DataBaseHelper.getInstance(app).setPiadaFavorito(2, true);
		DataBaseHelper.getInstance(app).setPiadaFavorito(9, true);
		tocar(main, R.id.favoritos);
		PiadaActivity favoritas = abrir(main);
		tocar(favoritas, R.id.setaDireita);
		// Favourites are ordered by id, so one step right from joke 2 shows joke 9 as 2/2.
		assertEquals("2/2", texto(favoritas, R.id.contador));
		assertEquals(DataBaseHelper.getInstance(app).getPiada(9).getPiada() + "\n", texto(favoritas, R.id.textoPiada));

		tocar(favoritas, R.id.favorito);
		// Removing joke 9 reloads the list from its first entry, joke 2 as 1/1. The screen stays
		// open until the list is empty.
		assertEquals("1/1", texto(favoritas, R.id.contador));
		assertEquals(DataBaseHelper.getInstance(app).getPiada(2).getPiada() + "\n", texto(favoritas, R.id.textoPiada));
		assertFalse(favoritas.isFinishing());
		tocar(favoritas, R.id.favorito);
		assertTrue(favoritas.isFinishing());
	}

	@Test
	public void avaliacaoEsperaCincoIniciosEDoisDias() {
		PiadasBrasilActivity main = iniciar();
		SharedPreferences rater = app.getSharedPreferences(app.getPackageName() + ".apprater", 0);
		long primeiro = rater.getLong("date_firstlaunch", 0);
		for (int inicio = 2; inicio <= 5; inicio++) {
			// Launches 2 to 5 on the same day make no prompt, because both five launches and two
			// days are needed.
			AppRater.appLaunched(main);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With the count at 3 and the first launch three days back, the next launch makes 4 with
		// no prompt, and the one after makes 5 and shows it.
		rater.edit().putLong("launch_count", 3).putLong("date_firstlaunch", primeiro - 3 * 86400000L).commit();
		AppRater.appLaunched(main);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		AppRater.appLaunched(main);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void avaliacaoMaisTardeAdiaENaoObrigadoEncerra() {
		PiadasBrasilActivity main = iniciar();
		SharedPreferences rater = app.getSharedPreferences(app.getPackageName() + ".apprater", 0);
		long antigo = rater.getLong("date_firstlaunch", 0) - 3 * 86400000L;
		rater.edit().putLong("launch_count", 4).putLong("date_firstlaunch", antigo).commit();
		AppRater.appLaunched(main);
		// The count became 5 and the prompt appeared. The negative button moves the first-launch
		// date forward, so the sixth launch shows nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		esperar(0);
		assertTrue(rater.getLong("date_firstlaunch", 0) > antigo);
		// Clearing the last dialog makes the null check below see only the dialog of the next
		// launch.
		ShadowAlertDialog.reset();
		AppRater.appLaunched(main);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(6, rater.getLong("launch_count", 0));

		rater.edit().putLong("date_firstlaunch", antigo).commit();
		AppRater.appLaunched(main);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		dialogo.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		esperar(0);
		// After the dates are moved back, launch 7 prompts again. The neutral button sets dontshow
		// and closes the dialog.
		assertTrue(rater.getBoolean("dontshow", false));
		assertFalse(dialogo.isShowing());
		AppRater.appLaunched(main);
		// The count stays at 7, so once dontshow is set, launches are no longer counted.
		assertEquals(7, rater.getLong("launch_count", 0));
	}

	@Test
	public void compraPagaEscondeOBannerTiraOItemEParaOContador() throws Exception {
		PiadasBrasilActivity main = iniciar();
		PiadaActivity piada = abrirCategoria(main, 0);
		escolher(piada, R.string.menu_remove_ads);
		// With the unpaid helper, the purchase fails: the flag stays off and the banner stays
		// visible.
		assertFalse(Preferences.isRkadl());
		assertEquals(View.VISIBLE, piada.findViewById(R.id.adView).getVisibility());

		lojaPaga(piada);
		escolher(piada, R.string.menu_remove_ads);
		assertTrue(Preferences.isRkadl());
		assertTrue(prefs().getBoolean("br.com.example.piadasbrasil.rkadl", false));
		// After a paid purchase, the static flag and the saved preference are both set. The banner
		// turns INVISIBLE, which keeps its layout space.
		assertEquals(View.INVISIBLE, piada.findViewById(R.id.adView).getVisibility());

		int contador = prefs().getInt("timestoshowinterstitialcounter", -1);
		tocar(piada, R.id.setaDireita);
		// With the flag set, a new joke leaves the interstitial counter as it was.
		assertEquals(contador, prefs().getInt("timestoshowinterstitialcounter", -1));

		LinearLayout itens = menu(piada);
		// The remove-ads row is gone, so the menu has 3 rows and exit moves to index 2.
		assertEquals(3, itens.getChildCount());
		TextView sair = (TextView) itens.getChildAt(2);
		assertEquals(piada.getString(R.string.menu_exit), sair.getText().toString());
		sair.performClick();
		assertTrue(piada.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void inventarioDaLojaDecideOFlag() throws Exception {
		PiadaActivity piada = abrirCategoria(iniciar(), 0);
		Billing billing = lojaPaga(piada);
		// Calls the private inventory check directly, so only the paying store's answer decides
		// the flag and the banner.
		java.lang.reflect.Method verificar = Billing.class.getDeclaredMethod("verificarItemComprado");
		verificar.setAccessible(true);
		verificar.invoke(billing);
		assertTrue(Preferences.isRkadl());
		assertEquals(View.INVISIBLE, piada.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void bancoCopiadoSoQuandoAusenteOuDeOutraVersao() throws Exception {
		iniciar();
		DataBaseHelper.getInstance(app).setPiadaFavorito(3, true);
		// Dropping the singleton acts like a new process. The favourite still being set shows that
		// the file was not copied again while the saved version matched.
		fecharBanco();
		assertTrue(DataBaseHelper.getInstance(app).getPiada(3).isFavorito());

		fecharBanco();
		// A saved version of 1 makes the next getInstance copy the file again. That clears the
		// favourite and writes version 2.
		prefs().edit().putInt("br.com.sampledev.piadasbrasil.databaseversion", 1).commit();
		assertFalse(DataBaseHelper.getInstance(app).getPiada(3).isFavorito());
		assertEquals(2, prefs().getInt("br.com.sampledev.piadasbrasil.databaseversion", 0));
	}

	@Test
	public void copiaQueFalhaTerminaEmError() {
		Context semAsset = new ContextWrapper(app) {
			@Override
			public Context getApplicationContext() {
				// Returning itself instead of the real application keeps the empty AssetManager
				// below in use, so the copy has no file to read.
				return this;
			}

			@Override
			public AssetManager getAssets() {
				return new AssetManager();
			}
		};
		try {
			DataBaseHelper.getInstance(semAsset);
			fail();
		} catch (Error e) {
			// A failed copy surfaces as an Error whose message is the error_copiar_banco string.
			assertEquals(app.getString(R.string.error_copiar_banco), e.getMessage());
		}
	}
}
