/*
 * Banner entity stored in its own ORMLite table, adding a tap action and a web link URL to the
 * base content element. The constructor and updateWith both derive the URL through webLinkOf,
 * which prefers the "webLink" link over the entity url. updateWith merges under the write lock,
 * records a PropertyChange for each changed field, marks the banner unpersisted and dispatches
 * after unlocking unless suppressed. postConstruct registers the instance in the model object
 * cache, and isFunctional only checks that the banner is not a shell.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.vo.BannerDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;
import br.com.solvanex.android.persistence.ModelObjectCache;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.EntityDeliveryServiceParserException;
import br.com.solvanex.android.utils.ModificationKey;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A static image card. Tapping it opens its web link when its tap action says so.
 */
@DatabaseTable
public class Banner extends ContentElement<Banner> {

	/**
	 * What a tap on the banner does.
	 */
	public enum TapAction {
		NONE,
		WEB_LINK;

		/**
		 * "webLink" (any case) is WEB_LINK; anything else, null included, is NONE.
		 */
		public static TapAction parse(String value) {
			// For example "WEBLINK" gives WEB_LINK, while "web_link" or null gives NONE.
			return value != null && value.equalsIgnoreCase("webLink") ? WEB_LINK : NONE;
		}
	}

	/**
	 * Shared by every Banner; null until the first getDao call creates it.
	 */
	static Dao<Banner, String> _dao = null;

	/**
	 * Creates the DAO lazily; the static PersistenceManager must be injected first.
	 */
	public static Dao<Banner, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Banner.class, "Banner");
		}
		return _dao;
	}

	/**
	 * Guards Banner table access and is handed to the base class through getDatabaseLock.
	 */
	public static final Object DATABASE_LOCK = new Object();

	@Inject static PersistenceManager _persistenceManager;

	@Inject EntityDeliveryServiceParser _entityParser;

	/**
	 * Persisted as the enum constant and NONE until a descriptor says otherwise.
	 */
	@DatabaseField(columnName = "tapAction")
	protected TapAction _tapAction = TapAction.NONE;

	@DatabaseField(columnName = "webLinkUrl")
	protected String _webLinkUrl;

	@Override
	protected Dao<Banner, String> getInternalDao() throws SQLException {
		return Banner.getDao();
	}

	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}

	/**
	 * No-argument constructor used when loading from the database.
	 */
	Banner() {
	}

	public Banner(BannerDescriptor desc) {
		super(desc);
		// The constructor always parses, so a descriptor without a tap action yields NONE.
		_tapAction = TapAction.parse(desc.tapAction);
		_webLinkUrl = webLinkOf(desc);
	}

	/**
	 * The "webLink" link when there is one, else the entity url.
	 */
	private static String webLinkOf(BannerDescriptor desc) {
		// Fallback order: a "webLink" link with an href wins; otherwise desc.url is used, which
		// may be null when neither is present.
		if (desc.links != null) {
			LinkDescriptor link = desc.links.get("webLink");
			if (link != null && link.href != null) {
				return link.href;
			}
		}
		return desc.url;
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		// A failure to reach the DAO is only logged, so construction still succeeds without a
		// cache entry.
		try {
			((ModelObjectCache) getInternalDao().getObjectCache()).silentPut(Banner.class, getId(), this);
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Banner to the ModelObjectCache");
		}
	}

	@Override
	public String getType() {
		return "Banner";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
		return _entityParser.parseBanner(json);
	}

	@Override
	public List<PropertyChange<Banner>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
		if (!(desc instanceof BannerDescriptor)) {
			throw new IllegalArgumentException("You must provide a BannerDescriptor to update a Banner");
		}
		BannerDescriptor bannerDescriptor = (BannerDescriptor) desc;

		_writeLock.lock();
		List<PropertyChange<Banner>> changeList = new ArrayList<PropertyChange<Banner>>();
		try {
			changeList = super.updateWith(key, caller, desc, true);
			// Unlike the constructor, a null tap action here keeps the current value, but any
			// unrecognised non-null string resets it to NONE.
			if (bannerDescriptor.tapAction != null) {
				TapAction tapAction = TapAction.parse(bannerDescriptor.tapAction);
				if (tapAction != _tapAction) {
					changeList.add(new PropertyChange<Banner>(this, "tapAction", _tapAction, tapAction, caller));
					_tapAction = tapAction;
				}
			}
			String webLinkUrl = webLinkOf(bannerDescriptor);
			// A null result leaves the stored URL alone, so an update can change the URL but never
			// clear it.
			if (webLinkUrl != null && !webLinkUrl.equals(_webLinkUrl)) {
				changeList.add(new PropertyChange<Banner>(this, "webLinkUrl", _webLinkUrl, webLinkUrl, caller));
				_webLinkUrl = webLinkUrl;
			}
			if (!changeList.isEmpty()) {
				// Any change, base-class ones included, marks the banner as no longer matching its
				// stored row.
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
			// Dispatch happens after unlocking and still runs when the body threw after collecting
			// changes.
			if (!changeList.isEmpty() && !suppressChangeSignal) {
				_changedSignal.dispatch(changeList);
			}
		}
		return changeList;
	}

	public TapAction getTapAction() {
		_readLock.lock();
		try {
			return _tapAction;
		} finally {
			_readLock.unlock();
		}
	}

	public String getWebLinkUrl() {
		_readLock.lock();
		try {
			return _webLinkUrl;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * A banner can be shown once its full metadata (not just a shell) is known.
	 */
	public boolean isFunctional() {
		// The tap action and URL play no part; only the shell state from the base class decides.
		return !isShell();
	}

	@Override
	public String toString() {
		// The hash code separates two instances that carry the same id.
		return "[Banner " + this.getId() + " -- " + this.hashCode() + "]";
	}
}
