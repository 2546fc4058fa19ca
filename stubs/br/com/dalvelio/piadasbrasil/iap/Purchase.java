// Stand-in for the store's in-app billing helper (package iap), whose store service can't be had
// here: only the members that the app calls.
package br.com.dalvelio.piadasbrasil.iap;

/**
 * One bought item, named by its SKU.
 */
public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
