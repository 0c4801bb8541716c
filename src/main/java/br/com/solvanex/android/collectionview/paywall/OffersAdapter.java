/*
 * Feeds a list of purchase offers into a RecyclerView, one OfferItemView row each. The list starts
 * from the offers the entitlement service already holds for the content element and can be
 * replaced through setOffers. Binding fills the title, description and price, registers them for
 * paywall styling, and hands the element, offer, gesture flag, executor and purchasing service to
 * the row so a click can buy that offer.
 */
package br.com.solvanex.android.collectionview.paywall;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.solvanex.android.R;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.chrome.ChromeTextView;
import br.com.solvanex.android.chrome.ChromeViewType;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.entitlement.Offer;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.purchasing.PurchasingService;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import com.google.common.base.Strings;

import java.util.List;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OffersViewHolder> {

	private final ContentElement _element;
	private final boolean _customGesturesEnabled;
	private final BackgroundExecutor _executor;
	private PurchasingService _purchasingService;
	private List<Offer> _offers = null;
	private ChromeCustomization _chromeCustomization;

	public OffersAdapter(ContentElement element, boolean customGesturesEnabled, EntitlementService entitlementService, BackgroundExecutor executor, ChromeCustomization chromeCustomization, PurchasingService purchasingService) {
		_element = element;
		_customGesturesEnabled = customGesturesEnabled;
		_executor = executor;
		_purchasingService = purchasingService;
		// A null list is allowed; getItemCount then reports zero rows.
		_offers = entitlementService.getExistingOffers(_element);
		_chromeCustomization = chromeCustomization;
	}

	public void setOffers(List<Offer> offers) {
		_offers = offers;
		// The old and new lists are not compared, so every row is rebound.
		notifyDataSetChanged();
	}

	@Override
	public OffersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		final View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.view_offers_item, parent, false);
		return new OffersViewHolder(view);
	}

	@Override
	public void onBindViewHolder(OffersViewHolder holder, int position) {
		// Guards against a null list or a position past its end; such a row is blanked and logged
		// instead of throwing.
		if (_offers != null && position < _offers.size()) {
			final Offer offer = _offers.get(position);

			holder.titleView.setText(offer.label);
			// A null or empty description uses GONE, so the view takes no space in the row.
			holder.descriptionView.setVisibility(Strings.isNullOrEmpty(offer.description) ? View.GONE : View.VISIBLE);
			holder.descriptionView.setText(offer.description);
			holder.priceView.setText(offer.price);
			_chromeCustomization.registerViews(ChromeViewType.PAYWALL_STYLE, holder.titleView, holder.descriptionView, holder.priceView);

			((OfferItemView) holder.itemView).init(_element, offer, _customGesturesEnabled, _executor, _purchasingService);
		} else {
			holder.titleView.setText(null);
			holder.descriptionView.setVisibility(View.GONE);
			holder.priceView.setText(null);

			DpsLog.e(DpsLogCategory.OFFERS, "Offer does not exist for position %d", position);
		}
	}

	@Override
	public int getItemCount() {
		return _offers == null ? 0 : _offers.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses the same layout, so a single view type is returned.
		return 1;
	}

	public static class OffersViewHolder extends RecyclerView.ViewHolder {
		public final ChromeTextView titleView;
		public final ChromeTextView descriptionView;
		public final ChromeTextView priceView;

		public OffersViewHolder(View view) {
			super(view);
			// The three text views are looked up once per holder and reused on every bind.
			titleView = (ChromeTextView) view.findViewById(R.id.offers_item_title);
			descriptionView = (ChromeTextView) view.findViewById(R.id.offers_item_description);
			priceView = (ChromeTextView) view.findViewById(R.id.offers_item_price);
		}
	}
}
