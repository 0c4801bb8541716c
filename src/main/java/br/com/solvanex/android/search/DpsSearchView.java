package br.com.solvanex.android.search;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.SearchView;
import android.view.View;

/**
 * Search view that refuses downward focus requests made without a previously
 * focused rectangle.
 */
public class DpsSearchView extends SearchView
{
	public DpsSearchView(Context context)
	{
		super(context);
	}
	
	/**
	 * A downward request with no previous rectangle returns false without asking the superclass,
	 * so focus stays put; every other request passes through.
	 */
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect)
	{
		boolean ret = false;
		
		if (View.FOCUS_DOWN != direction || null != previouslyFocusedRect)
		{
			ret = super.requestFocus(direction, previouslyFocusedRect);
		}
		
		return ret;
	}
}
