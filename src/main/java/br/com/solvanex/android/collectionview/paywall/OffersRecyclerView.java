/*
 * RecyclerView for the offer list that sets a LinearLayoutManager when created, so offers are laid
 * out one after another in a vertical list.
 */
package br.com.solvanex.android.collectionview.paywall;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import br.com.solvanex.android.collectionview.view.DpsRecyclerView;

public class OffersRecyclerView extends DpsRecyclerView {

	public OffersRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutManager(new LinearLayoutManager(context));
	}
}
