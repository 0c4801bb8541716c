package br.com.solvanex.android.collectionview.controller;

import br.com.solvanex.android.model.ScrollPosition;
import br.com.solvanex.android.model.joins.CollectionElement;

import java.util.Stack;

/**
 * Manages the back stack for re-entry to an article at the same scroll position
 * or tile index that the user had previously scrolled to. The user can switch to
 * another collection in between and it will store the various collections at
 * their various page/scroll positions.
 */
public class BackStackManager {
    private Stack<BackStackEntry> _backStacks = new Stack<BackStackEntry>();

    public BackStackManager() {
    }

    /**
     * Synchronized so pushes and pops from different threads don't interleave.
     */
    public synchronized void pushToBackStack(CollectionElement element, ScrollPosition articlePosition) {
        // The check runs before the push, so the stack holds at most 27 entries. Index 0 is the
        // bottom of the Stack, the oldest entry.
        if (_backStacks.size() > 26) {
            // Drop the oldest entry once the stack is full
            _backStacks.remove(0);
        }

        BackStackEntry entry = new BackStackEntry(element, articlePosition);
        _backStacks.push(entry);
    }

    /**
     * Synchronized so pushes and pops from different threads don't interleave.
     */
    public synchronized BackStackEntry popFromBackStack() {
        // An empty stack yields null instead of throwing EmptyStackException, so callers must
        // check for null.
        if (!_backStacks.empty()) {
            return _backStacks.pop();
        }

        return null;
    }

    public synchronized void clear() {
        _backStacks.clear();
    }

    public static class BackStackEntry {
        private final CollectionElement _element;
        private final ScrollPosition _articlePosition;

        public BackStackEntry(CollectionElement element, ScrollPosition articlePosition) {
            _element = element;
            _articlePosition = articlePosition;
        }

        public CollectionElement getElement() {
            return _element;
        }

        public ScrollPosition getArticlePosition() {
            return _articlePosition;
        }
    }
}
