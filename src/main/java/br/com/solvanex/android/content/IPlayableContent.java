package br.com.solvanex.android.content;

import br.com.solvanex.android.content.delegates.IPlayable;

/**
 * Class used to represent an IPlayable type of content.
 * 
 */
public interface IPlayableContent {
	/**
	 * Gets the PlayDelegate implementation.
	 * 
	 * @return the PlayDelegate implementation.
	 */
	public IPlayable getPlayDelegate();
}
