package br.com.solvanex.android.model;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.joins.CollectionElement;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * One element placed on the browse page. It is stored inside the serialized CardMatrix, so it
 * keeps only the element's row id and reloads the element itself after deserialization.
 */
public class Card implements Serializable {
	private static final long serialVersionUID = 1L;

	private int _collectionElementId;
	private transient CollectionElement _collectionElement;
	private CardMatrix.MatrixIndex _location = null;

	public Card(CollectionElement element) {
		_collectionElement = element;
		_collectionElementId = element.getId();
	}

	/**
	 * Null when the element row can no longer be loaded.
	 */
	public synchronized CollectionElement getCollectionElement() {
		if (_collectionElement == null) {
			try {
				synchronized (CollectionElement.DATABASE_LOCK) {
					_collectionElement = CollectionElement.getDao().queryForId(_collectionElementId);
				}
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load CollectionElement %d for a card", _collectionElementId);
			}
		}
		return _collectionElement;
	}

	public ContentElement<?> getContentElement() {
		CollectionElement element = getCollectionElement();
		return element == null ? null : element.getContentElement();
	}

	public CardTemplate getTemplate() {
		CollectionElement element = getCollectionElement();
		return element == null ? null : element.getCardTemplate();
	}

	/**
	 * The top-left cell of the card; null until the card is placed in a matrix.
	 */
	public CardMatrix.MatrixIndex getLocation() {
		return _location;
	}

	void setLocation(CardMatrix.MatrixIndex location) {
		_location = location;
	}

	/**
	 * Takes the element's id at write time, since an element may get its row id after the card
	 * was made.
	 */
	private synchronized void writeObject(ObjectOutputStream out) throws IOException {
		if (_collectionElement != null) {
			_collectionElementId = _collectionElement.getId();
		}
		out.defaultWriteObject();
	}
}
