/*
 * Holds the mutable state that a PeekabooView reads on each draw: the view controller being shown,
 * the collection size, whether the content is downloaded, download timing, the active operation,
 * the window location and the lifecycle state.
 */
package br.com.solvanex.android.placeholder.peekaboo;

import br.com.solvanex.android.collectionview.controller.AbstractEntityViewController;
import br.com.solvanex.android.collectionview.controller.WindowLocation;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;

public class PeekabooInfo {
    public AbstractEntityViewController viewController        = null;
    public int currentCollectionSize;
    public boolean downloaded;
    public Long downloadStartTime;
    public Long downloadDuration;
    public Operation<OperationProgress> operation             = null;
    public WindowLocation location                            = null;
    public IContentLifecycle.LifecycleState state             = null;

    public PeekabooInfo() {
        currentCollectionSize = 0;
        downloaded = false;
        // The timing fields start at 0 rather than null. This matters because PeekabooView unboxes
        // downloadDuration in an == 0 test that means "no duration yet".
        downloadStartTime = 0L;
        downloadDuration = 0L;
    }
}
