/*
 * Turns overlay actions into Runnable tasks: groups become parallel or sequence tasks whose
 * subtasks are built recursively, sleep actions become a timed wait, link actions are handled on
 * the UI thread, and other overlay actions are passed to a target view. Subtasks of a group are
 * built with a flag that makes plain actions wait until their target reports done or cancel. A
 * CancellationException thrown by any subtask unwinds the enclosing group's loops, which catch it
 * and end quietly. Link and parallel tasks get their helpers injected from the application graph
 * inside their constructors.
 */
package br.com.solvanex.android.content.overlays.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.analytics.AnalyticsTracker;
import br.com.solvanex.android.articlemodel.BaseOverlayAction;
import br.com.solvanex.android.articlemodel.OnEventOverlayBinding;
import br.com.solvanex.android.articlemodel.OpenLinkAction;
import br.com.solvanex.android.articlemodel.OverlayAction;
import br.com.solvanex.android.articlemodel.OverlayActionGroup;
import br.com.solvanex.android.articlemodel.SleepOverlayAction;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.controller.NavigationController;
import br.com.solvanex.android.content.overlays.ButtonOverlayView;
import br.com.solvanex.android.content.overlays.IOverlayView;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.SharedResourceUtils;
import br.com.solvanex.android.utils.UriUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OverlayActionTasks {
  /**
   * Top-level actions are built with isSubtaskFromGroup false, so a plain action here does not
   * wait for its target; the result is null for unsupported action types.
   */
  public static Runnable createTaskForAction(CollectionContext collectionContext, BaseOverlayAction action, IOverlayView sender, String senderId, OnEventOverlayBinding.Type eventType) {
    return internalCreateTaskForAction(collectionContext, action, sender, senderId, eventType, false);
  }

  /**
   * The instanceof checks run in this order, so an action matching more than one type is handled
   * by the first matching branch.
   */
  private static Runnable internalCreateTaskForAction(CollectionContext collectionContext, BaseOverlayAction action, IOverlayView sender, String senderId, OnEventOverlayBinding.Type eventType, boolean isSubtaskFromGroup) {
    Runnable task = null;
    if (action instanceof OverlayActionGroup) {
      OverlayActionGroup group = (OverlayActionGroup) action;
      if (group.type == OverlayActionGroup.Type.PARALLEL) {
        // Only a list with exactly one element is unwrapped, and the unwrapped action keeps the
        // caller's isSubtaskFromGroup flag.
        if (group.actions == null || group.actions.size() != 1) {
          task = new ParallelActionTask(collectionContext, group, sender, senderId, eventType);
        } else {
          // parallel action with only one element has the same meaning as plain action, so we can execute it directly
          return internalCreateTaskForAction(collectionContext, group.actions.get(0), sender, senderId, eventType, isSubtaskFromGroup);
        }
      } else if (group.type == OverlayActionGroup.Type.SEQUENCE) {
        // A group type other than PARALLEL or SEQUENCE leaves task null and falls through to the
        // log below.
        task = new SequenceActionTask(collectionContext, group, sender, senderId, eventType);
      }
    } else if (action instanceof SleepOverlayAction) {
      SleepOverlayAction sleep = (SleepOverlayAction) action;
      // A loop count of zero or less counts as one, so timeInMs 200 with loopCount 3 sleeps 600 ms
      // and with loopCount 0 sleeps 200 ms.
      int loopCount = sleep.loopCount > 0 ? sleep.loopCount : 1;
      task = new SleepActionTask(sleep.timeInMs * loopCount);
    } else if (action instanceof OpenLinkAction) {
      task = new OpenLinkActionTask((OpenLinkAction) action, sender, senderId, collectionContext.getNavigationController());
    } else if (action instanceof OverlayAction) {
      task = new SimpleActionTask((OverlayAction) action, sender, eventType, collectionContext.getOverlayBindingActionService(), isSubtaskFromGroup);
    }

    if (task == null) {
      DpsLog.d(DpsLogCategory.OVERLAYS, "Asked to create unsupported action %s", action != null ? action.getClass().getName() : "null");
    }
    return task;
  }

  /**
   * Adds a wait and a cancel check to the target's execution delegate, which SimpleActionTask uses
   * after handing the action to the target.
   */
  private interface ActionTaskDelegate extends IOverlayActionTarget.ExecutionDelegate {
    public void await();

    boolean isCanceled();
  }

  /**
   * Holds the caller in await until the target calls done or cancel; the latch starts at one, so
   * further calls leave it at zero and change nothing.
   */
  private static final class BlockingDelegate implements ActionTaskDelegate {
    private volatile boolean _canceled = false;
    private final CountDownLatch _doneLatch = new CountDownLatch(1);

    @Override
    public void done() {
      _doneLatch.countDown();
    }

    @Override
    public void await() {
      try {
        _doneLatch.await();
      } catch (InterruptedException e) {
        // An interrupted wait is reported as cancellation so that enclosing group loops stop.
        throw new CancellationException();
      }
    }

    @Override
    public void cancel() {
      // The flag is set before the count-down, so a thread released from await reads isCanceled as
      // true.
      synchronized (this) {
        _canceled = true;
        _doneLatch.countDown();
      }
    }

    @Override
    public synchronized boolean isCanceled() {
      return _canceled;
    }
  }

  /**
   * Used for top-level actions: await returns at once and isCanceled is always false, so the task
   * returns as soon as executeAction returns.
   */
  private static final class NonBlockingDelegate implements ActionTaskDelegate {
    @Override
    public void done() {
    }

    @Override
    public void await() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isCanceled() {
      return false;
    }
  }

  private static class SimpleActionTask implements Runnable {
    private final OverlayBindingActionService _bindingService;
    private final OnEventOverlayBinding.Type _event;
    private final OverlayAction _action;
    private final IOverlayView _sender;
    private final boolean _forGroup;

    SimpleActionTask(OverlayAction action, IOverlayView sender, OnEventOverlayBinding.Type event, OverlayBindingActionService bindingService, boolean forGroup) {
      _bindingService = bindingService;
      _action = action;
      _sender = sender;
      _forGroup = forGroup;
      _event = event;
    }

    @Override
    public void run() {
      IOverlayActionTarget t = resolveTarget();

      if (t != null) {
        invokeActionOnTarget(t);
      }
    }

    private void invokeActionOnTarget(IOverlayActionTarget t) {
      // Only subtasks of a group block; a standalone action does not wait for the target to
      // finish.
      ActionTaskDelegate delegate = _forGroup ? new BlockingDelegate() : new NonBlockingDelegate();
      t.executeAction(_action, delegate, _event);
      delegate.await();
      // A cancel from the target becomes a CancellationException so the enclosing group skips its
      // remaining steps and rounds.
      if (delegate.isCanceled()) {
        throw new CancellationException();
      }
    }

    private IOverlayActionTarget resolveTarget() {
      IOverlayActionTarget target;
      // With a content context and a named target, the overlay is looked up by id in the article;
      // otherwise the sender itself is the target. A view that is not an IOverlayActionTarget
      // yields null and run does nothing.
      if (_sender.getContentContext() != null && _action.target != null) {
        View v = _bindingService.getOverlayById((Article) _sender.getContentContext().getDynamicContent(), _action.target);
        target = v instanceof IOverlayActionTarget ? (IOverlayActionTarget) v : null;
      } else {
        target = _sender instanceof IOverlayActionTarget ? (IOverlayActionTarget) _sender : null;
      }
      return target;
    }
  }

  private static class SleepActionTask implements Runnable {
    private int _timeInMs;

    SleepActionTask(int timeInMs) {
      _timeInMs = timeInMs;
    }

    @Override
    public void run() {
      try {
        // Sleeps on the calling thread, so in a sequence it delays the following subtasks and in a
        // parallel round it delays the round's end.
        Thread.sleep(_timeInMs);
      } catch (InterruptedException e) {
        throw new CancellationException();
      }
    }
  }

  public static class OpenLinkActionTask implements Runnable {

    /**
     * These fields are filled by the inject call at the start of the constructor.
     */
    @Inject ThreadUtils _threadUtils;
    @Inject FileUtils _fileUtils;
    @Inject SharedResourceUtils _sharedResourceUtils;

    private final NavigationController _navController;
    private final IOverlayView _sender;
    private final String _overlayId;
    private final Uri _uri;
    private final boolean _openInApp;
    private final boolean _requestConfirmation;

    OpenLinkActionTask(OpenLinkAction action, IOverlayView sender, String senderId, NavigationController navController) {
      // Injection must come first because the scheme-less branch below uses _fileUtils and
      // _sharedResourceUtils.
      MainApplication.getApplication().getApplicationGraph().inject(this);
      if (action.uri != null && action.uri.getScheme() == null) {
        DynamicContentContext contentContext = sender.getContentContext();
        File htmlResourcesPath = _fileUtils.appendPathToFile(contentContext.getDynamicContent().getRoot().getParentFile(), "HTMLResources");
        String htmlResourcePath = action.uri.getPath().replaceFirst("HTMLResources", "file://" + htmlResourcesPath.getAbsolutePath());
        _uri = _sharedResourceUtils.convertSharedResourceUri(contentContext.getDynamicContent(), contentContext.getSharedResources(), Uri.parse(htmlResourcePath));
      }
      else {
        _uri = action.uri;
      }
      _sender = sender;
      _navController = navController;
      _openInApp = action.openInApp;
      _requestConfirmation = action.requestConfirmation;
      _overlayId = senderId;
    }

    @Override
    public void run() {
      // The link is handled inside a runnable given to runOnUiThread, since it may show a dialog
      // and navigate.
      _threadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          String scheme = _uri != null ? _uri.getScheme() : null;

          // A null URI or a URI without a scheme is only logged.
          if(scheme == null) {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot activate link because uri scheme is null.");
          }
          else if (scheme.equalsIgnoreCase("navto")) {
            ((ButtonOverlayView) _sender).getTracker().trackUrlClick(_uri.toString(), AnalyticsTracker.UrlDestination.IN_APP_VIEWER);
            // The navto and goto schemes are matched ignoring case, and their tracking casts the
            // sender to ButtonOverlayView.
            _navController.handleNavToUri(_uri);
          }
          else if (scheme.equalsIgnoreCase("goto")) {
            ((ButtonOverlayView) _sender).getTracker().trackUrlClick(_uri.toString(), AnalyticsTracker.UrlDestination.IN_APP_VIEWER);
            _navController.handleGoToUri(_uri);
          }
          else {

            // Only http URIs are tracked as browser clicks; other schemes are opened without
            // tracking.
            if (UriUtils.isHttpUri(_uri)) {
              ((ButtonOverlayView) _sender).getTracker().trackUrlClick(_uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER);
            }

            // No confirmation is asked when opening in the app or when none is requested;
            // otherwise a dialog needs the current activity.
            if (_openInApp || !_requestConfirmation) {
              openUri();
            }
            else {
              // Check if we have a current activity so we can create a dialog with its context
              Activity currentActivity = MainApplication.getCurrentActivity();
              if (currentActivity != null)
              {
                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                builder.setTitle(R.string.openExternalLinkDialogTitle);
                builder.setMessage(R.string.openExternalLinkDialogBody);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    openUri();
                  }
                });
                // The negative button has no listener, so it just closes the dialog without
                // opening the link.
                builder.setNegativeButton(R.string.no, null);
                AlertDialog dialog = builder.create();
                dialog.show();
              }
              else {
                // Without a current activity the link is not opened at all.
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show external link dialog because the currentActivity is null");
              }
            }
          }
        }
      });
    }

    private void openUri() {
      _navController.handleUri(_sender.getContentContext(), _uri, _openInApp);
    }

  }

  /**
   * Each round hands every subtask to the background executor and waits for all of them to finish.
   * A cancelled subtask ends the remaining rounds.
   */
  public static class ParallelActionTask implements Runnable {
    /**
     * Built once in the constructor and reused for every round.
     */
    private final List<Runnable> _tasks = new ArrayList<>();
    private final OverlayActionGroup _group;

    @Inject
    BackgroundExecutor _backgroundExecutor;

    ParallelActionTask(CollectionContext collectionContext, OverlayActionGroup group, IOverlayView sender, String senderId, OnEventOverlayBinding.Type eventType) {
      MainApplication.getApplication().getApplicationGraph().inject(this);
      _group = group;

      // Subtasks that come back null are dropped; their unsupported action was already logged.
      for (BaseOverlayAction action : _group.actions) {
        Runnable task = internalCreateTaskForAction(collectionContext, action, sender, senderId, eventType, true);
        if (task != null) {
          _tasks.add(task);
        }
      }
    }

    @Override
    public void run() {
      // An empty task list skips all rounds but still logs completion.
      if (!_tasks.isEmpty()) {
        try {
          // A negative loop count repeats until a round is cancelled, zero runs no round, and 2
          // runs two rounds.
          if (_group.loopCount < 0) {
            while (true) {
              runActions();
            }
          } else {
            int loopCount = _group.loopCount;
            while (loopCount-- > 0) {
              runActions();
            }
          }
        } catch (CancellationException e) {
          // OK
        }
      }
      DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with parallel action %s", _group.toString());
    }

    private void runActions() throws CancellationException {
      // A fresh latch and flag each round keep one round's state from leaking into the next.
      final CountDownLatch latch = new CountDownLatch(_tasks.size());
      final AtomicBoolean canceled = new AtomicBoolean(false);
      for (final Runnable task : _tasks) {
        _backgroundExecutor.execute(new Runnable() {
          @Override
          public void run() {
            try {
              // Subtasks run on executor threads, so blocking subtasks wait there rather than on
              // the caller.
              task.run();
            } catch (CancellationException e) {
              // The cancellation is recorded instead of rethrown, and the finally block counts
              // down on every exit so the await below is released.
              canceled.set(true);
            } finally {
              latch.countDown();
            }
          }
        });
      }
      try {
        latch.await();
      } catch (InterruptedException e) {
        throw new CancellationException();
      }
      // The round is cancelled only after all its subtasks have finished, so one cancelled subtask
      // still lets its siblings complete.
      if (canceled.get()) {
        throw new CancellationException();
      }
    }
  }

  private static class SequenceActionTask implements Runnable {
    private final List<Runnable> _tasks = new ArrayList<>();
    private final OverlayActionGroup _group;

    /**
     * No executor is injected here, since every subtask runs on the thread that calls run.
     */
    SequenceActionTask(CollectionContext collectionContext, OverlayActionGroup group, IOverlayView sender, String senderId, OnEventOverlayBinding.Type eventType) {
      _group = group;

      for (BaseOverlayAction action : _group.actions) {
        Runnable task = internalCreateTaskForAction(collectionContext, action, sender, senderId, eventType, true);
        if (task != null) {
          _tasks.add(task);
        }
      }
    }

    @Override
    public void run() {
      // Same loop rules as the parallel task: negative repeats until cancelled, zero runs nothing.
      if (!_tasks.isEmpty()) {
        try {
          if (_group.loopCount < 0) {
            while (true) {
              runActions();
            }
          } else {
            int loopCount = _group.loopCount;
            while (loopCount-- > 0) {
              runActions();
            }
          }
        } catch (CancellationException e) {
          // OK
        }
      }
      DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with sequence action %s", _group.toString());
    }

    private void runActions() throws CancellationException {
      // Subtasks run in list order; a CancellationException from one skips the rest of the round
      // and all later rounds, and is caught in run.
      for (Runnable task : _tasks) {
        task.run();
      }
    }
  }
}
