/*
 * Models a collection entity stored in an ORMLite table. It holds settings parsed from
 * descriptors, a reference to a Layout, a list of element chunks, and a CardMatrix of cards placed
 * by LayoutAlgorithm. An instance is built by ORMLite or the no-argument constructor, or from a
 * CollectionDescriptor. It then receives injected services and must get postConstruct before use,
 * which creates the chunks, resolves the layout and subscribes signal handlers. updateWith merges
 * later descriptors under the write lock and reports each changed property. Handlers on the
 * leading chunk and on the chunk list feed new elements into the matrix. Handlers on the layout
 * drop the matrix so that it is rebuilt.
 */
package br.com.solvanex.android.model;

import android.content.Context;

import br.com.solvanex.android.browseview.LayoutAlgorithm;
import br.com.solvanex.android.collectionview.controller.LoadAtTarget;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.Entitlement;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.LayoutCardTemplate;
import br.com.solvanex.android.model.vo.CollectionDescriptor;
import br.com.solvanex.android.model.vo.ElementsDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.model.vo.LayoutDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.collection.CollectionLoadElementsOperation;
import br.com.solvanex.android.operation.collection.CollectionLoadMoreElementsOperation;
import br.com.solvanex.android.operation.refresh.CollectionRefreshOperation;
import br.com.solvanex.android.operation.refresh.EntityRefreshOperation;
import br.com.solvanex.android.persistence.ModelObjectCache;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.EntityDeliveryServiceParserException;
import br.com.solvanex.android.utils.FileUtils;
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

/*
 * Represents a collection entity. A collection is a collection of Elements (articles, contentgroups,
 * links, etc.) that combine together to make up a specific hierarchy. Collections can contain collections.
 */
@DatabaseTable
public class Collection extends ContentElement<Collection> 
{
    /**
     * Static and shared by every instance; it is filled by the static injector and must be set
     * before the first getDao call.
     */
    @Inject static PersistenceManager       _persistenceManager;
    /**
     * Created on the first getDao call and then reused by every instance.
     */
    static Dao<Collection, String>          _dao = null;
    /**
     * Returned by getDatabaseLock so that callers can serialize their DAO work on Collection rows.
     */
    public static final Object DATABASE_LOCK    = new Object();
    
    
    /**
     * Keeps the second "::::"-separated segment of the id and prefixes it with "Collection::::".
     * For example, "Filtered::::abc::::x" yields "Collection::::abc". A null id yields null. An id
     * without "::::" has no second segment, and the index access then throws.
     */
    public static String getCollectionIdFromFilteredCollectionId(String id)
    {
        String result = null;
        if (id != null)
        {
            String selfHref = id.split("::::")[1];
            result = "Collection::::" + selfHref;
        }
        return result;
    }

    /**
     * The first call builds the DAO through the injected PersistenceManager; later calls return
     * the same object.
     */
    public static Dao<Collection, String> getDao() throws SQLException 
    {
        if (_dao == null) 
        {
            _dao = _persistenceManager.createDao(Collection.class, "Collection");
        }
        return _dao;
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Member Variables
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Inject EntityDeliveryServiceParser                 _entityParser;
    /**
     * Package-private so that the inject adapter can assign them. They are null inside either
     * constructor, so only postConstruct and later calls may use them.
     */
    @Inject EntityFactory                               _entityFactory;
    @Inject FileUtils                                   _fileUtils;
    @Inject DeviceUtils                                 _deviceUtils;
    @Inject SignalFactory                               _signalFactory;
    @Inject EntitlementService                          _entitlementService;    
    /**
     * Columns stored by ORMLite. Nullable Booleans mean "not given": isPinnable and isIssue read
     * null as false.
     */
    @DatabaseField(columnName = "openTo")             private OpenTo                            _openTo;
    @DatabaseField(columnName = "readingPosition")    private ReadingPosition                   _readingPosition; 
    /**
     * As a foreign field, the row stores only the layout's id. A Collection loaded from the
     * database therefore holds a Layout with just its id until getLayout reloads the full row.
     */
    @DatabaseField(columnName = "layoutId", foreign = true) private Layout                      _layout; 
    @DatabaseField(columnName = "isIssue")              protected Boolean                       _isIssue; 
    @DatabaseField(columnName="horizontalNavigation") private Boolean                           _isHorizontalNavigationEnabled;
    @DatabaseField(columnName="allowDownload")        private Boolean                           _allowDownload; 
    /**
     * Serialized into the row. It is set to null whenever the layout changes, is invalidated, or
     * changes cellsPerRow, and initializeMatrix rebuilds it on demand.
     */
    @DatabaseField(columnName="cardMatrix", dataType=DataType.SERIALIZABLE) private CardMatrix  _matrix;
    /**
     * Caches FilteredCollection objects keyed by visibility hash, with "NO_HASH" used when there
     * is none. It is kept in memory only.
     */
    private Map<String, FilteredCollection>             _filteredCollection;
    @DatabaseField(columnName="openCount")            private int                               _openCount;
    @DatabaseField(columnName = "backgroundHref", dataType=DataType.SERIALIZABLE) private DynamicSizedImageHref    _backgroundHref; 
    @DatabaseField(columnName = "findElementHref")    private String                            _findElementHref;
    
    /**
     * False for objects built by ORMLite, so that getLayout reloads the foreign row; true for
     * objects built from a descriptor. The object also serves as the monitor shared by getLayout
     * and replaceLayout.
     */
    private AtomicBoolean                               _hasLoadedLayout;
    /**
     * Guards building the matrix and moving the elements-added handler between chunks.
     */
    private Object                                      _matrixLock;
    /**
     * Each handler is created at most once, by createElementAddedSignal, and stays null while the
     * collection is a shell.
     */
    private Signal.Handler<ChunkElementsAddedData>      _elementsAddedHandler;
    private Signal.Handler<PropertyChange<IChunkList>>  _chunkMergedHandler;
    
    /**
     * These three descriptors are taken from the descriptor constructor and used by postConstruct.
     * They are not persisted.
     */
    private LinkDescriptor                              _layoutLink;
    private ElementsDescriptor                          _elementsDescriptor;
    private LayoutDescriptor                            _layoutDescriptor;
    
    /**
     * A search collection is never persisted, refreshes through a search refresh operation, and
     * keeps articles that are hidden from the browse page.
     */
    private boolean                                     _isSearch;
    private String                                      _searchKeyword;
    @DatabaseField(columnName="restrictedContentMetadataMap", dataType=DataType.SERIALIZABLE) protected HashMap<String, String> _restrictedContentMetadataMap;
    /**
     * Created by postConstruct, or lazily by getChunks; setSideloadedCollectionElements replaces
     * it.
     */
    private CollectionChunks                            _chunks;
    
    
    /**
     * Assigned in both constructors, because it has to capture this instance.
     */
    private Signal.Handler<Void> _layoutInvalidateHandler;
    /**
     * Only a cellsPerRow change drops the matrix, since the matrix width is set from cellsPerRow
     * in initializeMatrix. Other layout property changes leave it untouched.
     */
    private Signal.Handler<List<PropertyChange<Layout>>>    _layoutChangeHandler = new Signal.Handler<List<PropertyChange<Layout>>>()
    {
        public void onDispatch(List<PropertyChange<Layout>> changes) 
        {
            for (PropertyChange<Layout> change : changes)
            {
                if ("cellsPerRow".equals(change.getPropertyName()))
                {
                    _matrix = null;
                }
            }
        }    
    };
    
    
    /**
     * Parsed values must match "reset" or "retain" exactly. Any other value, including null, is
     * logged and becomes RETAIN.
     */
    static public enum ReadingPosition
    {
        // Format: NAME("parseValue")
        RESET("reset"),
        RETAIN("retain");
        
        public final String parseValue;
        
        ReadingPosition(String text) 
        {
            parseValue = text;
        }
        
        /**
         * For example, "Reset" does not match because equals is case-sensitive, so it returns
         * RETAIN. parse never returns null.
         */
        static public ReadingPosition parse(String value)
        {
            for (ReadingPosition entry : ReadingPosition.values())
            {
                if (entry.parseValue.equals(value))
                {
                    return entry;
                }
            }
            DpsLog.d(DpsLogCategory.PARSING, "Found invalid ReadingPosition value on Collection: %s", value);
            return RETAIN;
        }
        
        @Override
        public String toString() 
        {
            return parseValue;
        }
    }
    
    /**
     * Parsed values must match "contentView" or "browsePage" exactly. Any other value, including
     * null, is logged as a warning and becomes BROWSE_PAGE.
     */
    static public enum OpenTo
    {
        // Format: NAME("parseValue")
        CONTENT_VIEW("contentView"), 
        BROWSE_PAGE("browsePage");
        
        public final String parseValue;
        
        OpenTo(String text) 
        {
            parseValue = text;
        }
        
        static public OpenTo parse(String value)
        {
            for (OpenTo entry : OpenTo.values())
            {
                if (entry.parseValue.equals(value))
                {
                    return entry;
                }
            }
            DpsLog.w(DpsLogCategory.PARSING, "Found invalid OpenTo value on Collection: %s", value);
            return BROWSE_PAGE;
        }
       
        @Override
        public String toString() 
        {
            return parseValue;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////////////////
	/*
	 * Creates an empty Collection; used by dependency injection.
     */
	public Collection() 
	{
        // ORMLite and injection use this constructor. ORMLite fills the column fields afterwards,
        // and _hasLoadedLayout stays false so that the first getLayout reloads the layout row.
        _allowDownload = null;
        _isHorizontalNavigationEnabled = null;
        _matrix = null;
        _readingPosition = null;
        _findElementHref = null;
        _backgroundHref = null;
        _openCount = 0;
        _restrictedContentMetadataMap = null;
        _isIssue = null;
        
	    _filteredCollection = new HashMap<String,FilteredCollection>();
	    _hasLoadedLayout = new AtomicBoolean(false);
	    _matrixLock = new Object();
	    _elementsAddedHandler = null;
        _chunkMergedHandler = null;
        _layoutLink = null;
        _elementsDescriptor = null;
        _layoutDescriptor = null;       
        _isSearch = false;
        _searchKeyword = null;
        
        // Dropping the matrix here makes the next getMatrix or initializeMatrix rebuild it for the
        // current layout.
        _layoutInvalidateHandler = new Signal.Handler<Void>()
        {
            public void onDispatch(Void data) 
            {
                _matrix = null;
            }
        };
	}
	
	/*
	 * Used to construct a new collection based on a Collection Descriptor.
	 */
	public Collection(CollectionDescriptor desc) 
	{
		super(desc);
        _allowDownload = null;
        _isHorizontalNavigationEnabled = null;
        _matrix = null;
        _readingPosition = null;
        _findElementHref = null;
        _backgroundHref = null;
	    _openCount = 0;
        _restrictedContentMetadataMap = null;
        _isIssue = null;
        _filteredCollection = new HashMap<String,FilteredCollection>();
        _hasLoadedLayout = new AtomicBoolean(false);
        _matrixLock = new Object();
        _elementsAddedHandler = null;
        _chunkMergedHandler = null;
        _layoutLink = null;
        _elementsDescriptor = null;
        _layoutDescriptor = null;
        _isSearch = false;
        _searchKeyword = null;
        
        _layoutInvalidateHandler = new Signal.Handler<Void>()
        {
            public void onDispatch(Void data) 
            {
                _matrix = null;
            }
        };
		
	    // The defaults above are written first, and then the descriptor values replace them.
	    _isSearch = PrimitiveUtils.safeAssign(desc.isSearch);
	    _searchKeyword = desc.searchKeyword;
        _allowDownload = desc.allowDownload;
		// A missing openTo or readingPosition becomes BROWSE_PAGE or RETAIN through parse, never
		// null.
		_openTo = OpenTo.parse(desc.openTo);
		_readingPosition = ReadingPosition.parse(desc.readingPosition);
        // A missing horizontalNavigation flag defaults to enabled.
        _isHorizontalNavigationEnabled = desc.horizontalNavigation == null ? true : desc.horizontalNavigation;
        // Marked as loaded so that getLayout never queries the database for this object.
        // postConstruct resolves its layout from the descriptors instead.
        _hasLoadedLayout.set(true);
        
        _layoutDescriptor = desc.layout;
		if (desc.elements != null)
        {
            _elementsDescriptor = desc.elements;
        }
		if (desc.links != null)
        {
            Map<String, LinkDescriptor> links =  desc.links;
            
            // Only the link keys "findElement", "background", "layout" and "browsePage" are read;
            // any other key is ignored.
            if (links.containsKey("findElement"))
                _findElementHref = links.get("findElement").href;
            if (links.containsKey("background"))
                _backgroundHref = new DynamicSizedImageHref(links.get("background"));
            if (links.containsKey("layout"))
                _layoutLink = links.get("layout");
            // browsePage fills _latestVersionHref only when the superclass constructor left it
            // null.
            if (_latestVersionHref == null && desc.links.containsKey("browsePage"))
                _latestVersionHref    = desc.links.get("browsePage").href;
        }
		_restrictedContentMetadataMap = desc.restrictedCollectionMap;		
	}
	
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // ContentElement Overrides
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void postConstruct()
    {
        // This method must run after injection, because it uses _entityFactory and _entityParser.
        // The steps build on each other: chunks before the paged chunk, and the paged chunk before
        // the handlers, which need a leading chunk.
        super.postConstruct();
        
        try
        {
            // Registers this instance in the DAO's object cache under its id. A SQLException is
            // only logged and construction continues.
            ModelObjectCache cache = (ModelObjectCache)getDao().getObjectCache();
            cache.silentPut(Collection.class, getId(), this);
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Collection to the ModelObjectCache");
        }
        _chunks = _entityFactory.createCollectionChunks(this);
        // A layout already present, for example from ORMLite, is kept. Otherwise a full descriptor
        // is preferred. A shell descriptor falls back to the layout link, and with neither the
        // layout stays null.
        if(_layout == null)
        {
            if (_layoutDescriptor != null && !_layoutDescriptor.isShell)
                _layout = _entityFactory.getOrCreateLayout(_layoutDescriptor);
            else if (_layoutLink != null)
                _layout = _entityFactory.getOrCreateLayout(_entityParser.linkToLayoutDescriptor(_layoutLink) );
        }
        // An elements descriptor with a null list creates no chunk, so the leading chunk may stay
        // null.
        if(_elementsDescriptor != null && _elementsDescriptor.elements != null)
        {
            _chunks.createPagedChunk(_elementsDescriptor);
        }
        createElementAddedSignal();   
    }
    
    
    /**
     * Can be called repeatedly, from postConstruct, initializeMatrix and chunk merges. The null
     * checks add each handler only once, and a shell collection subscribes nothing.
     */
    protected void createElementAddedSignal()
    {
        if (!isShell())
        {
            // We don't have an _elementsAddedHandler created yet and our leading chunk exists
            if (_elementsAddedHandler == null && getLeadingChunk() != null )
            {
                // create Handler
                _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>() 
                {
                    public void onDispatch(ChunkElementsAddedData data) 
                    {
                        // Elements added to the leading chunk are filtered and placed into the
                        // matrix.
                        loadCardsIntoMatrix(data);
                    }    
                };
                // add it the elements added signal on the Leading Chunk
                getLeadingChunk().getElementsAddedSignal().add(_elementsAddedHandler);
            }
            
            // We don't have a _chunkMergedHandler created yet
            if(_chunkMergedHandler == null && getChunks() != null)
            {
                // create Handler
                _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>() 
                {
                    public void onDispatch(PropertyChange<IChunkList> change) 
                    {
                        // A merge can change which chunk leads, so the elements-added handler has
                        // to follow it.
                        updateElementsAddedSignalToNewChunk(change);
                    }        
                };
                
                // add to the changed signal
                // we do this regardless of if the _elementsAddedHandler exists because
                // the leading chunk can be merged into before we know about it.
                // or because the leading chunk can change via merges.
                getChunks().getChunkMergedSignal().add(_chunkMergedHandler);
            }
        }
    }

    
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public String getType()
    {
        // Fixed type name for every Collection.
        return "Collection";
    }
    
    @Override
    public List<PropertyChange<Collection>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) 
    {
        // Precondition: desc must be a CollectionDescriptor; any other descriptor throws before
        // any lock is taken.
        if(!(desc instanceof CollectionDescriptor))           
            throw new IllegalArgumentException("You must provide an CollectionDescriptor to update a Collection");            
        
        final CollectionDescriptor cDesc = (CollectionDescriptor) desc;

        // The write lock covers the superclass update, every field diff, and the dispatch. The
        // finally block releases it even if a step throws.
        _writeLock.lock();
        List<PropertyChange<Collection>> ret = new ArrayList<PropertyChange<Collection>>();
        try
        {
            ret = super.updateWith(key, caller, desc, suppressChangeSignal);
            if(cDesc.openTo != null)
            {
                // parse turns an unknown string into BROWSE_PAGE. If _openTo was CONTENT_VIEW, a
                // value "foo" therefore still records a change from CONTENT_VIEW to BROWSE_PAGE.
                OpenTo newOpenTo = OpenTo.parse(cDesc.openTo);
                
                if(newOpenTo != null && !newOpenTo.equals(_openTo))
                {
                    ret.add(new PropertyChange<Collection>(this, "openTo",_openTo, newOpenTo, caller ));
                    _openTo = newOpenTo;
                }
            }
    
            if(cDesc.allowDownload != null && _allowDownload != cDesc.allowDownload)
            {
                ret.add(new PropertyChange<Collection>(this, "allowDownload",_allowDownload, cDesc.allowDownload, caller));
                _allowDownload = cDesc.allowDownload;
            }
            
            if(cDesc.horizontalNavigation != null)
            {
                // The new flag is unboxed and compared with the current flag. A change is recorded
                // only when the two differ.
                boolean newIsHorizontalNavEnabled = cDesc.horizontalNavigation;
                if(newIsHorizontalNavEnabled != _isHorizontalNavigationEnabled)
                {
                    ret.add(new PropertyChange<Collection>(this, "horizontalNavigation",_isHorizontalNavigationEnabled, newIsHorizontalNavEnabled, caller));
                    _isHorizontalNavigationEnabled = newIsHorizontalNavEnabled;
                }
            }
            
            if(cDesc.readingPosition != null)
            {
                ReadingPosition newReadingPosition = ReadingPosition.parse(cDesc.readingPosition);
                if(newReadingPosition != null && !newReadingPosition.equals(_readingPosition))
                {
                    ret.add(new PropertyChange<Collection>(this, "readingPosition",_readingPosition, newReadingPosition, caller));
                    _readingPosition = newReadingPosition;
                }
            }
            // An embedded layout descriptor is compared by equals. replaceLayout moves the
            // handlers and drops the matrix.
            if (cDesc.layout != null)
            {
                Layout newLayout = _entityFactory.getOrCreateLayout(cDesc.layout);
                if(newLayout != null && !newLayout.equals(_layout))
                {
                    ret.add(new PropertyChange<Collection>(this, "layoutId", _layout, newLayout, caller));
                    replaceLayout(newLayout);
                }
            }
            if (cDesc.links != null)
            {
                Map<String, LinkDescriptor> links = cDesc.links;
                if(links.containsKey("findElement"))
                {
                    // The href is compared by equals with the current value, so an unchanged link
                    // adds nothing to ret.
                    String newFindElementHref = links.get("findElement").href; 
                    if(!newFindElementHref.equals(_findElementHref))
                    {
                        ret.add(new PropertyChange<Collection>(this, "findElementHref",_findElementHref, newFindElementHref , caller));
                        _findElementHref = newFindElementHref ;
                    }
                }
                if(links.containsKey("background"))
                {
                    // A new DynamicSizedImageHref is built from the link and compared with the
                    // current one by equals.
                    DynamicSizedImageHref newBackgroundHref = new DynamicSizedImageHref(links.get("background")); 
                    if(!newBackgroundHref.equals(_backgroundHref))
                    {
                        ret.add(new PropertyChange<Collection>(this, "backgroundHref", _backgroundHref, newBackgroundHref , caller));
                        _backgroundHref = newBackgroundHref ;
                    }
                }
            }
            
            // This pass also covers a layout that is given only as a link. The result is compared
            // by reference, so when the factory returns the current Layout instance nothing is
            // added.
            LayoutDescriptor layoutDescriptor = null;
            if (cDesc.layout != null)
                layoutDescriptor = cDesc.layout;
            else if (cDesc.links != null && cDesc.links.containsKey("layout"))
                layoutDescriptor = _entityParser.linkToLayoutDescriptor(cDesc.links.get("layout"));
            
            if (layoutDescriptor != null)
            {
                Layout newLayout = null;
                newLayout = _entityFactory.getOrCreateLayout(layoutDescriptor);            
                if (newLayout != _layout)
                {
                    ret.add(new PropertyChange<Collection>(this, "layoutId",_layout, newLayout , caller));
                    replaceLayout(newLayout);
                }
            }
            // New elements only build a paged chunk. They add no entry to ret, so they alone do
            // not mark the collection unpersisted. They come after the layout, whose card
            // templates the chunk maps (a search collection gets its layout only here).
            if(cDesc.elements != null)
            {
                _chunks.createPagedChunk(cDesc.elements);
            }
            // Any recorded change marks the object unpersisted, and the matrix is built if it is
            // missing.
            if(!ret.isEmpty())
            {
                _persisted.set(false);
                
                if(_matrix == null)
                    initializeMatrix();
            }
            
            if(!suppressChangeSignal)
            {
                // When not suppressed, the list is dispatched even if it is empty.
                _changedSignal.dispatch(ret);
            }
        }
        finally
        {
            _writeLock.unlock();
        }
        return ret;
    }    
    
    public EntityRefreshOperation refresh()
    {
        // Under _refreshLock, a running CollectionRefreshOperation is returned instead of starting
        // a second refresh. Otherwise a search or collection refresh is created and started on
        // _executor.
        synchronized (_refreshLock)
        {
            EntityRefreshOperation result;
            Operation operation = getCurrentStateChangingOperation();
            if (operation instanceof CollectionRefreshOperation)
            {
                result = (CollectionRefreshOperation)operation;
            }
            else
            {
                if(isSearch())
                    operation = _operationFactory.createSearchRefreshOperation(this);
                else
                    operation = _operationFactory.createCollectionRefreshOperation(this);
                
                try
                {
                    operation.start(_executor);
                }
                catch (Operation.DoubleStartException e)
                {
                    // This really should not be thrown here!
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
                }
                
                result = (EntityRefreshOperation)operation;
            }
    
            return result;
        }
    }
    
    public ISignalingPagedChunk getLeadingChunk()
    {
        // Returns null while no paged chunk exists.
        return getChunks() != null ? getChunks().getLeadingChunk() : null;
    }
    
    /**
     * Moves the layout handlers to the new layout and drops the matrix so it is rebuilt for it.
     */
    private void replaceLayout(Layout newLayout)
    {
        // Holds the same monitor as getLayout, so a database reload and a replacement cannot
        // interleave. Setting the flag stops getLayout from reloading the new layout from the
        // database.
        synchronized (_hasLoadedLayout)
        {
            if (_layout != null)
            {
                _layout.getChangedSignal().remove(_layoutChangeHandler);
                _layout.getInvalidateSignal().remove(_layoutInvalidateHandler);
            }
            if (newLayout != null)
            {
                newLayout.getChangedSignal().add(_layoutChangeHandler);
                newLayout.getInvalidateSignal().add(_layoutInvalidateHandler);
            }
            _hasLoadedLayout.set(true);
            _layout = newLayout;
            _matrix = null;
        }
    }
    
    
	/**
	 * Builds the matrix only when none exists and both a leading chunk and a layout are present.
	 * The matrix width is cellsPerRow. The chunk's current elements are loaded as BACK additions,
	 * and a "cardMatrix" change with an old value of null is dispatched. The recursive
	 * loadCardsIntoMatrix call does not come back here, because _matrix is already set. Without a
	 * chunk or a layout the matrix stays null.
	 */
	public void initializeMatrix()
	{
	    synchronized (_matrixLock)
	    {
            if(_matrix == null )
            {
                ISignalingPagedChunk trailer = getLeadingChunk();
                if(trailer != null && getLayout() != null)
                {
                    _matrix = new CardMatrix(getLayout().getCellsPerRow());
    
                    List<CollectionElement> itemsToAdd = trailer.getElements();
                    if(itemsToAdd != null)
                    {
                        ChunkElementsAddedData data = new ChunkElementsAddedData(trailer, itemsToAdd, ChunkElementsAddedData.LocationAdded.BACK);
                        loadCardsIntoMatrix(data);
                    }
                   _changedSignal.dispatch(PropertyChange.createList(this, "cardMatrix", null, _matrix ));
                }
                // Runs whether or not a matrix was built, so that a chunk created since
                // postConstruct gets its handlers.
                createElementAddedSignal();
            }
	    }
	}

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException
    {
        // Parsing is delegated to the injected parser; a parse failure propagates as
        // EntityDeliveryServiceParserException.
        return _entityParser.parseCollection(json);
    }
	
	public CollectionLoadMoreElementsOperation loadMoreElements(ISignalingPagedChunk trailer, ISignalingPagedChunk.LoadMoreOption loadMoreOption)
	{
	    // A load-more operation that is already running is returned as it is, so the given trailer
	    // and option are not used in that case.
	    Operation operation = getCurrentStateChangingOperation();
	    CollectionLoadMoreElementsOperation result;
        if(operation instanceof CollectionLoadMoreElementsOperation)
        {
            DpsLog.d(DpsLogCategory.CHUNKS, "getCurrentStateChangingOperation already is CollectionLoadMoreElementsOperation");
            result = (CollectionLoadMoreElementsOperation)operation;
        }
        else
        {
            operation = _operationFactory.createCollectionLoadMoreElementsOperation(trailer, loadMoreOption);
            if (operation != null)
            {
                try
                {
                    operation.start(_executor);
                }
                catch (Operation.DoubleStartException e)
                {
                    // This really should not be thrown here!
                    DpsLog.e(DpsLogCategory.CHUNKS, e, "Unexpected DoubleStartException");
                }
            }
            // Returns null when the factory creates no operation.
            result = (CollectionLoadMoreElementsOperation)operation;
        }
		
		return result;
	}
	
	private void updateElementsAddedSignalToNewChunk(PropertyChange<IChunkList> change)
    {
	    synchronized (_matrixLock)
	    {
	        // Handlers may still be missing if the leading chunk appeared only through this merge.
	        if (_elementsAddedHandler == null)
	            createElementAddedSignal();
            // get the old trailer
            ISignalingPagedChunk oldTrailer = (ISignalingPagedChunk) change.getOldValue();
            // get the new trailer
            ISignalingPagedChunk newTrailer = (ISignalingPagedChunk) change.getNewValue();
            // get the new leading trailer, if it has changed.
            ISignalingPagedChunk leadingTrailer = getLeadingChunk();
            
            DpsLog.d(DpsLogCategory.CHUNKS, "loadCardsIntoMatrix - oldChunk:%s, newChunk:%s, leadingChunk:%s", oldTrailer, newTrailer, leadingTrailer);
            
            // There has been a change of the trailer
            if(newTrailer == leadingTrailer)
            {
                // Move the _elementsAddedHandler from the old Trailer to the new Trailer
                newTrailer.getElementsAddedSignal().remove(_elementsAddedHandler);
                // Removing the handler before adding it keeps a single subscription on the new
                // leading chunk; it is then removed from the old chunk. A merged chunk that does
                // not lead changes nothing.
                newTrailer.getElementsAddedSignal().add(_elementsAddedHandler); 
                oldTrailer.getElementsAddedSignal().remove(_elementsAddedHandler);
                
                // and load the new trailers cards into the matrix
                ChunkElementsAddedData data = new ChunkElementsAddedData(newTrailer, newTrailer.getElements(), ChunkElementsAddedData.LocationAdded.FRONT);
                // FRONT makes loadCardsIntoMatrix clear the matrix and reload every element of the
                // new leading chunk.
                loadCardsIntoMatrix(data);
            }
	    }
    }

	private void loadCardsIntoMatrix(ChunkElementsAddedData data)
	{
	    // Takes a local copy of the field and locks on that object, so a concurrent reset of
	    // _matrix does not switch matrices partway through.
	    if(_matrix == null)
	        initializeMatrix();
	    
	    CardMatrix matrix = _matrix;
	    if(matrix == null)
	        return;
	    
	    synchronized (matrix) 
	    {
	        // Only the leading chunk feeds the matrix, and only while it holds more elements than
	        // the matrix has cards. For example, a chunk of 10 and a matrix of 10 logs a warning
	        // and does nothing. A chunk of 12 goes on.
	        if(data.chunk == getLeadingChunk())
	        {
	            List<CollectionElement> chunkElements = data.chunk.getElements();
	            if(chunkElements.size() <= matrix.getCount())
	            {
	                DpsLog.w(DpsLogCategory.CHUNKS, "loadCardsIntoMatrix - Doing nothing. Chunk element count must be greater than the matrix card count. \"%s\"", getName());
	            }
	            else
	            {
                    List<CollectionElement> itemsToAdd = null;
                    
                    if(data.locationAdded.equals(ChunkElementsAddedData.LocationAdded.FRONT))
                    {
                        // We need to load all the elements back into the matrix
                        matrix.clear();
                        itemsToAdd = data.chunk.getElements();
                    }
                    else
                    {
                        // We need to add on to what we already have
                        itemsToAdd = data.elementsAdded;
                    }
                        
                    List<Card> filteredCard = new ArrayList<Card>();
                    
                    // An Article is kept unless it is hidden from the browse page and this is not
                    // a search. Any other content needs a card template that its parent
                    // collection's layout contains; otherwise it is logged and left out.
                    for (CollectionElement element : itemsToAdd) 
                    {
                        boolean allowInclusion = true;
                        
                        ContentElement<?> content = element.getContentElement();
                        Collection parentCollection = element.getCollection();
                        
                        Layout cdLayout = null;
                        if(parentCollection != null)
                        {
                            cdLayout = parentCollection.getLayout();
                        }
                        
                        CardTemplate cardTemplate = element.getCardTemplate();
                        
                        if (content instanceof Article)
                        {
                            if (!isSearch() && ((Article)content).hideFromBrowsePage())
                            {
                                allowInclusion = false;                            
                            }
                        }
                        else if (cardTemplate == null || cdLayout == null || !cdLayout.hasTemplate(cardTemplate))
                        {
                            allowInclusion = false;
                            DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Hiding item from BrowseView because of content problems: %s", content);
                        }
                        
                        if (allowInclusion)
                        {
                            filteredCard.add(new Card(element));
                        }
                    }
                    DpsLog.d(DpsLogCategory.CHUNKS, "Added %d elements to the cards list for \"%s\".", filteredCard.size(), getName());
                    // Only a non-empty filtered list is placed, and it starts a background persist
                    // of the changed matrix.
                    if (filteredCard.size() > 0)
                    {
                        LayoutAlgorithm.apply(matrix, filteredCard, null);
                        _persisted.set(false);
                        backgroundPersist();
                    }
	            }
	        }
        }
	}
	
	public CollectionLoadElementsOperation loadAtAsync(Collection collection, LoadAtTarget currentTarget)
	{
	    // Mirrors loadMoreElements: a running load operation is reused. Otherwise a new one is
	    // created for the given collection and target, and null is returned if the factory gives
	    // none.
	    Operation operation = getCurrentStateChangingOperation();
	    CollectionLoadElementsOperation result;
	    if (operation instanceof CollectionLoadElementsOperation)
	    {
            DpsLog.d(DpsLogCategory.MODEL, "getCurrentStateChangingOperation already is CollectionLoadElementsOperation");
	        result = (CollectionLoadElementsOperation)operation;
	    }
	    else
	    {
	        operation = _operationFactory.createCollectionLoadElementsOperation(collection, currentTarget);
	        if (operation != null)
	        {
        	    try
        	    {
        		    operation.start(_executor);
        	    }
        	    catch (Operation.DoubleStartException e)
        	    {
        	        // This really should not be thrown here!
        	        DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
        	    }
	        }
	        result = (CollectionLoadElementsOperation)operation;
	    }
	    return result;
	}
	public void loadAtSync(LoadAtTarget currentTarget) throws Throwable
	{
	    // Runs on the caller's thread, and any Throwable from the chunk list reaches the caller.
	    getChunks().loadAt(currentTarget);
	}
	
    public void setSideloadedCollectionElements(List<CollectionElement> collectionElements)
    {
        // Discards the current chunks and builds a single paged chunk from the given elements.
        _chunks = _entityFactory.createCollectionChunks(this);
        _chunks.createPagedChunk(collectionElements);
    }
	
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Public Property Accessors
    ///////////////////////////////////////////////////////////////////////////////////////////////////
	
    public IChunkList getChunks() 
    {
        _readLock.lock();
        try 
        {
            // Lazy creation means getChunks never returns null unless the factory does.
            if(_chunks == null)
                _chunks = _entityFactory.createCollectionChunks(this);
            return _chunks;
        } 
        finally 
        {
            _readLock.unlock();
        }
    }

    public CardMatrix getMatrix()
    {
        _readLock.lock();
        try
        {
            // May build the matrix, and still returns null while there is no leading chunk or
            // layout.
            if (_matrix == null)
                initializeMatrix();
            
            return _matrix;
        }
        finally
        {
            _readLock.unlock();
        }
    }
    
    public OpenTo getOpenTo()
    {
        _readLock.lock();
        try
        {
            return _openTo;
        }
        finally
        {
            _readLock.unlock();
        }
    }
	
    /**
     * Whether this Collection allows its content to be downloaded.
     */
    public boolean isPinnable()
    {
        _readLock.lock();
        try
        {
            // null, meaning the descriptor did not say, counts as not downloadable.
            return _allowDownload != null && _allowDownload.booleanValue();
        }
        finally
        {
            _readLock.unlock();
        }
    }
    
    public boolean isHorizontalNavigationEnabled()
    {
        _readLock.lock();
        try
        {
            return _isHorizontalNavigationEnabled;
        }
        finally
        {
            _readLock.unlock();
        }
    }
    
    public ReadingPosition getReadingPosition()
    {
        _readLock.lock();
        try
        {
            return _readingPosition;
        }
        finally
        {
            _readLock.unlock();
        }
    }
    
    public String getFindElementHref() 
    {
        _readLock.lock();
        try
        {
            return _findElementHref;
        }
        finally
        {
            _readLock.unlock();
        }
    }
    
    public DynamicSizedImageHref getDynamicBackgroundHref()
    {
        _readLock.lock();
        try
        {
            return _backgroundHref;
        }
        finally
        {
            _readLock.unlock();
        }
    }
    
    public String getBackgroundHref()
    {
        _readLock.lock();
        try
        {
            if (_backgroundHref == null)
                return null;
            
            // Returns the default href, or null when there is no background link.
            return _backgroundHref.getDefaultHref();
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public Layout getLayout() 
    {
        // Only the first caller reloads the layout row and subscribes the matrix handlers; other
        // callers wait until it is done. The flag flips even when _layout is null, so a layout
        // assigned later is not reloaded here.
        synchronized (_hasLoadedLayout)
        {
        if(!_hasLoadedLayout.get() && _layout != null)
        {
            try 
            {
                // We have never initialized the layout yet
                synchronized (Layout.DATABASE_LOCK)
                {
                    // The foreign field holds only the id, so the full row is queried under
                    // Layout's database lock. The loaded object then receives the change and
                    // invalidate handlers.
                    _layout = Layout.getDao().queryForId(_layout.getId());
                }
                _layout.getChangedSignal().add(_layoutChangeHandler);
                _layout.getInvalidateSignal().add(_layoutInvalidateHandler);
            } 
            catch (SQLException e) 
            {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Problem loading Layout reference");
            }
        }
        _hasLoadedLayout.set(true);
        }
        // The read lock is taken only after the load monitor is released, to return the current
        // reference.
        _readLock.lock();
        try
        {
            return _layout;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    
    public boolean isIssue()
    {
        _readLock.lock();
        try
        {
            // A missing isIssue value counts as false.
            return _isIssue == null ? false : _isIssue.booleanValue();
        }
        finally
        {
            _readLock.unlock();
        }
    }
    

    public boolean isDistilled(Context context) 
    {
        boolean result = false;

        // Reads _matrix directly, so this returns false until the matrix has been built. It
        // becomes true only when every card template of a non-shell layout reports distilled for
        // this matrix and the usable screen size. An empty template list gives true.
        if(!isShell() && _matrix != null && getLayout() !=null && !getLayout().isShell())
        {
            result = true;
            for (LayoutCardTemplate layoutCardTemplate : getLayout().getCardTemplates())
            {
                CardTemplate cardTemplate = layoutCardTemplate.getCardTemplate();
                if(!cardTemplate.hasDistilled(_matrix, _deviceUtils.getUsableScreenDimensions(context)))
                {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    
    public boolean isSearch() 
    {
        // Set only by the descriptor constructor and read without a lock.
        return _isSearch;
    }

    public String getSearchKeyword() 
    {
        return _searchKeyword;
    }
    public HashMap<String, String> getRestrictedContentMetadataMap() 
    {
        return _restrictedContentMetadataMap;
    }

    
    public boolean hasFilteredCollection(String vHash)
    {
        _readLock.lock();
        try
        {
            // A null hash maps to "NO_HASH", the same key that getOrCreateFilteredCollection uses.
            String idSuffix = vHash == null ? "NO_HASH" : vHash;
            return _filteredCollection.containsKey(idSuffix);
        }
        finally
        {
            _readLock.unlock();
        }
    }
    public FilteredCollection getOrCreateFilteredCollection(String id)
    {
        _readLock.lock();
        try
        {
            FilteredCollectionData data = null;
            // Returns null for a null id, a missing row, or a SQLException, which is logged.
            if(id != null)
            {
                synchronized (FilteredCollectionData.DATABASE_LOCK)
                {
                    try
                    {
                        data = FilteredCollectionData.getDao().queryForId(id);
                    }
                    catch (SQLException sqlException) 
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, sqlException, "Unable to load FilteredCollectionData from database");
                    }
                }
            }
            return data == null ? null : getOrCreateFilteredCollection(data);
        }
        finally
        {
            _readLock.unlock();
        }
    }
    public FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor collectionDescriptor)
    {
        FilteredCollection filteredCollection = null;
        _readLock.lock();
        try
        {
            if(collectionDescriptor != null)
            {
                // The factory supplies the data, and the cache below decides whether a new
                // FilteredCollection is created.
                FilteredCollectionData data = _entityFactory.getOrCreateFilteredCollectionData(collectionDescriptor);
                filteredCollection = getOrCreateFilteredCollection(data);
            }
        }
        finally
        {
            _readLock.unlock();
        }
        return filteredCollection;
    }
    
    public FilteredCollection getOrCreateFilteredCollection(FilteredCollectionData fcd)
    {
        _readLock.lock();
        try
        {
            FilteredCollection result = null;
            synchronized (_filteredCollection)
            {
                // Data objects with the same visibility hash share one FilteredCollection. A null
                // fcd or a null hash uses "NO_HASH", and in that case the factory receives the
                // null fcd.
                String idSuffix = fcd == null || fcd.getVisibilityHash() == null ? "NO_HASH" : fcd.getVisibilityHash();
                result = _filteredCollection.get(idSuffix);
                if(result == null)
                {
                    result = _entityFactory.createFilteredCollection(this, fcd);
                    _filteredCollection.put(idSuffix, result );         
                }
            }
            return result;
        }
        finally
        {
            _readLock.unlock();
        }
    }
    
    protected Dao<Collection, String> getInternalDao() throws SQLException 
    {
        // Lets the superclass persistence code reach this class's DAO and lock.
        return getDao();
    }
    
    protected Object getDatabaseLock() 
    {
        return DATABASE_LOCK;
    }
    
    /*
     * Called when a collection is viewed. Increments the open count of that
     * collection.
     */
    public int incrementViewCount()
    {
        int result = 0;
        _writeLock.lock();
        try
        {
            // Pre-increment under the write lock returns the new count; for example, a count of 0
            // becomes 1 and 1 is returned.
            result = ++_openCount;
        }
        finally
        {
            _writeLock.unlock();
        }
        return result;
    }
    
    /**
     * Checks to see if this Collection is a search.
     * If it is, do not persist it
     */
    @Override
    public void persist() throws SQLException
    {
        // A search collection is never written to the database.
        if(!isSearch())
        {
            super.persist();
        }
    }
    
    public Entitlement getEntitlement()
    {
        // The lookup uses this collection's product ids. A result whose isEntitlement is false is
        // turned into null.
        Entitlement entitlement = _entitlementService.getExistingEntitlement(getProductIds(), true);
        if(entitlement!=null && !entitlement.isEntitlement())
        {
            entitlement = null;
        }
        return entitlement;
    }
}
