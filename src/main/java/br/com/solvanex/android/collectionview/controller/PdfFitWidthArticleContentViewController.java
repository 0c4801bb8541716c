package br.com.solvanex.android.collectionview.controller;

import android.graphics.Rect;

import br.com.solvanex.android.analytics.ArticleEvents;
import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.signal.SignalFactory;

/**
 * Shows a PDF article as one continuous column of pages, each as wide as the screen, with a gap
 * between pages.
 */
public class PdfFitWidthArticleContentViewController extends FixedLayoutArticleContentViewController {

	/** Article units between two pages. */
	private static final int PAGE_GAP = 16;

	public PdfFitWidthArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext,
			int distanceFromFocusArticle, SignalFactory signalFactory, CollectionEvents collectionEvents, ArticleEvents articleEvents) {
		super(collectionContext, contentContext, distanceFromFocusArticle, distanceFromFocusArticle == 0, signalFactory, collectionEvents,
				articleEvents);
	}

	@Override
	protected float computeBaseScale(Dimension maxDimensions, Dimension articleDimensions, Rect firstTileBounds) {
		return (float) maxDimensions.width / Math.max(1, articleDimensions.width);
	}

	@Override
	protected int getPageGap() {
		return PAGE_GAP;
	}
}
