/*
 * Base for per-entity download managers that publish whether they have pending downloads through a
 * Boolean signal; subclasses supply the entity and the download blocker handling.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;

public abstract class AbstractEntityDownloadManager {

   private final SignalFactory.SignalImpl<Boolean> _hasDownloadsSignal;
   private boolean _hasPendingDownloads = false;

   protected AbstractEntityDownloadManager(SignalFactory signalFactory) {
      _hasDownloadsSignal = signalFactory.createSignal();
   }

   abstract Entity getEntity();

   abstract void addDownloadBlocker(Object tag, boolean downloadNow);

   abstract void removeDownloadBlocker(Object tag);

   public Signal<Boolean> getHasDownloadsSignal() {
      return _hasDownloadsSignal;
   }

   /**
    * Synchronized with hasPendingDownloads; repeated calls with the same value dispatch nothing,
    * so listeners get one event per true/false transition.
    */
   protected synchronized void setHasPendingDownloads(boolean hasPendingDownloads) {
      if (_hasPendingDownloads != hasPendingDownloads) {
         _hasPendingDownloads = hasPendingDownloads;
         _hasDownloadsSignal.dispatch(_hasPendingDownloads);
      }
   }

   synchronized boolean hasPendingDownloads() {
      return _hasPendingDownloads;
   }

}
