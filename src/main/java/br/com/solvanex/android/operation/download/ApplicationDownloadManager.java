package br.com.solvanex.android.operation.download;

import android.view.View;

import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.operation.OperationManager;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.concurrent.CalledFromWrongThreadException;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps a stack of fragment-level managers. Only the top one runs and feeds the caching-window
 * handler; each lower one is blocked with this manager as the tag.
 */
@Singleton
public class ApplicationDownloadManager {

   private final ThreadUtils _threadUtils;
   private final Stack<AbstractEntityDownloadManager> _fragmentDownloadManagers = new Stack<>();

   private final OperationManager _operationManager;
   private final PinManager _pinManager;
   private boolean _cachingWindowHasPendingDownloads = false;
   private final Set<View> _pendingGlideViews = new HashSet<>();

   @Inject
   public ApplicationDownloadManager(ThreadUtils threadUtils, PinManager pinManager, OperationManager operationManager) {
      _threadUtils = threadUtils;
      _pinManager = pinManager;
      _operationManager = operationManager;
   }

   /**
    * Add the EntityDownloadManager associated with a Fragment to the ApplicationDownloadManager.
    * The current EntityDownloadManager, if any, is paused until this one is removed.
    */
   public void addFragmentDownloadManager(AbstractEntityDownloadManager fragmentEntityDownloadManager) {
      // The stack and signal wiring are not synchronized, so all mutation is confined to the main
      // thread.
      if (!_threadUtils.isMainThread()) {
         throw new CalledFromWrongThreadException("Must add fragment download managers on the main thread. Not thread safe.");
      }

      if (!_fragmentDownloadManagers.empty()) {
         // Remove our caching window handler from the current fragment
         AbstractEntityDownloadManager currentEntityDownloadManager = _fragmentDownloadManagers.peek();
         DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Pausing fragment level download manager for entity %s", currentEntityDownloadManager.getEntity().getId());
         // Block the current fragment's downloads while the new one is on top of the stack
         currentEntityDownloadManager.addDownloadBlocker(this, true);
         // The handler is detached before the new manager is pushed, so only the top of the stack
         // drives it.
         currentEntityDownloadManager.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);
      }

      // Add our caching window handler to the fragment
      DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Adding fragment level download manager for entity %s", fragmentEntityDownloadManager.getEntity().getId());
      _fragmentDownloadManagers.push(fragmentEntityDownloadManager);

      // Add an update handler
      fragmentEntityDownloadManager.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);
      // Syncs with the new top's current state at once, because its signal fires only on later
      // changes.
      _cachingWindowHasDownloadsHandler.onDispatch(fragmentEntityDownloadManager.hasPendingDownloads());
   }

   public void removeFragmentDownloadManager(AbstractEntityDownloadManager fragmentEntityDownloadManager) {
      if (!_threadUtils.isMainThread()) {
         throw new CalledFromWrongThreadException("Must remove fragment download managers on the main thread. Not thread safe.");
      }

      if (_fragmentDownloadManagers.empty()) {
         DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(),
               "Attempted to remove a download manager when there are none to remove.");
      } else if (_fragmentDownloadManagers.peek() == fragmentEntityDownloadManager) {
         // Remove the fragment level download manager from the stack
         _fragmentDownloadManagers.pop();
         // The handler stops listening to the popped manager before it is attached to the one
         // beneath.
         fragmentEntityDownloadManager.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);
         DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Removing fragment level download manager for entity %s", fragmentEntityDownloadManager.getEntity().getId());

         if (!_fragmentDownloadManagers.empty()) {
            // Sync the state of the new fragment download manager with the app-level download manager's caching window has downloads state
            fragmentEntityDownloadManager = _fragmentDownloadManagers.peek();
            fragmentEntityDownloadManager.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);
            // The handler is re-synced with the exposed manager's current state for the same
            // reason as when adding.
            _cachingWindowHasDownloadsHandler.onDispatch(fragmentEntityDownloadManager.hasPendingDownloads());

            // Remove any download blockers we've applied to the new EntityDownloadManager
            DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Resuming fragment level download manager for entity %s", fragmentEntityDownloadManager.getEntity().getId());
            // Lifts the block that was added with this manager as the tag when the removed one was
            // pushed.
            fragmentEntityDownloadManager.removeDownloadBlocker(this);
         } else {
            _cachingWindowHasDownloadsHandler.onDispatch(false);
         }
      } else {
         // A manager below the top is removed in place. The top manager, its blocker and the
         // handler state are left untouched.
         if (!_fragmentDownloadManagers.remove(fragmentEntityDownloadManager)) {
            DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(),
                  "Attempted to remove a download manager that was not in the download manager stack.");
         } else {
            // This should never occur
            DpsLog.w(DpsLogCategory.ENTITY_DOWNLOAD, "Removed a download manager that was not at the top of the download manager stack.");
         }
      }
   }

   /*
    * Caching window download tracking
    */

   public void registerPendingGlideView(View view) {
      // Synchronize on the download views set
      synchronized (_pendingGlideViews) {
         // If before the add there were no views, register the download blocker
         if (_pendingGlideViews.add(view) && _pendingGlideViews.size() == 1) {
            // The set ignores duplicates, so the blocker is registered once for each
            // empty-to-non-empty transition.
            _operationManager.registerBlockerOnLowPriorityOperations(this);
         }
      }
   }

   /**
    * Removing an unknown view does nothing. The blocker is lifted only when the last view leaves.
    */
   public void unregisterPendingGlideView(View view) {
      // Synchronized on the download views set
      synchronized (_pendingGlideViews) {
         // if after the remove there are no views, unregister the download blocker
         if (_pendingGlideViews.remove(view) && _pendingGlideViews.isEmpty()) {
            _operationManager.unregisterBlockerOnLowPriorityOperations(this);
         }
      }
   }

   /**
    * Handler that pulls the caching window and entity level download managers together.
    * Locks on itself so that dispatches are handled one at a time.
    */

   private final Signal.Handler<Boolean> _cachingWindowHasDownloadsHandler = new Signal.Handler<Boolean>() {
      @Override
      public void onDispatch(Boolean hasPendingDownloads) {
         // Here this is the handler, not the manager. Its lock and blocker tag are separate from
         // the Glide-view blocker, so the two sources block independently.
         synchronized (this) {
            // Only real transitions act, which keeps each register paired with one unregister and
            // each pause with one resume.
            if (_cachingWindowHasPendingDownloads != hasPendingDownloads) {
               _cachingWindowHasPendingDownloads = hasPendingDownloads;
               DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Caching window has pending article downloads: %b", _cachingWindowHasPendingDownloads);
               if (_cachingWindowHasPendingDownloads) {
                  // Block low priority operations while the caching window has downloads
                  _operationManager.registerBlockerOnLowPriorityOperations(this);
                  // Pause all pin downloads
                  _pinManager.pauseDownloads();
               } else {
                  _operationManager.unregisterBlockerOnLowPriorityOperations(this);
                  // Resume all pin downloads
                  _pinManager.resumeDownloads();
               }
            }
         }
      }
   };
}
