/*
 * Deletes a dynamic content item's temporary and final directories, recording the purge state on
 * the item and persisting it before and after the deletion. doWork marks PURGE_IN_PROGRESS,
 * deletes the temp root and then the destination root, and sets NOTHING on success or
 * DOWNLOAD_INITIATED when an Exception is thrown. Each state change passes this operation along
 * with the key. _fileUtils must be injected before doWork runs.
 */
package br.com.solvanex.android.operation.purge;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.Purgeable;
import br.com.solvanex.android.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class DynamicContentPurgeOperation extends AbstractPurgeOperation
{
   @Inject FileUtils _fileUtils;
   /**
    * Sum of both deletions; it stays 0 when neither directory exists.
    */
   private long _bytesPurged = 0;
   private final DynamicContent _dynamicContent;

   public DynamicContentPurgeOperation(DynamicContent dynamicContent)
   {
      super(true);

      this._dynamicContent = dynamicContent;
   }

   @Override
   Purgeable getPurgeable()
   {
      return this._dynamicContent;
   }

   @Override
   public void doWork() throws Throwable
   {
      DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of %s: %s",
            this._dynamicContent.getClass().getSimpleName(), this._dynamicContent.getId());

      // An interruption thrown here leaves the content unchanged, since no state has been set or
      // persisted yet.
      this.checkForInterruption();
      // Unlike the collection and shared-resource purges, setDownloaded here also receives this
      // operation.
      this._dynamicContent.setDownloaded(this._key, this, DynamicContent.DownloadPart.PURGE_IN_PROGRESS);
      this._dynamicContent.persist();

      try
      {
         File tempRoot = this._dynamicContent.getTempRoot();
         // The first deletion assigns and the second adds, so a temp root of 300 and a destination
         // root of 1200 give 1500.
         if (tempRoot != null && tempRoot.exists()) this._bytesPurged = this._fileUtils.recursiveDelete(tempRoot, null);

         this.checkForInterruption();
         File destRoot = this._dynamicContent.getRoot();
         if (destRoot != null && destRoot.exists()) this._bytesPurged += this._fileUtils.recursiveDelete(destRoot, null);
         this._dynamicContent.setDownloaded(this._key, this, DynamicContent.DownloadPart.NOTHING);
      }
      catch (Exception e)
      {
         // On a failed delete, or an Exception from the second interruption check, the content
         // falls back to DOWNLOAD_INITIATED and the exception is rethrown.
         this._dynamicContent.setDownloaded(this._key, this, DynamicContent.DownloadPart.DOWNLOAD_INITIATED);
         throw e;
      }
      finally
      {
         // Runs on success and on failure, so the last state set is saved; an Error skips the
         // catch and leaves PURGE_IN_PROGRESS persisted.
         this._dynamicContent.persist();
      }

      DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of %s: %s",
            this._dynamicContent.getClass().getSimpleName(), this._dynamicContent.getId());
   }

   @Override
   public boolean cancel()
   {
      DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of %s: %s",
            this._dynamicContent.getClass().getSimpleName(), this._dynamicContent.getId());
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
      return this._dynamicContent.getId();
   }
}
