/*
 * Base view for a single card. It holds the card, its distilled template and the collection it
 * belongs to, and it tracks whether the card's download has finished. setCard clears the finished
 * flag whenever a different card is assigned. The listener is told only when the flag goes from
 * false to true. After drawing its children, dispatchDraw paints the four borders described by the
 * distilled template.
 */
package br.com.solvanex.android.browseview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Card;
import br.com.solvanex.android.model.DistilledCardTemplate;
import br.com.solvanex.android.model.joins.CollectionElement;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CardView extends ViewGroup {
	
	protected CollectionElement _parentCollectionElement = null;
    protected CollectionContext _collectionContext = null;
	protected Card _card;
	protected DistilledCardTemplate _distilledTemplate = null;
	/**
	 * Volatile, so a listener set on one thread is visible to whichever thread calls
	 * setDownloadComplete.
	 */
	private volatile CardViewListener _cardViewListener = null;
	private final AtomicBoolean _isDownloadDone = new AtomicBoolean(false);
    protected Context _context;

	public static interface CardViewListener {
		public void onDownloadDone();
	}
	
	public CardView(Context context) {
		super(context);
		_context = context;
	}
	
	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
	}
	

    public void setParentCollectionElement(CollectionElement parentCollectionElement) {
        _parentCollectionElement = parentCollectionElement;
    }

    public void setCollectionContext(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
    }

    public abstract void setDistilledTemplate(DistilledCardTemplate distilledTemplate);



	public void setCard(Card card) {
        // Compares references: assigning the same Card object again keeps the current download
        // state.
        if (card != _card) 
        	setDownloadComplete(false);
		this._card = card;
	}
	
	public Card getCard() {
		return _card;
	}
	
	public void setCardViewListener(CardViewListener listener) {
		_cardViewListener = listener;
	}
	
	protected void setDownloadComplete(boolean complete) {
		// compareAndSet succeeds only on a real change, so repeated calls with true notify the
		// listener once, and resetting to false notifies no one.
		if (_isDownloadDone.compareAndSet(!complete, complete)) {
			DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] CardView.setDownloadComplete(%b)", hashCode(), complete);
			if (_cardViewListener != null && complete)
				_cardViewListener.onDownloadDone();
		}
	}
	
	public boolean isDownloadDone() {
		return _isDownloadDone.get();
	}

	
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		// _distilledTemplate must be set before the first draw. A template that is not initialized
		// draws no border.
		if (_distilledTemplate.initialized) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			
			// A new Paint is created on every draw.
			Paint p = new Paint();

			// The borders are drawn after the children, so they sit on top of card content. Each
			// one is a strip as wide as its stroke, and top and bottom are painted last, so they
			// cover the corners.
			p.setColor(_distilledTemplate.borderRight.color);
			canvas.drawRect(width - _distilledTemplate.borderRight.stroke, 0, width, height, p);
	        
			p.setColor(_distilledTemplate.borderLeft.color);
			canvas.drawRect(0, 0, _distilledTemplate.borderLeft.stroke, height, p);
	        
	        p.setColor(_distilledTemplate.borderBottom.color);
	        canvas.drawRect(0, height - _distilledTemplate.borderBottom.stroke, width, height, p);
	        
	        p.setColor(_distilledTemplate.borderTop.color);
	        canvas.drawRect(0, 0, width, _distilledTemplate.borderTop.stroke, p);
		}
	}
}
