/*
 * Maps a model entity to the versioned media type string used for it. getMimeType walks a chain of
 * instanceof checks and returns the first match. For collections it uses isSearch to choose
 * between the search and view types. Anything unmatched, including null, is logged as an error and
 * yields null, so callers must handle a null result. The constants are public static, so other
 * code can read them directly without an instance.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Banner;
import br.com.solvanex.android.model.CardTemplate;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.model.Layout;
import br.com.solvanex.android.model.Publication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VersionedEntityMimeTypes
{
	public static String PUBLICATION = "application/vnd.adobe.publication+json; version=1";
	public static String VIEW = "application/vnd.adobe.view+json; version=2";
	/**
	 * Not returned by getMimeType; only the constants matched to an entity type below come out of
	 * that method.
	 */
	public static String VIEW_ELEMENTS = "application/vnd.adobe.viewelements+json; version=2";
	public static String LAYOUT = "application/vnd.adobe.layout+json; version=1";
	public static String ARTICLE = "application/vnd.adobe.article+json; version=2";
	public static String PRODUCT_IDS = "application/vnd.adobe.productids+json; version=1";
	public static String BANNER = "application/vnd.adobe.banner+json; version=1";
	public static String DYNAMIC_BANNER = "application/vnd.adobe.dynamicbanner+json; version=1";
	public static String CARD_TEMPLATE = "application/vnd.adobe.cardtemplate+json; version=1";
	public static String SEARCH = "application/vnd.adobe.search+json; version=2";
	public static String SEARCH_ELEMENTS = "application/vnd.adobe.searchelements+json; version=2";

	@Inject
	public VersionedEntityMimeTypes()
	{

	}

	/**
	 * For example a Collection whose isSearch is true gives SEARCH, while a plain Collection gives
	 * VIEW.
	 */
	public String getMimeType(Entity entity)
	{
		String mimeType = null;

		// The checks run in this order and stop at the first match, so if one model type extends
		// another, the earlier branch wins.
		if (entity instanceof Publication)
		{
			mimeType = PUBLICATION;
		}
		else if (entity instanceof Collection)
		{
			if (((Collection)entity).isSearch())
				mimeType = SEARCH;
			else
				mimeType = VIEW;
		}
		else if (entity instanceof Layout)
		{
			mimeType = LAYOUT;
		}
		else if (entity instanceof Article)
		{
			mimeType = ARTICLE;
		} else if (entity instanceof Banner)
		{
			mimeType = BANNER;
		} else if (entity instanceof DynamicBanner) {
			mimeType = DYNAMIC_BANNER;
		} else if (entity instanceof CardTemplate) {
			mimeType = CARD_TEMPLATE;
		} else
		{
			// A null entity also lands here; the ternary keeps the log call from dereferencing it
			// and logs null as the name.
			DpsLog.e(DpsLogCategory.MODEL, "Entity mimetype not found: %s", (entity == null ? null : entity.getClass().getSimpleName()));
		}

		return mimeType;
	}
}
