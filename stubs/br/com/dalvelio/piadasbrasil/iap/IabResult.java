// Stand-in for the store's in-app billing helper (package iap), whose store service can't be had
// here: only the members that the app calls.
package br.com.dalvelio.piadasbrasil.iap;

/**
 * Outcome of a billing call: response 0 is success, any other a failure.
 */
public class IabResult {
	public static final int OK = 0;
	public static final int ERROR = 6;

	private final int response;

	public IabResult(int response) {
		this.response = response;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
