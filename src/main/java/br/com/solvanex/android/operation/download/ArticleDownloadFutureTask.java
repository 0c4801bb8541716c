/*
 * Wraps an ArticleDownloadRequest in a FutureTask whose callable resumes the request's operation,
 * blocks until it completes and returns that operation. toString labels the task with the article
 * id, chunk id, viewable index and type. Because a FutureTask runs only once, clone builds a
 * fresh, unrun task for the same request through create.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ArticleDownloadFutureTask extends FutureTask<Operation<OperationProgress>> implements Cloneable {
   public final ArticleDownloadRequest request;

   /**
    * Private, so create is the only way to pair a request with its waiting callable.
    */
   private ArticleDownloadFutureTask(ArticleDownloadRequest request, Callable<Operation<OperationProgress>> callable) {
      super(callable);

      this.request = request;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("[article:");
      sb.append(request.article.getId());
      sb.append(", articleIndex:");
      // The article index prints as the chunk id, a dot, then the viewable index; for example,
      // chunk 3 with index 7 prints as 3.7.
      sb.append(request.collectionElement.getChunkId());
      sb.append(".");
      sb.append(request.viewableIndex);
      sb.append(", type:");
      sb.append(request.type);
      sb.append("]");

      return sb.toString();
   }

   public static ArticleDownloadFutureTask create(final ArticleDownloadRequest request) {
      Callable<Operation<OperationProgress>> callable = new Callable<Operation<OperationProgress>>() {
         @Override
         public Operation<OperationProgress> call() throws Exception {
            // If the wait is interrupted, the interrupt is restored and the future fails with it.
            try {
               // Make sure the operation is running
               request.operation.resume();
               // Blocks the thread that runs this future until the operation finishes.
               request.operation.waitForCompletion();
            } catch (InterruptedException ie) {
               // Interrupted while waiting; the operation may be unfinished
               Thread.currentThread().interrupt();
               throw ie;
            }
            return request.operation;
         }
      };

      return new ArticleDownloadFutureTask(request, callable);
   }

   @Override
   public ArticleDownloadFutureTask clone() {
      //noinspection CloneDoesntCallSuperClone
      return create(request);
   }

   public enum DownloadTaskType {
      ARTICLE
   }
}
