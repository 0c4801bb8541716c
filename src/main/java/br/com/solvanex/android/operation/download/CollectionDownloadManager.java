/*
 * Keeps a per-collection queue of article download tasks, keyed by viewable index, and feeds them
 * to a TaskScheduler that is built with this object as its TaskQueue. add() inserts tasks and
 * poll() takes the entry nearest the current focus index. requestArticleDownload creates the
 * operation, registers a state handler and schedules the task. That handler drops finished tasks
 * and requeues a clone when an operation pauses. A change of focus index posts a delayed
 * reprioritization: it cancels tasks marked by cancelDownloadRequest, and it pauses running
 * operations when a closer task is waiting. Download blockers pause the scheduler and detach the
 * scroll listener until the last blocker is removed.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.collectionview.controller.CollectionScrollPositionManager;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.CollectionScrollPosition;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.TaskQueue;
import br.com.solvanex.android.utils.concurrent.TaskScheduler;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

/**
 * Manages article downloads for a collection. Queued downloads are started
 * in order of their distance from the current scroll position.
 */
public class CollectionDownloadManager extends AbstractEntityDownloadManager
    implements TaskQueue<ArticleDownloadFutureTask> {
  
  /**
   * Filled by the application graph in the constructor; null until that inject call runs.
   */
  @Inject
  OperationFactory _operationFactory;
  
  @Inject
  ThreadUtils _threadUtils;
  
  @Inject
  BackgroundExecutor _executor;
  
  private final Collection _collection;
  
  /**
   * When false, _reprioritizeRunnable does nothing. Focus changes then never pause running
   * operations, and requests marked by cancelDownloadRequest are never cancelled.
   */
  private final boolean _allowImmediateReprioritization;
  
  /**
   * Holds one task per element whose operation has not yet reached COMPLETED, FAILED or CANCELLED.
   * It deduplicates requests and drives hasPendingDownloads.
   */
  private final Map<CollectionElement, ArticleDownloadFutureTask> _pendingArticleTasks;
  
  /**
   * Tasks marked by cancelDownloadRequest. Their operations are cancelled only when
   * _reprioritizeRunnable next runs.
   */
  private final Map<CollectionElement, ArticleDownloadFutureTask> _operationTasksToCancel;
  
  private final TaskScheduler<ArticleDownloadFutureTask> _downloadScheduler;
  
  /**
   * Queued tasks keyed by viewable index, guarded by this object's monitor. A key holds one task,
   * so adding a second task at the same index replaces the first.
   */
  private final TreeMap<Integer, ArticleDownloadFutureTask> _operationTree;

  /**
   * Volatile because the scroll handler writes it while getTaskDistance reads it without holding
   * the monitor.
   */
  private volatile CollectionScrollPosition _scrollPosition;
  
  /**
   * Non-empty means downloads are blocked; it is guarded by its own lock rather than by this
   * object.
   */
  private final Set<Object> _downloadBlockers;
  
  private final CollectionScrollPositionManager _scrollPositionManager;
  
  private final Runnable _reprioritizeRunnable;
  
  /**
   * Reacts only to the "scrollPosition" property, and reprioritizes only when the focus index
   * actually moves.
   */
  private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler;
  
  public CollectionDownloadManager(Collection entity,
                                   boolean allowOperationPause,
                                   CollectionScrollPositionManager scrollPositionManager,
                                   SignalFactory signalFactory) {
    super(signalFactory);
    _pendingArticleTasks = new ConcurrentHashMap<CollectionElement, ArticleDownloadFutureTask>();
    _operationTasksToCancel = new ConcurrentHashMap<CollectionElement, ArticleDownloadFutureTask>();
    _operationTree = new TreeMap<Integer, ArticleDownloadFutureTask>();
    _scrollPosition = null;
    _downloadBlockers = new HashSet<Object>();
    // The handler refers to _reprioritizeRunnable, which is assigned below. This works because the
    // handler is registered only after that assignment, at the end of the constructor.
    _collectionScrollPositionChangeHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
      @Override
      public void onDispatch(PropertyChange<CollectionScrollPositionManager> data) {
        if ("scrollPosition".equals(data.getPropertyName())) {
          CollectionScrollPosition oldScrollPosition = (CollectionScrollPosition) data.getOldValue();
          _scrollPosition = (CollectionScrollPosition) data.getNewValue();
          if (oldScrollPosition.getFocusIndex() != _scrollPosition.getFocusIndex()) {
            // The runnable is posted with a delay of 400, so that a focus index which keeps moving
            // does not reprioritize on every step.
            _threadUtils.postOnUiThread(_reprioritizeRunnable, 400, true);
          }
        }
      }
    };
    _reprioritizeRunnable = new Runnable() {
      @Override
      public void run() {
        if (_allowImmediateReprioritization) {
          // Pausing first stops the scheduler from polling a task while the tree and the running
          // set are being changed.
          _downloadScheduler.pause();
          synchronized (CollectionDownloadManager.this) {
            for (ArticleDownloadFutureTask task : _operationTasksToCancel.values()) {
              DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD,
                  "Cancelling article operation list task after dwell %s", task.request.article);
              task.request.operation.cancel();
              // Removing the queued entry keeps poll() from starting a task whose operation was
              // just cancelled.
              _operationTree.remove(task.request.viewableIndex);
            }
            _operationTasksToCancel.clear();
          }
          Set<ArticleDownloadFutureTask> runningTasks = _downloadScheduler.getRunningTasks();
          Entry<Integer, ArticleDownloadFutureTask> highestPriorityEntry = getHighestPriorityEntry();
          ArticleDownloadFutureTask highestPriorityTask = highestPriorityEntry == null ? null : highestPriorityEntry.getValue();
          // Reprioritization needs both a waiting candidate and something running to preempt.
          if (highestPriorityTask != null && !runningTasks.isEmpty()) {
            if (isTaskHigherPriority(highestPriorityTask, runningTasks)) {
              DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD,
                  "Clearing download task queue so we can reprioritize. We "
                      + "will pause the currently running operation.");
              // The running set is cleared before the operations are paused. The PAUSED case of
              // the handler installed by requestArticleDownload then schedules a clone of each
              // task, so each one returns to the queue and competes by distance again.
              _downloadScheduler.clearRunningTasks();
              for (ArticleDownloadFutureTask task : runningTasks) {
                task.request.operation.pause();
              }
            } else {
              DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD,
                  "Not reprioritizing download operations. Highest priority task did not change.");
            }
          } else {
            DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD,
                "Not reprioritizing download operations. Nothing to reprioritize.");
          }
          // Resumes only when no blocker exists, so a blocker added during this run keeps the
          // scheduler paused.
          synchronized (_downloadBlockers) {
            if (_downloadBlockers.isEmpty()) {
              _downloadScheduler.resume();
            }
          }
        }
      }
    };
    // Must precede the scheduler construction below, which reads the injected _executor.
    MainApplication.getApplication().getApplicationGraph().inject(this);
    _collection = entity;
    _allowImmediateReprioritization = allowOperationPause;
    _downloadScheduler = new TaskScheduler<ArticleDownloadFutureTask>(_executor,
        this,
        1);
    _scrollPositionManager = scrollPositionManager;
    if (_scrollPositionManager != null) {
      _scrollPosition = scrollPositionManager.getScrollPosition();
      _scrollPositionManager.getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
    } else {
      // Without a scroll manager, the position is fixed at zero within the leading chunk, and no
      // handler is registered. Tasks are therefore always ranked by distance from focus index 0,
      // for example a task at index 3 has distance 3. The name is that of the first viewable
      // element, or null if the chunk has none.
      ISignalingPagedChunk leadingChunk = _collection.getChunks().getLeadingChunk();
      LinkedList<CollectionElement> chunkElements = leadingChunk.getViewableElements();
      String name = null;
      if (!chunkElements.isEmpty()) {
        name = chunkElements.getFirst().getContentElement().getName();
      }
      _scrollPosition = new CollectionScrollPosition(0,
          0,
          0,
          name,
          leadingChunk,
          chunkElements);
    }
  }
  
  @Override
  public void addDownloadBlocker(Object object, boolean cancelActiveOperations) {
    synchronized (_downloadBlockers) {
      // Only the first blocker detaches the scroll handler and pauses the scheduler; later
      // blockers just join the set.
      if (_downloadBlockers.isEmpty()) {
        if (_scrollPositionManager != null) {
          _scrollPositionManager.getPositionChangedSignal().remove(_collectionScrollPositionChangeHandler);
        }
        _downloadScheduler.pause();
      }
      _downloadBlockers.add(object);
    }
    // Cancellation happens outside the blocker lock. The running set is cleared before the
    // operations are cancelled, so the scheduler no longer tracks them.
    if (cancelActiveOperations) {
      Set<ArticleDownloadFutureTask> currentTasks = _downloadScheduler.getRunningTasks();
      _downloadScheduler.clearRunningTasks();
      for (ArticleDownloadFutureTask task : currentTasks) {
        task.request.operation.cancel();
      }
    }
  }
  
  @Override
  public void removeDownloadBlocker(Object object) {
    synchronized (_downloadBlockers) {
      _downloadBlockers.remove(object);
      // The handler is re-attached and the scheduler resumed only when the set becomes empty.
      if (_downloadBlockers.isEmpty()) {
        if (_scrollPositionManager != null) {
          _scrollPositionManager.getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
        }
        _downloadScheduler.resume();
      }
    }
  }
  
  @Override
  Entity getEntity() {
    return _collection;
  }
  
  private synchronized void updateHasPendingDownloads() {
    // Reports whether any element still has an operation that is not finished.
    setHasPendingDownloads(!_pendingArticleTasks.isEmpty());
  }

  @Override
  public synchronized boolean add(ArticleDownloadFutureTask task) {
    final ArticleDownloadRequest request = task.request;
    DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD,
        "Adding download for article:%s", request.article.getId());
    _operationTree.put(request.viewableIndex, task);
    return true;
  }

  /**
   * Re-keys every queued task by the current position of its article name in the scroll manager.
   * For example, a task stored at 5 whose article is now at position 2 moves to key 2 and has its
   * request's viewableIndex updated. Running tasks are not touched.
   */
  public synchronized void updateDownloadPriority() {
    if (_scrollPositionManager == null) {
      DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD,
          "Not re-indexing download priorities. Scroll position manager is null.");
    } else {
      DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD,
          "Re-indexing download priorities");
      _downloadScheduler.pause();
      @SuppressWarnings("unchecked")
      TreeMap<Integer, ArticleDownloadFutureTask> operationTreeToUpdate = (TreeMap<Integer, ArticleDownloadFutureTask>) _operationTree.clone();
      _operationTree.clear();
      CollectionScrollPosition scrollPosition = _scrollPositionManager.getScrollPosition();
      for (Entry<Integer, ArticleDownloadFutureTask> entry : operationTreeToUpdate.entrySet()) {
        ArticleDownloadFutureTask value = entry.getValue();
        String articleName = value.request.article.getName();
        int viewableIndex = scrollPosition.getViewablePosition(articleName);
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD,
            "Updating download viewable index from %d to %d for article %s",
            value.request.viewableIndex, viewableIndex, articleName);
        value.request.viewableIndex = viewableIndex;
        _operationTree.put(viewableIndex, value);
      }
      // The scheduler stays paused if any blocker is present.
      if (_downloadBlockers.isEmpty()) {
        _downloadScheduler.resume();
      }
    }
  }
  
  /**
   * Blocks with this object and cancels running operations, then empties both queues and cancels
   * every pending operation. Nothing here removes the blocker, so the scheduler stays paused
   * afterward.
   */
  public void purgeAndDestroy() {
    DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD,
        "Purging article download queue.");
    addDownloadBlocker(this, true);
    synchronized (this) {
      _operationTree.clear();
      _operationTasksToCancel.clear();
      for (ArticleDownloadFutureTask task : _pendingArticleTasks.values()) {
        task.request.operation.cancel();
      }
    }
  }

  @Override
  public synchronized ArticleDownloadFutureTask poll() {
    Entry<Integer, ArticleDownloadFutureTask> pollEntry = getHighestPriorityEntry();
    ArticleDownloadFutureTask polledTask = null;
    if (pollEntry == null) {
      DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD,
          "Start entry was null. No items remaining to download.");
    } else {
      polledTask = pollEntry.getValue();
      DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD,
          "Next task article:%s, type:%s, index:%d",
          polledTask.request.article.getId(), polledTask.request.type, pollEntry.getKey());
      _operationTree.remove(pollEntry.getKey());
    }
    return polledTask;
  }
  
  /**
   * Returns true if the task is closer to the focus index than any of the
   * running tasks, or equally close with a lower task type ordinal.
   */
  private boolean isTaskHigherPriority(ArticleDownloadFutureTask task,
                                       Set<ArticleDownloadFutureTask> runningTasks) {
    // The result is true if the task beats at least one running task. For example, with focus 10,
    // a candidate at 12 (distance 2) beats a running task at 15 (distance 5).
    boolean higherPriority = false;
    int taskDistance = getTaskDistance(task);
    for (ArticleDownloadFutureTask currentTask : runningTasks) {
      int currentTaskDistance = getTaskDistance(currentTask);
      if (taskDistance < currentTaskDistance
          || (taskDistance == currentTaskDistance
              && task.request.type.ordinal() < currentTask.request.type.ordinal())) {
        higherPriority = true;
        break;
      }
    }
    return higherPriority;
  }
  
  private int getTaskDistance(ArticleDownloadFutureTask task) {
    // This is the absolute gap between the focus index and the task's viewable index.
    int articleDistance = Math.abs(_scrollPosition.getFocusIndex() - task.request.viewableIndex);
    return articleDistance;
  }

  private synchronized Entry<Integer, ArticleDownloadFutureTask> getHighestPriorityEntry() {
    int articleFocusIndex = _scrollPosition.getFocusIndex();
    // The start entry is already the key nearest the focus. The loop below only compares it with
    // the next lower key, so the lower entry can win only on an equal distance with a lower type
    // ordinal.
    Entry<Integer, ArticleDownloadFutureTask> startEntry = getHighestPriorityEntry(_operationTree,
        articleFocusIndex);
    if (startEntry != null) {
      int startIndex = startEntry.getKey();
      DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD,
          "getHighestPriorityEntry focusIndex:%d:, startIndex:%d",
          articleFocusIndex, startIndex);
      Entry<Integer, ArticleDownloadFutureTask> right = startEntry;
      // Entry just below the start entry
      Entry<Integer, ArticleDownloadFutureTask> left = _operationTree.lowerEntry(startIndex);
      int distanceRight = Integer.MAX_VALUE;
      int distanceLeft = Integer.MAX_VALUE;
      Entry<Integer, ArticleDownloadFutureTask> nearestRight = null;
      Entry<Integer, ArticleDownloadFutureTask> nearestLeft = null;
      // Both sides stop after their first ARTICLE entry, so the loop body runs once. Any other
      // task type throws.
      boolean doneSearchingRight = (right == null);
      boolean doneSearchingLeft = (left == null);
      while (!doneSearchingRight || !doneSearchingLeft) {
        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD,
            "doneSearchingRight:%b, nearestRight:%s, right:%s, doneSearchingLeft:%b, nearestLeft:%s, left:%s",
            doneSearchingRight, nearestRight, right, doneSearchingLeft, nearestLeft, left);
        if (!doneSearchingRight) {
          ArticleDownloadFutureTask.DownloadTaskType taskType = right.getValue().request.type;
          switch (taskType) {
            case ARTICLE:
              int articleDistance = Math.abs(right.getKey() - articleFocusIndex);
              if (articleDistance <= distanceRight) {
                nearestRight = right;
                distanceRight = articleDistance;
              }
              // We're done searching if we hit an article download
              doneSearchingRight = true;
              DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD,
                  "Right type was an article download. articleDistance:%d",
                  articleDistance);
              break;
            default:
              throw new IllegalStateException("Unhandled task type: " + taskType);
          }
        }
        if (!doneSearchingLeft) {
          ArticleDownloadFutureTask.DownloadTaskType taskType = left.getValue().request.type;
          switch (taskType) {
            case ARTICLE:
              int articleDistance = Math.abs(left.getKey() - articleFocusIndex);
              if (articleDistance <= distanceLeft) {
                nearestLeft = left;
                distanceLeft = articleDistance;
              }
              // We're done searching if we hit an article download
              doneSearchingLeft = true;
              DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD,
                  "Left type was an article download. articleDistance:%d",
                  articleDistance);
              break;
            default:
              throw new IllegalStateException("Unhandled task type: " + taskType);
          }
        }
      }
      if (nearestRight != null && nearestLeft != null) {
        if (distanceRight == distanceLeft) {
          // On equal distance, the lower type ordinal wins; equal ordinals keep the right entry.
          if (nearestRight.getValue().request.type.ordinal() > nearestLeft.getValue().request.type.ordinal()) {
            return nearestLeft;
          } else {
            return nearestRight;
          }
        } else if (distanceRight < distanceLeft) {
          return nearestRight;
        } else {
          return nearestLeft;
        }
      } else if (nearestRight != null) {
        return nearestRight;
      } else if (nearestLeft != null) {
        return nearestLeft;
      } else {
        // This is unreachable while the start entry is non-null, because the right side then
        // always records a candidate.
        throw new IllegalStateException("If we have a starting entry, we should always have a task "
            + "to return. Otherwise, the download operation tree should be empty.");
      }
    }
    return null;
  }
  
  private Entry<Integer, ArticleDownloadFutureTask> getHighestPriorityEntry(TreeMap<Integer, ArticleDownloadFutureTask> tree,
                                                                            int index) {
    // On a tie, the ceiling entry wins because diff is then zero. For example, with index 10 and
    // keys {8, 12}, both distances are 2 and 12 is returned. With keys {9, 14}, the distances are
    // 1 and 4, so diff is 3 and 9 is returned.
    Entry<Integer, ArticleDownloadFutureTask> positiveEntry = tree.ceilingEntry(index);
    Entry<Integer, ArticleDownloadFutureTask> negativeEntry = tree.floorEntry(index);
    if (positiveEntry != null && negativeEntry != null) {
      int diff = Math.abs(positiveEntry.getKey() - index) - Math.abs(negativeEntry.getKey() - index);
      if (diff <= 0) {
        return positiveEntry;
      } else {
        return negativeEntry;
      }
    } else if (positiveEntry != null) {
      return positiveEntry;
    } else if (negativeEntry != null) {
      return negativeEntry;
    } else {
      return null;
    }
  }

  public Operation requestArticleDownload(final Collection collection,
                                          final CollectionElement collectionElement,
                                          final Article article,
                                          int viewableIndex,
                                          boolean isMustBeFresh) {
    // Negative indexes are rejected because tasks are ranked by their distance to a focus index
    // that starts at zero.
    if (viewableIndex < 0) {
      throw new IllegalArgumentException("Viewable index was " + viewableIndex
          + " for article " + article.getName());
    }
    // Return the existing operation if one is already pending for this element.
    Operation<OperationProgress> pendingOperation = getPendingOperation(collectionElement);
    if (pendingOperation != null) {
      return pendingOperation;
    }
    DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD,
        "Requested download and parse for index: %d, article: %s",
        viewableIndex, article.getId());
    final Operation<OperationProgress> newOperation;
    // isMustBeFresh chooses an operation list that updates dynamic content before downloading,
    // instead of a plain download-and-parse bucket.
    if (isMustBeFresh) {
      newOperation = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(collection,
          collectionElement,
          article,
          false);
    } else {
      newOperation = _operationFactory.createDynamicContentDownloadAndParseOperationBucket(article,
          collectionElement,
          false);
    }
    final ArticleDownloadRequest request = new ArticleDownloadRequest(ArticleDownloadFutureTask.DownloadTaskType.ARTICLE,
        collectionElement,
        article,
        viewableIndex,
        newOperation);
    final ArticleDownloadFutureTask task = ArticleDownloadFutureTask.create(request);
    Signal.Handler<Operation<OperationProgress>> stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
  
      @Override
      public void onDispatch(Operation<OperationProgress> data) {
        // Terminal states drop the element and its current tree key, which updateDownloadPriority
        // may have changed since the request. PAUSED cancels this future task and schedules a
        // clone, so the operation waits in the queue again.
        switch (data.getState()) {
          case COMPLETED:
          case FAILED:
          case CANCELLED:
            synchronized (CollectionDownloadManager.this) {
              _pendingArticleTasks.remove(collectionElement);
              _operationTree.remove(request.viewableIndex);
              updateHasPendingDownloads();
            }
            break;
          case PAUSED:
            DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Download operation was paused for article: %s",
                article.getId());
            task.cancel(true);
            _downloadScheduler.schedule(task.clone());
            break;
        }
      }
    };
    request.setStateChangedHandler(stateChangeHandler);
    newOperation.getStateChangeSignal().add(stateChangeHandler);
    synchronized (this) {
      /*
       * Since we are not locking on this overall method, there is the chance
       * that two threads received a request for the same operations
       * simultaneously. Double check that a pending operation does not exist.
       */
      pendingOperation = getPendingOperation(collectionElement);
      if (pendingOperation != null) {
        // The handler is detached before the duplicate is cancelled. Otherwise its CANCELLED
        // dispatch would remove the winning request's entry, which uses the same element key, from
        // _pendingArticleTasks.
        newOperation.getStateChangeSignal().remove(stateChangeHandler);
        newOperation.cancel();
        return pendingOperation;
      }
      _pendingArticleTasks.put(collectionElement, task);
      updateHasPendingDownloads();
    }
    // Scheduling happens outside the lock. The posted reprioritization then lets a new request
    // that is closer to the focus preempt a running one.
    _downloadScheduler.schedule(task);
    _threadUtils.postOnUiThread(_reprioritizeRunnable, 400, true);
    return request.operation;
  }

  private synchronized Operation<OperationProgress> getPendingOperation(CollectionElement collectionElement) {
    // Returns null when no pending task exists for the element.
    return _pendingArticleTasks.containsKey(collectionElement) ?
        _pendingArticleTasks.get(collectionElement).request.operation : null;
  }
  
  public synchronized void cancelDownloadRequest(CollectionElement collectionElement) {
    ArticleDownloadFutureTask task = _pendingArticleTasks.get(collectionElement);
    // This only marks the task; the cancellation happens on the next reprioritization run, and
    // only if immediate reprioritization is allowed.
    if (task != null && task.request.type == ArticleDownloadFutureTask.DownloadTaskType.ARTICLE) {
      _operationTasksToCancel.put(collectionElement, _pendingArticleTasks.get(collectionElement));
    }
  }
}
