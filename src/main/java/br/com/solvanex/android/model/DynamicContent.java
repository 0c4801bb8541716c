/*
 * A persisted content item that records how far its download has got as a bit mask, resolves its
 * storage folders on first use, and holds its parsed manifest, shared resources and a named
 * anchor. Every mutator that takes a ModificationKey rejects a key that fails validateKey, changes
 * state under _writeLock, and clears _persisted only when a value really changed. Getters read
 * under _readLock. updateWith runs the superclass update with its signal suppressed, adds its own
 * link, trust and calculated changes, and then sends one change signal after unlocking.
 * _signalFactory has to be injected and postConstruct called before setNamedAnchor, because that
 * is where the anchor signal is created.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.enums.AccessState;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.DynamicContentSharedResource;
import br.com.solvanex.android.model.vo.DynamicContentDescriptor;
import br.com.solvanex.android.model.vo.DynamicContentManifestDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;
import br.com.solvanex.android.model.vo.ManifestJsonDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.download.ManifestJsonParseOperation;
import br.com.solvanex.android.signal.ChangeSignalMessage;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.ModificationKey;
import br.com.solvanex.android.utils.PrimitiveUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

public class DynamicContent<T extends DynamicContent> extends ContentElement<T> implements Purgeable {

	/**
	 * Each part is its own power of two, so parts can be combined in _downloadFlags; for example
	 * MANIFEST_XML plus ARTICLE_AND_OVERLAYS_XML gives 2|4 = 6, and NOTHING is the empty mask 0.
	 */
	public static enum DownloadPart {
		NOTHING(0),
		
		// download_initiated: indicates if the download for a resource was initiated.
		DOWNLOAD_INITIATED(1),
		
		// manifest_xml: indicates if the download for a resource is resulting in a job that is currently downloading the manifest file.
		MANIFEST_XML(2),
		
		// article_and_overlays_xml: indicates if the download for a resource is resulting in a job that has downloaded the article and overlays xml files.
		ARTICLE_AND_OVERLAYS_XML(4),
		
		// pre_downloaded_assets: indicates if the download for a resource is resulting in a job that has downloaded all pre-downloaded static assets of the resource.
		PRE_DOWNLOADED_ASSETS(8),
		
		// purge in progress indicator
		PURGE_IN_PROGRESS(16),
		
		/**
		 * Treated like the content parts in setDownloaded, so it is also cleared when a purge is
		 * reset.
		 */
		SHARED_RESOURCE_OBJECTS(32);
		
		public final int mask;
		
		DownloadPart(int mask) {
			this.mask = mask;
		}
	}
	
	/**
	 * Used only in postConstruct, so it must be set before that call.
	 */
	@Inject
	SignalFactory _signalFactory;
	
	/**
	 * Null until it comes from a stored row or getTempRoot builds it.
	 */
	@DatabaseField(columnName="tempRoot", dataType=DataType.SERIALIZABLE)
	protected File _tempRoot = null;
	
	/**
	 * May come from the descriptor; if it is still null, getRoot builds it on the first call.
	 */
	@DatabaseField(columnName="localRoot", dataType=DataType.SERIALIZABLE)
	protected File _root = null;
	
	@DatabaseField(columnName="contentHref")
	protected String _contentHref = null;
	
	@DatabaseField(columnName="manifestHref")
	protected String _manifestHref = null;
	
	@DatabaseField(columnName="lastAccessedTime")
	protected long _lastAccessedTime;

    //Bit mask of the downloaded parts
    @DatabaseField(columnName="downloadFlags")
    protected int _downloadFlags = DownloadPart.NOTHING.mask;
    
    /**
     * Forced to true for sideloaded content when built from a descriptor.
     */
    @DatabaseField(columnName="isTrustedContent")
    protected boolean _isTrustedContent = false;
    
	//The shared resources are stored as an aux property instead of an actual @ForeignCollection
	protected final List<DynamicContentSharedResource> _sharedResources = new ArrayList<DynamicContentSharedResource>();
	protected DynamicContentManifestDescriptor _manifest = null;
	
	private ManifestJsonDescriptor _manifestJson = null;
	
	private final AtomicReference<String> _namedAnchor = new AtomicReference<String>(null);
	private final AtomicBoolean _haveLoadedRoot = new AtomicBoolean(false);
	private final AtomicBoolean _haveLoadedTempRoot = new AtomicBoolean(false);
    
    /**
     * Set to true only by setSharedResources.
     */
    protected final AtomicBoolean _haveLoadedSharedResources = new AtomicBoolean(false);
    
	/**
	 * Stays null until postConstruct runs.
	 */
	private SignalFactory.SignalImpl<ChangeSignalMessage<String>> _namedAnchorChangedSignal;
	
	/**
	 * Lets only one caller at a time search for or create a manifest JSON parse operation.
	 */
	private final Object _operationLock = new Object();

	//Default constructor for ormlite
	DynamicContent(){
		super();
	}
	
	public DynamicContent(DynamicContentDescriptor dynamicContentDescriptor) {
		super(dynamicContentDescriptor);

		// Each descriptor-built item gets a new random id, which also names its root and temp
		// folders.
		_localStorageId = UUID.randomUUID().toString();
		
		// Looping over every part sets all six bits, so the mask becomes 1|2|4|8|16|32 = 63,
		// PURGE_IN_PROGRESS included.
		if(isSideloaded()) {
			for(DownloadPart dl : DownloadPart.values())
				_downloadFlags |= dl.mask;
			
			_accessState = AccessState.FREE;
		}
		
		_root = dynamicContentDescriptor.root;
		
		_adType = dynamicContentDescriptor.adType;
		
		_adCategory = dynamicContentDescriptor.adCategory;
		
		_isTrustedContent = isSideloaded() || PrimitiveUtils.safeAssign(dynamicContentDescriptor.isTrustedContent);
		
		// Only the contentUrl link is read; without it, _contentHref stays null.
		if(dynamicContentDescriptor.links != null) {
			Map<String, LinkDescriptor> links = dynamicContentDescriptor.links;
			
			if(links.containsKey("contentUrl"))
				_contentHref = links.get("contentUrl").href;
		}
	}
	
	@Override
	public void postConstruct() {
		super.postConstruct();
		_namedAnchorChangedSignal = _signalFactory.createSignal();
	}
	
	/**
	 * Returns true only if every given part is set. NOTHING returns at once and ignores the rest.
	 * With flags 3, asking for (MANIFEST_XML, PRE_DOWNLOADED_ASSETS) gives true and then false, so
	 * the result is false.
	 */
	public boolean isDownloaded(DownloadPart... parts) {
		_readLock.lock();
		
		try {
			boolean ret = true;
			
			if(parts.length == 0)
				throw new java.lang.IllegalArgumentException("Must specify at least one part");
			
			for(DownloadPart part : parts) {
				switch(part) {
				
				case NOTHING:
					return _downloadFlags == 0;
					
				case DOWNLOAD_INITIATED:
				case MANIFEST_XML:
				case SHARED_RESOURCE_OBJECTS:
				case ARTICLE_AND_OVERLAYS_XML:
				case PRE_DOWNLOADED_ASSETS:
				case PURGE_IN_PROGRESS:
					ret = (_downloadFlags & part.mask) != 0;
					break;
				default:
					throw new java.lang.IllegalArgumentException("Unhandled download part: "+part);
				}
				
				// Stops at the first missing part.
				if(!ret)
					break;
			}
			
			return ret;
		} finally {
			_readLock.unlock();
		}
	}
	
	/**
	 * The order of parts matters. These parts replace the whole mask, while content parts are ORed
	 * into it. So (MANIFEST_XML, DOWNLOAD_INITIATED) ends with flags 1, but the reverse order ends
	 * with 3. No change signal is sent.
	 */
	public void setDownloaded(final ModificationKey modificationKey, 
							  final Object caller, 
							  DownloadPart... parts) {
		if(!validateKey(modificationKey)) {
			throw new java.lang.IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		
		_writeLock.lock();
		
		try {
			int preUpdate = _downloadFlags;
			
			for(DownloadPart part : parts) {
				switch(part) {
				
				case NOTHING:
				case DOWNLOAD_INITIATED:
				case PURGE_IN_PROGRESS:
					// For example, flags 15 followed by PURGE_IN_PROGRESS leaves just 16.
					_downloadFlags = part.mask;
					break;
				
				case SHARED_RESOURCE_OBJECTS:
				case MANIFEST_XML:
				case ARTICLE_AND_OVERLAYS_XML:
				case PRE_DOWNLOADED_ASSETS:
					//If we were in a purge scenario, we should reset our state back to nothing download
					//if we are setting set components again.
					if((_downloadFlags & DownloadPart.PURGE_IN_PROGRESS.mask) > 0)
						_downloadFlags = DownloadPart.NOTHING.mask;
					
					// For example, flags 16 followed by MANIFEST_XML is first reset to 0 above and
					// ends at 2.
					_downloadFlags |= part.mask;
					break;
				default:
					throw new java.lang.IllegalArgumentException("Unhandled install part: "+part);
				}
			}
			
			if(preUpdate != _downloadFlags)
				_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
	}
	
	/**
	 * Looks only at the PRE_DOWNLOADED_ASSETS bit, whatever the other bits are.
	 */
	public boolean isInstalled() {
		_readLock.lock();
		
		try {
			return (_downloadFlags & DownloadPart.PRE_DOWNLOADED_ASSETS.mask) != 0;
		} finally {
			_readLock.unlock();
		}
	}
	
	public File getTempRoot() {
		_readLock.lock();
		
		try {
			
			// The write happens while only the read lock is held, so this monitor keeps the
			// one-time assignment to a single thread.
			synchronized(_haveLoadedTempRoot) {
				// getAndSet makes only the first call try this. A path loaded from the database is
				// kept, and the folder itself is not created here.
				if(!_haveLoadedTempRoot.getAndSet(true) && (_tempRoot == null)) {
					File dir = MainApplication.getAppContext().getExternalCacheDir();
	
					if (null == dir) {
						DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");
						dir = MainApplication.getAppContext().getCacheDir();
					}  
					
					_tempRoot = new File(dir, getLocalStorageId());
					// Marks the row dirty so that the new path gets saved.
					_persisted.set(false);
				}
			
				return _tempRoot;
			}
		} finally {
			_readLock.unlock();
		}
	}
	
	@Override
	public File getRoot() {
		_readLock.lock();
		
		try {
			
			synchronized(_haveLoadedRoot) {
				// Same one-time rule as getTempRoot, but this uses the external files folder, or
				// internal files storage if that is null.
				if(!_haveLoadedRoot.getAndSet(true) && (_root == null)) {
					File dir = MainApplication.getAppContext().getExternalFilesDir(null);
					
					if (null == dir) {
						DpsLog.w(DpsLogCategory.DATABASE, "getExternalFilesDir returns null");
						// Falls back to internal files storage when external storage is
						// unavailable.
						dir = MainApplication.getAppContext().getFilesDir();
					}
					
					_root = new File(dir, getLocalStorageId());
					_persisted.set(false);
				}
			
				return _root;
			}
		} finally {
			_readLock.unlock();
		}
	}
	
	public String getContentHref() {
		_readLock.lock();
		
		try {
			return _contentHref;
		} finally {
			_readLock.unlock();
		}
	}
	
	public String getManifestHref() {
		_readLock.lock();
		
		try {
			return _manifestHref;
		} finally {
			_readLock.unlock();
		}
	}
	
	@Override	
	public String getLocalStorageId() {
		_readLock.lock();
		
		try {
			return _localStorageId;
		} finally {
			_readLock.unlock();
		}
	}

	@DatabaseField(columnName="localStorageId")
	protected String _localStorageId;
	
	@DatabaseField(columnName="accessState")
	protected AccessState _accessState;
	
	public String getAdType() {
		_readLock.lock();

		try {
			return _adType;
		} finally {
			_readLock.unlock();
		}
	}
	@DatabaseField(columnName="adType")
	protected String _adType;
	
	public String getAdCategory() {
		_readLock.lock();

		try {
			return _adCategory;
		} finally {
			_readLock.unlock();
		}
	}
	@DatabaseField(columnName="adCategory")
	protected String _adCategory;
	
	@Override
	public List<PropertyChange<T>> updateWith(final ModificationKey modificationKey, 
											  final Object caller,
											  final EntityDescriptor descriptor,
											  boolean suppressChangeSignal) {
		if(!(descriptor instanceof DynamicContentDescriptor))
			throw new java.lang.IllegalArgumentException("You must provide a DynamicContentDescriptor to update a DynamicContent");
		
		DynamicContentDescriptor dynamicContentDescriptor = (DynamicContentDescriptor)descriptor;
		_writeLock.lock();
		
		// Created before the try so that finally sees an empty list if the superclass update
		// throws, and no signal goes out.
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		
		try {
			// Passing true stops a separate signal from the superclass, so its changes and these
			// go out together in one dispatch.
			changes = super.updateWith(modificationKey, caller, descriptor, true);
			
			// A snapshot taken before any field changes; getCalculatedChanges compares against it
			// later. Both hooks return empty results in this class.
			Queue<Object> calculatedPropertyValues = getCalculatedPropertyValues();
			
			if(dynamicContentDescriptor.links != null) {
				Map<String, LinkDescriptor> links = dynamicContentDescriptor.links;
				
				if(links.containsKey("contentUrl")) {
					String contentHref = dynamicContentDescriptor.links.get("contentUrl").href;
					// Only a different href is recorded and assigned.
					if(!contentHref.equals(_contentHref)) {
						changes.add(new PropertyChange(this, "contentHref", _contentHref, contentHref, caller));
						_contentHref = contentHref;
					}
				}
			}
			
			// A null flag in the descriptor leaves the current trust value as it is.
			if(dynamicContentDescriptor.isTrustedContent != null) {
				if(_isTrustedContent != dynamicContentDescriptor.isTrustedContent){
					changes.add(new PropertyChange(this, "isTrustedContent", _isTrustedContent, dynamicContentDescriptor.isTrustedContent, caller));
					_isTrustedContent = PrimitiveUtils.safeAssign(dynamicContentDescriptor.isTrustedContent);
				}
			}
			changes.addAll(getCalculatedChanges(calculatedPropertyValues, caller));
			
			if(!changes.isEmpty())
				_persisted.set(false);
		} 
		finally {
			// Unlocks before dispatching, so listeners run without the write lock held.
			_writeLock.unlock();
			if(!changes.isEmpty() && !suppressChangeSignal)
				_changedSignal.dispatch(changes);
		}
		
		return changes;
	}
	
	/**
	 * A hook for subclasses that returns an empty queue here.
	 */
	protected Queue<Object> getCalculatedPropertyValues() {
		Queue<Object> writeHelpers = new LinkedList<Object>();
		
		return writeHelpers;
	}
	
	/**
	 * Pairs with getCalculatedPropertyValues and returns no changes here.
	 */
	protected List<PropertyChange<T>> getCalculatedChanges(Queue<Object> writeHelpers, Object caller) {
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		
		return changes;
	}
	
	/**
	 * Compares by reference, so an equal but separate descriptor still counts as a change.
	 * _persisted is left alone, since the manifest is not a column.
	 */
	public void setManifest(final ModificationKey modificationKey, 
							final Object caller, 
							final DynamicContentManifestDescriptor manifest) {
		if(!validateKey(modificationKey)) {
			throw new java.lang.IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		
		_writeLock.lock();
		
		try {
			if(manifest != _manifest) {
				changes.add(new PropertyChange(this, "manifest", _manifest, manifest, caller));
				_manifest = manifest;
			}
		} finally {
			_writeLock.unlock();
		}
		
		if(!changes.isEmpty())
			_changedSignal.dispatch(changes);
	}
	
	public DynamicContentManifestDescriptor getManifest() {
		_readLock.lock();
		
		try {
			return _manifest;
		} finally {
			_readLock.unlock();
		}
	}
	
	public boolean isParsed() {
		_readLock.lock();
		
		try {
			return _manifest != null;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Needs no key, sends no signal and does not mark the row dirty.
	 */
	public void setManifestJson(ManifestJsonDescriptor manifestJsonDescriptor) {
		_writeLock.lock();
		
		try {
			_manifestJson = manifestJsonDescriptor;
		} finally {
			_writeLock.unlock();
		}
	}
	
	public ManifestJsonDescriptor getManifestJson(){
		_readLock.lock();
		
		try {
			return _manifestJson;
		} finally {
			_readLock.unlock();
		}
	}
	
	/**
	 * Replaces the contents of the same list object and marks the shared resources as loaded.
	 */
	public void setSharedResources(ModificationKey modificationKey, 
			  					   List<DynamicContentSharedResource> sharedResources) {
		
		if(!validateKey(modificationKey)) {
			throw new java.lang.IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		
		_writeLock.lock();
		
		try {
			_sharedResources.clear();
			_sharedResources.addAll(sharedResources);
			_haveLoadedSharedResources.set(true);
		} finally {
			_writeLock.unlock();
		}
	}

	/**
	 * Subclasses have to override this, because the base version always throws.
	 */
	public List<DynamicContentSharedResource> getSharedResources() {
		throw new java.lang.IllegalStateException("Method must be overridden by subclass.");
	}

	public boolean isTrusted() {
		_readLock.lock();
		
		try {
			return _isTrustedContent;
		} finally {
			_readLock.unlock();
		}
	}
	
	public Signal<ChangeSignalMessage<String>> getNamedAnchorChangedSignal() {
		return _namedAnchorChangedSignal;
	}

	public AccessState getAccessState() {
		_readLock.lock();
		
		try {
			return _accessState;
		} finally {
			_readLock.unlock();
		}
	}
			
	/**
	 * Sends old and new values on every call, even when the anchor has not changed.
	 */
	public void setNamedAnchor(String namedAnchor) {
		String oldAnchor = _namedAnchor.getAndSet(namedAnchor);
		
		_namedAnchorChangedSignal.dispatch(new ChangeSignalMessage<String>(oldAnchor, namedAnchor, this));
	}

	/**
	 * Reads and clears in one step, so only one caller receives a given anchor.
	 */
	public String getAndResetNamedAnchor() {
		return _namedAnchor.getAndSet(null);
	}

	/**
	 * Returns the first ManifestJsonParseOperation found among the current operations; parent is
	 * used only when a new one has to be created.
	 */
	public ManifestJsonParseOperation getOrCreateManifestJsonParseOperation(CollectionElement parent) {
		
		synchronized(_operationLock) {
			Map<String, Operation<?>> operations = getCurrentOperations();
			
			for(Operation<?> operation : operations.values()){
				if(operation instanceof ManifestJsonParseOperation){
					ManifestJsonParseOperation manifestJsonParseOperation = (ManifestJsonParseOperation) operation;
					return manifestJsonParseOperation;
				}
			}
			
			return _operationFactory.createManifestJsonParseOperation(parent, this);
		}
	}
	
	@Override
	public void setLastAccessedTime(ModificationKey modificationKey, long lastAccessTime){
		if(!validateKey(modificationKey)) {
			throw new java.lang.IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		_writeLock.lock();
		
		try {
			// Marks the row dirty only when the time actually changes.
			if(_lastAccessedTime != lastAccessTime){
				_lastAccessedTime = lastAccessTime;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}
	
	@Override
	public long getLastAccessedTime() {
		_readLock.lock();
		
		try {
			return _lastAccessedTime;
		} finally {
			_readLock.unlock();
		}
	}
}
