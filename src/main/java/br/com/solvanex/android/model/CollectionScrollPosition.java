/*
 * Records where a collection view is scrolled: a window of viewable indices from left to right, a
 * focused index, the focused entity's name, and the chunk and element list the position was taken
 * from. The full constructor requires the chunk and element list. The name-only constructor leaves
 * the indices at 0 and both references null, so element lookups then return null and
 * getViewablePosition returns -1. Only the focus name passes through Java serialization. equals
 * compares the indices and the name, while hashCode uses the name alone.
 */
package br.com.solvanex.android.model;

import android.annotation.SuppressLint;

import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class CollectionScrollPosition extends ScrollPosition {
	private static final long serialVersionUID = 304L;

	private int _focusIndex = 0;
	private String _focusEntityName = null;
	private int _leftIndex = 0;
	private int _rightIndex = 0;
	
	private ISignalingPagedChunk _chunk;
	private List<CollectionElement> _viewableElements;
	
	/**
	 * Indices are stored as given; isValid reports whether the focus lies inside the window.
	 */
	public CollectionScrollPosition(int leftIndex, int rightIndex, int focusIndex, String focusEntityName, ISignalingPagedChunk chunk, List<CollectionElement> viewableElements) {
		super();
		
		if (chunk == null)
			throw new IllegalArgumentException("Chunk must not be null. If we don't know the full position, use the other constructor.");
		if (viewableElements == null)
			throw new IllegalArgumentException("Viewable elements must not be null. If we don't know the full position, use the other constructor.");

		_leftIndex = leftIndex;
		_rightIndex = rightIndex;
		_focusIndex = focusIndex;
		_focusEntityName = focusEntityName;
		_chunk = chunk;
		_viewableElements = viewableElements;
	}
	
	/**
	 * Used when only the focused entity is known; getFocusElement then returns null.
	 */
	public CollectionScrollPosition(String focusEntityName) {
		super();
		_focusEntityName = focusEntityName;
	}

	public int getLeftIndex() {
		return _leftIndex;
	}

	public int getRightIndex() {
		return _rightIndex;
	}

	public int getFocusIndex() {
		return _focusIndex;
	}
	
	public String getFocusEntityName() {
		return _focusEntityName;
	}
	
	public CollectionElement getFocusElement() {
		return getElementAtViewableIndex(_focusIndex);
	}
	
	/**
	 * Returns null instead of throwing for a negative or too-large index, or when there is no
	 * element list.
	 */
	public CollectionElement getElementAtViewableIndex(int viewableIndex) {
		if (_viewableElements != null && viewableIndex >= 0 && viewableIndex < _viewableElements.size())
			return _viewableElements.get(viewableIndex);
		else
			return null;
	}
	
	public ISignalingPagedChunk getChunk() {
		return _chunk;
	}
	
	public List<CollectionElement> getViewableElements() {
		return _viewableElements;
	}

	/**
	 * Searches linearly by content element name and returns the first match. With names a, b, c,
	 * searching for "c" gives 2. It returns -1 for a null name, a missing list or no match.
	 */
	public int getViewablePosition(String elementName) {
		if (elementName != null && _viewableElements != null) {
			int pos = 0;
			for (CollectionElement element: _viewableElements) {
				if (elementName.equals(element.getContentElement().getName()))
					return pos;
				pos++;
			}
		}
		return -1;
	}
	
	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		
		CollectionScrollPosition position = other instanceof CollectionScrollPosition ? (CollectionScrollPosition)other : null;
		
		// The chunk and element list are ignored, and two null names count as equal.
		return position != null && position._leftIndex == _leftIndex && position._rightIndex == _rightIndex && position._focusIndex == _focusIndex && (position._focusEntityName == _focusEntityName || (_focusEntityName != null && _focusEntityName.equals(position._focusEntityName)));
	}

	@Override
	public boolean equalsIntervalIndexWindow(ScrollPosition other) {
		if (other instanceof CollectionScrollPosition) {
			CollectionScrollPosition otherCollection = (CollectionScrollPosition)other;
			// Like equals but ignores the focus index, so two positions with the same window and
			// name match even when the focus has moved within that window.
			return _leftIndex == otherCollection._leftIndex && _rightIndex == otherCollection._rightIndex && (otherCollection._focusEntityName == _focusEntityName || (_focusEntityName != null && _focusEntityName.equals(otherCollection._focusEntityName)));
		}
		return false;
	}
	
	@Override
	public boolean isValid() {
		// For example, left 2, right 5 and focus 4 is valid, while focus 6 is not; a name-only
		// position (0, 0, 0) is valid.
		return _leftIndex <= _focusIndex && _focusIndex <= _rightIndex;
	}

	@Override
	public int hashCode() {
		// Uses only the name, which stays consistent with equals because equal positions always
		// have equal names; a null name hashes to -1.
		return _focusEntityName == null ? -1 : _focusEntityName.hashCode();
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		// No default fields are written, only a leading long and the name, with null written as an
		// empty string. A restored position therefore has zero indices and no chunk or element
		// list.
		out.writeLong(serialVersionUID);
		out.writeUTF(_focusEntityName == null ? "" : _focusEntityName);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The leading long is read only to keep the stream aligned with writeObject before the
		// name is read.
		in.readLong(); // discard
		_focusEntityName = in.readUTF();
		// Turns the empty-string encoding back into null; a name that really was empty also comes
		// back as null.
		if (Strings.isNullOrEmpty(_focusEntityName))
			_focusEntityName = null;
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		return String.format("%s: Left: %d, Right: %d, Focus: %d, Focus entity name: %s", getClass().getSimpleName(), _leftIndex, _rightIndex, _focusIndex, _focusEntityName);
	}
}
