/*
 * Holds one selected item and dispatches the new value through a SignalFactory signal whenever
 * setSelection changes it; reads never dispatch.
 */
package br.com.solvanex.android.collectionview.drawer;

import br.com.solvanex.android.signal.SignalFactory;

/**
 * Manages the current selection of a collection within the drawer
 */
public class Selector<T> {

    private final SignalFactory.SignalImpl<T> _changeSignal;

    public Selector(SignalFactory signalFactory) {
        _changeSignal = signalFactory.createSignal();
    }

    private T _selection = null;
    public boolean isSelected(T item) {
        return item != null ? item.equals(_selection) : false;
    }

    public void setSelection(final T selection) {
        // The check compares references, not equals(). An equal but distinct object still
        // dispatches, and null after null does not. isSelected returns false for a null item even
        // when the selection is null.
        if (selection == _selection) return;
        _selection = selection;
        _changeSignal.dispatch(_selection);
    }

    public T getSelection() {
        return _selection;
    }
}
