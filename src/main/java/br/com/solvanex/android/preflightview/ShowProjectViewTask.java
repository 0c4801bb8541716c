/*
 * Wraps the fragment's showProjectView call as a Runnable so that call can be posted and run
 * later.
 */
package br.com.solvanex.android.preflightview;

class ShowProjectViewTask implements Runnable {
	final PreflightProjectsFragment fragment;

	ShowProjectViewTask(PreflightProjectsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() { this.fragment.showProjectView(); }
}
