/*
 * Copies the shared resources map from a content's parsed manifest json into the content as a
 * list, marks the shared-resource download part as done, and persists the content. It does nothing
 * when that part is already marked downloaded.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;

import java.util.ArrayList;

public class SetSharedResourcesOperation extends Operation<OperationProgress>
{
    private final DynamicContent _dynamicContent;

    public SetSharedResourcesOperation(final DynamicContent dynamicContent)
    {
        super(true);

        _isCancelable = true;
        _dynamicContent = dynamicContent;
    }

    @Override
    public void doWork() throws Throwable
    {
        if (!_dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS)) {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning set shared resource operation for content %s", _dynamicContent.getId());

            // The map values are copied into a new ArrayList, so the stored list does not change
            // with the map's values view.
            _dynamicContent.setSharedResources(_key, new ArrayList<>(_dynamicContent.getManifestJson().sharedResourcesMap.values()));
            _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
            // persist comes after both updates, so what it stores includes the new list and the
            // downloaded flag.
            _dynamicContent.persist();

            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed set shared resource operation for content %s", _dynamicContent.getId());
        }
    }

    @Override
    public String getThreadDescription() {
        return _dynamicContent.getId();
    }
}
