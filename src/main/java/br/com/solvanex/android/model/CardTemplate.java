/*
 * Stores a card layout template as an ORMLite row and turns it into distilled layouts for
 * particular card grids. Instances come either from a parsed CardTemplateDescriptor (the second
 * constructor, or updateWith on an existing one) or from the database through the no-argument
 * constructor, which marks them as already persisted. Static state is shared by every instance:
 * the lazily created DAO, the counter behind the unique index column, and DATABASE_LOCK. The
 * static persistence manager must be injected before getDao is first called. distill hands the
 * template to CardTemplateDistiller and caches the result under a matrix-and-dimension key, which
 * hasDistilled and getDistilled read back.
 */
package br.com.solvanex.android.model;

import android.util.DisplayMetrics;

import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.browseview.utils.CardTemplateDistiller;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.vo.CardTemplateDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.persistence.ModelObjectCache;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.persistence.Persistent;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.EntityDeliveryServiceParserException;
import br.com.solvanex.android.utils.ModificationKey;
import br.com.solvanex.android.utils.PrimitiveUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class CardTemplate extends Entity<CardTemplate> implements Persistent {

	/**
	 * Set by the generated static injection; getDao uses it on its first call, so that injection
	 * has to run first.
	 */
	@Inject static PersistenceManager _persistenceManager;
	/**
	 * Created on the first getDao call and reused for every later call and every instance.
	 */
	static Dao<CardTemplate, String> _dao = null;
	/**
	 * -1 means the counter has not yet been seeded from the table's row count.
	 */
	private static int _count = -1;
	/**
	 * Shared by all instances for database work; getDatabaseLock hands the same object to the base
	 * class.
	 */
	public static final Object DATABASE_LOCK = new Object();
	
	public static Dao<CardTemplate, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(CardTemplate.class, "CardTemplate");
		}
		
		return _dao;
	}
	
	/**
	 * Hands out values for the unique index column. The first call seeds the counter with the
	 * table's row count, so with 5 stored rows this call returns 5 and the next returns 6, because
	 * the post-increment returns the value before advancing it. The class-level synchronization
	 * keeps two callers from receiving the same value.
	 */
	public static synchronized int getNextIndex() throws SQLException {
		if (_count == -1) {
			synchronized(DATABASE_LOCK) {
				_count = (int) getDao().countOf();
			}
		}
		
		return _count++;
	}
	
	/**
	 * Used only by jsonToDescriptor; the generated inject adapter sets it on each instance.
	 */
	@Inject EntityDeliveryServiceParser _entityParser;

	/**
	 * Set to true only in the descriptor constructor.
	 */
	private AtomicBoolean _hasLoadedPublication = new AtomicBoolean(false);

	/**
	 * Keyed by the matrix hash code, "_" and the dimension's string form. The map has no
	 * DatabaseField annotation, so it lives only in memory and starts empty after a load.
	 */
	private Map<String, DistilledCardTemplate> _distilledCache = new HashMap<String, DistilledCardTemplate>();
	
	/**
	 * Values come from getNextIndex, and the unique constraint means two templates must not share
	 * one.
	 */
	@DatabaseField(columnName = "index", unique = true) private int _index;
	@DatabaseField(columnName = "width") private int _width;
	@DatabaseField(columnName = "height") private int _height;
	@DatabaseField(columnName = "cardBlueprint") private CardBlueprint _blueprint;
	@DatabaseField(columnName = "backgroundColor") private int _backgroundColor;
	/**
	 * The maps are stored as serialized values. getBorder, getMargin and getPadding call get on
	 * them directly, so each map has to be set before those getters are used.
	 */
	@DatabaseField(columnName = "borders", dataType = DataType.SERIALIZABLE) private HashMap<Layout, CardTemplateDescriptor.Border> _borders;
	@DatabaseField(columnName = "margins", dataType = DataType.SERIALIZABLE) private HashMap<Layout, String> _margins;
	@DatabaseField(columnName = "padding", dataType = DataType.SERIALIZABLE) private HashMap<Layout, String> _padding;
	@DatabaseField(columnName = "image", dataType = DataType.SERIALIZABLE) private CardTemplateDescriptor.TemplateImage _image;
	@DatabaseField(columnName = "metadataGroup", dataType = DataType.SERIALIZABLE) private CardTemplateDescriptor.MetadataGroup _metadataGroup;
	
	/**
	 * Rows read from the database go through this constructor, so the entity starts out marked as
	 * persisted.
	 */
	public CardTemplate() {
		super();
		_persisted.set(true);
	}
	
	/**
	 * If index generation fails, the error is only logged and _index keeps 0. The maps, image and
	 * metadata group are the descriptor's own objects, so changing them afterwards also changes
	 * this template.
	 */
	public CardTemplate(CardTemplateDescriptor desc) {
		super(desc);
		try {
			_index = getNextIndex();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to generate new unique CardTemplate index");
		}
		_width = PrimitiveUtils.safeAssign(desc.width);
		_height = PrimitiveUtils.safeAssign(desc.height);
		_blueprint = desc.blueprint;
		_backgroundColor = PrimitiveUtils.safeAssign(desc.backgroundColor);
		_borders = desc.borders;
		_margins = desc.margins;
		_padding = desc.padding;
		_image = desc.image;
		_metadataGroup = desc.metadataGroup;
		
		_hasLoadedPublication.set(true);
	}
	
	@Override
	public void postConstruct() {
		super.postConstruct();
		// Registers this instance in the DAO's object cache under its id. If the DAO cannot be
		// obtained, the error is logged and the instance stays out of the cache.
		try {
			((ModelObjectCache) getDao().getObjectCache()).silentPut(CardTemplate.class, this.getId(), this);
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a CardTemplate to the ModelObjectCache");
		}
	}
	
	@Override
	public String getType() {
		return "CardTemplate";
	}
	
	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json)
			throws EntityDeliveryServiceParserException {
		return _entityParser.parseCardTemplate(json);
	}
	
	@Override
	public List<PropertyChange<CardTemplate>> updateWith(ModificationKey key, Object caller,
			EntityDescriptor desc, boolean suppressChangeSignal) {
		// Only descriptor fields that are present are applied. Width, height, blueprint and
		// background color are recorded only when they differ, so a width of 300 updated to 300
		// adds nothing. Borders, margins, padding, image and metadata group are replaced and
		// recorded whenever they are non-null, even when equal.
		if (!(desc instanceof CardTemplateDescriptor)) {
			throw new IllegalArgumentException("You must provide a CardTemplateDescriptor to update a CardTemplate");
		}
		
		CardTemplateDescriptor templateDesc = (CardTemplateDescriptor) desc;
		
		// The lock is taken before the try block, so the unlock in finally always matches a lock
		// that is actually held.
		_writeLock.lock();
		List<PropertyChange<CardTemplate>> changeList = new ArrayList<PropertyChange<CardTemplate>>();
		try {
			// Passing true stops the base class from signalling by itself, so its changes and this
			// class's changes go out together in a single dispatch.
			changeList = super.updateWith(key, caller, desc, true);
			if (templateDesc.width != null && !templateDesc.width.equals(_width)) {
				changeList.add(new PropertyChange<CardTemplate>(this, "width", this._width, templateDesc.width, caller));
				this._width = templateDesc.width;
			}	
			
			if (templateDesc.height != null && !templateDesc.height.equals(_height)) {
				changeList.add(new PropertyChange<CardTemplate>(this, "height", this._height, templateDesc.height, caller));
				this._height = templateDesc.height;
			}	
			
			if (templateDesc.blueprint != null && !templateDesc.blueprint.equals(_blueprint)) {
				changeList.add(new PropertyChange<CardTemplate>(this, "cardBlueprint", this._blueprint, templateDesc.blueprint, caller));
				this._blueprint = templateDesc.blueprint;
			}	
			
			if (templateDesc.backgroundColor != null && !templateDesc.backgroundColor.equals(_backgroundColor)) {
				changeList.add(new PropertyChange<CardTemplate>(this, "backgroundColor", this._backgroundColor, templateDesc.backgroundColor, caller));
				this._backgroundColor = templateDesc.backgroundColor;
			}
			
			if (templateDesc.borders != null) {
				changeList.add(new PropertyChange<CardTemplate>(this, "borders", this._borders, templateDesc.borders, caller));
				this._borders = templateDesc.borders;
			}	
			
			if (templateDesc.margins != null) {
				changeList.add(new PropertyChange<CardTemplate>(this, "margins", this._margins, templateDesc.margins, caller));
				this._margins = templateDesc.margins;
			}	
			
			if (templateDesc.padding != null) {
				changeList.add(new PropertyChange<CardTemplate>(this, "padding", this._padding, templateDesc.padding, caller));
				this._padding = templateDesc.padding;
			}	
			
			if (templateDesc.image != null) {
				changeList.add(new PropertyChange<CardTemplate>(this, "image", this._image, templateDesc.image, caller));
				this._image = templateDesc.image;
			}	
			
			if (templateDesc.metadataGroup != null) {
				changeList.add(new PropertyChange<CardTemplate>(this, "metadataGroup", this._metadataGroup, templateDesc.metadataGroup, caller));
				this._metadataGroup = templateDesc.metadataGroup;
			}	

			// Any recorded change marks the entity as needing another save.
			if (!changeList.isEmpty()) {
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
			
			// Dispatch happens after the unlock, so listeners run without holding the write lock.
			// Because it sits in finally, it also fires if an exception follows changes that were
			// already collected.
			if (!changeList.isEmpty() && !suppressChangeSignal) {
				_changedSignal.dispatch(changeList);
			}
		}
		
		return changeList;
	}

	public int getIndex() {
		return _index;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}
	
	/**
	 * Returns null for a side that has no entry in the map.
	 */
	public String getMargin(Layout margin) {
		return _margins.get(margin);
	}
	
	public String getPadding(Layout padding) {
		return _padding.get(padding);
	}

	public CardBlueprint getBlueprint() {
		return _blueprint;
	}

	public int getBackgroundColor() {
		return _backgroundColor;
	}

	public CardTemplateDescriptor.Border getBorder(Layout side) {
		return _borders.get(side);
	}
	
	public CardTemplateDescriptor.TemplateImage getImage() {
		return _image;
	}

	public CardTemplateDescriptor.MetadataGroup getMetadataGroup() {
		return _metadataGroup;
	}

	@Override
	protected Dao<CardTemplate, String> getInternalDao() throws SQLException {
		return getDao();
	}

	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}
	
	/**
	 * The key uses only the matrix hash code, so two matrices with equal hash codes and the same
	 * dimension share one cache entry.
	 */
	public boolean hasDistilled(CardMatrix matrix, Dimension dimension) {
		return _distilledCache.containsKey(matrix.hashCode() + "_" + dimension);
	}
	
	public DistilledCardTemplate getDistilled(CardMatrix matrix, Dimension dimension) {
		return _distilledCache.get(matrix.hashCode() + "_" + dimension);
	}
	
	public void distill(DistilledCardTemplate distilled, int cellWidth, int cellHeight, int margin, int gutter, int numColumns, DisplayMetrics displayMetrics, CardMatrix matrix, Dimension dimension) {
		// A shell template is only logged, and nothing is cached for this key.
		if (isShell()) {
			DpsLog.e(DpsLogCategory.BROWSE_VIEW, getName() + " [" + getId() + "] Attempting to distill shell template!");
		} else {
			CardTemplateDistiller.distill(distilled, this, cellWidth, cellHeight, margin, gutter, numColumns, displayMetrics);
			// A later call with the same matrix and dimension replaces the earlier cached result.
			_distilledCache.put(matrix.hashCode() + "_" + dimension, distilled);
		}
	}
	
	public static enum TextAlignment {
		LEFT, CENTER, RIGHT;
		
		/**
		 * Accepts only the exact strings "left", "center" and "right". Any other string is logged
		 * and yields null, and a null argument throws NullPointerException at equals.
		 */
		public static TextAlignment parse(String align) {
			TextAlignment alignment = null;
			
			if (align.equals("left")) {
				alignment = TextAlignment.LEFT;
			} else if (align.equals("center")) {
				alignment = TextAlignment.CENTER;
			} else if (align.equals("right")) {
				alignment = TextAlignment.RIGHT;
			} else {
				DpsLog.e(DpsLogCategory.PARSING, "Invalid Card Template Text Alignment: " + align);
			}
			
			return alignment;
		}
	}
	
	public static enum GroupAlignment {
		TOP, CENTER, BOTTOM;
		
		/**
		 * The string "middle", not "center", maps to CENTER; anything unrecognized is logged and
		 * returns null.
		 */
		public static GroupAlignment parse(String align) {
			GroupAlignment alignment = null;
			
			if (align.equals("top")) {
				alignment = GroupAlignment.TOP;
			} else if (align.equals("middle")) {
				alignment = GroupAlignment.CENTER;
			} else if (align.equals("bottom")) {
				alignment = GroupAlignment.BOTTOM;
			} else {
				DpsLog.e(DpsLogCategory.PARSING, "Invalid Card Template Metadata Alignment: " + align);
			}
			
			return alignment;
		}
	}
	
	public static enum Layout {
		LEFT, RIGHT, TOP, BOTTOM;
	}

	public static enum CardBlueprint {
		IMAGE_ON_TOP,
		IMAGE_ON_LEFT,
		IMAGE_ON_RIGHT,
		FULL_IMAGE,
		METADATA_ONLY;
		
		/**
		 * Maps layout strings to blueprints, for example "no-image" to METADATA_ONLY and
		 * "image-left" to IMAGE_ON_LEFT; any other string is logged and returns null.
		 */
		public static CardBlueprint parse(String layout) {
			CardBlueprint blueprint = null;
			
			if (layout.equals("no-image")) {
				blueprint = CardBlueprint.METADATA_ONLY;
			} else if (layout.equals("full-image")) {
				blueprint = CardBlueprint.FULL_IMAGE;
			} else if (layout.equals("image-top")) {
				blueprint = CardBlueprint.IMAGE_ON_TOP;
			} else if (layout.equals("image-left")) {
				blueprint = CardBlueprint.IMAGE_ON_LEFT;
			} else if (layout.equals("image-right")) {
				blueprint = CardBlueprint.IMAGE_ON_RIGHT;
			} else {
				DpsLog.e(DpsLogCategory.PARSING, "Invalid Card Template Layout Specified: " + layout);
			}

			return blueprint;
		}
	}
}
