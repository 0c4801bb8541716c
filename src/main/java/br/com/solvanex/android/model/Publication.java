/*
 * Publication is an entity stored through ORMLite. It is built either from a parsed
 * PublicationDescriptor or by ORMLite through the no-argument constructor, and its fields are
 * guarded by the inherited read and write locks. A descriptor-built instance keeps its top-level
 * content descriptor in memory until postConstruct turns it into a filtered Collection wrapped in
 * a CollectionElement and persists both. updateWith merges a later descriptor field by field,
 * returns a PropertyChange for each value that changed, and marks the entity as unpersisted. Rows
 * loaded from the database fill the top-level element lazily on the first getTopLevelContent call.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.vo.CollectionDescriptor;
import br.com.solvanex.android.model.vo.ContentDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;
import br.com.solvanex.android.model.vo.PublicationDescriptor;
import br.com.solvanex.android.persistence.ModelObjectCache;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.EntityDeliveryServiceParserException;
import br.com.solvanex.android.utils.ModificationKey;
import br.com.solvanex.android.utils.PrimitiveUtils;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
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
public class Publication extends Entity<Publication> {

	/**
	 * The Dao is created on the first getDao call from the statically injected PersistenceManager,
	 * so static injection must have run before any database access; later calls reuse the same
	 * Dao.
	 */
	static Dao<Publication, String> _dao = null;
	/**
	 * This single monitor is shared by every Publication instance and is handed out through
	 * getDatabaseLock.
	 */
	public static final Object DATABASE_LOCK = new Object();
	public static Dao<Publication, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Publication.class,
					"Publication");
		}
		return _dao;

	}
	
	/**
	 * Because the field is static, Publication$$StaticInjection fills it once for the whole class
	 * rather than once per instance.
	 */
	@Inject static PersistenceManager _persistenceManager;
	@Inject EntityFactory _entityFactory;
	@Inject EntityDeliveryServiceParser _entityParser;

	@DatabaseField(columnName = "title")
	private String _title;
	@DatabaseField(columnName = "getEntityHref")
	private String _getEntityHref = null;
	@DatabaseField(columnName = "searchHref")
	private String _searchHref = null;
	/**
	 * The element is stored as a foreign reference to a CollectionElement row. ORMLite fills only
	 * its id when it loads a Publication, which is why getTopLevelContent reloads it.
	 */
	@DatabaseField(foreign = true, columnName = "topLevelContent")
	private CollectionElement _topLevelContent;
	@DatabaseField(columnName = "isSocialSharingEnabled")
	private boolean _isSocialSharingEnabled;
    @DatabaseField(columnName = "logo")
    private String _logoHref;
    @DatabaseField(columnName = "pushEndpointHref")
    private String _pushEndpointHref;
    @DatabaseField(columnName = "getArticleProductIdsHref")
    private String _getArticleProductIdsHref;
    @DatabaseField(columnName = "isSearchEnabled")
    private boolean _isSearchEnabled;

    /**
     * The flag becomes true once _topLevelContent holds a complete element. The descriptor
     * constructor sets it at once, while the ORMLite constructor leaves it false so that the first
     * getTopLevelContent call loads the row.
     */
    private AtomicBoolean _hasLoadedTopLevelContent = new AtomicBoolean(false);
	/**
	 * This is not a database column, so only instances built from a descriptor have it;
	 * postConstruct and isSimilar read it.
	 */
	private ContentDescriptor _topLevelContentDescriptor = null;
	
	
	// required by ORMLite
	Publication() {

	}

	/**
	 * The constructor copies the title, the social sharing flag and the known link hrefs from the
	 * descriptor; any link key that is absent leaves the matching href null.
	 */
	public Publication(PublicationDescriptor desc) {
		super(desc);
		_title = desc.title;
		_isSocialSharingEnabled = PrimitiveUtils.safeAssign(desc.socialSharingEnabled);
		// postConstruct builds the top-level element from the descriptor, so nothing needs to be
		// loaded from the database later.
		_hasLoadedTopLevelContent.set(true);
		
		if (desc.links != null) {
			Map<String, LinkDescriptor> links = desc.links;
			if (links.containsKey("getEntity")) {
				_getEntityHref = links.get("getEntity").href;
            }
            if (links.containsKey("logo")) {
                _logoHref = desc.links.get("logo").href;
            }
            if (links.containsKey("search")) {
                _searchHref = desc.links.get("search").href;
            }
            if (links.containsKey("registerDeviceForPushNotifications")) {
                _pushEndpointHref = desc.links.get("registerDeviceForPushNotifications").href;
            }
            if (links.containsKey("getArticleProductIds")) {
				_getArticleProductIdsHref = links.get("getArticleProductIds").href;
			}
        }
        _isSearchEnabled = getIsSearchEnabledFromDesc(desc);
        // The chosen top-level descriptor is tagged with this publication's id. A missing
        // descriptor is only logged, and not at all when the descriptor is a shell.
        _topLevelContentDescriptor = getTopLevelContentDescriptor(desc);
        if (_topLevelContentDescriptor == null) {
            if (!desc.isShell)
                DpsLog.e(DpsLogCategory.PARSING, "Publication doesn't appear to have any topLevelContent");
        } else
            _topLevelContentDescriptor.publicationId = getId();
    }

	/**
	 * This first registers the instance in the Dao's ModelObjectCache. Then, only for
	 * descriptor-built instances, it gets or creates the filtered collection for the top-level
	 * content and wraps it in a new CollectionElement.
	 */
	@Override
	public void postConstruct() {
		super.postConstruct();

		// Add self to model object cache
		try {
			((ModelObjectCache) getDao().getObjectCache()).silentPut(
					Publication.class, this.getId(), this);
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e,
					"Failed to add a Publication to the ModelObjectCache");
		}

		// Create or update the top level content filtered collection
		if (_topLevelContentDescriptor != null) {
			Collection collection = _entityFactory
					.getOrCreateFilteredCollection((CollectionDescriptor) _topLevelContentDescriptor);
			_topLevelContent = _entityFactory.createCollectionElement(null,
					collection, -1, 0, null, null);
			
			// The collection is persisted before the element that wraps it. A failure in either is
			// only logged, and _topLevelContent stays set in memory.
			try {
				collection.persist();
				_topLevelContent.persist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist topLevelContent element");
			}
		}
	}

	@Override
	public String getType() {
		return "Publication";
	}

	/**
	 * Any descriptor type other than PublicationDescriptor throws IllegalArgumentException before
	 * a lock is taken. Under the write lock, each field is compared with the descriptor; when they
	 * differ, a PropertyChange holding the old and new values is recorded before the field is
	 * overwritten.
	 */
	@Override
	public List<PropertyChange<Publication>> updateWith(
			ModificationKey modificationKey, Object caller,
			EntityDescriptor entity, boolean suppressChangeSignal) {

		if (!(entity instanceof PublicationDescriptor)) {
			throw new IllegalArgumentException(
					"You must provide an PublicationDescriptor to update a Publication");
		}

		PublicationDescriptor publicationDescriptor = (PublicationDescriptor) entity;

		this._writeLock.lock();
		List<PropertyChange<Publication>> changes = new ArrayList<PropertyChange<Publication>>();
		try {
			// The base class runs first with signals suppressed, and its change list becomes the
			// one this method extends and returns.
			changes = super.updateWith(
				modificationKey, caller, entity, true);
			// A null title in the descriptor keeps the current title rather than clearing it. The
			// same holds for a null social sharing flag and for absent link keys below.
			if (publicationDescriptor.title != null
					&& !publicationDescriptor.title.equals(_title)) {
				changes.add(new PropertyChange<Publication>(this, "title",
						_title, publicationDescriptor.title, caller));
				_title = publicationDescriptor.title;
			}
			if (publicationDescriptor.socialSharingEnabled != null &&
					!publicationDescriptor.socialSharingEnabled.equals(_isSocialSharingEnabled)) {
				changes.add(new PropertyChange<Publication>(this, "isSocialSharingEnabled",
						_isSocialSharingEnabled, publicationDescriptor.socialSharingEnabled, caller));
				_isSocialSharingEnabled = publicationDescriptor.socialSharingEnabled;
			}
			if (publicationDescriptor.links != null) {
				Map<String, LinkDescriptor> links = publicationDescriptor.links;
				String href;
				if (links.containsKey("getEntity")) {
					href = publicationDescriptor.links.get("getEntity").href;
					if (!href.equals(_getEntityHref)) {
						changes.add(new PropertyChange<Publication>(this,
								"getEntityHref", _getEntityHref, href, caller));
						_getEntityHref = href;
					}
				}

					if (links.containsKey("search")) {
						href = publicationDescriptor.links.get("search").href;
						if (!href.equals(_searchHref)) {
							changes.add(new PropertyChange<Publication>(this,
									"searchHref", _searchHref, href, caller));
							_searchHref = href;
						}
					}

					if (links.containsKey("registerDeviceForPushNotifications")) {
						href = publicationDescriptor.links.get("registerDeviceForPushNotifications").href;
						if (!href.equals(_pushEndpointHref)) {
							changes.add(new PropertyChange<Publication>(this,
									"pushEndpointHref", _pushEndpointHref, href, caller));
							_pushEndpointHref = href;
						}
					}

					if (links.containsKey("getArticleProductIds")) {
						href = publicationDescriptor.links.get("getArticleProductIds").href;
						if (!href.equals(_getArticleProductIdsHref)) {
							changes.add(new PropertyChange<Publication>(this,
									"getArticleProductIdsHref", _getArticleProductIdsHref, href, caller));
							_getArticleProductIdsHref = href;
						}
					}

			}

			// Unlike the link hrefs, search enablement is recomputed on every update. A descriptor
			// with no search link therefore turns it off, even though _searchHref keeps its old
			// value.
			boolean isEnabled = getIsSearchEnabledFromDesc(publicationDescriptor);
			if (isEnabled != _isSearchEnabled) {
				changes.add(new PropertyChange<Publication>(this, "isSearchEnabled",
						_isSearchEnabled, isEnabled, caller));
				_isSearchEnabled = isEnabled;
			}

			CollectionDescriptor cd = getTopLevelContentDescriptor(publicationDescriptor);

			// The top-level element is replaced only when there is none yet or when the descriptor
			// names a different entity id from the current element's content. A descriptor with
			// the same id leaves the existing element untouched.
			if (cd == null) {
                DpsLog.e(DpsLogCategory.PARSING, "Publication doesn't appear to have any topLevelContent");
            } else if (getTopLevelContent() == null
					|| !cd.entityId.equals(getTopLevelContent().getContentElement().getEntityId())) {
                // The old element is kept so that the change record carries both the replaced
                // element and the new one.
                CollectionElement oldTopLevel = getTopLevelContent();
                Collection collection = _entityFactory
                        .getOrCreateFilteredCollection(cd);
                _topLevelContent = _entityFactory.createCollectionElement(null,
                        collection, 0, 0, null, null);
                try {
                    collection.persist();
                    _topLevelContent.persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist topLevelContent element");
                }
                changes.add(new PropertyChange<Publication>(this,
                        "topLevelContent", oldTopLevel, _topLevelContent, caller));
			}

            // The logo is read from the descriptor after the other links, and a missing logo link
            // keeps the current href.
            String href = getLogoHrefFromDesc((PublicationDescriptor) entity);
            if (href != null && !href.equals(_logoHref)) {
                changes.add(new PropertyChange<Publication>(this,
                        "logo", _logoHref, href, caller));
                _logoHref = href;
            }

			// Any recorded change, including those from the base class, marks the entity as
			// needing to be persisted again.
			if (!changes.isEmpty())
				_persisted.set(false);
		} finally {
			this._writeLock.unlock();
		}
		return changes;
	}

    /**
     * The result is true only when searchEnabled, the flag for the current environment (preflight
     * or production, chosen by MainApplication.isPreflight) and a search link are all set as
     * PrimitiveUtils.safeAssign reads them. For example, in production with both flags true but no
     * search link, the result is false.
     */
    private boolean getIsSearchEnabledFromDesc(PublicationDescriptor desc) {
        String searchHref = getSearchHrefFromDesc(desc);
        return MainApplication.isPreflight()
                ? PrimitiveUtils.safeAssign(desc.searchEnabled) && PrimitiveUtils.safeAssign(desc.searchPreflightEnabled) && searchHref != null
                : PrimitiveUtils.safeAssign(desc.searchEnabled) && PrimitiveUtils.safeAssign(desc.searchProductionEnabled) && searchHref != null;
    }

    /**
     * Returns null when the descriptor has no links or no "search" key.
     */
    private String getSearchHrefFromDesc(PublicationDescriptor desc) {
        return desc.links != null && desc.links.containsKey("search") ? desc.links.get("search").href : null;
    }

    /**
     * Only isSimilar uses this, to compare the push registration link.
     */
    private String getPushEndpointHrefFromDesc(PublicationDescriptor desc) {
        return desc.links != null && desc.links.containsKey("registerDeviceForPushNotifications") ? desc.links.get("registerDeviceForPushNotifications").href : null;
    }

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
		return _entityParser.parsePublication(json);
	}

	public String getGetEntityHref() {
		this._readLock.lock();
		try {
			return _getEntityHref;
		} finally {
			this._readLock.unlock();
		}
	}

    public boolean isSearchEnabled() {
        this._readLock.lock();
        try {
            return _isSearchEnabled;
        } finally {
            this._readLock.unlock();
        }
    }

	public boolean isSocialSharingEnabled() {
		this._readLock.lock();
		try {
			return _isSocialSharingEnabled;
		} finally {
			this._readLock.unlock();
		}
	}

	/**
	 * This uses double-checked locking. The unlocked read of the flag skips locking once the
	 * element is loaded, and getAndSet under the write lock lets just one thread run the query.
	 */
	public CollectionElement getTopLevelContent() {
		// LazyLoad toplevel content
		if (!_hasLoadedTopLevelContent.get()) {
			this._writeLock.lock();
			try {
				if (!_hasLoadedTopLevelContent.getAndSet(true)) {
					if (_topLevelContent != null)
						try {
							// The id-only element is replaced with the full row. If the query
							// fails, the flag is still set, so the partial element is kept and the
							// load is never retried.
							_topLevelContent = CollectionElement.getDao().queryForId(
									_topLevelContent.getId());
						} catch (SQLException e) {
							DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load ContentElement from Database");
						}
				}
			} finally {
				this._writeLock.unlock();
			}
		}

		this._readLock.lock();
		try {
			return _topLevelContent;
		} finally {
			this._readLock.unlock();
		}
	}

    public String getLogoHref() {
        this._readLock.lock();
        try {
            return _logoHref;
        } finally {
            this._readLock.unlock();
        }
    }

    public String getSearchHref() {
        this._readLock.lock();
        try {
            return _searchHref;
        } finally {
            this._readLock.unlock();
        }
    }

    public String getPushEndpointHref() {
        this._readLock.lock();
        try {
            return _pushEndpointHref;
        } finally {
            this._readLock.unlock();
        }
    }

    public String getGetArticleProductIdsHref() {
		this._readLock.lock();
		try {
			return _getArticleProductIdsHref;
		} finally {
			this._readLock.unlock();
		}
	}

	@Override
	protected Dao<Publication, String> getInternalDao() throws SQLException {
		return getDao();
	}

	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}

	/**
	 * Returns true at once when the base class finds the descriptor similar. Otherwise it compares
	 * the logo, the top-level content self href, search enablement, the search href and the push
	 * endpoint href, and Objects.equal treats two nulls as equal.
	 */
	@Override
	public boolean isSimilar(EntityDescriptor entity) {
		if(super.isSimilar(entity))
			return true;

		// The cast throws ClassCastException for descriptors of any other type.
		PublicationDescriptor publicationDescriptor = (PublicationDescriptor) entity;
		CollectionDescriptor descTopLevel = getTopLevelContentDescriptor(publicationDescriptor);
		return Objects.equal(getLogoHref(), getLogoHrefFromDesc(publicationDescriptor))
				&& Objects.equal(_topLevelContentDescriptor == null ?
						null : _topLevelContentDescriptor.selfHref,
						descTopLevel == null ? null : descTopLevel.selfHref)
                && Objects.equal(isSearchEnabled(), getIsSearchEnabledFromDesc(publicationDescriptor))
                && Objects.equal(getSearchHref(), getSearchHrefFromDesc(publicationDescriptor))
                && Objects.equal(getPushEndpointHref(), getPushEndpointHrefFromDesc(publicationDescriptor));
	}
	/**
	 * Candidates are tried in this order: the topLevelContent entry; the tablet entry (tablets
	 * only); the phone entry; then, if links exist, the browse-page links in the same general,
	 * tablet and phone order, each converted by linkToCollectionDesc. For example, a tablet whose
	 * descriptor has only topLevelPhoneContent gets the phone content. If desc.links is null and
	 * none of the content entries exist, the result is null.
	 */
	public static CollectionDescriptor getTopLevelContentDescriptor(
			PublicationDescriptor desc) {
        return desc.topLevelContent.containsKey("topLevelContent")
                ? desc.topLevelContent
				.get("topLevelContent") : MainApplication.isTablet()
				&& desc.topLevelContent
				.containsKey("topLevelTabletContent") ? desc.topLevelContent
				.get("topLevelTabletContent") : desc.topLevelContent
				.containsKey("topLevelPhoneContent") ? desc.topLevelContent
				.get("topLevelPhoneContent") : desc.links == null ? null : desc.links
				.containsKey("topLevelContentBrowsePage") ? linkToCollectionDesc(desc.links
				.get("topLevelContentBrowsePage"))
				: MainApplication.isTablet()
						&& desc.links
								.containsKey("topLevelTabletContentBrowsePage") ? linkToCollectionDesc(desc.links
						.get("topLevelTabletContentBrowsePage"))
						: desc.links
								.containsKey("topLevelPhoneContentBrowsePage") ? linkToCollectionDesc(desc.links
								.get("topLevelPhoneContentBrowsePage"))
								: null;
	}

	/**
	 * Builds a shell CollectionDescriptor from a browse-page link. The entityId and name come from
	 * the link's otherData, which must hold Strings for the casts to succeed.
	 */
	private static CollectionDescriptor linkToCollectionDesc(
			LinkDescriptor tlcLink) {
		CollectionDescriptor cDesc = new CollectionDescriptor();
		cDesc.selfHref = tlcLink.href;
		cDesc.entityId = (String) tlcLink.otherData.get("entityId");
		cDesc.name = (String) tlcLink.otherData.get("entityName");

		Map<String, LinkDescriptor> links = new HashMap<String, LinkDescriptor>();
		LinkDescriptor linkDesc = new LinkDescriptor();
		linkDesc.name = "self";
		linkDesc.href = tlcLink.href;
		links.put("self", linkDesc);
		// The self and latestVersion entries share one LinkDescriptor, and both point at the
		// browse-page href.
		links.put("latestVersion", linkDesc);

		cDesc.links = links;
		cDesc.isShell = true;

		return cDesc;
	}

    /**
     * Returns null when there are no links or no logo link, which updateWith treats as keeping the
     * current logo.
     */
    private String getLogoHrefFromDesc(PublicationDescriptor desc) {
        String logoHref = null;
        if (desc.links != null && desc.links.containsKey("logo")) {
            LinkDescriptor logoLink = desc.links.get("logo");
            logoHref = logoLink.href;
        }
        return logoHref;
    }
}
