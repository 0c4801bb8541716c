/*
 * Models a shared resource entity stored as a database row. It records where its files live on
 * disk, its manifest JSON location and descriptor, and a bitmask of completed download stages. The
 * persistence manager and signal factory are static and must be injected before use: the
 * constructors create a change signal from the factory, and getDao builds the DAO lazily from the
 * manager. Instance fields are read and written under one per-object read-write lock, and setters
 * clear the persisted flag only when a value actually changes. The getOrCreate methods reuse the
 * current state-changing operation when it has the requested type, and otherwise ask the operation
 * factory for a new one.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.model.vo.ManifestJsonDescriptor;
import br.com.solvanex.android.model.vo.SharedResourceDescriptor;
import br.com.solvanex.android.operation.FileListDownloadOperation;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.download.SharedResourceDownloadOperation;
import br.com.solvanex.android.operation.download.SharedResourceJsonDownloadOperation;
import br.com.solvanex.android.operation.download.SharedResourceJsonParseOperation;
import br.com.solvanex.android.persistence.ModelObjectCache;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.persistence.Persistent;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.EntityDeliveryServiceParserException;
import br.com.solvanex.android.utils.ModificationKey;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class SharedResource extends Entity<SharedResource> implements Purgeable, Persistent
{
   /**
    * Cached DAO shared by every instance; it is created on the first getDao call from the injected
    * persistence manager and reused afterwards.
    */
   static Dao<SharedResource, String> _dao = null;
   /**
    * Class-wide monitor returned by getDatabaseLock, so every SharedResource instance hands out
    * the same database lock object.
    */
   public final static Object DATABASE_LOCK = new Object();
   @Inject static PersistenceManager _persistenceManager;
   @Inject static SignalFactory _signalFactory;

   public static Dao<SharedResource, String> getDao() throws SQLException
   {
      if (_dao == null)
      {
         _dao = _persistenceManager.createDao(SharedResource.class, "SharedResource");
      }

      return _dao;
   }

   @DatabaseField(columnName = "lastAccessedTime")
   protected long _lastAccessedTime;

   @DatabaseField(columnName = "localStorageId")
   protected String _localStorageId;

   @DatabaseField(columnName = "tempRoot", dataType = DataType.SERIALIZABLE)
   protected File _tempRoot = null;

   @DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
   protected File _root = null;

   @DatabaseField(columnName = "manifestJsonHref")
   protected String _manifestJsonHref;

   /**
    * Bitwise OR of DownloadPart masks, starting at 0 (NOTHING); for example, JSON plus
    * JSON_RESOURCES is stored as 2|4 = 6.
    */
   @DatabaseField(columnName = "downloadFlags")
   protected int _downloadFlags = DownloadPart.NOTHING.mask;

   @DatabaseField(columnName = "lastModified")
   private String _lastModified;
   /**
    * Guards the instance fields read by the getters and changed by the setters: readers may run in
    * parallel, while a writer is exclusive.
    */
   protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
   protected final Lock _readLock = _lock.readLock();
   protected final Lock _writeLock = _lock.writeLock();
   /**
    * Separate monitor that serializes the getOrCreate methods, so two callers cannot both find no
    * matching operation and each create one.
    */
   private final Object _stateChangingOperationLock = new Object();
   /**
    * Has no database column, so an instance loaded from a row starts with null here until
    * setManifestJson is called.
    */
   private ManifestJsonDescriptor _manifestJson = null;
   /**
    * Filled lazily by getSymbolicLinkTo while only the read lock is held; volatile makes the
    * written value visible to other threads.
    */
   private volatile File _symbolicLinkTo = null;
   private final SignalFactory.SignalImpl<List<PropertyChange<SharedResource>>> _changedSignal;

   /** Default ctor for OrmLite */
   SharedResource() 
   {
      // Depends on _signalFactory already being injected; persisted fields are filled from the row
      // after this constructor returns.
      _changedSignal = _signalFactory.createSignal(); 
   }
   
   public SharedResource(SharedResourceDescriptor desc)
   {
      super(desc);
      _changedSignal = _signalFactory.createSignal();
      // A random UUID names both the files folder and the cache folder, so each new resource gets
      // its own directories under both roots.
      _localStorageId = UUID.randomUUID().toString();
      File externalFilesDir = MainApplication.getAppContext().getExternalFilesDir(null);
      // Without external storage, the internal files dir is used, as for content roots.
      if (externalFilesDir == null)
      {
         externalFilesDir = MainApplication.getAppContext().getFilesDir();
      }
      _root = new File(externalFilesDir, _localStorageId);
      File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
      if (cacheDir == null)
      {
         //If the external cache dir is unavailable, fall back to the internal cache dir.
         DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");
         cacheDir = MainApplication.getAppContext().getCacheDir();
      }

      _tempRoot = new File(cacheDir,_localStorageId);
      // The descriptor's selfHref becomes the manifest JSON location returned by
      // getManifestJsonHref.
      _manifestJsonHref = desc.selfHref;
      _lastModified = desc.lastModified;
   }
   
   @Override
   public void postConstruct() 
   {
      super.postConstruct();
      try 
      {
         // Registers this instance in the DAO's object cache under its id. The cast requires the
         // DAO to use a ModelObjectCache; a SQLException is only logged, so construction still
         // completes without the cache entry.
         ModelObjectCache cache = (ModelObjectCache)getInternalDao().getObjectCache();
         cache.silentPut(SharedResource.class, getId(), this);
      } 
      catch (SQLException e) 
      {
         DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an SharedResource to the ModelObjectCache");
      }
   }
   
   @Override
   public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException 
   {
      // Always returns null; no descriptor is parsed from the stream.
      return null;
   }

   @Override
   public String getType()
   {
      return "SharedResource";
   }
   
   /**
    * Set a manifest JSON object for this shared resource.
    * 
    * @param modificationKey
    *            Must be valid in order to perform modifications on an item.
    * @param caller
    *            The object initiating the change.
    * @param manifestJson
    *           The new manifestJson for this SharedResource.
    */
   public void setManifestJson(ModificationKey modificationKey, Object caller, ManifestJsonDescriptor manifestJson)
   {
      if (!validateKey(modificationKey))
      {
         throw new IllegalArgumentException("You must have the modificationKey in order to modify this item"); 
      }
      
      List<PropertyChange<SharedResource>> changes = new ArrayList<>();
      _writeLock.lock();
      try
      {
         // Compares by reference, so an equal but distinct descriptor still counts as a change and
         // is dispatched.
         if (manifestJson != _manifestJson) 
         {
            changes.add(new PropertyChange<>(this, "manifestJson", _manifestJson, manifestJson, caller));
            _manifestJson = manifestJson;
         }
      }
      finally
      {
         _writeLock.unlock();
      }
      
      // The dispatch happens after the write lock is released, so listeners are not run while this
      // object is locked; nothing is sent when the descriptor was unchanged.
      if (!changes.isEmpty()) 
      {
         _changedSignal.dispatch(changes);
      }
   }
   public ManifestJsonDescriptor getManifestJson()
   {
      _readLock.lock();
      try
      {
         return _manifestJson;
      }
      finally
      {
         _readLock.unlock();
      }
   }

   @Override
   protected Dao<SharedResource, String> getInternalDao() throws SQLException 
   {
      return getDao();
   }

   @Override
   protected Object getDatabaseLock() 
   {
      return DATABASE_LOCK;
   }

   public String getManifestJsonHref()
   {
      _readLock.lock();
      try
      {
         return _manifestJsonHref;
      }
      finally
      {
         _readLock.unlock();
      }
   }
   
   @Override
   public File getRoot()
   {
      _readLock.lock();
      try
      {
         return _root;
      }
      finally
      {
         _readLock.unlock();
      }
   }
   
   public File getTempRoot()
   {
      _readLock.lock();
      try
      {
         return _tempRoot;
      }
      finally
      {
         _readLock.unlock();
      }
   }
   
   public boolean isInstalled()
   {
      _readLock.lock();
      try
      {
         // True when the JSON_RESOURCES bit (4) is set, whatever the other bits are: flags 6 give
         // true, and flags 3 give false.
         return (_downloadFlags & DownloadPart.JSON_RESOURCES.mask) != 0;
      }
      finally
      {
         _readLock.unlock();
      }
   }

   /**
    * Every listed part other than NOTHING must have its bit set, or the result is false; NOTHING
    * returns true at once when the flags are 0. For example, with flags 3
    * (DOWNLOAD_INITIATED|JSON), asking for JSON and then JSON_RESOURCES returns false at
    * JSON_RESOURCES.
    */
   public boolean isDownloaded(DownloadPart... parts)
   {
      _readLock.lock();
      try
      {
         // The check sits inside the try, so the read lock is still released when it throws.
         if (parts.length == 0)
         {
            throw new IllegalArgumentException("Must specify at least one part");
         }
   
         for (DownloadPart part : parts)
         {
            switch (part)
            {
               case NOTHING:
                  if (_downloadFlags == 0)
                  {
                     return true;
                  }
                  break;
   
               case DOWNLOAD_INITIATED:
               case JSON:
               case JSON_RESOURCES:
               case PURGE_IN_PROGRESS:
                  if ((_downloadFlags & part.mask) == 0)
                  {
                     return false;
                  }
                  break;
   
               // Reached only if a constant is added to DownloadPart without a matching case here.
               default:
                  throw new IllegalArgumentException("Unhandled download part: " + part);
            }
         }
   
         return true;
      }
      finally
      {
         _readLock.unlock();
      }
   }

   public void setDownloaded(ModificationKey modificationKey, DownloadPart... parts)
   {
      if (!validateKey(modificationKey))
      {
         throw new IllegalArgumentException("You must have the modificationKey in order to modify this item"); 
      }
      
      _writeLock.lock();
      try
      {
         // Snapshot used to clear the persisted flag only when the bitmask really changed.
         final int preUpdate = _downloadFlags;
         // Parts are applied in the given order, so later ones see earlier results: passing
         // DOWNLOAD_INITIATED and then JSON gives 1, then 1|2 = 3.
         for (DownloadPart part : parts)
         {
            switch (part)
            {
               case NOTHING:
               case DOWNLOAD_INITIATED:
               case PURGE_IN_PROGRESS:
                  // These parts replace the whole bitmask instead of adding to it:
                  // DOWNLOAD_INITIATED after JSON leaves 1, and PURGE_IN_PROGRESS leaves 8.
                  _downloadFlags = part.mask;
                  break;
   
               case JSON:
               case JSON_RESOURCES:
                  // A pending purge is cleared before the completion bit is added: flags 8 plus
                  // JSON becomes 0|2 = 2, while flags 3 plus JSON_RESOURCES becomes 7.
                  if ((_downloadFlags & DownloadPart.PURGE_IN_PROGRESS.mask) > 0) 
                  {
                     _downloadFlags = DownloadPart.NOTHING.mask;
                  }
                  
                  _downloadFlags |= part.mask;
                  break;
   
               default:
                  throw new IllegalArgumentException("Unhandled install part: " + part);
            }
         }
         
         if (preUpdate != _downloadFlags) 
         {
            // _persisted is not declared in this class; clearing it records that the row differs
            // from what was last saved.
            _persisted.set(false);
         }
      }
      finally
      {
         _writeLock.unlock();
      }
   }

   public File getSymbolicLinkTo()
   {
      _readLock.lock();
      try
      {         
         // Built once from the local storage id and the files directory, with the same internal
         // fallback the constructor uses for _root, and then cached for later calls.
         if (_symbolicLinkTo == null)
         {
            String sharedResourceFolderName = getLocalStorageId();
            File externalFilesDir = MainApplication.getAppContext().getExternalFilesDir(null);
            // Without external storage, the internal files dir is used, as for content roots.
            if (externalFilesDir == null)
            {
               externalFilesDir = MainApplication.getAppContext().getFilesDir();
            }
            _symbolicLinkTo = new File(externalFilesDir, sharedResourceFolderName);
         }

         return _symbolicLinkTo;
      }
      finally
      {
         _readLock.unlock();
      }
   }
   
   /**
    * Returns the last modified value for the shared resource.
    */
   public String getLastModified()
   {
      _readLock.lock();
      try
      {
         return _lastModified;
      }
      finally
      {
         _readLock.unlock();
      }
   }
   
   public void setLastModified(String lastModified)
   {
      _writeLock.lock();
      try
      {
         // lastModified must not be null, because equals is called on it; a null stored value
         // counts as different and is replaced.
         if (!lastModified.equals(_lastModified))
         {
            _lastModified = lastModified;
            _persisted.set(false);
         }
      }
      finally
      {
         _writeLock.unlock();
      }
   }

   public void setEntityId(String entityId)
   {
      _writeLock.lock();
      try
      {
         // The entity id can be set only once; later calls are ignored while an id is present.
         if (_entityId == null)
         {
            _entityId = entityId;
            _persisted.set(false);
         }
      }
      finally
      {
         _writeLock.unlock();
      }
   }

   public void setLatestVersionHref(String latestVersionHref)
   {
      _writeLock.lock();
      try
      {
         // latestVersionHref must not be null, because equals is called on it.
         if (!latestVersionHref.equals(_latestVersionHref))
         {
            _latestVersionHref = latestVersionHref;
            _persisted.set(false);
         }
      }
      finally
      {
         _writeLock.unlock();
      }
   }

   /**
    * get or create (and then return) a SharedResourceJsonDownloadOperation
    * 
    * @param collection
    *          the collection the download is for
    * @param dynamicContent
    *          valid dynamicContent
    * 
    * @throws IOException
    *          if the operation cannot be created
    */
   public SharedResourceJsonDownloadOperation getOrCreateSharedResourceJsonDownloadOperation(Collection collection,
      DynamicContent dynamicContent) throws IOException
   {
      synchronized (_stateChangingOperationLock)
      {
         SharedResourceJsonDownloadOperation operation;
         Operation op = getCurrentStateChangingOperation();
         // The current operation is reused only when it is of this type; otherwise a new one is
         // created, even if an operation of another kind is current.
         if (op instanceof SharedResourceJsonDownloadOperation)
         {
            operation = (SharedResourceJsonDownloadOperation)op;
         }
         else
         {
            op = _operationFactory.createSharedResourceJsonDownloadOperation(collection, dynamicContent, this);
            // The factory's result is cast, so the factory must return this operation type or a
            // ClassCastException follows.
            operation = (SharedResourceJsonDownloadOperation)op;
         }

         return operation;
      }
   }

   /**
    * get or create (and then return) a SharedResourceJsonParseOperation
    */
   public SharedResourceJsonParseOperation getOrCreateSharedResourceJsonParseOperation()
   {
      synchronized (_stateChangingOperationLock)
      {
         SharedResourceJsonParseOperation operation;
         Operation op = getCurrentStateChangingOperation();
         // Follows the same reuse-or-create rule as the JSON download getter, under the same
         // monitor.
         if (op instanceof SharedResourceJsonParseOperation)
         {
            operation = (SharedResourceJsonParseOperation)op;
         }
         else
         {
            op = _operationFactory.createSharedResourceJsonParseOperation(this);
            operation = (SharedResourceJsonParseOperation)op;
         }

         return operation;
      }
   }

   /**
    * get or create (and then return) a SharedResourceDownloadOperation
    */
   public SharedResourceDownloadOperation getOrCreateSharedResourceDownloadOperation(
      FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException
   {
      synchronized (_stateChangingOperationLock)
      {
         SharedResourceDownloadOperation operation;
         Operation op = getCurrentStateChangingOperation();
         // Follows the same reuse-or-create rule; the progress listener is passed only when a new
         // operation is created, and a reused operation keeps its own.
         if (op instanceof SharedResourceDownloadOperation)
         {
            operation = (SharedResourceDownloadOperation)op;
         }
         else
         {
            op = _operationFactory.createSharedResourceDownloadOperation(this, progressListener);
            operation = (SharedResourceDownloadOperation)op;
         }

         return operation;
      }
   }

   @Override
   public String toString()
   {
      // Adds the identity hash so that two objects with the same id can be told apart in logs.
      return "[SharedResource " + getId() + " -- "  + hashCode() + "]";
   }
   
   @Override
   public void setLastAccessedTime(ModificationKey modificationKey, long lastAccessedTime) 
   {
      if (!validateKey(modificationKey)) 
      {
         throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
      }
      
      _writeLock.lock();
      try 
      {
         // Only a changed value clears the persisted flag, so repeated calls with the same time do
         // not make the row need saving.
         if (_lastAccessedTime != lastAccessedTime)
         {
            _lastAccessedTime = lastAccessedTime;
            _persisted.set(false);
         }
      }
      finally
      {
         _writeLock.unlock();
      }
   }
   
   @Override
   public long getLastAccessedTime() 
   {
      _readLock.lock();
      try 
      {
         return _lastAccessedTime;
      }
      finally
      {
         _readLock.unlock();
      }
   }
   
   @Override
   public String getLocalStorageId()
   {
      _readLock.lock();
      try 
      {
         return _localStorageId;
      }
      finally
      {
         _readLock.unlock();
      }
   }
   
   /**
    * Each constant except NOTHING has a distinct single-bit mask; masks are combined with | in
    * _downloadFlags, and NOTHING's mask 0 means no bits are set.
    */
   public enum DownloadPart
   {
      NOTHING(0),
      DOWNLOAD_INITIATED(1),
      JSON(2),
      JSON_RESOURCES(4),
      PURGE_IN_PROGRESS(8);
      
      public final int mask;

      private DownloadPart(int mask)
      {
         this.mask = mask;
      }
   }
}
