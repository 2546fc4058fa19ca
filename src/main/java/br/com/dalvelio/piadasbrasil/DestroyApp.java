/*
 * Callback Interstitials uses to close the app after its exit ad.
 */
package br.com.dalvelio.piadasbrasil;

public interface DestroyApp {
	public void destroyApp();
}
