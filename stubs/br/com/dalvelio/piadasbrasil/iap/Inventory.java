// Stand-in for the store's in-app billing helper (package iap), whose store service can't be had
// here: only the members that the app calls.
package br.com.dalvelio.piadasbrasil.iap;

/**
 * What the user owns in the store. The stand-in store has sold nothing.
 */
public class Inventory {
	public boolean hasPurchase(String sku) {
		return false;
	}
}
