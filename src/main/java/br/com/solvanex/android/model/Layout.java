/*
 * Models a layout entity stored in its own ORMLite table, holding grid settings (type, cells per
 * row, margins, gutter, aspect ratio, background) and a list of joins linking it to card
 * templates. Objects built with the no-arg constructor carry no descriptors, so their templates
 * are loaded lazily on the first getCardTemplates call. Objects built from a LayoutDescriptor get
 * their joins in postConstruct, which persists them on the executor. updateWith merges a newer
 * descriptor under the inherited write lock, records a PropertyChange for each changed field and
 * fires the changed signal after unlocking, while the getters read under the read lock.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.joins.LayoutCardTemplate;
import br.com.solvanex.android.model.vo.CardTemplateDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.model.vo.LayoutDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.refresh.EntityRefreshOperation;
import br.com.solvanex.android.operation.refresh.LayoutRefreshOperation;
import br.com.solvanex.android.persistence.ModelObjectCache;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.persistence.Persistent;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.EntityDeliveryServiceParserException;
import br.com.solvanex.android.utils.ModificationKey;
import br.com.solvanex.android.utils.PrimitiveUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Layout Model Object
 * Holds the layout properties and the card templates of a layout.
 */
@DatabaseTable
public class Layout extends Entity<Layout> implements Persistent {
	/**
	 * Package-private so the injection adapter can assign it directly.
	 */
	@Inject
	EntityFactory _entityFactory;
	@Inject
	EntityDeliveryServiceParser _entityParser;
	@Inject
	SignalFactory _signalFactory;

	// Database Fields
	@DatabaseField(columnName = "layoutType")
	private String _layoutType;
	@DatabaseField(columnName = "cellsPerRow")
	private int _cellsPerRow;
	@DatabaseField(columnName = "lateralMargin")
	private String _lateralMargin;
	@DatabaseField(columnName = "topMargin")
	private String _topMargin;
	@DatabaseField(columnName = "gutter")
	private String _gutter;
	@DatabaseField(columnName = "cellAspectRatio")
	private float _cellAspectRatio;
	@DatabaseField(columnName = "backgroundColor")
	private int _backgroundColor;
	@DatabaseField(columnName = "useBackgroundImage")
	private boolean _useBackgroundImage;

	/**
	 * Joins to card templates, filled by postConstruct, updateWith or the lazy load in
	 * getCardTemplates.
	 */
	private final List<LayoutCardTemplate> _templates = new ArrayList<LayoutCardTemplate>();
	/**
	 * Set only by the descriptor constructor and read by postConstruct to build the joins.
	 */
	private List<CardTemplateDescriptor> _cardTemplateDescriptors = null;
	private final AtomicBoolean _hasLoadedPublication = new AtomicBoolean(false);
	/**
	 * False for objects built with the no-arg constructor, so the first getCardTemplates call
	 * loads joins from the database; the descriptor constructor sets it true because postConstruct
	 * builds them instead.
	 */
	private final AtomicBoolean _hasLoadedTemplates = new AtomicBoolean(false);

	private SignalFactory.SignalImpl<Void> _invalidateSignal;

	@Inject
	static PersistenceManager _persistenceManager;

	static Dao<Layout, String> _dao = null;

	/**
	 * Creates the DAO on first use; the static PersistenceManager must have been injected before
	 * then.
	 */
	public static Dao<Layout, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Layout.class, "Layout");
		}
		return _dao;
	}

	public final static Object DATABASE_LOCK = new Object();

	/**
	 * Used by the injection adapter's get and by ORMLite, which build the object before its fields
	 * are set.
	 */
	public Layout() {
		super();
	}

	public Layout(final LayoutDescriptor desc) {
		super(desc);
		_layoutType = desc.layoutType;
		_cellsPerRow = PrimitiveUtils.safeAssign(desc.cellsPerLine);
		_lateralMargin = desc.lateralMargin;
		_topMargin = desc.topMargin;
		_gutter = desc.gutter;
		_cellAspectRatio = PrimitiveUtils.safeAssign(desc.cellAspectRatio);
		// A missing background color becomes 0.
		_backgroundColor = (desc.backgroundColor != null) ? desc.backgroundColor.intValue() : 0;
		_useBackgroundImage = PrimitiveUtils.safeAssign(desc.useBackgroundImage);

		// Inline card templates win; otherwise they are read from the cardTemplates link's extra
		// data, and if neither exists the list stays null and postConstruct builds no joins.
		if (desc.cardTemplates != null) {
			_cardTemplateDescriptors = desc.cardTemplates;
		}
		else if (desc.links.get("cardTemplates") != null) {
			_cardTemplateDescriptors = (List<CardTemplateDescriptor>) desc.links.get("cardTemplates").otherData.get("cardTemplates");
		}

		// Marks templates as already known so getCardTemplates never queries the database for this
		// object.
		_hasLoadedTemplates.set(true);
		_hasLoadedPublication.set(true);
	}
	
	@Override
	public void postConstruct() {
		super.postConstruct();

		// The invalidate signal exists only after postConstruct, so invalidate and
		// getInvalidateSignal depend on it having run.
		_invalidateSignal = _signalFactory.createSignal();

		// Registers this instance in the DAO's object cache under its id, which requires the cache
		// to be a ModelObjectCache; a SQLException is only logged.
		try {
			((ModelObjectCache) getDao().getObjectCache()).silentPut(Layout.class, getId(), this);
		}
		catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Layout to the ModelObjectCache");
		}
		
		// Templates are only created and persisted for objects not yet persisted
		if (_persisted.get() || (_cardTemplateDescriptors == null)) {
			return;
		}

		// For each descriptor the factory returns an existing or new template and join, and the
		// join goes into _templates right away.
		for (CardTemplateDescriptor ctd : _cardTemplateDescriptors) {
			final CardTemplate template = _entityFactory.getOrCreateCardTemplate(ctd);
			final LayoutCardTemplate join = _entityFactory.getOrCreateLayoutCardTemplate(this, template);
			_templates.add(join);
		}
		// The copy gives the background task a fixed list even if updateWith later clears
		// _templates.
		final List<LayoutCardTemplate> joins = new ArrayList<LayoutCardTemplate>(_templates);
		_executor.execute(new Runnable() {
			@Override public void run() {
				for (LayoutCardTemplate join : joins) {
					try {
						// Each join is persisted before its template; a failure is logged and the
						// loop moves on to the next join.
						join.persist();
						join.getCardTemplate().persist();
					}
					catch (SQLException e) {
						DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add CardTemplate and Layout join!");
					}
				}
			}
		});
	}
	
	@Override
	public String getType() {
		return "Layout";
	}
	
	@Override
	protected Dao<Layout, String> getInternalDao() throws SQLException {
		return getDao();
	}

	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}

	@Override
	public EntityDescriptor jsonToDescriptor(final InputStream json) throws EntityDeliveryServiceParserException {
		return _entityParser.parseLayout(json);
	}

	@Override
	public List<PropertyChange<Layout>> updateWith(final ModificationKey key, final Object caller, final EntityDescriptor desc, final boolean suppressChangeSignal) {
		if (!(desc instanceof LayoutDescriptor)) {
			throw new IllegalArgumentException("You must provide a LayoutDescriptor to update a Layout");
		}

		final LayoutDescriptor layoutDescriptor = (LayoutDescriptor)desc;

		_writeLock.lock();
		List<PropertyChange<Layout>> changeList = new ArrayList<PropertyChange<Layout>>();
		try {
			// Passing true stops the base class from dispatching, so its changes and this class's
			// changes go out together as one list below.
			changeList = super.updateWith(key, caller, desc, true);
			if ((layoutDescriptor.layoutType != null) && !layoutDescriptor.layoutType.equals(_layoutType)) {
				changeList.add(new PropertyChange<Layout>(this, "layoutType", _layoutType, layoutDescriptor.layoutType, caller));
				_layoutType = layoutDescriptor.layoutType;
			}
			// A field changes only when the descriptor supplies a non-null value that differs from
			// the current one: cellsPerLine 4 against a stored 3 records a change from 3 to 4,
			// while null leaves 3.
			if ((layoutDescriptor.cellsPerLine != null) && !layoutDescriptor.cellsPerLine.equals(_cellsPerRow)) {
				changeList.add(new PropertyChange<Layout>(this, "cellsPerRow", _cellsPerRow, layoutDescriptor.cellsPerLine, caller));
				_cellsPerRow = layoutDescriptor.cellsPerLine;
			}
			if ((layoutDescriptor.lateralMargin != null) && !layoutDescriptor.lateralMargin.equals(_lateralMargin)) {
				changeList.add(new PropertyChange<Layout>(this, "lateralMargin", _lateralMargin, layoutDescriptor.lateralMargin, caller));
				_lateralMargin = layoutDescriptor.lateralMargin;
			}
			if ((layoutDescriptor.topMargin != null) && !layoutDescriptor.topMargin.equals(_topMargin)) {
				changeList.add(new PropertyChange<Layout>(this, "topMargin", _topMargin, layoutDescriptor.topMargin, caller));
				_topMargin = layoutDescriptor.topMargin;
			}
			if ((layoutDescriptor.gutter != null) && !layoutDescriptor.gutter.equals(_gutter)) {
				changeList.add(new PropertyChange<Layout>(this, "gutter", _gutter, layoutDescriptor.gutter, caller));
				_gutter = layoutDescriptor.gutter;
			}
			if ((layoutDescriptor.cellAspectRatio != null) && !layoutDescriptor.cellAspectRatio.equals(_cellAspectRatio)) {
				changeList.add(new PropertyChange<Layout>(this, "cellAspectRatio", _cellAspectRatio, layoutDescriptor.cellAspectRatio, caller));
				_cellAspectRatio = layoutDescriptor.cellAspectRatio;
			}
			if ((layoutDescriptor.backgroundColor != null) && !layoutDescriptor.backgroundColor.equals(_backgroundColor)) {
				changeList.add(new PropertyChange<Layout>(this, "backgroundColor", _backgroundColor, layoutDescriptor.backgroundColor, caller));
				_backgroundColor = layoutDescriptor.backgroundColor;
			}
			if ((layoutDescriptor.useBackgroundImage != null) && !layoutDescriptor.useBackgroundImage.equals(_useBackgroundImage)) {
				changeList.add(new PropertyChange<Layout>(this, "useBackgroundImage", _useBackgroundImage, layoutDescriptor.useBackgroundImage, caller));
				_useBackgroundImage = layoutDescriptor.useBackgroundImage;
			}

			// Replacing templates adds nothing to changeList, so by itself it neither clears
			// _persisted nor fires the changed signal; each template and join is persisted
			// immediately here, under the write lock.
			if (desc.links.get("cardTemplates") != null) {
				// Get the CardTemplate objects and add them to the list
				List<CardTemplateDescriptor> cardTemplateDescriptors = (List<CardTemplateDescriptor>) desc.links.get("cardTemplates").otherData.get("cardTemplates");
				// Cleared before the loop, so a template whose persist fails is left out of the
				// new list.
				_templates.clear();
				for (CardTemplateDescriptor ctd : cardTemplateDescriptors) {
					try {
						final CardTemplate template = _entityFactory.getOrCreateCardTemplate(ctd);
						final LayoutCardTemplate join = _entityFactory.getOrCreateLayoutCardTemplate(this, template);
						template.persist();
						join.persist();
						_templates.add(join);
					}
					catch (SQLException e) {
						DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add CardTemplate and Layout join!");
					}
				}
			}

			// If there are changes to persist, record that the object has not been persisted
			if (changeList.isEmpty() == false) {
				_persisted.set(false);
			}
		}
		finally {
			// The signal fires after the write lock is released, and only when something changed
			// and the caller did not suppress it.
			_writeLock.unlock();
			if (!changeList.isEmpty() && !suppressChangeSignal) {
				_changedSignal.dispatch(changeList);
			}
		}
		return changeList;
	}

	@Override
	public EntityRefreshOperation refresh() {
		// Under _refreshLock, the current state-changing operation is reused if it is a
		// LayoutRefreshOperation; otherwise a new one is created and started on the executor.
		synchronized (_refreshLock) {
			Operation op = getCurrentStateChangingOperation();

			EntityRefreshOperation operation;
			if (op instanceof LayoutRefreshOperation) {
				operation = (LayoutRefreshOperation)op;
			}
			else {
				op = _operationFactory.createLayoutRefreshOperation(this);
				try {
					op.start(_executor);
				}
				catch (Operation.DoubleStartException e) {
					// The operation was created just above, so a double start is only logged.
					DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
				}
				operation = (EntityRefreshOperation)op;
			}
			return operation;
		}
	}

	/*
	 * Accessor Methods
	 */
	public int getBackgroundColor() {
		// Getters take the read lock so they never see a field while updateWith is writing it
		// under the write lock.
		_readLock.lock();
		try {
			return _backgroundColor;
		}
		finally {
			_readLock.unlock();
		}
	}

	public boolean useBackgroundImage() {
		_readLock.lock();
		try {
			return _useBackgroundImage;
		}
		finally {
			_readLock.unlock();
		}
	}

	public int getCellsPerRow() {
		_readLock.lock();
		try {
			return _cellsPerRow;
		}
		finally {
			_readLock.unlock();
		}
	}

	public String getLateralMargin() {
		_readLock.lock();
		try {
			return _lateralMargin;
		}
		finally {
			_readLock.unlock();
		}
	}

	public String getTopMargin() {
		_readLock.lock();
		try {
			return _topMargin;
		}
		finally {
			_readLock.unlock();
		}
	}

	public String getGutter() {
		_readLock.lock();
		try {
			return _gutter;
		}
		finally {
			_readLock.unlock();
		}
	}

	public float getCellAspectRatio() {
		_readLock.lock();
		try {
			return _cellAspectRatio;
		}
		finally {
			_readLock.unlock();
		}
	}

	 public List<LayoutCardTemplate> getCardTemplates() {
		 synchronized (_hasLoadedTemplates) {
			 // Calling getAndSet under the flag's monitor lets only the first caller run the
			 // query; a failed query is logged and not retried, since the flag is already true.
			 if (_hasLoadedTemplates.getAndSet(true) == false) {
				 synchronized (CardTemplate.DATABASE_LOCK) {
					 try {
						 _templates.clear();
						 // Loads every join whose layoutId column refers to this layout, under
						 // CardTemplate's database lock.
						 _templates.addAll(LayoutCardTemplate.getDao().queryForEq("layoutId", this));
					 }
					 catch (SQLException e) {
						 DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load LayoutCardTemplates from Database for: " + this);
					 }
				 }
			 }
		 }
			 
		 _readLock.lock();
		 try {
			 // Returns the live list, the same one updateWith clears and refills, not a copy.
			 return _templates;
		 }
		 finally {
			 _readLock.unlock();
		 }
	 }

	 /**
	  * Goes through getCardTemplates, so it may trigger the lazy load, and matches by equals on
	  * the joined template.
	  */
	 public boolean hasTemplate(CardTemplate template) {
		 for (LayoutCardTemplate lct : getCardTemplates()) {
			 if (lct.getCardTemplate().equals(template)) {
				 return true;
			 }
		 }
		 return false;
	 }

	 public Signal<Void> getInvalidateSignal() {
		 return _invalidateSignal;
	 }

	 public void invalidate() {
		 // Sends a null payload because the signal carries no data.
		 _invalidateSignal.dispatch(null);
	 }
}
