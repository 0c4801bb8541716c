/*
 * Article entity stored in its own ORMLite table, holding its own persisted flags and the results
 * of parsing its content. A descriptor from the delivery service builds an article or updates one
 * through updateWith. updateWith merges under the write lock, collects a PropertyChange per
 * changed field, marks the article unpersisted and dispatches the changes after unlocking unless
 * told not to. Getters read under the read lock, except isParsed, which relies on a volatile flag.
 * The class also builds the product-ids href from the publication's template, starts the refresh
 * of those ids, and loads shared-resource rows on first request.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.articlemodel.LayoutType;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.ArticlePreviewResponse;
import br.com.solvanex.android.model.enums.AccessState;
import br.com.solvanex.android.model.enums.EntityType;
import br.com.solvanex.android.model.enums.Orientation;
import br.com.solvanex.android.model.joins.ArticleSharedResource;
import br.com.solvanex.android.model.joins.DynamicContentSharedResource;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.vo.ArticleDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.download.RefreshProductIdsOperation;
import br.com.solvanex.android.persistence.ModelObjectCache;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.EntityDeliveryServiceParserException;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.ModificationKey;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * An article: downloadable content opened from a card. What the article and overlays xml yield
 * (tiles, overlays, dimensions) holds Rects and Uris, so it stays in memory only and the content
 * is parsed again after a restart; isParsed is therefore an in-memory flag.
 */
@DatabaseTable
public class Article extends DynamicContent<Article> {

	/**
	 * Shared by every Article; null until the first getDao call creates it.
	 */
	static Dao<Article, String> _dao = null;

	/**
	 * Creates the DAO lazily; the static PersistenceManager must be injected first.
	 */
	public static Dao<Article, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Article.class, "Article");
		}
		return _dao;
	}

	/**
	 * Guards Article table access and is handed to the base class through getDatabaseLock.
	 */
	public static final Object DATABASE_LOCK = new Object();

	@Inject static PersistenceManager _persistenceManager;

	/**
	 * Per-instance dependencies: the parser backs jsonToDescriptor and HttpUtils expands the
	 * product-ids template.
	 */
	@Inject EntityDeliveryServiceParser _entityParser;
	@Inject HttpUtils _httpUtils;

	/**
	 * The four persisted flags are all false until a descriptor sets them; a null descriptor value
	 * means false in the constructor and "unchanged" in updateWith.
	 */
	@DatabaseField(columnName = "hideFromBrowsePage")
	protected boolean _hideFromBrowsePage = false;

	@DatabaseField(columnName = "isLegacyFolioFormat")
	protected boolean _isLegacyFolioFormat = false;

	@DatabaseField(columnName = "isMigrated")
	protected boolean _isMigrated = false;

	@DatabaseField(columnName = "isServedFromPhoneGap")
	protected boolean _isServedFromPhoneGap = false;

	// Results of parsing the article xml; kept in memory only (see the class comment).
	private volatile boolean _isArticleParsed = false;
	/**
	 * Start as empty lists rather than null, so getTiles and getOverlays never return null before
	 * parsing.
	 */
	private List<Tile> _tiles = new ArrayList<Tile>();
	private List<Overlay> _overlays = new ArrayList<Overlay>();
	private Dimension _dimensions = null;
	private LayoutType _layoutPolicy = null;
	private boolean _isSmoothscrolling = false;
	private boolean _isFitToScreen = false;
	private Orientation _orientation = null;
	private String _articleText = null;

	@Override
	protected Dao<Article, String> getInternalDao() throws SQLException {
		return Article.getDao();
	}

	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}

	/**
	 * No-argument constructor used when loading from the database.
	 */
	Article() {
	}

	public Article(ArticleDescriptor desc) {
		super(desc);
		// Access state is taken from the descriptor only for articles that are not sideloaded, the
		// same rule updateWith follows.
		if (!isSideloaded()) {
			_accessState = AccessState.parse(desc.accessState);
		}
		if (desc.links != null) {
			// Of all the descriptor's links, only "folio" supplies the manifest href.
			LinkDescriptor folio = desc.links.get("folio");
			if (folio != null) {
				_manifestHref = folio.href;
			}
		}
		// Each Boolean wrapper collapses to a primitive: null or false gives false, and only
		// Boolean.TRUE gives true.
		_hideFromBrowsePage = desc.hideFromBrowsePage != null && desc.hideFromBrowsePage;
		_isLegacyFolioFormat = desc.isLegacyFolioFormat != null && desc.isLegacyFolioFormat;
		_isMigrated = desc.isMigrated != null && desc.isMigrated;
		_isServedFromPhoneGap = desc.isServedFromPhoneGap != null && desc.isServedFromPhoneGap;
		if (desc.isParsed != null && desc.isParsed) {
			// A descriptor that already carries parse results fills the in-memory fields at
			// construction, so no later parse is needed for this instance.
			applyParsedContent(desc);
		}
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		// A failure here is only logged, so construction still succeeds without a cache entry.
		try {
			((ModelObjectCache) getInternalDao().getObjectCache()).silentPut(Article.class, getId(), this);
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an Article to the ModelObjectCache");
		}
	}

	@Override
	public String getType() {
		return "Article";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
		return _entityParser.parseArticle(json);
	}

	/**
	 * Takes a delivery service descriptor, the reader's parse result (isParsed set) or a
	 * descriptor carrying only product ids; null fields leave the article unchanged.
	 */
	@Override
	public List<PropertyChange<Article>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
		// The type check runs before any lock is taken, so a wrong descriptor throws with nothing
		// changed.
		if (!(desc instanceof ArticleDescriptor)) {
			throw new IllegalArgumentException("You must provide an ArticleDescriptor to update an Article");
		}
		ArticleDescriptor articleDescriptor = (ArticleDescriptor) desc;

		_writeLock.lock();
		// Initialised before the try so the finally block can test it even when the super call
		// throws.
		List<PropertyChange<Article>> changeList = new ArrayList<PropertyChange<Article>>();
		try {
			// The base change signal is suppressed so base and Article changes go out once,
			// together, from the finally block below.
			changeList = super.updateWith(key, caller, desc, true);
			AccessState accessState = AccessState.parse(articleDescriptor.accessState);
			// A null parse result leaves the state untouched, and sideloaded articles never take a
			// state from an update.
			if (accessState != null && accessState != _accessState && !isSideloaded()) {
				changeList.add(new PropertyChange<Article>(this, "accessState", _accessState, accessState, caller));
				_accessState = accessState;
			}

			if (articleDescriptor.links != null) {
				Map<String, LinkDescriptor> links = articleDescriptor.links;
				LinkDescriptor folio = links.get("folio");
				// A missing or null folio href never clears the stored manifest href; only a
				// different non-null href is recorded.
				if (folio != null && folio.href != null && !folio.href.equals(_manifestHref)) {
					changeList.add(new PropertyChange<Article>(this, "manifestHref", _manifestHref, folio.href, caller));
					_manifestHref = folio.href;
				}
			}

			// The comparison unboxes the Boolean: descriptor false against a stored true records a
			// change from true to false.
			if (articleDescriptor.hideFromBrowsePage != null && articleDescriptor.hideFromBrowsePage != _hideFromBrowsePage) {
				changeList.add(new PropertyChange<Article>(this, "hideFromBrowsePage", _hideFromBrowsePage, articleDescriptor.hideFromBrowsePage, caller));
				_hideFromBrowsePage = articleDescriptor.hideFromBrowsePage;
			}
			if (articleDescriptor.isLegacyFolioFormat != null && articleDescriptor.isLegacyFolioFormat != _isLegacyFolioFormat) {
				changeList.add(new PropertyChange<Article>(this, "isLegacyFolioFormat", _isLegacyFolioFormat, articleDescriptor.isLegacyFolioFormat, caller));
				_isLegacyFolioFormat = articleDescriptor.isLegacyFolioFormat;
			}
			if (articleDescriptor.isMigrated != null && articleDescriptor.isMigrated != _isMigrated) {
				changeList.add(new PropertyChange<Article>(this, "isMigrated", _isMigrated, articleDescriptor.isMigrated, caller));
				_isMigrated = articleDescriptor.isMigrated;
			}
			if (articleDescriptor.isServedFromPhoneGap != null && articleDescriptor.isServedFromPhoneGap != _isServedFromPhoneGap) {
				changeList.add(new PropertyChange<Article>(this, "isServedFromPhoneGap", _isServedFromPhoneGap, articleDescriptor.isServedFromPhoneGap, caller));
				_isServedFromPhoneGap = articleDescriptor.isServedFromPhoneGap;
			}

			// Only isParsed == true applies parse results; false or null never clears them here,
			// which only setArticleAndOverlaysXmlParsed can do.
			if (articleDescriptor.isParsed != null && articleDescriptor.isParsed) {
				boolean wasParsed = _isArticleParsed;
				applyParsedContent(articleDescriptor);
				// Re-applying results to an already parsed article refreshes the fields but adds
				// no isParsed change, so listeners see that change only on the first transition.
				if (!wasParsed) {
					changeList.add(new PropertyChange<Article>(this, "isParsed", false, true, caller));
				}
			}

			if (!changeList.isEmpty()) {
				// Any change, base-class ones included, marks the article as no longer matching
				// its stored row.
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
			// Runs after the lock is released, so listeners run without it; changes collected
			// before an exception in the body are still dispatched.
			if (!changeList.isEmpty() && !suppressChangeSignal) {
				_changedSignal.dispatch(changeList);
			}
		}
		return changeList;
	}

	/**
	 * Copies the reader's results; fields the reader left null keep their value.
	 */
	private void applyParsedContent(ArticleDescriptor desc) {
		// Each field is replaced only when the reader supplied it; the lists are copied, so later
		// edits to the descriptor's lists do not reach the article.
		if (desc.tiles != null) {
			_tiles = new ArrayList<Tile>(desc.tiles);
		}
		if (desc.overlays != null) {
			_overlays = new ArrayList<Overlay>(desc.overlays);
		}
		if (desc.dimensions != null) {
			_dimensions = desc.dimensions;
		}
		if (desc.layoutPolicy != null) {
			_layoutPolicy = desc.layoutPolicy;
		}
		if (desc.isSmoothscrolling != null) {
			_isSmoothscrolling = desc.isSmoothscrolling;
		}
		if (desc.isFitToScreen != null) {
			_isFitToScreen = desc.isFitToScreen;
		}
		if (desc.orientation != null) {
			_orientation = desc.orientation;
		}
		if (desc.articleText != null) {
			_articleText = desc.articleText;
		}
		// Written last on purpose: the flag is volatile and isParsed reads it without the lock, so
		// a thread that sees true also sees the fields written above.
		_isArticleParsed = true;
	}

	/**
	 * Marks an article whose content needs no article xml (an HTML article) as parsed.
	 */
	public void setArticleAndOverlaysXmlParsed(ModificationKey key, Object caller, boolean parsed) {
		// The key is checked before locking; a wrong key throws and changes nothing.
		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		List<PropertyChange<Article>> changes = new ArrayList<PropertyChange<Article>>();
		_writeLock.lock();
		try {
			// Setting the current value again yields no change and no signal; clearing the flag
			// leaves tiles, overlays and the other parsed fields in place.
			if (_isArticleParsed != parsed) {
				changes.add(new PropertyChange<Article>(this, "isParsed", _isArticleParsed, parsed, caller));
				_isArticleParsed = parsed;
			}
		} finally {
			_writeLock.unlock();
		}
		if (!changes.isEmpty()) {
			// This path has no suppress option, so any change is always dispatched, after the lock
			// is released.
			_changedSignal.dispatch(changes);
		}
	}

	/**
	 * True once the article xml (or, for HTML, the manifest) has been parsed in this process.
	 */
	@Override
	public boolean isParsed() {
		// Read without the lock; the volatile flag gives visibility on its own.
		return _isArticleParsed;
	}

	public boolean hideFromBrowsePage() {
		_readLock.lock();
		try {
			return _hideFromBrowsePage;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * A metered article can be previewed while the reader still has previews left in the current
	 * period, or when this article already used one. Anything else cannot.
	 */
	public boolean canPreview() {
		// Any state other than METERED, or no entitlement service, rules out a preview at once.
		if (getAccessState() != AccessState.METERED || _contentEntitlementService == null) {
			return false;
		}
		ArticlePreviewResponse preview = _contentEntitlementService.getArticlePreviewResponse();
		if (preview == null || !preview.enabled) {
			return false;
		}
		// For example, remainingPreviews 0 with this entity id in consumedPreviews gives true;
		// remainingPreviews 0 with consumedPreviews null gives false.
		return preview.remainingPreviews > 0
				|| (preview.consumedPreviews != null && preview.consumedPreviews.contains(getEntityId()));
	}

	public String getArticleText() {
		_readLock.lock();
		try {
			return _articleText;
		} finally {
			_readLock.unlock();
		}
	}

	public Dimension getDimensions() {
		_readLock.lock();
		try {
			return _dimensions;
		} finally {
			_readLock.unlock();
		}
	}

	public LayoutType getLayoutPolicy() {
		_readLock.lock();
		try {
			return _layoutPolicy;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Never null; empty until the article has been parsed.
	 */
	public List<Tile> getTiles() {
		_readLock.lock();
		try {
			// Returns the list object itself; applyParsedContent swaps in a new list instead of
			// changing this one, so a list already returned keeps its old contents.
			return _tiles;
		} finally {
			_readLock.unlock();
		}
	}

	public List<Overlay> getOverlays() {
		_readLock.lock();
		try {
			return _overlays;
		} finally {
			_readLock.unlock();
		}
	}

	public Orientation getOrientation() {
		_readLock.lock();
		try {
			return _orientation;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isFitToScreen() {
		_readLock.lock();
		try {
			return _isFitToScreen;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isLegacyFolioFormat() {
		_readLock.lock();
		try {
			return _isLegacyFolioFormat;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isMigrated() {
		_readLock.lock();
		try {
			return _isMigrated;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isServedFromPhoneGap() {
		_readLock.lock();
		try {
			return _isServedFromPhoneGap;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isSmoothscrolling() {
		_readLock.lock();
		try {
			return _isSmoothscrolling;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * The publication's product-ids href template filled in for this article; null when the
	 * publication or its link is not known.
	 */
	public String getProductIdsHref() {
		// Each step may be null; a missing reference, publication or template makes the method
		// return null.
		UnversionedReference<Publication> reference = getPublication();
		Publication publication = reference == null ? null : reference.getCurrent();
		String template = publication == null ? null : publication.getGetArticleProductIdsHref();
		if (template == null) {
			return null;
		}
		Map<String, String> vars = new HashMap<String, String>();
		// These four variables are handed with the template to HttpUtils.expandTemplates, which
		// builds the href.
		vars.put("entityName", getName());
		vars.put("entityId", getEntityId());
		vars.put("entityType", EntityType.ARTICLE.toEdsIdString().toLowerCase());
		vars.put("version", getVersion());
		return _httpUtils.expandTemplates(template, vars);
	}

	/**
	 * Starts fetching this article's product ids and returns the running operation.
	 */
	public RefreshProductIdsOperation refreshProductIds() {
		// Each call creates and starts a new operation; calling twice runs two fetches.
		RefreshProductIdsOperation operation = _operationFactory.createRefreshProductIdsOperation(this);
		try {
			operation.start(_executor);
		} catch (Operation.DoubleStartException e) {
			DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
		}
		return operation;
	}

	@Override
	public List<DynamicContentSharedResource> getSharedResources() {
		// Locks on the AtomicBoolean itself, so concurrent first callers wait for the single load
		// rather than each running the query.
		synchronized (_haveLoadedSharedResources) {
			// The flag is set before the query, so a failed load is logged and never retried.
			if (!_haveLoadedSharedResources.getAndSet(true)) {
				try {
					synchronized (ArticleSharedResource.DATABASE_LOCK) {
						// Appends every shared-resource row whose dynamicContent column refers to
						// this article, holding that table's own lock during the query.
						_sharedResources.addAll(ArticleSharedResource.getDao().queryBuilder().where().eq("dynamicContent", this).query());
					}
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load ArticleSharedResource from Database");
				}
			}
		}

		_readLock.lock();
		try {
			// The live list is returned, not a copy.
			return _sharedResources;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	public String toString() {
		// The hash code separates two instances that carry the same id.
		return "[Article " + this.getId() + " -- " + this.hashCode() + "]";
	}
}
