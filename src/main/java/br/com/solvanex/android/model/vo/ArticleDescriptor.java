/*
 * Holds the parsed attributes of one article on top of the inherited dynamic-content and content
 * fields: page count, tiles, layout policy, format version, assets, overlays, dimensions, text and
 * orientation. Every field is public and mutable and there is no logic, so whatever fills the
 * object sets the values directly.
 */
package br.com.solvanex.android.model.vo;

import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.articlemodel.LayoutType;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.articlemodel.parser.ContentStackAsset;
import br.com.solvanex.android.model.Tile;
import br.com.solvanex.android.model.enums.Orientation;
import br.com.solvanex.android.utils.Version;

import java.util.List;

public class ArticleDescriptor extends DynamicContentDescriptor {

	public Boolean hideFromBrowsePage = null;
	public String accessState = null;
	public Boolean includeInHome = null;
	public Boolean isFitToScreen = null;
	public Integer pages = null;
	public List<Tile> tiles = null;
	public LayoutType layoutPolicy = null;
	public Boolean isSmoothscrolling = null;
	public Version formatVersion = null;
	public List<ContentStackAsset> assets = null;
	public List<Overlay> overlays = null;
	public Dimension dimensions = null;
	/**
	 * Unlike the other boxed fields, which start as null, isParsed starts as false.
	 */
	public Boolean isParsed = false;
	public String articleText = null;
	
	public Orientation orientation = null;

	public Boolean isLegacyFolioFormat = null;
	public Boolean isMigrated = null;
	public Boolean isServedFromPhoneGap = null;
	

}
