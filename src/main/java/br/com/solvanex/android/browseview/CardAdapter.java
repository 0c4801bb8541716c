package br.com.solvanex.android.browseview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import br.com.solvanex.android.browseview.view.BrowseView;
import br.com.solvanex.android.browseview.view.CardView;
import br.com.solvanex.android.browseview.view.HtmlCardView;
import br.com.solvanex.android.browseview.view.ImageCardView;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Card;
import br.com.solvanex.android.model.CardMatrix;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.DistilledCardTemplate;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.ViewFactory;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * This class is required to provide {@link RecyclerView} with the number of
 * {@link ViewHolder}s required to display a collection. It binds
 * the cards of a {@link CardMatrix} to corresponding
 * {@link View}s.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    /**
     * Holds the cards and is read live on bind and view-type lookups, while _count below is the
     * number of items already reported to the RecyclerView.
     */
    private final CardMatrix _cardMatrix;
    private final CollectionContext _collectionContext;
    private final CollectionElement _collectionElement;
    private final Collection _collection;
    private final ThreadUtils _threadUtils;
    private final ViewFactory _viewFactory;

    /**
     * Updated only on the UI thread, after the matching insert notifications, so getItemCount
     * stays consistent with what the RecyclerView has been told.
     */
    private int _count = 0;
    private SparseArray<DistilledCardTemplate> _distilledTemplates = null;
    private boolean _isDestroyed = false;
    /**
     * Weakly held so holders the RecyclerView discards can be garbage collected, while
     * destroyAdapter can still reach the live ones.
     */
    private final Set<ViewHolder> _viewHolders = Collections.newSetFromMap(new WeakHashMap<ViewHolder, Boolean>());

    /**
     * Constructor.
     *
     * @param cardMatrix         the {@link CardMatrix} to be displayed, must not be null
     * @param collectionContext  the context passed to each card view
     * @param collectionElement  the parent collection element of the cards
     * @param collection         the collection being displayed
     * @param threadUtils        used to post updates to the UI thread
     * @param viewFactory        creates the card views
     */
    public CardAdapter(CardMatrix cardMatrix, CollectionContext collectionContext,
            CollectionElement collectionElement, Collection collection,
            ThreadUtils threadUtils, ViewFactory viewFactory) {
        if (cardMatrix == null) {
            throw new IllegalArgumentException("The CardMatrix provided to the CardAdapter cannot be null");
        }

        _cardMatrix = cardMatrix;
        _collectionContext = collectionContext;
        _collectionElement = collectionElement;
        _collection = collection;
        _threadUtils = threadUtils;
        _viewFactory = viewFactory;
        _count = _cardMatrix.getCount();

        // New cards reach the list only through this handler, so inserts made without the signal
        // would not be shown.
        _cardMatrix.getCardsAddedSignal().add(_cardsInsertedHandler);
    }

    /**
     * Keeps a reference to the distilled templates, indexed by template index.
     * @param distilledTemplates the distilled templates
     */
    public void setDistilledTemplates(SparseArray<DistilledCardTemplate> distilledTemplates) {
        _distilledTemplates = distilledTemplates;
    }

    public CardMatrix getCardMatrix() {
        return _cardMatrix;
    }

    // Clears the cards held by the card views of all created view holders.
    public void destroyAdapter() {
        // Later create or bind calls only log an error and still go ahead.
        _isDestroyed = true;

        for (ViewHolder vh : _viewHolders) {
            if (vh != null && vh.itemView instanceof CardView) {
                ((CardView)vh.itemView).setCard(null);
            }
        }
    }

    /**
     * This method creates the card view for the given view type through the
     * view factory and returns the holder.
     *
     * @param parent   the parent view group
     * @param viewType the views type
     *
     * @return viewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (_isDestroyed) {
            DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Adapter is destroyed. We should not be creating new view holders.");
        }
        ViewHolder viewHolder = null;

        // View types encode the card kind: a template index of 0 or more is an image card, -1 is
        // the trailing spinning wheel, and -2 or lower is an HTML card.
        if (viewType >= 0) {
            ImageCardView view = _viewFactory.createImageCardView(parent);
            DistilledCardTemplate distilledTemplate = _distilledTemplates.get(viewType);

            if (distilledTemplate != null) {
                view.setDistilledTemplate(distilledTemplate);
            } else {
                DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Unknown viewType specified: %d, %s", viewType, _collection.getName());
            }

            viewHolder = new ViewHolder(view);
        } else if (viewType == -1) {
            // Spinning Wheel view
            View rv = _viewFactory.createSpinningWheelCardView(parent);
            viewHolder = new ViewHolder(rv);
        } else if (viewType <= -2) {
            HtmlCardView view = _viewFactory.createHtmlCardView((BrowseView) parent);
            // Reverses the encoding in getItemViewType: a view type of -5 gives template index 3.
            DistilledCardTemplate distilledTemplate = _distilledTemplates.get(-viewType - 2);

            if (distilledTemplate != null) {
                view.setDistilledTemplate(distilledTemplate);
            } else {
                DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Unknown ViewType specified: " + viewType);
            }
            viewHolder = new ViewHolder(view);
        }
        _viewHolders.add(viewHolder);
        return viewHolder;
    }

    /**
     * Updates the RecyclerView.ViewHolder contents with the card at the given
     * position.
     *
     * @param holder   the  {@link RecyclerView.ViewHolder} instance
     * @param position the current position in the adapter
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (_isDestroyed) {
            DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Adapter is destroyed. We should not be binding data.");
        }

        // The last position is the spinning wheel, which has no card, so binding is skipped there.
        if (position < _count) {
            Card card = _cardMatrix.get(position);
            if (holder.itemView instanceof CardView) {
                CardView cardView = (CardView) holder.itemView;
                cardView.setParentCollectionElement(_collectionElement);
                cardView.setCollectionContext(_collectionContext);
                cardView.setCard(card);
            }
        }
    }

    /**
     * This is an abstract method in {@link RecyclerView.Adapter},
     * and its value is used by the RecyclerView to determine how many items
     * the adapter can provide.
     *
     * @return an integer representing the number of items
     */
    @Override
    public int getItemCount() {
        // The + 1 is to account for the additional spinning wheel view
        return _count + 1;
    }

    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }

    public Collection getCollection() {
        return _collection;
    }

    @Override
    public int getItemViewType(int position) {
        // The constructor rejects a null matrix, so this default is not reached.
        int viewType = Integer.MIN_VALUE;

        if (null != _cardMatrix) {
            // The position one past the last card is the spinning wheel.
            if (position == _count) {
                viewType = -1;
            } else if (_cardMatrix.get(position).getContentElement() instanceof DynamicBanner) {
                // Maps template index t to -t - 2, so index 0 becomes -2 and never collides with
                // -1 or the image-card types.
                viewType = -_cardMatrix.get(position).getTemplate().getIndex() - 2;
            } else {
                viewType = _cardMatrix.get(position).getTemplate().getIndex();
            }
        }

        return viewType;
    }

    /**
     * A simple {@link RecyclerView.ViewHolder} for the {@link CardAdapter}
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
        }
    }

    private final Signal.Handler<Integer> _cardsInsertedHandler = new Signal.Handler<Integer>() {
        @Override
        public void onDispatch(final Integer data) {
            // notifyItemInserted has to run on the UI thread, and _count is changed only there.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Update the UI to add the new cards
                    for (int i = _count; i <= data; i++) {
                        notifyItemInserted(i);
                    }
                    // Taken from the matrix rather than from data, so the next batch starts at the
                    // real card count.
                    _count = _cardMatrix.getCount();
                }
            });
        }
    };
}
