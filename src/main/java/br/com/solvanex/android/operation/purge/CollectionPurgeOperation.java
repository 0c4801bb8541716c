/*
 * Deletes a collection's temporary and final directories, recording the purge state on the
 * collection and persisting it before and after the deletion. doWork marks PURGE_IN_PROGRESS,
 * deletes the temp root and then the destination root, and sets NOTHING on success or
 * DOWNLOAD_INITIATED when an Exception is thrown. _fileUtils must be injected before doWork runs.
 */
package br.com.solvanex.android.operation.purge;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.Purgeable;
import br.com.solvanex.android.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class CollectionPurgeOperation extends AbstractPurgeOperation
{
   @Inject FileUtils _fileUtils;
   /**
    * Sum of both deletions; it stays 0 when neither directory exists.
    */
   private long _bytesPurged = 0;
   private final FilteredCollection _collection;

   public CollectionPurgeOperation(FilteredCollection collection)
   {
      super(true);

      this._collection = collection;
   }

   @Override
   Purgeable getPurgeable()
   {
      return this._collection;
   }

   @Override
   public void doWork() throws Throwable
   {
      DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of collection %s", this._collection.getId());

      // An interruption thrown here leaves the collection unchanged, since no state has been set
      // or persisted yet.
      this.checkForInterruption();
      this._collection.setDownloaded(this._key, FilteredCollection.DownloadPart.PURGE_IN_PROGRESS);
      this._collection.persist();

      try
      {
         File tempRoot = this._collection.getTempRoot();
         // The first deletion assigns and the second adds, so a temp root of 300 and a destination
         // root of 1200 give 1500.
         if (tempRoot != null && tempRoot.exists()) this._bytesPurged = this._fileUtils.recursiveDelete(tempRoot, null);

         this.checkForInterruption();
         File destRoot = this._collection.getRoot();
         if (destRoot != null && destRoot.exists()) this._bytesPurged += this._fileUtils.recursiveDelete(destRoot, null);
         this._collection.setDownloaded(this._key, FilteredCollection.DownloadPart.NOTHING);
      }
      catch (Exception e)
      {
         // On a failed delete, or an Exception from the second interruption check, the collection
         // falls back to DOWNLOAD_INITIATED and the exception is rethrown.
         this._collection.setDownloaded(this._key, FilteredCollection.DownloadPart.DOWNLOAD_INITIATED);
         throw e;
      }
      finally
      {
         // Runs on success and on failure, so the last state set is saved; an Error skips the
         // catch and leaves PURGE_IN_PROGRESS persisted.
         this._collection.persist();
      }

      DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of collection %s", this._collection.getId());
   }

   @Override
   public boolean cancel()
   {
      DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of collection %s", this._collection.getId());
      return super.cancel();
   }

   @Override
   long getBytesPurged()
   {
      return this._bytesPurged;
   }

   @Override
   public String getThreadDescription()
   {
      return this._collection.getId();
   }
}
