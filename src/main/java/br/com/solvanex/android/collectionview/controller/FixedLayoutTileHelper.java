/*
 * Pairs a Tile with a mutable load state that starts at NONE and changes only through
 * setLoadState, with no locking around it.
 */
package br.com.solvanex.android.collectionview.controller;

import br.com.solvanex.android.model.Tile;

/**
 * Holds a tile together with its load state.
 */
public class FixedLayoutTileHelper {
	public final Tile tile;
	private TileLoadState _loadState = TileLoadState.NONE;
	
	public FixedLayoutTileHelper(Tile tile) {
		this.tile = tile;
	}

	public enum TileLoadState {NONE, TILE_ASSETS_AND_OVERLAYS};
	
	public TileLoadState getLoadState() {
		return _loadState;
	}
	public void setLoadState(TileLoadState loadState) {
		this._loadState = loadState;
	}

}
