/*
 * Holds the persisted descriptive columns of an entity that can be shown on a card. It fills them
 * from a content descriptor at construction and merges later descriptors in through updateWith,
 * which records each changed field as a property change. Updates run under the inherited write
 * lock and every getter reads under the read lock, so a reader sees a field either before or after
 * an update. Change signals go out only after the write lock is released. Entitlement questions go
 * to the injected entitlement service with the product id list, and the two refresh methods start
 * operations on the inherited executor.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.Entitlement;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.vo.ContentDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.RefreshEntitlementsOperation;
import br.com.solvanex.android.operation.RefreshOffersOperation;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.utils.ModificationKey;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * An entity that can be shown as a card: collections, articles, banners and dynamic banners. It
 * holds the descriptive metadata and answers entitlement questions for its product ids.
 */
public abstract class ContentElement<T extends ContentElement> extends Entity<T> {

	@Inject static PersistenceManager _contentPersistenceManager;

	/**
	 * Injected service used by isEntitled; while it is null, every entitlement check answers
	 * false.
	 */
	@Inject EntitlementService _contentEntitlementService;

	@DatabaseField(columnName = "title")
	protected String _title;

	@DatabaseField(columnName = "shortTitle")
	protected String _shortTitle;

	@DatabaseField(columnName = "abstract")
	protected String _abstract;

	@DatabaseField(columnName = "shortAbstract")
	protected String _shortAbstract;

	/**
	 * Stored as one serialized column rather than a separate table, so the field must stay a
	 * Serializable list type for DataType.SERIALIZABLE.
	 */
	@DatabaseField(columnName = "keywords", dataType = DataType.SERIALIZABLE)
	protected ArrayList<String> _keywords;

	/**
	 * Both the constructor and updateWith put a new ArrayList here, so the stored value is an
	 * ArrayList whatever list type the descriptor carries.
	 */
	@DatabaseField(columnName = "productIds", dataType = DataType.SERIALIZABLE)
	protected ArrayList<String> _productIds;

	@DatabaseField(columnName = "department")
	protected String _department;

	@DatabaseField(columnName = "category")
	protected String _category;

	@DatabaseField(columnName = "author")
	protected String _author;

	@DatabaseField(columnName = "authorUrl")
	protected String _authorUrl;

	/**
	 * Stays false unless a descriptor explicitly says otherwise; a null Boolean in the descriptor
	 * never sets it.
	 */
	@DatabaseField(columnName = "isAd")
	protected boolean _isAd = false;

	@DatabaseField(columnName = "advertiser")
	protected String _advertiser;

	@DatabaseField(columnName = "importance")
	protected String _importance;

	@DatabaseField(columnName = "socialShareUrl")
	protected String _socialShareUrl;

	@DatabaseField(columnName = "availabilityDate")
	protected Date _availabilityDate;

	/**
	 * Built from the descriptor's "thumbnail" link and serialized into one column; null when no
	 * such link was ever delivered.
	 */
	@DatabaseField(columnName = "thumbnailHref", dataType = DataType.SERIALIZABLE)
	protected DynamicSizedImageHref _thumbnailHref;

	@DatabaseField(columnName = "socialSharingImageHref", dataType = DataType.SERIALIZABLE)
	protected DynamicSizedImageHref _socialSharingImageHref;

	/**
	 * No-argument constructor used when ORMLite builds an instance from a database row and then
	 * fills the annotated fields from their columns.
	 */
	ContentElement() {
		super();
	}

	public ContentElement(ContentDescriptor desc) {
		super(desc);
		_title = desc.title;
		_shortTitle = desc.shortTitle;
		_abstract = desc.longAbstract;
		_shortAbstract = desc.shortAbstract;
		_keywords = desc.keywords;
		// A null list stays null here, and getProductIds turns that into an empty list for
		// callers.
		_productIds = desc.productIds == null ? null : new ArrayList<String>(desc.productIds);
		_department = desc.department;
		_category = desc.category;
		_author = desc.author;
		_authorUrl = desc.authorUrl;
		// Unboxes the descriptor's Boolean only after the null check, so a missing flag means
		// false instead of a NullPointerException.
		_isAd = desc.isAd != null && desc.isAd;
		_advertiser = desc.advertiser;
		_importance = desc.importance;
		_socialShareUrl = desc.socialShareUrl;
		_availabilityDate = desc.availabilityDate;

		// Without a links map, both image hrefs stay null and their getters return null.
		if (desc.links != null) {
			LinkDescriptor thumbnail = desc.links.get("thumbnail");
			if (thumbnail != null) {
				_thumbnailHref = new DynamicSizedImageHref(thumbnail);
			}
			LinkDescriptor socialSharing = desc.links.get("socialSharing");
			if (socialSharing != null) {
				_socialSharingImageHref = new DynamicSizedImageHref(socialSharing);
			}
		}
	}

	/**
	 * Loads a content element by type (EntityType.toString()). Collections are looked up through
	 * their unversioned reference, since a card names a collection by its entity id.
	 */
	public static ContentElement<?> queryById(String id, String type) throws SQLException {
		// For "Collection" the unversioned reference wins: if a reference row exists, its current
		// entity is returned (or null when that entity is not a ContentElement), and the
		// collection table is read only when no reference row exists.
		if ("Collection".equals(type)) {
			UnversionedReference<?> reference;
			synchronized (UnversionedReference.DATABASE_LOCK) {
				reference = UnversionedReference.getDao().queryForId(id);
			}
			if (reference != null) {
				Entity<?> current = reference.getCurrent();
				return current instanceof ContentElement ? (ContentElement<?>) current : null;
			}
			synchronized (Collection.DATABASE_LOCK) {
				return Collection.getDao().queryForId(id);
			}
		}
		// Every other type goes through the generic lookup, and a non-content entity yields null
		// rather than a ClassCastException.
		Entity<?> entity = Entity.queryForId(id, type);
		return entity instanceof ContentElement ? (ContentElement<?>) entity : null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<PropertyChange<T>> updateWith(ModificationKey key, Object caller, EntityDescriptor descriptor, boolean suppressChangeSignal) {
		// The lock is taken before the base update, so base and content fields change as one unit.
		// Passing true to super suppresses its own signal, so a single combined change list is
		// dispatched below.
		_writeLock.lock();
		// Starts empty so the finally block can test it even when the base update throws.
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		try {
			changes = super.updateWith(key, caller, descriptor, true);
			if (descriptor instanceof ContentDescriptor) {
				ContentDescriptor desc = (ContentDescriptor) descriptor;
				T self = (T) this;
				// A null descriptor field means "not supplied" and never clears a stored value.
				// Example: stored title "A" with descriptor title null leaves "A"; descriptor
				// title "B" records (title, "A", "B") and then stores "B".
				if (desc.title != null && !desc.title.equals(_title)) {
					changes.add(new PropertyChange<T>(self, "title", _title, desc.title, caller));
					_title = desc.title;
				}
				if (desc.shortTitle != null && !desc.shortTitle.equals(_shortTitle)) {
					changes.add(new PropertyChange<T>(self, "shortTitle", _shortTitle, desc.shortTitle, caller));
					_shortTitle = desc.shortTitle;
				}
				if (desc.longAbstract != null && !desc.longAbstract.equals(_abstract)) {
					changes.add(new PropertyChange<T>(self, "abstract", _abstract, desc.longAbstract, caller));
					_abstract = desc.longAbstract;
				}
				if (desc.shortAbstract != null && !desc.shortAbstract.equals(_shortAbstract)) {
					changes.add(new PropertyChange<T>(self, "shortAbstract", _shortAbstract, desc.shortAbstract, caller));
					_shortAbstract = desc.shortAbstract;
				}
				// List.equals compares element by element in order, so the same keywords in
				// another order count as a change.
				if (desc.keywords != null && !desc.keywords.equals(_keywords)) {
					changes.add(new PropertyChange<T>(self, "keywords", _keywords, desc.keywords, caller));
					_keywords = desc.keywords;
				}
				if (desc.productIds != null && !desc.productIds.equals(_productIds)) {
					ArrayList<String> productIds = new ArrayList<String>(desc.productIds);
					changes.add(new PropertyChange<T>(self, "productIds", _productIds, productIds, caller));
					_productIds = productIds;
				}
				if (desc.department != null && !desc.department.equals(_department)) {
					changes.add(new PropertyChange<T>(self, "department", _department, desc.department, caller));
					_department = desc.department;
				}
				if (desc.category != null && !desc.category.equals(_category)) {
					changes.add(new PropertyChange<T>(self, "category", _category, desc.category, caller));
					_category = desc.category;
				}
				if (desc.author != null && !desc.author.equals(_author)) {
					changes.add(new PropertyChange<T>(self, "author", _author, desc.author, caller));
					_author = desc.author;
				}
				if (desc.authorUrl != null && !desc.authorUrl.equals(_authorUrl)) {
					changes.add(new PropertyChange<T>(self, "authorUrl", _authorUrl, desc.authorUrl, caller));
					_authorUrl = desc.authorUrl;
				}
				// desc.isAd is unboxed for the comparison, which is why the null check has to come
				// first.
				if (desc.isAd != null && desc.isAd != _isAd) {
					changes.add(new PropertyChange<T>(self, "isAd", _isAd, desc.isAd, caller));
					_isAd = desc.isAd;
				}
				if (desc.advertiser != null && !desc.advertiser.equals(_advertiser)) {
					changes.add(new PropertyChange<T>(self, "advertiser", _advertiser, desc.advertiser, caller));
					_advertiser = desc.advertiser;
				}
				if (desc.importance != null && !desc.importance.equals(_importance)) {
					changes.add(new PropertyChange<T>(self, "importance", _importance, desc.importance, caller));
					_importance = desc.importance;
				}
				if (desc.socialShareUrl != null && !desc.socialShareUrl.equals(_socialShareUrl)) {
					changes.add(new PropertyChange<T>(self, "socialShareUrl", _socialShareUrl, desc.socialShareUrl, caller));
					_socialShareUrl = desc.socialShareUrl;
				}
				if (desc.availabilityDate != null && !desc.availabilityDate.equals(_availabilityDate)) {
					changes.add(new PropertyChange<T>(self, "availabilityDate", _availabilityDate, desc.availabilityDate, caller));
					_availabilityDate = desc.availabilityDate;
				}
				if (desc.links != null) {
					Map<String, LinkDescriptor> links = desc.links;
					LinkDescriptor thumbnail = links.get("thumbnail");
					// Only the link's href is compared with the stored default href, so a link
					// with the same href produces no change and the existing href object is kept.
					if (thumbnail != null && thumbnail.href != null
							&& (_thumbnailHref == null || !thumbnail.href.equals(_thumbnailHref.getDefaultHref()))) {
						DynamicSizedImageHref href = new DynamicSizedImageHref(thumbnail);
						changes.add(new PropertyChange<T>(self, "thumbnailHref", _thumbnailHref, href, caller));
						_thumbnailHref = href;
					}
					LinkDescriptor socialSharing = links.get("socialSharing");
					if (socialSharing != null && socialSharing.href != null
							&& (_socialSharingImageHref == null || !socialSharing.href.equals(_socialSharingImageHref.getDefaultHref()))) {
						DynamicSizedImageHref href = new DynamicSizedImageHref(socialSharing);
						changes.add(new PropertyChange<T>(self, "socialSharingImageHref", _socialSharingImageHref, href, caller));
						_socialSharingImageHref = href;
					}
				}
				// Clears the inherited persisted flag so the element is written again. This
				// happens only in the content-descriptor branch, and any non-empty combined list
				// counts, including changes from the base update.
				if (!changes.isEmpty()) {
					_persisted.set(false);
				}
			}
		} finally {
			_writeLock.unlock();
			// Dispatched after unlocking, so listeners on other threads that call the getters are
			// not blocked by the write lock. Because this runs in finally, changes collected
			// before an exception are still dispatched.
			if (!changes.isEmpty() && !suppressChangeSignal && _changedSignal != null) {
				_changedSignal.dispatch(changes);
			}
		}
		return changes;
	}

	/**
	 * Never null: share texts and cards measure it directly.
	 */
	public String getTitle() {
		_readLock.lock();
		try {
			// Empty string for a missing title, matching the never-null rule.
			return _title == null ? "" : _title;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Never null; falls back to the title.
	 */
	public String getShortTitle() {
		_readLock.lock();
		try {
			// Example: short title null and title "Sports" gives "Sports"; both null gives "".
			if (_shortTitle != null) {
				return _shortTitle;
			}
			return _title == null ? "" : _title;
		} finally {
			_readLock.unlock();
		}
	}

	public String getAbstract() {
		_readLock.lock();
		try {
			return _abstract;
		} finally {
			_readLock.unlock();
		}
	}

	public String getShortAbstract() {
		_readLock.lock();
		try {
			return _shortAbstract;
		} finally {
			_readLock.unlock();
		}
	}

	public String getDepartment() {
		_readLock.lock();
		try {
			return _department;
		} finally {
			_readLock.unlock();
		}
	}

	public String getCategory() {
		_readLock.lock();
		try {
			return _category;
		} finally {
			_readLock.unlock();
		}
	}

	public String getAuthor() {
		_readLock.lock();
		try {
			return _author;
		} finally {
			_readLock.unlock();
		}
	}

	public String getAuthorUrl() {
		_readLock.lock();
		try {
			return _authorUrl;
		} finally {
			_readLock.unlock();
		}
	}

	public String getAdvertiser() {
		_readLock.lock();
		try {
			return _advertiser;
		} finally {
			_readLock.unlock();
		}
	}

	public String getImportance() {
		_readLock.lock();
		try {
			return _importance;
		} finally {
			_readLock.unlock();
		}
	}

	public String getSocialSharingUrl() {
		_readLock.lock();
		try {
			return _socialShareUrl;
		} finally {
			_readLock.unlock();
		}
	}

	public List<String> getKeywords() {
		_readLock.lock();
		try {
			// When no keywords are stored, each call returns a fresh empty list that is not linked
			// to the field. Otherwise the stored list itself is returned.
			return _keywords == null ? new ArrayList<String>() : _keywords;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Never null; an element without product ids gets an empty list.
	 */
	public List<String> getProductIds() {
		_readLock.lock();
		try {
			return _productIds == null ? new ArrayList<String>() : _productIds;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isAd() {
		_readLock.lock();
		try {
			return _isAd;
		} finally {
			_readLock.unlock();
		}
	}

	public Date getAvailabilityDate() {
		_readLock.lock();
		try {
			return _availabilityDate;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Null when the element never had a thumbnail link.
	 */
	public DynamicSizedImageHref getDynamicThumbnailHref() {
		_readLock.lock();
		try {
			return _thumbnailHref;
		} finally {
			_readLock.unlock();
		}
	}

	public DynamicSizedImageHref getDynamicSocialSharingImageHref() {
		_readLock.lock();
		try {
			return _socialSharingImageHref;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * True only when the entitlement service holds a positive, unexpired entitlement for one of
	 * the product ids.
	 */
	public boolean isEntitled() {
		return isEntitled(false);
	}

	/**
	 * @param ignoreExpired accept an expired entitlement (used while offline, when it can't be
	 *                      renewed).
	 */
	public boolean isEntitled(boolean ignoreExpired) {
		List<String> productIds = getProductIds();
		// No product ids means nothing to look up, so the answer is false without calling the
		// service.
		if (productIds.isEmpty() || _contentEntitlementService == null) {
			return false;
		}
		// Example: product ids ["a", "b"] are passed together; an entitlement found but not
		// positive still yields false.
		Entitlement entitlement = _contentEntitlementService.getExistingEntitlement(productIds, ignoreExpired);
		return entitlement != null && entitlement.isEntitlement();
	}

	/**
	 * True when a positive entitlement is known, expired or not.
	 */
	public boolean hasEntitlement() {
		return isEntitled(true);
	}

	/**
	 * Starts a refresh of the entitlements for this element's product ids, or returns the one already
	 * running (it is state-changing, so a second one could not register).
	 */
	public RefreshEntitlementsOperation refreshEntitlements() {
		// The refresh lock makes the check and the start one step, so two callers racing here get
		// the same operation instead of each starting one.
		synchronized (_refreshLock) {
			Operation<?> current = getCurrentStateChangingOperation();
			if (current instanceof RefreshEntitlementsOperation) {
				return (RefreshEntitlementsOperation) current;
			}
			RefreshEntitlementsOperation operation = _operationFactory.createRefreshEntitlementsOperation(this);
			try {
				// A DoubleStartException is only logged and the operation is still returned to the
				// caller.
				operation.start(_executor);
			} catch (Operation.DoubleStartException e) {
				DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
			}
			return operation;
		}
	}

	/**
	 * Starts a refresh of the offers that can be bought for this element.
	 */
	public RefreshOffersOperation refreshOffers() {
		// Unlike refreshEntitlements there is no lookup of a running operation, so every call
		// creates and starts a new one.
		RefreshOffersOperation operation = _operationFactory.createRefreshOffersOperation(this);
		try {
			operation.start(_executor);
		} catch (Operation.DoubleStartException e) {
			DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
		}
		return operation;
	}
}
