/*
 * Deletes a shared resource's temporary and final directories, recording the purge state on the
 * resource and persisting it before and after the deletion. doWork marks PURGE_IN_PROGRESS,
 * deletes the temp root and then the destination root, and sets NOTHING on success or
 * DOWNLOAD_INITIATED when an Exception is thrown. _fileUtils must be injected before doWork runs.
 */
package br.com.solvanex.android.operation.purge;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Purgeable;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class SharedResourcePurgeOperation extends AbstractPurgeOperation
{
   @Inject FileUtils _fileUtils;
   /**
    * Sum of both deletions; it stays 0 when neither directory exists.
    */
   private long _bytesPurged = 0;
   private final SharedResource _sharedResource;

   public SharedResourcePurgeOperation(SharedResource sharedResource)
   {
      super(true);

      this._sharedResource = sharedResource;
   }

   @Override
   Purgeable getPurgeable()
   {
      return this._sharedResource;
   }

   @Override
   public void doWork() throws Throwable
   {
      DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of shared resource %s", this._sharedResource.getId());

      // An interruption thrown here leaves the resource unchanged, since no state has been set or
      // persisted yet.
      this.checkForInterruption();
      this._sharedResource.setDownloaded(this._key, SharedResource.DownloadPart.PURGE_IN_PROGRESS);
      this._sharedResource.persist();

      try
      {
         File tempRoot = this._sharedResource.getTempRoot();
         // The first deletion assigns and the second adds, so a temp root of 300 and a destination
         // root of 1200 give 1500.
         if (tempRoot != null && tempRoot.exists()) this._bytesPurged = this._fileUtils.recursiveDelete(tempRoot, null);

         this.checkForInterruption();
         File destRoot = this._sharedResource.getRoot();
         if (destRoot != null && destRoot.exists()) this._bytesPurged += this._fileUtils.recursiveDelete(destRoot, null);
         this._sharedResource.setDownloaded(this._key, SharedResource.DownloadPart.NOTHING);
      }
      catch (Exception e)
      {
         // On a failed delete, or an Exception from the second interruption check, the resource
         // reverts to DOWNLOAD_INITIATED and the exception is rethrown.
         this._sharedResource.setDownloaded(this._key, SharedResource.DownloadPart.DOWNLOAD_INITIATED);
         throw e;
      }
      finally
      {
         // Runs on success and on failure, so the last state set is saved; an Error skips the
         // catch and leaves PURGE_IN_PROGRESS persisted.
         this._sharedResource.persist();
      }

      DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of shared resource %s", this._sharedResource.getId());
   }

   @Override
   public boolean cancel()
   {
      DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of shared resource %s", this._sharedResource.getId());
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
      return this._sharedResource.getId();
   }
}
