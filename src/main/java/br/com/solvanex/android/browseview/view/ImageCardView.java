/*
 * Shows one browse card: a thumbnail and up to three text fields whose sizes, positions, colours
 * and fonts come from a DistilledCardTemplate, with a themed selectable drawable painted over
 * everything. setDistilledTemplate must be called first, since it looks up the child views that
 * onMeasure and onLayout use; setCard then fills the text, and each measure pass restyles the
 * fields and, once per card, starts the thumbnail load. The load builds URLs on the background
 * executor and starts Glide on the UI thread; its finish paths end in onThumbnailDone, which
 * requests or cancels a card prefetch. Taps arrive through the gesture listener, whose click path
 * navigates to an article or collection or follows a banner link.
 */
package br.com.solvanex.android.browseview.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.analytics.ArticleEvents;
import br.com.solvanex.android.analytics.BannerEvents;
import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.browseview.utils.ReplacementTokenParser;
import br.com.solvanex.android.collectionview.controller.LoadAt;
import br.com.solvanex.android.collectionview.controller.NavigationController;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.glide.DpsGlideUrl;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Banner;
import br.com.solvanex.android.model.Card;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.CollectionScrollPosition;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DistilledCardTemplate;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.vo.CardTemplateDescriptor;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationManager;
import br.com.solvanex.android.operation.OperationTaskType;
import br.com.solvanex.android.operation.download.ApplicationDownloadManager;
import br.com.solvanex.android.operation.prefetch.PrefetchOperationCreator;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.FontUtils;
import br.com.solvanex.android.utils.PerformanceLogger;
import br.com.solvanex.android.utils.PreferencesService;
import br.com.solvanex.android.utils.UriUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Touch input is read through getOnGestureListener rather than onTouchEvent, which only moves the
 * drawable hotspot and consumes nothing.
 */
public class ImageCardView extends CardView implements HasOnGestureListener {

    /**
     * These services stay null until the injection call in the constructor; nothing below may use
     * them earlier.
     */
    @Inject
    SettingsService _settingsService;
    @Inject
    PreferencesService _preferencesService;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    CollectionEvents _collectionEvents;
    @Inject
    ArticleEvents _articleEvents;
    @Inject
    BannerEvents _bannerEvents;
    @Inject
    FontUtils _fontUtils;
    @Inject
    OperationManager _operationManager;
    @Inject
    ApplicationDownloadManager _downloadManager;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    OperationFactory _operationFactory;

    /**
     * Theme's selectable background, painted over the children in draw(); its state, bounds,
     * hotspot and invalidation are kept in step by the overrides below.
     */
    private Drawable _foregroundDrawable;

    private ImageView _thumbnail;
    private View _thumbnailBackground;
    /**
     * Guards against starting more than one thumbnail request per card: loadImage flips it from
     * false to true, and only setCard resets it.
     */
    private AtomicBoolean _thumbnailImageLoaded = new AtomicBoolean(false);
    private LinearLayout _metadataGroup;
    private TextView _field1;
    private TextView _field2;
    private TextView _field3;
    /**
     * Full-card overlay faded in and out around navigation; it also carries the card's
     * shared-element transition name.
     */
    private View _transitionView;

    public ImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fills the @Inject fields before anything else runs, since the listeners and later
        // methods call the injected services.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        setOnClickListener(_cardViewOnClickListener);

        int[] attrsArray = new int[] {
                android.R.attr.selectableItemBackground
        };
        // Resolves selectableItemBackground from the context's theme; recycle() releases the
        // TypedArray once the drawable has been read.
        TypedArray ta = context.obtainStyledAttributes(attrsArray);
        _foregroundDrawable = ta.getDrawable(0);
        ta.recycle();

        // With this view as callback, state changes and animations of the drawable invalidate the
        // card; verifyDrawable must also accept it or those invalidations are ignored.
        _foregroundDrawable.setCallback(this);

        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                // Press feedback is shown only for clickable cards; setCard makes a card
                // unclickable when isContentClickable says so.
                if (isClickable()) {
                    setPressed(true);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                boolean value = true;

                if (isClickable()) {
                    setClickable(false); // disable card clicking while tap is processed
                    setPressed(true);
                    // The pressed state is cleared after the platform's standard press duration,
                    // so a quick tap still flashes the feedback.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setPressed(false);
                        }
                    }, ViewConfiguration.getPressedStateDuration());
                    // performClick runs _cardViewOnClickListener, whose branches turn clicking
                    // back on; when the card is not clickable the tap still reports true.
                    value = performClick();
                }

                return value;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Same flash of the pressed state as a tap, then the long-click listener, if any,
                // runs; clickability is not turned off here.
                if (isClickable()) {
                    setPressed(true);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setPressed(false);
                        }
                    }, ViewConfiguration.getPressedStateDuration());
                    performLongClick();
                }
            }

            @Override
            public boolean onUp(MotionEvent ev) {
                if (isFocusable() && isFocusableInTouchMode() && !isFocused()) {
                    ImageCardView.this.requestFocus();
                }
                return true;
            }

            @Override
            public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D scrollDelta) {
                // if the view is scrolled, clear the pressed state
                setPressed(false);
                return null;
            }
        };

    }

    @Override
    public void setDistilledTemplate(DistilledCardTemplate distilledCardTemplate) {
        // Compared by identity: passing the same template object again skips the child lookups and
        // restyling. Child view references are set only here, so they are null until the first
        // template arrives.
        if (distilledCardTemplate != _distilledTemplate) {
            _distilledTemplate = distilledCardTemplate;

            _thumbnail = (ImageView) findViewById(R.id.card_thumbnail);
            _thumbnailBackground = findViewById(R.id.card_thumbnail_background);
            _metadataGroup = (LinearLayout) findViewById(R.id.card_metadata_group);
            _field1 = (TextView) findViewById(R.id.card_textfield_1);
            _field2 = (TextView) findViewById(R.id.card_textfield_2);
            _field3 = (TextView) findViewById(R.id.card_textfield_3);
            _transitionView = findViewById(R.id.card_transition_screen);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // A random UUID gives every card a distinct transition name, so no two cards on
                // screen share one.
                _transitionView.setTransitionName(UUID.randomUUID().toString());
            }
            updateTemplateProperties();
        }
    }

    /**
     * Restyles the card from the template and does nothing until the template is initialized. It
     * runs from setDistilledTemplate and again on every measure pass, so field visibility follows
     * whatever text setCard has set by then.
     */
    private void updateTemplateProperties() {
        if (_distilledTemplate.initialized) {
            // Assumes the card sits in a RecyclerView; any other parent's layout params make this
            // cast fail.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) getLayoutParams();
            params.setMargins(_distilledTemplate.marginLeft, _distilledTemplate.marginTop,
                    _distilledTemplate.marginRight, _distilledTemplate.marginBottom);
            setLayoutParams(params);

            setBackgroundColor(_distilledTemplate.backgroundColor);
            // SRC_OVER draws the template's overlay colour on top of the image, so a translucent
            // colour tints it and an opaque one hides it.
            _thumbnail.setColorFilter(_distilledTemplate.image.overlayColor, PorterDuff.Mode.SRC_OVER);
            _thumbnailBackground.setBackgroundColor(_distilledTemplate.image.backgroundColor);
            DistilledCardTemplate.DistilledTextField field;
            LinearLayout.LayoutParams p;

            // A field is shown only when the template defines it and setCard gave it text; for
            // example, a defined field whose parsed text is empty stays GONE and takes no space in
            // the group.
            if((field = _distilledTemplate.metadataGroup.field1) != null && _field1.getText().length() != 0) {
                _field1.setVisibility(VISIBLE);
                p = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                p.setMargins(field.marginLeft, field.marginTop,
                        field.marginRight, field.marginBottom);
                _field1.setWidth(field.width);
                _field1.setBackgroundColor(field.backgroundColor);
                _field1.setTextColor(field.fontColor);
                _field1.setTextSize(field.fontSize);
                // Adds the template's extra spacing between lines while keeping the multiplier at
                // 1.
                _field1.setLineSpacing(field.addedLineHeight, 1);
                _field1.setTypeface(_fontUtils.getFontFace(field.fontFace));
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    _field1.setLetterSpacing(field.letterSpacing);
                }
                // Unknown alignments fall through to LEFT, as does LEFT itself.
                switch(field.align) {
                    case CENTER:
                        _field1.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case RIGHT:
                        _field1.setGravity(Gravity.RIGHT);
                        break;
                    case LEFT:
                    default:
                        _field1.setGravity(Gravity.LEFT);
                }
                _field1.setPadding(field.paddingLeft, field.paddingTop, field.paddingRight,
                        field.paddingBottom);
                _field1.setLayoutParams(p);
            } else {
                _field1.setVisibility(GONE);
            }

            if((field = _distilledTemplate.metadataGroup.field2) != null && _field2.getText().length() != 0) {
                _field2.setVisibility(VISIBLE);
                p = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                p.setMargins(field.marginLeft, field.marginTop,
                        field.marginRight, field.marginBottom);
                _field2.setWidth(field.width);
                _field2.setBackgroundColor(field.backgroundColor);
                _field2.setTextColor(field.fontColor);
                _field2.setTextSize(field.fontSize);
                _field2.setLineSpacing(field.addedLineHeight, 1);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    _field2.setLetterSpacing(field.letterSpacing);
                }
                switch(field.align) {
                    case CENTER:
                        _field2.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case RIGHT:
                        _field2.setGravity(Gravity.RIGHT);
                        break;
                    case LEFT:
                    default:
                        _field2.setGravity(Gravity.LEFT);
                }
                _field2.setPadding(field.paddingLeft, field.paddingTop, field.paddingRight,
                        field.paddingBottom);
                _field2.setLayoutParams(p);
                _field2.setTypeface(_fontUtils.getFontFace(field.fontFace));
            } else {
                _field2.setVisibility(GONE);
            }

            if((field = _distilledTemplate.metadataGroup.field3) != null && _field3.getText().length()  != 0) {
                _field3.setVisibility(VISIBLE);
                p = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                p.setMargins(field.marginLeft, field.marginTop,
                        field.marginRight, field.marginBottom);
                _field3.setWidth(field.width);
                _field3.setBackgroundColor(field.backgroundColor);
                _field3.setTextColor(field.fontColor);
                _field3.setTextSize(field.fontSize);
                _field3.setLineSpacing(field.addedLineHeight, 1);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    _field3.setLetterSpacing(field.letterSpacing);
                }
                switch(field.align) {
                    case CENTER:
                        _field3.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case RIGHT:
                        _field3.setGravity(Gravity.RIGHT);
                        break;
                    case LEFT:
                    default:
                        _field3.setGravity(Gravity.LEFT);
                }
                _field3.setPadding(field.paddingLeft, field.paddingTop, field.paddingRight,
                        field.paddingBottom);
                _field3.setLayoutParams(p);
                _field3.setTypeface(_fontUtils.getFontFace(field.fontFace));
            } else {
                _field3.setVisibility(GONE);
            }

            _metadataGroup.setPadding(_distilledTemplate.metadataGroup.paddingLeft, _distilledTemplate.metadataGroup.paddingTop,
                    _distilledTemplate.metadataGroup.paddingRight, _distilledTemplate.metadataGroup.paddingBottom);
            // Unlike the horizontal field alignment, the group's alignment places the fields
            // vertically; TOP and any unknown value both map to TOP.
            switch(_distilledTemplate.metadataGroup.align) {
                case CENTER:
                    _metadataGroup.setGravity(Gravity.CENTER_VERTICAL);
                    break;
                case BOTTOM:
                    _metadataGroup.setGravity(Gravity.BOTTOM);
                    break;
                case TOP:
                default:
                    _metadataGroup.setGravity(Gravity.TOP);
            }
            _metadataGroup.setBackgroundColor(_distilledTemplate.metadataGroup.backgroundColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // The transition overlay is measured with the parent's specs in both branches, because
        // onLayout always lays it out.
        _transitionView.measure(widthMeasureSpec, heightMeasureSpec);
        // A ready template fixes every size exactly; for example a template width of 300 becomes
        // makeMeasureSpec(300, EXACTLY), so the card is 300 px wide whatever the parent offers.
        // Restyling here picks up text set since the last pass.
        if (_distilledTemplate.initialized) {
            updateTemplateProperties();
            super.onMeasure(MeasureSpec.makeMeasureSpec(_distilledTemplate.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.height, MeasureSpec.EXACTLY));
            _thumbnailBackground.measure(MeasureSpec.makeMeasureSpec(_distilledTemplate.image.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.image.height, MeasureSpec.EXACTLY));
            _thumbnail.measure(MeasureSpec.makeMeasureSpec(_distilledTemplate.image.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.image.height, MeasureSpec.EXACTLY));
            // The metadata group gets its own exact size, independent of the length of its text.
            _metadataGroup.measure(MeasureSpec.makeMeasureSpec(_distilledTemplate.metadataGroup.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.metadataGroup.height, MeasureSpec.EXACTLY));
            // Called on every ready measure pass; the flag in loadImage keeps it to one request
            // per card.
            loadImage();
        } else {
            // Until distillation finishes, the card takes the parent's specs and waits;
            // _cardRefresherHandler then asks for a new layout, which lands in the branch above.
            _distilledTemplate.distillationComplete.addOnce(_cardRefresherHandler);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){
        // Child coordinates are local, so the overlay spans the card's size: l=10 and r=310 give a
        // width of 300 starting at 0.
        _transitionView.layout(0, 0, r - l, b - t);
        if (_distilledTemplate.initialized) {
            // A hidden image is simply not laid out, so the thumbnail keeps whatever frame it had
            // before.
            if(_distilledTemplate.image.isVisible) {
                _thumbnailBackground.layout(_distilledTemplate.image.left, _distilledTemplate.image.top,
                        _distilledTemplate.image.right, _distilledTemplate.image.bottom);
                _thumbnail.layout(_distilledTemplate.image.left, _distilledTemplate.image.top,
                        _distilledTemplate.image.right, _distilledTemplate.image.bottom);
            }
            // Bounds come straight from the template, in the card's own coordinates.
            _metadataGroup.layout(_distilledTemplate.metadataGroup.left, _distilledTemplate.metadataGroup.top,
                    _distilledTemplate.metadataGroup.right, _distilledTemplate.metadataGroup.bottom);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Copies the card's pressed, focused and similar states into the foreground drawable and
        // redraws so the change shows.
        _foregroundDrawable.setState(getDrawableState());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        // Keeps the foreground covering the whole card after every size change.
        _foregroundDrawable.setBounds(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw, so it lies over the children, thumbnail included.
        _foregroundDrawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || (who == _foregroundDrawable);
    }

    @Override
    @TargetApi(11)
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        // Skips any running state animation of the foreground, as the platform does for the view's
        // own drawables.
        _foregroundDrawable.jumpToCurrentState();
    }

    @Override
    @TargetApi(21)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        // Moves the foreground's hotspot, such as a ripple origin, to the touch point;
        // onTouchEvent feeds it on API 21 and up.
        _foregroundDrawable.setHotspot(x, y);
    }

    @Override
    public void setCard(Card card) {
        // A null card leaves the previous text, image and clickability in place. For a real card
        // the old image is cleared and the flag reset, so a recycled view shows no stale thumbnail
        // and the next measure pass loads the new one.
        super.setCard(card);
        if (card != null) {
            if(_thumbnail != null) {
                _thumbnail.setImageResource(android.R.color.transparent);
            }
            _thumbnailImageLoaded.set(false);
            String contentDescription = "";
            ContentElement<?> contentElement = card.getContentElement();
            String parsedFieldString;
            CardTemplateDescriptor.MetadataGroup metadataGroup = card.getTemplate().getMetadataGroup();
            if (metadataGroup.field1 != null) {
                parsedFieldString = ReplacementTokenParser.parseTokenString(metadataGroup.field1.text, contentElement, _context);
                _field1.setText(parsedFieldString);
                // The accessibility text joins the parsed fields with spaces: field1 'A', no
                // field2 and field3 'C' give 'A C'; with no field1 it starts with a space, as in '
                // B'.
                contentDescription = parsedFieldString;
            } else {
                _field1.setText("");
            }
            if (metadataGroup.field2 != null) {
                parsedFieldString = ReplacementTokenParser.parseTokenString(metadataGroup.field2.text, contentElement, _context);
                _field2.setText(parsedFieldString);
                contentDescription += " " + parsedFieldString;
            } else {
                _field2.setText("");
            }
            if (metadataGroup.field3 != null) {
                parsedFieldString = ReplacementTokenParser.parseTokenString(metadataGroup.field3.text, contentElement, _context);
                _field3.setText(parsedFieldString);
                contentDescription += " " + parsedFieldString;
            } else {
                _field3.setText("");
            }

            if(_preferencesService.getBoolean("ShowBrowseEntityVersion", false)) {
                // Debug option: the version token must parse to an integer, or parseInt throws
                // NumberFormatException; the number is appended in brackets to field1.
                int version = Integer.parseInt(ReplacementTokenParser.parseTokenString("{{version}}", contentElement, _context));
                _field1.setText(_field1.getText().toString() + " ("+version+")");
            }

            setContentDescriptionForAccessibility(contentDescription);
            // Clickability is set per card, so a recycled view that showed a banner without a link
            // becomes clickable again for an article.
            setClickable(isContentClickable(contentElement));
        }
    }

    /**
     * By default, the card is clickable if the content corresponds to a 'Collection' or an
     *  'Article'. Banners are clickable if there is a link with a corresponding URL.
     *
     * @param contentElement the {@link ContentElement} represented by this {@link ImageCardView}
     *  instance
     * @return true if a click should launch the content view for the content represented by the
     *  card, false otherwise
     */
    private boolean isContentClickable(ContentElement contentElement) {
        // Anything that is not a Banner counts as clickable; a banner with a WEB_LINK tap action
        // but a null URL is not.
        boolean clickable = true;
        if (contentElement instanceof Banner) {
            clickable = false;
            Banner bannerContentElement = (Banner) contentElement;
            if (bannerContentElement.getTapAction() == Banner.TapAction.WEB_LINK &&
                    bannerContentElement.getWebLinkUrl() != null) {
                clickable = true;
            }
        }
        return clickable;
    }

    @Override
    @TargetApi(21)
    public boolean onTouchEvent(MotionEvent event) {
        // Only moves the drawable hotspot; returning false leaves the event unconsumed, and clicks
        // are driven by the gesture listener instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            this.drawableHotspotChanged(event.getX(), event.getY());
        }
        return false;
    }

    public void setContentDescriptionForAccessibility(String contentDescription) {

        // Only null or empty text falls back; a description built from empty fields, such as two
        // spaces when all three fields parse to empty text, still passes and is set as is.
        if (! Strings.isNullOrEmpty(contentDescription)) {
            setContentDescription(contentDescription);
        }
        else {
            // If we have an empty description, set it to our project's 'noTitle' string.
            String descriptionForEmptyTitle = getResources().getString(R.string.noTitle);
            setContentDescription(descriptionForEmptyTitle);
        }

    }

    /** Returns true if level should be skipped */
    private boolean shouldSkipLevel(ContentElement<?> contentElement) {

        // Only collections can be skipped: either the SkipCollectionBrowsePage preference is on or
        // the collection opens to its content view. Articles and banners never skip.
        boolean skipLevel = false;
        boolean prefSkipCollectionBrowsePageOnClick = _preferencesService.getBoolean("SkipCollectionBrowsePage", false);

        if (contentElement instanceof Collection) {
            Collection collection = (Collection)contentElement;
            skipLevel = (prefSkipCollectionBrowsePageOnClick || Collection.OpenTo.CONTENT_VIEW == collection.getOpenTo());
        }
        return skipLevel;
    }

    private void openNewFragment() {
        // Navigation needs a current activity; without one the click is abandoned and the card
        // made clickable again, since onSingleTapUp turned clicking off.
        Activity activity = MainApplication.getCurrentActivity();
        if (activity == null) {
            DpsLog.w(DpsLogCategory.CARD_VIEW,
                    "Current activity was null when trying to open a new activity.");
            setClickable(true); // reenable card clicking in case we emitted from the card
            return;
        }

        // Before navigating, an element without a version has its unversioned reference updated
        // with update(false).
        if(!_card.getCollectionElement().isVersioned()) {
            _card.getCollectionElement().getUnversionedReference().update(false);
        }

        LoadAt loadAt = null;
        final ContentElement<?> contentElement = _card.getContentElement();
        // With no parent element, loadAt stays null and navigateTo receives null; no scroll
        // position is saved and no click is tracked.
        if (_parentCollectionElement != null) {

            // Update scroll position for parent collection
            _parentCollectionElement.setScrollPosition(
                    new CollectionScrollPosition(contentElement.getName()),
                    new NavigationController.ScrollDescriptor(this, false),
                    false);
            _parentCollectionElement.backgroundPersist();

            // Determine where to go
            ContentElement<?> parentContent = _parentCollectionElement.getContentElement();
            // Three cases pick the target: inside a search result the content is loaded by
            // keyword, as a VIEW for collections and an ARTICLE otherwise; a skipped level loads
            // indirectly by the card's own element id; anything else loads directly by the
            // parent's id.
            if (parentContent instanceof Collection && ((Collection) parentContent).isSearch()) {
                LoadAt.Target target = new LoadAt.Target(
                        (contentElement instanceof Collection ? LoadAt.TargetType.VIEW : LoadAt.TargetType.ARTICLE),
                        contentElement.getName());
                loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_SEARCH_RESULT,
                        ((Collection) parentContent).getSearchKeyword(),
                        target);
            } else if (shouldSkipLevel(contentElement)) {
                loadAt =
                        new LoadAt(LoadAt.Type.LOAD_VIA_ELEMENT_ID_INDIRECT,
                                _card.getCollectionElement().getId(),
                                _collectionContext);

                // Since we are skipping a level, check for update on the collection element.
                _executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!contentElement.isShell()) {
                            _card.getCollectionElement().getUnversionedReference().checkForUpdate();
                        }
                    }
                });
            } else {
                loadAt =
                        new LoadAt(LoadAt.Type.LOAD_VIA_ELEMENT_ID_DIRECT,
                                _parentCollectionElement.getId(),
                                _collectionContext);
            }

            // Any non-collection content reaching here is tracked as an article click.
            if (contentElement instanceof Collection) {
                _collectionEvents.trackClick(_card.getCollectionElement(), _parentCollectionElement);
            } else {
                _articleEvents.trackClick(_card.getCollectionElement(), _parentCollectionElement);
            }
        }

        _collectionContext.getActivity().navigateTo(loadAt, this);
        // Clicking is re-enabled as soon as navigateTo returns, ending the lock set in
        // onSingleTapUp.
        setClickable(true); // reenable card clicking in case we emitted from the card
    }

    public void showTransitionView(){
        // Fades the overlay from 10% to full opacity over 200 ms; on earlier API levels nothing
        // happens.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            _transitionView.setVisibility(View.VISIBLE);
            Animation anim = new AlphaAnimation(0.1f, 1);
            anim.setDuration(200);
            _transitionView.startAnimation(anim);
        }
    }

    public void hideTransitionView(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Fades out over 200 ms and only then sets INVISIBLE, so the overlay keeps its space
            // but is not drawn afterwards.
            Animation anim = new AlphaAnimation(1f, 0f);
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    _transitionView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            _transitionView.startAnimation(anim);
        }
    }

    public View getTransitionView(){
        // Returns null before the first template is set.
        return _transitionView;
    }

    /************************
     private methods
     ************************/

    private void loadImage() {

        final ContentElement contentElement = _card.getContentElement();

        // Three outcomes: with a default thumbnail href and the flag still false, one load starts
        // and the flag becomes true; with an href but the flag already true, nothing happens; with
        // no href, the thumbnail is treated as done at once, on every such measure pass.
        if(contentElement.getDynamicThumbnailHref() != null && contentElement.getDynamicThumbnailHref().getDefaultHref() != null && _thumbnailImageLoaded.compareAndSet(false, true)) {

            _executor.execute(new Runnable() {

                @Override
                public void run() {

                    // Optimize local URL request for size
                    try {

                        // The sized URL is built from the template's image size and the device's
                        // size percentage; createDeliveryUrl can throw IOException, which ends in
                        // onThumbnailDone below.
                        String url = _settingsService.createDeliveryUrl(contentElement.getSelfHref(),
                                contentElement.getDynamicThumbnailHref().getHrefForSize(_distilledTemplate.image.width,
                                _distilledTemplate.image.height,
                                _deviceUtils.getImageSizePercent()));
                        DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "thumbnail size %s x %s url: %s",_distilledTemplate.image.width,_distilledTemplate.image.height, url);

                        String defaultUrl = _settingsService.createDeliveryUrl(contentElement.getSelfHref(), contentElement.getDynamicThumbnailHref().getDefaultHref());

                        // If the urls are the same, the content didn't have down sampled assets, set
                        // the default url to null.
                        if (defaultUrl.equals(url)) {
                            defaultUrl = null;
                        }
                        // Final copies let the UI-thread runnable capture both URLs.
                        final String finalDefaultUrl = defaultUrl;

                        // StartTime stamp prior to loading thumbnail
                        if (MainApplication.isPerformance()) {
                            PerformanceLogger.startTimeStamp("THUMBNAIL_REQUEST", "Thumbnail Loaded for " + DpsLog.getName(_card.getContentElement()) + PerformanceLogger.URL + url);
                        }

                        final String urlFinal = url;

                        _threadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Glide refuses to start a load for a destroyed activity, so the
                                // check comes first; this cast also assumes the card's context is
                                // an Activity.
                                if (!((Activity)_context).isDestroyed()) {
                                    // Registered before the load starts; onThumbnailDone removes
                                    // it on success, failure or detach.
                                    _downloadManager.registerPendingGlideView(ImageCardView.this);
                                    Glide.with(_context).load(new DpsGlideUrl(contentElement, (FilteredCollection)_parentCollectionElement.getContentElement(), urlFinal, finalDefaultUrl))
                                            .listener(_glideListener)
                                            .centerCrop()
                                            .crossFade()
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(_thumbnail);
                                }
                            }
                        });

                    } catch (IOException e) {
                        // A URL failure still counts as done, so the card is marked complete and
                        // prefetch is requested as on success.
                        DpsLog.e(DpsLogCategory.CARD_VIEW, e, "Failed to load thumbnail url");
                        _threadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onThumbnailDone(true);
                            }
                        });
                    }
                }
            });
        } else if (contentElement.getDynamicThumbnailHref() == null || contentElement.getDynamicThumbnailHref().getDefaultHref() == null) {
            onThumbnailDone(true);
        }
    }

    /**
     * Both callbacks return false, so Glide still applies the image or its error handling to the
     * target itself.
     */
    private final RequestListener<DpsGlideUrl, GlideDrawable> _glideListener = new RequestListener<DpsGlideUrl, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, DpsGlideUrl dybUrl, Target<GlideDrawable> target, boolean isFirstResource) {
            onThumbnailDone(true);
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable glideDrawable, DpsGlideUrl dybUrl, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

            // If the card was cleared meanwhile, nothing runs and the view stays registered as
            // pending until a later onThumbnailDone call, such as the one on detach.
            if (_card != null) {

                // Calculate end time for thumbnail request
                if (MainApplication.isPerformance()) {
                    ContentElement<?> contentElement = _card.getContentElement();
                    String url = null;
                    try {
                        // Rebuilds the same sized URL as loadImage so the end stamp's label
                        // matches the start stamp's and the two pair up.
                        url = _settingsService.createDeliveryUrl(contentElement.getSelfHref(),
                                contentElement.getDynamicThumbnailHref().getHrefForSize(_distilledTemplate.image.width,
                                _distilledTemplate.image.height,
                                _deviceUtils.getImageSizePercent()));
                        if (MainApplication.isPerformance()) {
                            PerformanceLogger.endTimeStamp("THUMBNAIL_REQUEST", "Thumbnail Loaded for " + DpsLog.getName(_card.getContentElement()) + PerformanceLogger.URL + url);
                        }
                    } catch (IOException e) {
                        DpsLog.e(DpsLogCategory.PERFORMANCE, e, "Failed to load thumbnail url");
                    }
                }

                onThumbnailDone(true);
            }
            return false;
        }
    };

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching unregisters the pending view and cancels any queued prefetch for this card
        // instead of requesting one.
        onThumbnailDone(false);
    }

    private void onThumbnailDone(boolean prefetchCard) {

        // Unregistering happens on every call, card or not.
        _downloadManager.unregisterPendingGlideView(ImageCardView.this);

        if (_card != null) {
            setDownloadComplete(true);
            // The DisableCardPrefetch preference turns off both requesting and cancelling;
            // setDownloadComplete still runs.
            if(!_preferencesService.getBoolean("DisableCardPrefetch", false)) {
                if (prefetchCard) {
                    _operationManager.requestOperation(OperationTaskType.CARD_PREFETCH, _card, new PrefetchOperationCreator(_operationFactory, _card), false);
                } else {
                    _operationManager.cancelOperation(OperationTaskType.CARD_PREFETCH, _card);
                }
            }
        }
    }

    View.OnClickListener _cardViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Articles and collections navigate; banners are tracked, then routed by URI scheme:
            // navto and goto go to the navigation controller and any other scheme to UriUtils;
            // other content types re-enable clicking and throw.
            ContentElement<?> contentElement = _card.getContentElement();

            if (contentElement instanceof Article ||
                    contentElement instanceof Collection) {
                openNewFragment();

            } else if (contentElement instanceof Banner) {
                Banner banner = (Banner) contentElement;
                _bannerEvents.trackClick(_card.getCollectionElement(), _parentCollectionElement);
                Uri rawUri = Uri.parse(banner.getWebLinkUrl());
                String protocol = rawUri.getScheme();
                if (protocol.equalsIgnoreCase("navto")) {
                    _collectionContext.getNavigationController().handleNavToUri(rawUri, ImageCardView.this);
                } else if (protocol.equalsIgnoreCase("goto")) {
                    _collectionContext.getNavigationController().handleGoToUri(rawUri);
                } else {
                    UriUtils.handleUri(null, null, rawUri, UriUtils.isHttpUri(rawUri)||UriUtils.isFileUri(rawUri));
                }
                // Banner handling does not pass through openNewFragment, so clicking is re-enabled
                // here.
                setClickable(true);

            } else {
                setClickable(true);
                throw new IllegalStateException("Illegal ContentElement card clicked: " + contentElement);
            }
        }

    };

    private Signal.Handler<Void> _cardRefresherHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            // View.post runs the relayout on the UI thread from the message queue, whatever thread
            // dispatches the signal.
            ImageCardView.this.post(new Runnable() {
                @Override
                public void run() {
                    ImageCardView.this.requestLayout();
                }
            });
        }
    };

    /**
     * Set once in the constructor and handed out by getOnGestureListener.
     */
    private OnGestureListener _gestureListener;
}
