/*
 * Parses a shared resource's downloaded manifest.json into a ManifestJsonDescriptor and stores it
 * on the SharedResource. doWork does nothing if a descriptor is already held. Otherwise it reads
 * the manifest.json file under the shared resource root and passes the result to setManifestJson,
 * together with this operation's key. It must run after the manifest download step, since it opens
 * that file directly.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.articlemodel.parser.ManifestJsonReader;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.vo.ManifestJsonDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.factories.StreamFactory;

import java.io.File;
import java.io.InputStream;

public class SharedResourceJsonParseOperation extends Operation<OperationProgress> {

    private final SharedResource _sharedResource;

    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ManifestJsonReader _manifestJsonReader;

    public SharedResourceJsonParseOperation(
            SharedResource sharedResource,
            FileUtils fileUtils,
            StreamFactory streamFactory,
            ManifestJsonReader manifestJsonReader) {

        super(true);
        // Neither cancelable nor pausable, the same as the two download operations.
        _isCancelable = false;
        _isPausable = false;
        _sharedResource = sharedResource;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _manifestJsonReader = manifestJsonReader;
    }

    @Override
    public void doWork() throws Throwable {
        ManifestJsonDescriptor descriptor = _sharedResource.getManifestJson();

        // Checking first makes repeated runs harmless: once a descriptor is held, nothing is read
        // again.
        if(descriptor == null) {
            String sharedResourceRoot = _sharedResource.getRoot().getAbsolutePath();
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse for shared resource %s at path %s", _sharedResource.getId(), sharedResourceRoot);
            // The same path is used by the prior-version fallback in
            // SharedResourceDownloadOperation.
            File file = _fileUtils.createFile(sharedResourceRoot + File.separatorChar + "manifest.json");
            InputStream is = _streamFactory.createFileInputStream(file);
            // A read or parse error propagates out of doWork before setManifestJson runs, so the
            // descriptor stays null and the list's parse item still reports work to do.
            descriptor  = _manifestJsonReader.readManifestJson(is);

            _sharedResource.setManifestJson(_key, this, descriptor);
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed manifest json parse for shared resource %s at path %s", _sharedResource.getId(), sharedResourceRoot);
        }
    }

    @Override
    public String getThreadDescription() {
        // The shared resource id serves as the thread description, as in the download operation.
        return _sharedResource.getId();
    }
}
