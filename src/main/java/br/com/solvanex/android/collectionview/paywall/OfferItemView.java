/*
 * List row for one purchase offer. A click, or a single tap delivered through the gesture
 * listener, starts a purchase of that offer on a background executor using the current activity.
 * init must be called before the row is clicked, since the executor and purchasing service stay
 * null until then.
 */
package br.com.solvanex.android.collectionview.paywall;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.Offer;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.purchasing.PurchasingService;
import br.com.solvanex.android.utils.DpsActivity;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

public class OfferItemView extends LinearLayout implements HasOnGestureListener {

	private Offer _offer = null;
	private ContentElement<?> _element = null;
	private boolean _customGesturesEnabled = true;
	private BackgroundExecutor _executor = null;
	private PurchasingService _purchasingService = null;

	public OfferItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity is looked up at click time; the purchase runs only when the offer,
				// the element and a DpsActivity are all present, and otherwise the failure is
				// logged.
				final Activity activity = MainApplication.getCurrentActivity();
				if (_offer != null && _element != null && activity instanceof DpsActivity) {
					_executor.execute(new Runnable() {
						@Override
						public void run() {
							// The purchase call runs on the executor instead of the UI thread.
							_purchasingService.purchase((DpsActivity) activity, _offer.id);
						}
					});
				} else {
					DpsLog.e(DpsLogCategory.PURCHASING, "Missing required data for purchase.");
				}
			}
		});
	}

	/**
	 * Called on every bind, so a recycled row takes on the values of its new offer.
	 */
	public void init(ContentElement<?> element, Offer offer, boolean customGesturesEnabled, BackgroundExecutor executor, PurchasingService purchasingService) {
		_element = element;
		_offer = offer;
		_customGesturesEnabled = customGesturesEnabled;
		_executor = executor;
		_purchasingService = purchasingService;
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}

	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return performClick();
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With custom gestures on, returning false skips the default touch handling and leaves
		// taps to the gesture listener.
		return _customGesturesEnabled ? false : super.onTouchEvent(event);
	}
}
