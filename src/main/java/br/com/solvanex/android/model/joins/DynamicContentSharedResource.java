/*
 * Joins a DynamicContent to a SharedResource as an ORMLite row whose two foreign columns form a
 * unique pair, and acts as an operation owner by passing every OperationOwner call to one
 * delegate. Objects made with the public constructor carry a Resource and start unpersisted, while
 * the no-arg constructor marks them persisted. postConstruct needs the injected fields, fills in
 * the symbolic-link file when none is stored and creates the change signal. getSharedResource
 * swaps the stored id-only reference for the full database row on its first call.
 */
package br.com.solvanex.android.model.joins;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.vo.Resource;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationOwner;
import br.com.solvanex.android.operation.OperationOwnerDelegate;
import br.com.solvanex.android.persistence.Persistent;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.ModificationKey;
import br.com.solvanex.android.utils.SharedResourceUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public abstract class DynamicContentSharedResource implements OperationOwner, Persistent {

	@Inject
	BackgroundExecutor _executor;

	@Inject
	SignalFactory _signalFactory;

	@Inject
	SharedResourceUtils _sharedResourceUtils;

	@DatabaseField(columnName = "symbolicLinkFrom", dataType = DataType.SERIALIZABLE)
	private File _symbolicLinkFrom = null;

	@DatabaseField(generatedId = true)
	private int _id;

	/**
	 * Stays false until postConstruct runs, so shouldPostConstruct asks for exactly one call.
	 */
	private boolean _hasPostConstructed = false;

	/**
	 * Set only by the public constructor; postConstruct passes it to createSymbolicLinkFrom.
	 */
	private Resource _resource = null;

	/**
	 * Guards reads of the mapped fields; subclasses share it through the protected read and write
	 * locks.
	 */
	private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();

	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

	private SignalFactory.SignalImpl<List<PropertyChange<DynamicContentSharedResource>>> _changedSignal;

	protected final AtomicBoolean _persisted = new AtomicBoolean(false);

	protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

	protected final AtomicBoolean _hasLoadedDynamicContent = new AtomicBoolean(false);

	private final AtomicBoolean _hasLoadedSharedResource = new AtomicBoolean(false);

	@DatabaseField(columnName = "dynamicContent", foreign = true, index = true, uniqueCombo = true)
	protected DynamicContent _dynamicContent;

	@DatabaseField(columnName = "sharedResource", foreign = true, uniqueCombo = true)
	private UnversionedReference<SharedResource> _sharedResource;

	DynamicContentSharedResource() {
		// Starts persisted, unlike objects made with the public constructor.
		_persisted.set(true);
	}

	public DynamicContentSharedResource(final DynamicContent dynamicContent, final Resource resource,
			final UnversionedReference<SharedResource> sharedResource) {
		_dynamicContent = dynamicContent;
		_resource = resource;
		_sharedResource = sharedResource;
	}

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	public UnversionedReference<SharedResource> getSharedResource() {
		synchronized (_hasLoadedSharedResource) {
			// getAndSet makes the lookup run once per object even if it fails; after a
			// SQLException the id-only reference is kept and returned.
			if (!_hasLoadedSharedResource.getAndSet(true) && _sharedResource != null) {
				synchronized (UnversionedReference.DATABASE_LOCK) {
					try {
						// queryForId returns null when no row has that id, so the getter can then
						// return null.
						_sharedResource = UnversionedReference.getDao().queryForId(_sharedResource.getEntityId());
					} catch (final SQLException e) {
						DpsLog.e(DpsLogCategory.DATABASE, e);
					}
				}
			}
		}

		_readLock.lock();
		try {
			return _sharedResource;
		} finally {
			_readLock.unlock();
		}
	}

	public File getSymbolicLinkFrom() {
		_readLock.lock();
		try {
			return _symbolicLinkFrom;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	public void postConstruct() {
		_hasPostConstructed = true;
		// A link already read from the symbolicLinkFrom column is kept; only an empty one is
		// computed from the resource.
		if (_symbolicLinkFrom == null) {
			_symbolicLinkFrom = _sharedResourceUtils.createSymbolicLinkFrom(_resource);
		}
		// The signal exists only after this call; _changedSignal is null before it.
		_changedSignal = _signalFactory.createSignal();
	}

	@Override
	public Operation<?> getCurrentStateChangingOperation() {
		return _operationOwnerDelegate.getCurrentStateChangingOperation();
	}

	@Override
	public void registerOperation(Operation<?> op) {
		_operationOwnerDelegate.registerOperation(op);
	}

	@Override
	public void operationComplete(Operation<?> op) {
		_operationOwnerDelegate.operationComplete(op);
	}

	@Override
	public boolean validateKey(ModificationKey key) {
		return _operationOwnerDelegate.validateKey(key);
	}
}
