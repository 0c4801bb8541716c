/*
 * Single injected instance that keeps the application Context and a PreferencesService together
 * with two lookup tables. One table goes from a collection view to its PeekabooController, and the
 * other goes from an entity view controller back to its collection view.
 */
package br.com.solvanex.android.placeholder.peekaboo;

import android.content.Context;

import br.com.solvanex.android.collectionview.controller.AbstractEntityViewController;
import br.com.solvanex.android.collectionview.view.CollectionView;
import br.com.solvanex.android.utils.PreferencesService;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PeekabooManager {
    private final Context _context;
    private final PreferencesService _preferencesService;

    /**
     * HashMap keys are the view objects themselves, compared by their equals and hashCode.
     */
    private Map<CollectionView, PeekabooController> _collectionViewMap = new HashMap<CollectionView, PeekabooController>();
    private Map<AbstractEntityViewController, CollectionView> _viewControllerMap = new HashMap<AbstractEntityViewController, CollectionView>();




    @Inject
    public PeekabooManager(Context context, PreferencesService preferencesService) {
        _context = context;
        _preferencesService = preferencesService;
    }
}
