/*
 * Draws a half-transparent debug overlay for one content item. The background colour reflects the
 * download state, and text lines describe the item. A PeekabooInfo supplies what to show.
 * setOperation subscribes to an operation's progress signal, and each progress update stores a
 * percentage and requests a redraw. When bShowContent is set, the view instead renders a snapshot
 * of the controller's view, sized by the Dimension given to setMaxSize.
 */
package br.com.solvanex.android.placeholder.peekaboo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.collectionview.controller.ArticleViewController;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.signal.Signal;

public class PeekabooView extends View implements HasOnGestureListener {
    /**
     * Every overlay colour uses alpha 128, so the content underneath stays roughly half visible.
     */
    public static final int DEFAULT     = Color.argb(128, 0, 0, 0);
    public static final int GREEN       = Color.argb(128, 0, 255, 0);
    public static final int BLUE        = Color.argb(128, 0, 0, 255);
    public static final int RED         = Color.argb(128, 255, 0, 0);
    public static final int YELLOW      = Color.argb(128, 255, 255, 0);


    private Paint _whiteTextPaint;

    private int _width;
    private int _height;
    private Rect _previewBitmapRect;

    private String _header;

    private int _downloadProgress;
    private Operation<OperationProgress> _operation;
    private PeekabooInfo _info;
    private Signal.Handler<Operation<OperationProgress>> _progressChangeHandler;


    private Dimension _maxDimension;
    private boolean bShowContent;

    public PeekabooView(Context context) {
        super(context);
        _whiteTextPaint = new Paint();
        _whiteTextPaint.setColor(Color.WHITE);
        // A text size of 24 with the 30-pixel line step used in onDraw leaves 6 pixels between
        // lines.
        _whiteTextPaint.setTextSize(24);
        _previewBitmapRect = new Rect();
        _header = "";
        _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
            @Override
            public void onDispatch(Operation<OperationProgress> operation) {
                OperationProgress progress = operation != null ? operation.getProgress() : null;
                // Progress is truncated to an int percentage, and it falls back to 0 when there is
                // no operation or no progress. postInvalidate requests a redraw from any thread,
                // which matters if the signal fires off the UI thread.
                _downloadProgress = progress != null ? (int) progress.getProgressPercent() : 0;
                postInvalidate();
            }
        };
    }

    public void setMaxSize(Dimension maxDimension) {
        _maxDimension = maxDimension;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(_info != null && _info.viewController != null) {
            if(bShowContent)
            {
                // The snapshot is drawn with a null source rect, so the whole bitmap is scaled
                // into _previewBitmapRect, the size this view was last measured at.
                Bitmap bitmap = loadBitmapFromView(_info.viewController.getView(), _width, _height);
                canvas.drawBitmap(bitmap, null, _previewBitmapRect, null);
            }
            else
            {
                int color = getColor(_info);
                int voffset = 0;
                if (_info.viewController instanceof ArticleViewController) {
                    ArticleViewController avController = (ArticleViewController) _info.viewController;

                    Article article = (Article) avController.getCollectionElement().getContentElement();
                    int index = avController.getCollectionElement().getIndex();
                    boolean isLegacy = article.isLegacyFolioFormat();
                    String storageID = article.getLocalStorageId();
                    int numTiles = (article.getTiles() != null) ? article.getTiles().size() : 0;

                    canvas.drawColor(color);
                    // Each line moves the baseline down 30 pixels before drawing, so the header
                    // sits at y=30. An article shows nine lines, ending at y=270, or ten lines
                    // ending at 300 when DL_Dur is added.
                    canvas.drawText(_header, 10, voffset += 30, _whiteTextPaint);

                    String isLegacyStr = "isLegacy: " + (isLegacy ? "1" : "0");
                    canvas.drawText(isLegacyStr, 10, voffset += 30, _whiteTextPaint);
                    String storageIDStr = "storageID: " + ((storageID != null) ? storageID.substring(0, 8) : "N/A");
                    canvas.drawText(storageIDStr, 10, voffset += 30, _whiteTextPaint);
                    String indexStr = "index: " + Integer.toString(index) + " / " + Integer.toString(_info.currentCollectionSize);
                    canvas.drawText(indexStr, 10, voffset += 30, _whiteTextPaint);
                    String tilesStr = "numTiles: " + Integer.toString(numTiles);
                    canvas.drawText(tilesStr, 10, voffset += 30, _whiteTextPaint);
                    String lifecycleStateStr = "lifecycleState: " + ((_info.state != null) ? _info.state.toString() : "N/A");
                    canvas.drawText(lifecycleStateStr, 10, voffset += 30, _whiteTextPaint);
                    String accessStateStr = "accessState: " + article.getAccessState();
                    canvas.drawText(accessStateStr, 10, voffset += 30, _whiteTextPaint);


                    // A GREEN colour already means the download is finished, so 100 is shown
                    // instead of the last reported progress, which may have stopped below 100.
                    String downloadProgressStr = "DL_Progress: " + Integer.toString((color == GREEN) ? 100 : _downloadProgress);
                    canvas.drawText(downloadProgressStr, 10, voffset += 30, _whiteTextPaint);

                    String operationStr;
                    if (_info.operation == null) {
                        // Without an operation, only the downloaded flag is known, so any state
                        // other than downloaded is reported as UNKNOWN.
                        operationStr = "DL_State: " + (_info.downloaded ? "DOWNLOADED" : "UNKNOWN");
                    } else {
                        operationStr = "DL_State: " + _info.operation.getState().toString();
                    }
                    canvas.drawText(operationStr, 10, voffset += 30, _whiteTextPaint);

                    if (color == GREEN) {
                        String downloadDurationStr;
                        // A duration of 0 is treated as "not measured", which matches the default
                        // set by PeekabooInfo.
                        if (_info.downloadDuration == 0) {
                            downloadDurationStr = "DL_Dur: N/A";
                        } else {
                            downloadDurationStr = "DL_Dur: " + Long.toString(_info.downloadDuration);
                        }
                        canvas.drawText(downloadDurationStr, 10, voffset += 30, _whiteTextPaint);
                    }
                }
                else
                {

                    // Controllers that are not articles get only the header, the download state
                    // and, when green, the duration.
                    canvas.drawColor(color);
                    canvas.drawText(_header, 10, voffset += 30, _whiteTextPaint);

                    String operationStr;
                    if (_info.operation == null) {
                        operationStr = "DL_State: " + (_info.downloaded ? "DOWNLOADED" : "UNKNOWN");
                    } else {
                        operationStr = "DL_State: " + _info.operation.getState().toString();
                    }
                    canvas.drawText(operationStr, 10, voffset += 30, _whiteTextPaint);

                    if (color == GREEN) {
                        String downloadDurationStr;
                        if (_info.downloadDuration == 0) {
                            downloadDurationStr = "DL_Dur: N/A";
                        } else {
                            downloadDurationStr = "DL_Dur: " + Long.toString(_info.downloadDuration);
                        }
                        canvas.drawText(downloadDurationStr, 10, voffset += 30, _whiteTextPaint);
                    }
                }

            }
        }
        else {
            // Without info or a controller, the view shows just the default tint and the header.
            canvas.drawColor(DEFAULT);
            canvas.drawText(_header, 10, 30, _whiteTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures with EXACTLY specs, so these sizes are the final ones. They become
        // the target rectangle for the content snapshot.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        _width = MeasureSpec.getSize(widthMeasureSpec);
        _height = MeasureSpec.getSize(heightMeasureSpec);

        _previewBitmapRect.set(0, 0, _width, _height);
    }

    private Bitmap loadBitmapFromView(View v, int width, int height) {
        // The bitmap takes its size from _maxDimension, so setMaxSize must have been called before
        // content is drawn. RGB_565 stores 2 bytes per pixel and has no alpha channel.
        Bitmap b = Bitmap.createBitmap( _maxDimension.width, _maxDimension.height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return null;
    }

    public void setOperation(Operation<OperationProgress> operation) {
        // Setting the same operation again does nothing. Otherwise the handler leaves the old
        // signal before joining the new one, so only one operation drives the progress value.
        if(_operation != operation) {
            if(_operation != null) {
                _operation.getProgressSignal().remove(_progressChangeHandler);
            }

            _operation = operation;

            if(_operation != null) {
                _operation.getProgressSignal().add(_progressChangeHandler);
            }

            // Dispatching at once makes the stored progress match the new operation right away, or
            // resets it to 0 when the operation is null.
            _progressChangeHandler.onDispatch(_operation);
        }
    }

    private int getColor(PeekabooInfo info) {
        // A downloaded flag always wins and shows GREEN. Otherwise the operation state decides:
        // INITIALIZED or ACTIVE gives BLUE, COMPLETED gives GREEN, PAUSED gives YELLOW, and FAILED
        // or CANCELLED gives RED. Any other state keeps DEFAULT.
        int color = info.downloaded ? GREEN : DEFAULT;

        if(!info.downloaded && info.operation != null) {
            OperationState state = info.operation.getState();

            switch(state) {
                case INITIALIZED:
                case ACTIVE:
                    color = BLUE;
                    break;
                case COMPLETED:
                    color = GREEN;
                    break;
                case PAUSED:
                    color = YELLOW;
                    break;
                case FAILED:
                case CANCELLED:
                    color = RED;
                    break;
            }
        }

        return color;
    }

}
