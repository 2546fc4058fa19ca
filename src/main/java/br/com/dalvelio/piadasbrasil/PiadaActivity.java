/*
 * Shows one joke at a time from a category, from the favorites list or picked at random, and moves
 * between jokes with arrow buttons or horizontal swipes. The category and the 1-based position
 * numeroPiada are the shared state: every navigation path changes the position, then carregarPiada
 * wraps it, fetches the joke from DataBaseHelper and mostrarPiada refreshes the counter, text and
 * star. A category with id 0 stands for the favorites, which are fetched by position rather than
 * by joke id. The activity also drives the banner ad, billing and interstitials, and finishes the
 * launching activity too when the app is exited.
 */
package br.com.dalvelio.piadasbrasil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dalvelio.piadasbrasil.menu.ActionItem;
import br.com.dalvelio.piadasbrasil.menu.QuickAction;
import br.com.dalvelio.piadasbrasil.menu.QuickAction.OnActionItemClickListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class PiadaActivity extends Activity implements OnClickListener, DestroyApp {
	ImageView config;
	TextView contador;
	TextView categoriaTitulo;
	ImageView setaEsquerda;
	ImageView setaDireita;
	TextView textoPiada;
	ScrollView scrollPiada;
	LinearLayout conteudo;
	LinearLayout geral;
	ImageView compartilhar;
	ImageView aleatorio;
	ImageView favorito;
	ImageView voltar;

	Piada piada;

	Categoria categoria;
	/**
	 * 1-based position of the current joke inside categoria; carregarPiada wraps it into
	 * 1..getQtdPiadas().
	 */
	int numeroPiada;
	private AdView adView;
	private AdRequest adRequest;
	private static PiadasBrasilActivity piadasBrasilActivity;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	/**
	 * Swipe limits in pixels and pixels per second, checked in MyGestureDetector.onFling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private Billing billing;
	private Interstitials interstitials;
	/**
	 * Set by the first exit request so that a second request closes the app instead of trying the
	 * exit interstitial again.
	 */
	private boolean exiting = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.piada);

		overridePendingTransition(R.anim.page_in_left, R.anim.page_out_left);
		
		// startBilling looks up the ad view by itself, so it can run before capturaViews.
		startBilling();
		startInterstitials();
		
		capturaViews();

		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		conteudo.setOnClickListener(this);
		scrollPiada.setOnClickListener(this);
		textoPiada.setOnClickListener(this);

		conteudo.setOnTouchListener(gestureListener);
		scrollPiada.setOnTouchListener(gestureListener);
		textoPiada.setOnTouchListener(gestureListener);

		config.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					config();
				}
				// Each button acts on the touch-down alone; returning false leaves the touch event
				// unconsumed.
				return false;
			}
		});
		
		voltar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					fecharTela();
				}
				return false;
			}
		});		

		aleatorio.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					piadaAleatoria();
				}
				return false;
			}
		});

		compartilhar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					compartilharPiada();
				}
				return false;
			}
		});

		favorito.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					marcarFavorito();
				}
				return false;
			}
		});

		setaEsquerda.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Stepping below 1 gives 0, which carregarPiada turns into the last joke of
					// the category.
					numeroPiada--;
					slideDireita();
					carregarPiada();
				}
				return false;
			}
		});

		setaDireita.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					numeroPiada++;
					slideEsquerda();
					carregarPiada();
				}
				return false;
			}
		});

		Bundle bundle = getIntent().getExtras();

		// The caller asks either for a random joke or for a category id, where 0 means the
		// favorites.
		if (bundle.getBoolean("aleatoria")) {
			piadaAleatoria();
		} else {
			int idCategoria = bundle.getInt("idCategoria");
			carregarCategoria(idCategoria);
		}
	}
	
	private void capturaViews() {
		config = findViewById(R.id.config);
		voltar = findViewById(R.id.voltar);
		aleatorio = findViewById(R.id.aleatorio);
		compartilhar = findViewById(R.id.compartilhar);
		favorito = findViewById(R.id.favorito);
		categoriaTitulo = findViewById(R.id.categoriaTitulo);
		contador = findViewById(R.id.contador);
		setaEsquerda = findViewById(R.id.setaEsquerda);
		setaDireita = findViewById(R.id.setaDireita);
		textoPiada = findViewById(R.id.textoPiada);
		scrollPiada = findViewById(R.id.scrollPiada);
		conteudo = findViewById(R.id.conteudo);
		geral = findViewById(R.id.geral);
	}

	public void carregarCategoria(int idCategoria) {				
		// Favorites are not a stored category, so an in-memory one with id 0 is built and its
		// count comes from the favorites table.
		if (idCategoria == 0) {
			categoria = new Categoria();
			categoria.setId(0);
			categoria.setNome(getResources().getString(R.string.favoritos_titulo));
			categoria.setMinPiadaId(0);
			categoria
					.setQtdPiadas(DataBaseHelper.getInstance(this).getQtdPiadasFavorito());

			if (categoria.getQtdPiadas() == 0) {
				fecharTela();
			}
		} else {
			categoria = DataBaseHelper.getInstance(this).getCategoria(
					idCategoria);
		}

		if (categoria.getQtdPiadas() == 0) {
			fecharTela();
		} else {
			categoriaTitulo.setText(categoria.getNome());
			// Every category load starts at the first joke.
			numeroPiada = 1;
			carregarPiada();
		}
	}	

	private void fecharTela() {
		finish();		
		overridePendingTransition(R.anim.page_in_right, R.anim.page_out_right);
	}

	private void carregarPiada() {
		// Wraps the position in both directions: with 10 jokes, 11 becomes 1 and 0 becomes 10.
		if (numeroPiada > categoria.getQtdPiadas()) {
			numeroPiada = 1;
		}

		if (numeroPiada == 0) {
			numeroPiada = categoria.getQtdPiadas();
		}

		if (categoria.getId() == 0) {
			piada = DataBaseHelper.getInstance(this).getPiadaFavorito(
					numeroPiada);
		} else {
			// Jokes of a category have consecutive ids starting at getMinPiadaId(): with minimum
			// 41 and position 3 the id is 41 + 3 - 1 = 43.
			piada = DataBaseHelper.getInstance(this).getPiada(
					categoria.getMinPiadaId() + numeroPiada - 1);
		}

		mostrarPiada();
	}

	private void slideDireita() {
		textoPiada.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slideright));
	}

	private void slideEsquerda() {
		textoPiada.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slideleft));
	}

	private void piadaAleatoria() {
		int qtdPiadas = DataBaseHelper.getInstance(this).getQtdPiadas();
		Random random = new Random();
		// nextInt(qtdPiadas) returns 0..qtdPiadas-1, so the +1 yields ids 1..qtdPiadas; a count of
		// 0 makes nextInt throw IllegalArgumentException.
		int idPiada = random.nextInt(qtdPiadas) + 1;
		piada = DataBaseHelper.getInstance(this).getPiada(idPiada);
		categoria = piada.getCategoria();
		categoriaTitulo.setText(categoria.getNome());
		// Converts the global id back to the position inside its category: id 43 with minimum 41
		// gives position 3, keeping the arrows and counter consistent.
		numeroPiada = (idPiada - categoria.getMinPiadaId()) + 1;
		slideEsquerda();
		mostrarPiada();
	}

	private void mostrarPiada() {
		// Shows e.g. "3/10".
		contador.setText(numeroPiada + "/" + categoria.getQtdPiadas());
		textoPiada.setText(piada.getPiada() + "\n");
		scrollPiada.fullScroll(ScrollView.FOCUS_UP);
		scrollPiada.fullScroll(ScrollView.FOCUS_UP);

		// Clears the current image before the star drawable matching the joke's favorite flag is
		// set.
		favorito.setImageBitmap(null);
		
		if (piada.isFavorito()) {
			favorito.setImageResource(R.drawable.starfull);
		} else {
			favorito.setImageResource(R.drawable.starempty);
		}
		
		// Runs on every joke shown, so each navigation step counts toward the interstitial.
		interstitials.maybeShowInterstitialAfterTimes();
	}

	private void marcarFavorito() {
		String texto;
		// The message is picked from the state before the toggle below.
		if (piada.isFavorito()) {
			texto = getResources().getString(R.string.favoritos_removida);
		} else {
			texto = getResources().getString(R.string.favoritos_adicionada);
		}
		
		Toast.makeText(getApplicationContext(), texto, Toast.LENGTH_LONG).show();

		DataBaseHelper.getInstance(this).setPiadaFavorito(piada.getId(), !piada.isFavorito());

		// In the favorites view the count has just changed, so the category is rebuilt, going back
		// to position 1 and closing the screen if no favorites remain; elsewhere the same joke is
		// reread to refresh its star.
		if (categoria.getId() == 0) {
			carregarCategoria(0);			
		} else {
			carregarPiada();
		}
	}

	private void compartilharPiada() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		// Shares only the joke text; the subject line is a fixed string resource.
		sharingIntent.putExtra(Intent.EXTRA_TEXT, piada.getPiada());

		
		String stringPiada = getResources().getString(R.string.compartilhar_piada);
		String stringCompartilhar = getResources().getString(R.string.compartilhar_com);		
		
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
				stringPiada);

		startActivity(Intent.createChooser(sharingIntent,
				stringCompartilhar));
	}

	@Override
	public void onClick(View v) {

	}

	public void config() {
		final QuickAction quickAction = new QuickAction(this, LinearLayout.VERTICAL);

		// Sobre
		ActionItem itemAbout = new ActionItem(0,
				getResources().getString(R.string.menu_about),
				getResources().getDrawable(R.drawable.ic_about));
		quickAction.addActionItem(itemAbout);

		// Avaliar o App
		ActionItem itemRate = new ActionItem(1,
				getResources().getString(R.string.menu_rate),
				getResources().getDrawable(R.drawable.ic_rate));
		quickAction.addActionItem(itemRate);


		// Item id 2 is only added when Preferences.isRkadl() is false; the listener switches on
		// the action id, not the list position, so the missing item does not shift the other
		// actions.
		if (!Preferences.isRkadl()) {
			// Remover Anuncios
			ActionItem itemRemoveAds = new ActionItem(2,
					getResources().getString(R.string.menu_remove_ads),
					getResources().getDrawable(R.drawable.ic_remove_ads));

			quickAction.addActionItem(itemRemoveAds);
		}

		// Exit
		ActionItem itemExit = new ActionItem(3, getResources()
				.getString(R.string.menu_exit), getResources().getDrawable(
				R.drawable.ic_exit));

		quickAction.addActionItem(itemExit);

		quickAction.setOnActionItemClickListener(new OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case 0:
					Sobre.mostrar(PiadaActivity.this);
					break;
				case 1:
					// Opens the store listing of this package through a market: URI.
					String urlRate = "market://details?id="
							+ getPackageName();
					Intent intentRate = new Intent(Intent.ACTION_VIEW);
					intentRate.setData(Uri.parse(urlRate));
					startActivity(intentRate);
					break;
				case 2:
					billing.buyRemoveAds();
					break;
				case 3:
					fechar();
					break;
				}
			}
		});

		quickAction.show(config);
	}

	/**
	 * The first request only asks Interstitials to maybe show the exit ad; the app is destroyed on
	 * a later request, and exceptions here are ignored.
	 */
	private void fechar() {		
		try {
			if (!exiting) {
				exiting = true;
				interstitials.maybeShowInterstitialExit();
			} else {
				destroyApp();
			}			
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void destroyApp() {
		finish();
		// Also finishes the activity stored through setPiadasBrasilActivity.
		piadasBrasilActivity.finish();
	}

	@Override
	public void onDestroy() {
		try {
			if (billing != null) {
				billing.destroy();
			}			
		} catch (Exception e) {		
			
		}
		
		if (adView != null) {
			adView.destroy();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		
		super.onPause();
	}
	
	class MyGestureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A fling whose vertical drift exceeds 250 px is ignored as not horizontal.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					numeroPiada++;
					slideEsquerda();
					carregarPiada();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					numeroPiada--;
					slideDireita();
					carregarPiada();
				}
			} catch (Exception e) {
			}
			// Always returns false, so the fling is never reported as consumed.
			return false;
		}

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is consumed here so the screen closes with the reverse page animation.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	fecharTela();
	        return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}

	public void onResume() {
		super.onResume();
		
		// Preferences are reloaded on every resume, so the ad visibility below follows the latest
		// stored state.
		Preferences.initPreferences(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE));
		
		if (adView == null) {
			adView = findViewById(R.id.adView);
		}
		
		// When Preferences.isRkadl() is true the banner is hidden and disabled; otherwise it is
		// shown.
		if (Preferences.isRkadl()) {
			adView.setVisibility(View.INVISIBLE);
			adView.setEnabled(false);
		} else {
			adView.setVisibility(View.VISIBLE);
			adView.setEnabled(true);		
						
			// The first visible resume builds and loads an ad request; later resumes only resume
			// the existing ad view.
			if (adRequest == null) {
				adView.setAdListener(new AdListener() {
					public void onAdLoaded() {
						super.onAdLoaded();

						PiadaActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								// Requests a new layout of the root container once the banner has
								// content.
								geral.requestLayout();
							}
						});
					}
				});

				adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} else {
				adView.resume();
				runOnUiThread(new Runnable() {
					public void run() {
						geral.requestLayout();
					}
				});
			}
		}
		
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// After an ad loads, the banner is sized to wrap its content.
				adView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				super.onAdLoaded();
			}
		});
		
		textoPiada.setTextSize(20);
		textoPiada.setTextColor(Color.BLACK);
	}

	public static void setPiadasBrasilActivity(
			PiadasBrasilActivity piadasBrasilActivity) {
		// Kept in a static field so destroyApp can finish that activity as well.
		PiadaActivity.piadasBrasilActivity = piadasBrasilActivity;
	}
	
	private void startBilling() {
		if (adView == null) {
			adView = findViewById(R.id.adView);
		}
		
		this.billing = new Billing(this, adView);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		try {
			// The billing helper gets the first chance at activity results; only results it does
			// not handle reach the default handling, and exceptions are ignored.
			if (!billing.getIabHelper().handleActivityResult(requestCode, resultCode, data)) { 
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {			
			
		}		
	}
	
	private void startInterstitials() {
		// This activity is passed three times; Interstitials receives it in every role its
		// constructor takes.
		interstitials = new Interstitials(this, this, this);		
	}

}
