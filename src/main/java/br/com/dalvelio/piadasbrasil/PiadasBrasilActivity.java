/*
 * Runs the app's start screen: a list of joke categories from the database plus three icon
 * buttons, each of which opens PiadaActivity with a bundle holding idCategoria and aleatoria.
 * onCreate loads Preferences before anything reads them, wires the views, registers itself with
 * PiadaActivity, creates the interstitial and billing helpers, then posts a delayed task that
 * fades out the splash overlay and plays the intro sound. Closing goes through fechar, which on
 * its first call hands over to the interstitials object and on a later call finishes the activity.
 * The recorded category TextViews are restyled on each resume.
 */
package br.com.dalvelio.piadasbrasil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dalvelio.piadasbrasil.menu.ActionItem;
import br.com.dalvelio.piadasbrasil.menu.QuickAction;

import java.util.ArrayList;
import java.util.List;

public class PiadasBrasilActivity extends Activity implements DestroyApp {
	// menu
	private ImageView config, aleatorio, favoritos;

	// lista
	private ListView lista;
	/**
	 * Every TextView handed out by the adapter is appended here so onResume can restyle it;
	 * getView adds one per call, recycled views included, so entries can repeat.
	 */
	List<TextView> textViewCategoriasList;

	/**
	 * Set by the first fechar call; once true, the next fechar finishes the activity.
	 */
	private boolean exiting = false;

	private ProgressBar loadingProgressBar;
	private LinearLayout loadingSplash;

	// app
	private Interstitials interstitials;
	private Billing billing;

	/**
	 * Delay in milliseconds before the splash task runs.
	 */
	protected static int SPLASH_TIME_OUT = 2000;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// loading
		loadingProgressBar = findViewById(R.id.loading);
		loadingSplash = findViewById(R.id.splash);

		// preferences
		Preferences.initPreferences(getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE));

		// menu
		capturaViews();

		// Lista
		List<String> categorias = DataBaseHelper.getInstance(this)
				.getListaCategorias();

		textViewCategoriasList = new ArrayList<TextView>();
		// getView is overridden only to record each row's text view and apply the fixed style;
		// rows follow the order of the database's category list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, categorias) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView textView = view.findViewById(android.R.id.text1);
				textViewCategoriasList.add(textView);

				changeTextViewPreferences(textView);

				return view;
			}
		};
		lista.setAdapter(adapter);

		lista.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows map to category ids by position plus one: tapping the first row (position
				// 0) asks for category 1.
				int idCategoria = position + 1;
				carregarPiadas(false, idCategoria);
			}
		});

		// onTouch runs for each touch event, so each button acts on the touch-down alone. Returning
		// false leaves the event unconsumed.
		config.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					config();
				}
				return false;
			}
		});

		aleatorio.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					carregarPiadas(true, 0);
				}
				return false;
			}
		});

		favoritos.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					carregaFavoritos();
				}
				return false;
			}
		});

		// preparar activities
		PiadaActivity.setPiadasBrasilActivity(this);

		// app
		startInterstitials();
		startBilling();
		AppRater.appLaunched(this);

		// Runs after SPLASH_TIME_OUT (2000 ms): the spinner is removed at once, the fade starts
		// 500 ms later and lasts 1500 ms, so the splash leaves the layout about 4000 ms after
		// onCreate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((LinearLayout) loadingProgressBar.getParent())
						.removeView(loadingProgressBar);

				Animation fadeOutAnimation = AnimationUtils.loadAnimation(
						PiadasBrasilActivity.this, R.anim.fundo_fade_out);
				fadeOutAnimation.setStartOffset(500);
				fadeOutAnimation.setDuration(1500);
				fadeOutAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
                        // The intro sound starts together with the fade, not after it.
                        playIntro();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					// Removing the splash from its parent at the end keeps the invisible overlay
					// from covering the list.
					@Override
					public void onAnimationEnd(Animation animation) {
						((FrameLayout) loadingSplash.getParent())
								.removeView(loadingSplash);
					}
				});
				loadingSplash.startAnimation(fadeOutAnimation);
			}
		}, SPLASH_TIME_OUT);

	}

	private void capturaViews() {
		config = findViewById(R.id.config);
		aleatorio = findViewById(R.id.aleatorio);
		favoritos = findViewById(R.id.favoritos);
		lista = findViewById(R.id.lista);
	}

	/**
	 * Random mode and favourites both send idCategoria 0; only the aleatoria flag tells them apart
	 * in the bundle.
	 */
	private void carregarPiadas(Boolean aleatoria, int idCategoria) {
		Bundle parametros = new Bundle();
		parametros.putInt("idCategoria", idCategoria);
		parametros.putBoolean("aleatoria", aleatoria);

		Intent telaPiadas = new Intent(getBaseContext(), PiadaActivity.class);
		telaPiadas.putExtras(parametros);

		startActivity(telaPiadas);
	}

	private void carregaFavoritos() {
		int qtdFavorito = DataBaseHelper.getInstance(this)
				.getQtdPiadasFavorito();
		// With no favourites a toast is shown and no screen opens; otherwise idCategoria 0 with
		// aleatoria false is sent.
		if (qtdFavorito == 0) {
			Toast.makeText(getApplicationContext(),
					R.string.favoritos_nenhuma, Toast.LENGTH_LONG).show();
		} else {
			carregarPiadas(false, 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here and runs fechar, the same path as the exit menu item.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fechar();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a new popup on each call; the switch dispatches on action ids 0 to 3, and item id 2
	 * is only added while Preferences.isRkadl() is false, so a row's position and its action id
	 * can differ.
	 */
	public void config() {
		final QuickAction quickAction = new QuickAction(this, LinearLayout.VERTICAL);
		ActionItem itemAbout = new ActionItem(0, getResources().getString(
				R.string.menu_about), getResources().getDrawable(
				R.drawable.ic_about));
		quickAction.addActionItem(itemAbout);
		ActionItem itemRate = new ActionItem(1, getResources().getString(
				R.string.menu_rate), getResources().getDrawable(
				R.drawable.ic_rate));
		quickAction.addActionItem(itemRate);
		if (!Preferences.isRkadl()) {
			ActionItem itemRemoveAds = new ActionItem(2, getResources()
					.getString(R.string.menu_remove_ads), getResources()
					.getDrawable(R.drawable.ic_remove_ads));
			quickAction.addActionItem(itemRemoveAds);
		}
		ActionItem itemExit = new ActionItem(3, getResources().getString(
				R.string.menu_exit), getResources().getDrawable(
				R.drawable.ic_exit));
		quickAction.addActionItem(itemExit);

		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						switch (actionId) {
						case 0:
							Sobre.mostrar(PiadasBrasilActivity.this);
							break;
						case 1:
							// Opens the store page for this package through a market: URI.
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
	 * First call only marks exiting and hands control to the interstitials object; a second call,
	 * such as a second back press, goes to destroyApp.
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
	}

	@Override
	public void onDestroy() {
		// Billing is released before the superclass teardown; the null check covers a destroy
		// before startBilling ran.
		try {
			if (billing != null) {
				billing.destroy();
			}
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Preferences are reloaded so the cached flag matches what is stored whenever the screen
		// comes back, before the rows are restyled.
		Preferences.initPreferences(getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE));

		try {
			for (TextView textView : textViewCategoriasList) {
				changeTextViewPreferences(textView);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fixed style for every category row: 22 sp black text.
	 */
	private void changeTextViewPreferences(TextView textView) {
		textView.setTextSize(22f);
		textView.setTextColor(Color.BLACK);
	}

    private void playIntro() {
        // Each call creates its own player, released once playback completes.
        MediaPlayer mPlayer = MediaPlayer.create(this, R.raw.intro);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mPlayer.start();
    }

	private void startBilling() {
		// billing
		billing = new Billing(this, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// The billing helper gets the result first; only results it does not handle reach the
			// superclass.
			if (!billing.getIabHelper().handleActivityResult(requestCode,
					resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
		}
	}

	private void startInterstitials() {
		// The activity fills all three constructor slots, including the DestroyApp role whose
		// destroyApp finishes it.
		interstitials = new Interstitials(this, this, this);
	}
}
