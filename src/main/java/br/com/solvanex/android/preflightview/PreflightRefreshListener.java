/*
 * Makes a swipe-to-refresh gesture ask the fragment's injected model to reload accounts; the
 * fragment must already be injected.
 */
package br.com.solvanex.android.preflightview;

import android.support.v4.widget.SwipeRefreshLayout;

class PreflightRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	final PreflightProjectsFragment fragment;

	PreflightRefreshListener(PreflightProjectsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		this.fragment._preflightModel.refreshAccounts();
	}
}
