/*
 * Base for cancelable purge operations: each subclass reports the Purgeable it clears and the
 * bytes it deleted, through package-private accessors.
 */
package br.com.solvanex.android.operation.purge;

import br.com.solvanex.android.model.Purgeable;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;

public abstract class AbstractPurgeOperation extends Operation<OperationProgress>
{
   protected AbstractPurgeOperation(boolean isStateChanging)
   {
      super(isStateChanging);

      this._isCancelable = true;
   }

   abstract long getBytesPurged();

   abstract Purgeable getPurgeable();
}
