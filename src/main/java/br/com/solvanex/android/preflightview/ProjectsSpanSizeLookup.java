/*
 * Publication cards (type 1) take one grid column and every other row takes the full count; with
 * three columns, three cards share a row, while headers and errors span it.
 */
package br.com.solvanex.android.preflightview;

import android.support.v7.widget.GridLayoutManager;

class ProjectsSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
	final PreflightProjectsFragment fragment;
	final int columns;

	ProjectsSpanSizeLookup(PreflightProjectsFragment fragment, int columns) {
		this.fragment = fragment;
		this.columns = columns;
	}
	@Override
	public int getSpanSize(int position) {
		switch(this.fragment._projectsAdapter.getItemViewType(position)) {
			case 1:
				return 1;

			default:
				return this.columns;
		}
	}
}
