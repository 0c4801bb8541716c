/*
 * Orders load requests for page components, where a negative compareTo result means this request
 * sorts first. TILE_BACKGROUND entries come before all other types. Next comes a higher lifecycle
 * state ordinal, then a smaller sub priority, and finally a later-declared content type. A null
 * argument sorts after every instance.
 */
package br.com.solvanex.android.content;

import br.com.solvanex.android.content.delegates.IContentLifecycle;

/**
 * Defines the load priority for various page components.
 *
 */
public class LoadPriority implements Comparable<LoadPriority> {
	/**
	 * The declaration order matters: compareTo uses these ordinals as the last tie-break.
	 */
	public enum ContentType {
		OVERLAY_VIEWPORT,
		TILE_VIEWPORT,
		OVERLAY,
		TILE_FOREGROUND,
		OVERLAY_BACKGROUND,		// background content
		TILE_BACKGROUND,		// background content
	};
	
	private final ContentType _contentType;
	private final IContentLifecycle.LifecycleState _lifecycleState;
	private final int _subPriority;
	
	public LoadPriority(ContentType contentType, IContentLifecycle.LifecycleState lifecycleState, int subPriority) {
		_contentType = contentType;
		_lifecycleState = lifecycleState;
		_subPriority = subPriority;
	}
	
	@Override
	public int compareTo(LoadPriority another) {
		if (another != null) {
			// When both are TILE_BACKGROUND, neither wins here, and comparison falls through to
			// the lifecycle state.
			if (_contentType == ContentType.TILE_BACKGROUND) {
				if (another._contentType != ContentType.TILE_BACKGROUND) {
					return -1;
				}
			} else if (another._contentType == ContentType.TILE_BACKGROUND) {
				return 1;
			}
			
			// A higher lifecycle ordinal sorts earlier.
			if (_lifecycleState.ordinal() > another._lifecycleState.ordinal()) {
				return -1;
			} else if (another._lifecycleState.ordinal() > _lifecycleState.ordinal()) {
				return 1;
			} else {
				// Only the sign of the difference is used, so a smaller sub priority sorts first.
				int diff = _subPriority - another._subPriority;
				if (diff > 0) {
					return 1;
				} else if (diff < 0) {
					return -1;
				} else {
					// For example, TILE_VIEWPORT (1) against OVERLAY (2) gives 2-1=1, so the
					// OVERLAY request sorts first.
					return another._contentType.ordinal() - _contentType.ordinal();
				}
			}
		}
		// Reached only for a null argument, so instances sort before null.
		return -1;
	}
	
	public ContentType getContentType() {
		return _contentType;
	}
	
	public IContentLifecycle.LifecycleState getLifecycleState() {
		return _lifecycleState;
	}
	
	public int getSubPriority() {
		return _subPriority;
	}
	
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("content type:");
		strBuilder.append(_contentType);
		strBuilder.append(", lifecycle state:");
		strBuilder.append(_lifecycleState);
		strBuilder.append(", sub priority:");
		strBuilder.append(_subPriority);
		return strBuilder.toString();
	}
}
