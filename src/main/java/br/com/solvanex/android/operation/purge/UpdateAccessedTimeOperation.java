/*
 * Records a caller-supplied last-accessed time on a Purgeable and persists it, running as an
 * Operation that passes true to its base constructor and has no progress value.
 */
package br.com.solvanex.android.operation.purge;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Purgeable;
import br.com.solvanex.android.operation.Operation;

public class UpdateAccessedTimeOperation extends Operation<Void>
{
   private final Purgeable _purgeable;
   private final long _lastAccessedTime;

   public UpdateAccessedTimeOperation(Purgeable purgeable, long lastAccessedTime)
   {
      super(true);

      this._purgeable = purgeable;
      this._lastAccessedTime = lastAccessedTime;
   }

   @Override
   public void doWork() throws Throwable
   {
      DpsLog.d(DpsLogCategory.FILE_PURGE, "Updating last accessed time of %s to time %d, %s",
            this._purgeable.getClass().getSimpleName(), this._lastAccessedTime, this._purgeable.getId());

      // The time is stored exactly as given, with no comparison against the current value, and
      // persist follows so the change is saved.
      this._purgeable.setLastAccessedTime(this._key, this._lastAccessedTime);
      this._purgeable.persist();
   }

   @Override
   public String getThreadDescription()
   {
      // The thread is labelled with the item's id.
      return this._purgeable.getId();
   }
}
