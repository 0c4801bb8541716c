/*
 * Names each content entity kind three ways: a wire value matched by parse(String), a class-style
 * name from toString, and an id prefix from toEdsIdString. parse(Entity) instead classifies an
 * object by its runtime type. Collections map to VIEW, so both "view" and "collection" parse to
 * it.
 */
package br.com.solvanex.android.model.enums;

import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Banner;
import br.com.solvanex.android.model.CardTemplate;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.Layout;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.SharedResource;

public enum EntityType {
	VIEW("view"),
	CARD_TEMPLATE("cardTemplate"),
	LAYOUT("layout"),
	ARTICLE("article"),
	BANNER("banner"),
	DYNAMIC_BANNER("dynamicBanner"),
	PUBLICATION("publication"),
	SHARED_RESOURCE("sharedResource"),
	FILTERED_COLLECTION("filteredCollection");

	/**
	 * Lookup key for parse(String). It is compared ignoring case and differs from the name
	 * toString returns.
	 */
	private String _value;

	private EntityType(String value){
		_value = value;
	}

	@Override
	public String toString() {
		String string = null;

		switch (this) {
			case VIEW: string = "Collection"; break;
			case CARD_TEMPLATE: string = "CardTemplate"; break;
			case LAYOUT: string = "Layout"; break;
			case ARTICLE: string = "Article"; break;
			case BANNER: string = "Banner"; break;
			case DYNAMIC_BANNER: string = "DynamicBanner"; break;
			case PUBLICATION: string = "Publication"; break;
			case SHARED_RESOURCE: string = "SharedResource"; break;
			case FILTERED_COLLECTION: string = "FilteredCollection"; break;
		}

		return string;
	}

	public String toEdsIdString() {
		String string = null;

		// Filtered collections share the view prefix with plain collections. Every other type
		// reuses its toString name; for example, BANNER gives "Banner".
		switch (this) {
			case VIEW:
			case FILTERED_COLLECTION: string = "view"; break;
			default: string = toString(); break;
		}

		return string;
	}

	public static EntityType parse(String value){
		for(EntityType entityType : EntityType.values()){
			if(entityType._value.equalsIgnoreCase(value))
				return entityType;
		}

		// Handles the name toString gives VIEW, so parse("Collection") returns VIEW. Any other
		// unmatched value, including null, yields null.
		return "collection".equalsIgnoreCase(value) ? VIEW : null;
	}

	public static EntityType parse(Entity entity) {
		// The first matching instanceof wins, so FilteredCollection is tested before Collection. A
		// null entity matches nothing and yields null.
		return entity instanceof Article ? ARTICLE :
			entity instanceof FilteredCollection ? FILTERED_COLLECTION :
			entity instanceof Collection ? VIEW :
			entity instanceof CardTemplate ? CARD_TEMPLATE :
			entity instanceof Layout ? LAYOUT :
			entity instanceof Banner ? BANNER :
			entity instanceof DynamicBanner ? DYNAMIC_BANNER :
			entity instanceof Publication ? PUBLICATION :
			entity instanceof SharedResource ? SHARED_RESOURCE :
			null;
	}
	
}
