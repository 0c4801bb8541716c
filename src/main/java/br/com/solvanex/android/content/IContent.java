package br.com.solvanex.android.content;

import android.view.View;

import br.com.solvanex.android.content.delegates.IContentLifecycle;

/**
 * Class used to represent a View built for a particular Article.
 * 
 */
public interface IContent {

	/**
	 * Gets the View for this particular IContent.
	 * 
	 * @return the View for this particular IContent.
	 */
	public View getView();
	
	/**
	 * Gets the content's lifecycle delegate.
	 * 
	 * @return the {@link IContentLifecycle} object for controlling the 
	 * 		lifecycle of the content.
	 */
	public IContentLifecycle getLifecycleDelegate();
	
	/**
	 * Sets the LayerType of the content's View.
	 * 
	 * @param layerType the type of rendering behavior for the View layer.
	 * @return true if the operation was executed, false otherwise.
	 */
	public boolean setLayerType(int layerType);
	
	/**
	 * Queries the memory needed by the IContent.
	 * 
	 * @param lifecycleState the LifecycleState in which the content is
	 * 		considered to be.
	 * @return integer representing the memory needed.
	 */
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState);

}
