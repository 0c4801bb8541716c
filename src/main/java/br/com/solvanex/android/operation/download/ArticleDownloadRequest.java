/*
 * Holds what one article download needs: its type, collection element, article, viewable index and
 * the operation that does the work. Every field except the handler and viewableIndex is final;
 * viewableIndex is volatile so it can change after construction and be read from other threads.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.signal.Signal;

class ArticleDownloadRequest {
   public final ArticleDownloadFutureTask.DownloadTaskType type;
   public final CollectionElement collectionElement;
   public final Article article;
   public final Operation<OperationProgress> operation;
   public volatile int viewableIndex;
   private Signal.Handler<Operation<OperationProgress>> stateChangedHandler;

   public ArticleDownloadRequest(ArticleDownloadFutureTask.DownloadTaskType type, CollectionElement collectionElement, Article article, int viewableIndex, Operation<OperationProgress> operation) {
      this.type = type;
      this.collectionElement = collectionElement;
      this.article = article;
      this.viewableIndex = viewableIndex;
      this.operation = operation;
   }

   public void setStateChangedHandler(Signal.Handler<Operation<OperationProgress>> handler) {
      // Once a non-null handler has been set, any later call throws, even with the same handler.
      if (stateChangedHandler != null) {
         throw new IllegalStateException("Only set the state changed handler once");
      }
      stateChangedHandler = handler;
   }
}
