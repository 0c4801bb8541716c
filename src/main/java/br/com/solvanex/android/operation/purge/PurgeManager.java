package br.com.solvanex.android.operation.purge;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.Purgeable;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.joins.DynamicContentSharedResource;
import br.com.solvanex.android.model.vo.ManifestJsonDescriptor;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps downloaded content within a storage budget. Views and operations register purge blockers
 * on what they use; once a purgeable has no blocker left, it may be purged, least recently accessed
 * first, whenever the known content exceeds the budget.
 * <p/>
 * Only content whose size was recorded in this process (it was downloaded now) is ever purged, and
 * never while it holds or held a greedy (pin) blocker, so pinned content from earlier runs, whose
 * blockers are not known here, is left alone.
 */
@Singleton
public class PurgeManager {
    /** The setting that holds the kilobytes of content kept on disk before purging starts. */
    static final String BUDGET_SETTING = "DownloadedContentBudgetKB";

    private final OperationFactory _operationFactory;
    private final SettingsService _settingsService;
    private final FileUtils _fileUtils;
    private final BackgroundExecutor _executor;

    /** Guarded by this. Keyed by local storage id, which differs between versions. */
    private final Map<String, Purgeable> _purgeables = new HashMap<String, Purgeable>();
    private final Map<String, Set<Object>> _blockers = new HashMap<String, Set<Object>>();
    private final Map<String, Set<Object>> _greedyBlockers = new HashMap<String, Set<Object>>();
    private final Map<String, Long> _sizes = new HashMap<String, Long>();
    private final Set<Object> _purgeOperationBlockers = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    /** The shared resources each content item blocks, by the content's local storage id. */
    private final Map<String, List<SharedResource>> _sharedResourcesByContent = new HashMap<String, List<SharedResource>>();
    private boolean _purgeScheduled = false;
    private boolean _purgeRequested = false;

    @Inject
    public PurgeManager(OperationFactory operationFactory, SettingsService settingsService, FileUtils fileUtils, BackgroundExecutor executor) {
        _operationFactory = operationFactory;
        _settingsService = settingsService;
        _fileUtils = fileUtils;
        _executor = executor;
    }

    /**
     * @param greedy a pin blocker: it stays until the pin is removed.
     */
    public synchronized void registerPurgeBlocker(Purgeable purgeable, Object blocker, boolean greedy) {
        String id = purgeable.getLocalStorageId();
        _purgeables.put(id, purgeable);
        blockersOf(greedy ? _greedyBlockers : _blockers, id).add(blocker);
    }

    /**
     * @param updateAccessedTime stamp the purgeable as used now, so it is purged late.
     */
    public void unregisterPurgeBlocker(Purgeable purgeable, Object blocker, boolean greedy, boolean updateAccessedTime) {
        String id = purgeable.getLocalStorageId();
        synchronized (this) {
            Set<Object> blockers = (greedy ? _greedyBlockers : _blockers).get(id);
            if (blockers != null) {
                blockers.remove(blocker);
                // Once unpinned, the content may be purged again.
                if (greedy && blockers.isEmpty()) {
                    _greedyBlockers.remove(id);
                }
            }
        }

        if (updateAccessedTime) {
            updateAccessedTime(purgeable);
        }

        final boolean tracked;
        synchronized (this) {
            tracked = _sizes.containsKey(id) && isPurgeable(id);
        }
        if (tracked) {
            // The content may have grown since its size was recorded (downloads finish after the
            // manifest parse records it), so it is measured again now that nothing uses it.
            final Purgeable released = purgeable;
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    updatePurgeableSize(released);
                }
            });
        } else {
            schedulePurge();
        }
    }

    /**
     * Records the purgeable's size on disk; it then counts toward the budget.
     */
    public void updatePurgeableSize(Purgeable purgeable) {
        long size = _fileUtils.getDirectorySize(purgeable.getRoot());
        synchronized (this) {
            String id = purgeable.getLocalStorageId();
            _purgeables.put(id, purgeable);
            _sizes.put(id, size);
        }
        schedulePurge();
    }

    /**
     * Makes the content block the latest versions of the shared resources it links to, releasing
     * the versions it blocked before.
     */
    public void updateSharedResourcePurgeBlockers(DynamicContent dynamicContent) {
        List<SharedResource> current = new ArrayList<SharedResource>();
        ManifestJsonDescriptor manifestJson = dynamicContent.getManifestJson();
        if (manifestJson != null) {
            for (DynamicContentSharedResource link : manifestJson.sharedResourcesMap.values()) {
                SharedResource sharedResource = link.getSharedResource().getLatest();
                if (sharedResource != null) {
                    current.add(sharedResource);
                }
            }
        }

        List<SharedResource> previous;
        synchronized (this) {
            previous = _sharedResourcesByContent.put(dynamicContent.getLocalStorageId(), current);
            for (SharedResource sharedResource : current) {
                registerPurgeBlocker(sharedResource, dynamicContent, false);
            }
        }
        if (previous != null) {
            for (SharedResource sharedResource : previous) {
                if (!current.contains(sharedResource)) {
                    unregisterPurgeBlocker(sharedResource, dynamicContent, false, false);
                }
            }
        }
    }

    /**
     * No purge runs while any purge operation blocker is present.
     */
    public synchronized void addPurgeOperationBlocker(Object blocker) {
        _purgeOperationBlockers.add(blocker);
    }

    public void removePurgeOperationBlocker(Object blocker) {
        synchronized (this) {
            _purgeOperationBlockers.remove(blocker);
        }
        schedulePurge();
    }

    private static Set<Object> blockersOf(Map<String, Set<Object>> map, String id) {
        Set<Object> blockers = map.get(id);
        if (blockers == null) {
            blockers = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
            map.put(id, blockers);
        }
        return blockers;
    }

    private void updateAccessedTime(Purgeable purgeable) {
        try {
            // Run here rather than on the executor: a purge that follows at once then sees the new
            // time, and does not find the purgeable held by this state-changing operation.
            _operationFactory.createUpdateAccessedTimeOperation(purgeable, System.currentTimeMillis()).run();
        } catch (Exception e) {
            // Another state-changing operation holds the purgeable; its access time stays as it was.
            DpsLog.d(DpsLogCategory.FILE_PURGE, "Could not update the access time of %s: %s", purgeable.getId(), e);
        }
    }

    private void schedulePurge() {
        synchronized (this) {
            // Content released while a purge runs may have missed its list of candidates, so the
            // check is made again once it ends.
            _purgeRequested = _purgeScheduled;
            if (_purgeScheduled || !_purgeOperationBlockers.isEmpty() || totalSize() <= budget()) {
                return;
            }
            _purgeScheduled = true;
        }
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean again;
                try {
                    purge();
                } finally {
                    synchronized (PurgeManager.this) {
                        _purgeScheduled = false;
                        again = _purgeRequested;
                    }
                }
                if (again) {
                    schedulePurge();
                }
            }
        });
    }

    /**
     * Read on every check, so a changed setting applies from the next download or release on.
     * Without the setting nothing is purged.
     */
    private long budget() {
        Integer kilobytes = _settingsService.getInteger(BUDGET_SETTING);
        return kilobytes != null ? kilobytes * 1024L : Long.MAX_VALUE;
    }

    private long totalSize() {
        long total = 0;
        for (Long size : _sizes.values()) {
            total += size;
        }
        return total;
    }

    private boolean isPurgeable(String id) {
        Set<Object> blockers = _blockers.get(id);
        Set<Object> greedy = _greedyBlockers.get(id);
        // A purgeable that ever had a pin blocker keeps its entry (possibly empty) until unpinned.
        return _sizes.containsKey(id) && (blockers == null || blockers.isEmpty()) && greedy == null;
    }

    /**
     * Purges unblocked content, least recently accessed first, until the budget is met.
     */
    private void purge() {
        List<Purgeable> candidates = new ArrayList<Purgeable>();
        long excess;
        synchronized (this) {
            excess = totalSize() - budget();
            for (Map.Entry<String, Purgeable> entry : _purgeables.entrySet()) {
                if (isPurgeable(entry.getKey())) {
                    candidates.add(entry.getValue());
                }
            }
        }
        Collections.sort(candidates, new Comparator<Purgeable>() {
            @Override
            public int compare(Purgeable a, Purgeable b) {
                return Long.compare(a.getLastAccessedTime(), b.getLastAccessedTime());
            }
        });

        for (Purgeable purgeable : candidates) {
            if (excess <= 0) {
                break;
            }
            String id = purgeable.getLocalStorageId();
            synchronized (this) {
                if (!_purgeOperationBlockers.isEmpty()) {
                    return;
                }
                if (!isPurgeable(id)) {
                    continue;
                }
            }

            AbstractPurgeOperation op;
            try {
                op = _operationFactory.createPurgeOperation(purgeable);
            } catch (IllegalArgumentException e) {
                // A state-changing operation is running on it, so it is in use.
                continue;
            }
            if (op == null) {
                continue;
            }
            op.run();

            if (op.getState() == OperationState.COMPLETED) {
                excess -= op.getBytesPurged();
                DpsLog.d(DpsLogCategory.FILE_PURGE, "Purged %d bytes of %s", op.getBytesPurged(), op.getPurgeable().getId());
                List<SharedResource> sharedResources;
                synchronized (this) {
                    _sizes.remove(id);
                    _purgeables.remove(id);
                    _blockers.remove(id);
                    sharedResources = _sharedResourcesByContent.remove(id);
                }
                if (sharedResources != null && purgeable instanceof DynamicContent) {
                    for (SharedResource sharedResource : sharedResources) {
                        unregisterPurgeBlocker(sharedResource, purgeable, false, false);
                    }
                }
            }
        }
    }
}
