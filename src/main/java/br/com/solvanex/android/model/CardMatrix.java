package br.com.solvanex.android.model;

import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The grid of the browse page: a fixed number of columns and as many rows as the cards need. Cards
 * keep their insertion order, which is their adapter position. The matrix is stored serialized in
 * the collection row; the signal is rebuilt after deserialization.
 */
public class CardMatrix implements Serializable {
	private static final long serialVersionUID = 1L;

	@Inject static SignalFactory _signalFactory;

	/**
	 * A cell of the grid. Mutable: the layout algorithm moves its search start with it.
	 */
	public static class MatrixIndex implements Serializable {
		private static final long serialVersionUID = 1L;

		public int row;
		public int column;

		public MatrixIndex(int row, int column) {
			this.row = row;
			this.column = column;
		}

		@Override
		public String toString() {
			return "(" + row + "," + column + ")";
		}
	}

	private final int _width;
	private final List<Card> _cards = new ArrayList<Card>();
	/**
	 * One array per row; true marks an occupied cell.
	 */
	private final List<boolean[]> _occupied = new ArrayList<boolean[]>();

	private transient SignalFactory.SignalImpl<Integer> _cardsAddedSignal;

	public CardMatrix(int width) {
		_width = width;
	}

	/**
	 * The first free cell, where the next batch of cards starts its search.
	 */
	public synchronized MatrixIndex getNextPagingIndex() {
		for (int row = 0; row < _occupied.size(); row++) {
			boolean[] cells = _occupied.get(row);
			for (int column = 0; column < _width; column++) {
				if (!cells[column]) {
					return new MatrixIndex(row, column);
				}
			}
		}
		return new MatrixIndex(_occupied.size(), 0);
	}

	private int widthOf(Card card) {
		CardTemplate template = card.getTemplate();
		int width = template == null ? 1 : template.getWidth();
		return width == -1 ? _width : Math.max(1, width);
	}

	private int heightOf(Card card) {
		CardTemplate template = card.getTemplate();
		return template == null ? 1 : Math.max(1, template.getHeight());
	}

	/**
	 * True when every cell the card would cover is inside the columns and free.
	 */
	public synchronized boolean canFit(int row, int column, Card card) {
		int width = widthOf(card);
		int height = heightOf(card);
		if (row < 0 || column < 0 || column + width > _width) {
			return false;
		}
		for (int r = row; r < row + height && r < _occupied.size(); r++) {
			boolean[] cells = _occupied.get(r);
			for (int c = column; c < column + width; c++) {
				if (cells[c]) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Occupies the card's cells, growing the grid as needed, and appends the card.
	 */
	public synchronized void add(int row, int column, Card card) {
		int width = widthOf(card);
		int height = heightOf(card);
		while (_occupied.size() < row + height) {
			_occupied.add(new boolean[_width]);
		}
		for (int r = row; r < row + height; r++) {
			boolean[] cells = _occupied.get(r);
			for (int c = column; c < column + width && c < _width; c++) {
				cells[c] = true;
			}
		}
		card.setLocation(new MatrixIndex(row, column));
		_cards.add(card);
	}

	public synchronized void clear() {
		_cards.clear();
		_occupied.clear();
	}

	public synchronized int getCount() {
		return _cards.size();
	}

	public synchronized Card get(int position) {
		return _cards.get(position);
	}

	/**
	 * Number of columns.
	 */
	public int getWidth() {
		return _width;
	}

	/**
	 * Number of rows in use.
	 */
	public synchronized int getHeight() {
		return _occupied.size();
	}

	/**
	 * Dispatches the position of the last card after cards were added.
	 */
	public synchronized Signal<Integer> getCardsAddedSignal() {
		if (_cardsAddedSignal == null) {
			_cardsAddedSignal = _signalFactory.createSignal();
		}
		return _cardsAddedSignal;
	}

	/**
	 * Called by the layout algorithm once a batch is placed.
	 */
	public void notifyApplyDone() {
		SignalFactory.SignalImpl<Integer> signal = (SignalFactory.SignalImpl<Integer>) getCardsAddedSignal();
		signal.dispatch(getCount() - 1);
	}
}
