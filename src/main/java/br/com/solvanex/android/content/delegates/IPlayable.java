package br.com.solvanex.android.content.delegates;

import br.com.solvanex.android.content.IPlayableContent;

/**
 * Playback control of audio or video content.
 */
public interface IPlayable {

	public enum PlayState {
		STOPPED,
		PLAYING,
		PAUSED
	}

	public interface OnPlayStateChangedListener {
		void onPlayStateChange(IPlayableContent playable, PlayState playState);
	}

	void setOnPlayStateChangedListener(OnPlayStateChangedListener listener);

	PlayState getPlayState();

	void play();

	void pause();

	/**
	 * Frees the player; a later play() prepares it again.
	 */
	void release();

	/**
	 * Back to the start, not playing.
	 */
	void reset();
}
