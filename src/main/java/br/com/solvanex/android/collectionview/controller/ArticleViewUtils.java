/*
 * Helpers that classify articles and sideloaded folders, find the page an HTML article should
 * load, decide whether a content element needs a refresh or an entitlement check before viewing,
 * and turn a stored scroll position into a pixel offset. NetworkUtils supplies the online check
 * used in entitlement tests, and BackgroundExecutor runs collection entitlement refreshes off the
 * caller's thread. Both are set by field injection after construction, so the methods that use
 * them need an injected instance.
 */
package br.com.solvanex.android.collectionview.controller;

import android.graphics.Rect;

import br.com.solvanex.android.articlemodel.HtmlAsset;
import br.com.solvanex.android.articlemodel.LayoutType;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.ArticleScrollPosition;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.Tile;
import br.com.solvanex.android.model.enums.AccessState;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.vo.DynamicContentManifestDescriptor;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ArticleViewUtils {
    @Inject NetworkUtils _networkUtils;
    @Inject BackgroundExecutor _executor;

    @Inject
    public ArticleViewUtils() {

    }

    /**
     * Result of getSideloadedDirectoryType; NONE means no recognised manifest layout was found.
     */
    public static enum DirectoryType {
        ARTICLE_COLLECTION,
        FOLIO_ARTICLE,
        JUPITER_ARTICLE,
        NONE
    }

    public boolean isHtmlArticle(ContentElement<?> contentElement) {
        return isJupiterHtmlArticle(contentElement) || isLegacyHtmlArticle(contentElement);
    }

    /**
     * True for an article served from PhoneGap or one whose manifest reports an HTML index type;
     * non-articles and articles without a manifest give false.
     */
    public boolean isJupiterHtmlArticle(ContentElement<?> contentElement) {
        if((contentElement instanceof Article)) {
            Article article = (Article)contentElement;
            if (article.isServedFromPhoneGap()) {
                return true;
            }

            DynamicContentManifestDescriptor manifest = article.getManifest();
            if (manifest != null) {
                return manifest.isHtmlIndexType();
            }
        }

        return false;
    }

    /**
     * Legacy HTML means exactly one tile whose content is an HtmlAsset; getTiles must not return
     * null here, since its size is read directly.
     */
    public boolean isLegacyHtmlArticle(ContentElement<?> contentElement) {
        if((contentElement instanceof Article)) {
            List<Tile> tiles = ((Article) contentElement).getTiles();
            return tiles.size() == 1 && tiles.get(0).content instanceof HtmlAsset;
        }
        return false;
    }

    /**
     * Chooses the URI in order of precedence: a PhoneGap article uses its content href as given; a
     * manifest with index type text/html gives a file URI for indexHRef under the content root;
     * otherwise a single-HtmlAsset-tile article gives a file URI for that tile's source. Returns
     * null when none of these applies.
     */
    public android.net.Uri getDynamicContentHtmlUri(DynamicContent dynamicContent) {
        android.net.Uri htmlUri = null;

        if ((dynamicContent instanceof Article) && ((Article)dynamicContent).isServedFromPhoneGap()) {
            htmlUri = android.net.Uri.parse(dynamicContent.getContentHref());
        } else {
            DynamicContentManifestDescriptor manifest = dynamicContent.getManifest();
            if (manifest != null && "text/html".equals(manifest.indexType)) {
                File htmlFile = new File(dynamicContent.getRoot(), manifest.indexHRef);
                htmlUri = android.net.Uri.fromFile(htmlFile);
            } else if ((dynamicContent instanceof Article)) {
                List<Tile> tiles = ((Article) dynamicContent).getTiles();
                if (tiles.size() == 1 && tiles.get(0).content instanceof HtmlAsset) {
                    File htmlFile = new File(dynamicContent.getRoot(), tiles.get(0).content.source);
                    htmlUri = android.net.Uri.fromFile(htmlFile);
                }
            }
        }

        return htmlUri;
    }

    /**
     * Scans only the root and its direct subdirectories, matching manifest.xml and Folio.xml
     * case-insensitively, and records flags that the return expression ranks.
     */
    public DirectoryType getSideloadedDirectoryType(File articleRoot) {
        boolean hasJupiterManifest = false;
        boolean hasFolioManifest = false;
        boolean hasSubFolioManifest = false;
        // single Jupiter subArticle means a big ArticleCollection
        boolean hasSubJupiterManifest = false;

        // listFiles returns null when the path is not a readable directory, which leaves every
        // flag false and yields NONE.
        File[] rootFiles = articleRoot.listFiles();
        if (rootFiles != null) {
            for (File rootFile : rootFiles) {
                if (rootFile != null) {
                    if ("manifest.xml".compareToIgnoreCase(rootFile.getName()) == 0) {
                        hasJupiterManifest = true;
                    } else if ("Folio.xml".compareToIgnoreCase(rootFile.getName()) == 0) {
                        hasFolioManifest = true;
                    } else if (rootFile.isDirectory()) {
                        File[] subArticleFiles = rootFile.listFiles();
                        if (subArticleFiles != null) {
                            for (File subArticleFile : subArticleFiles) {
                                if (subArticleFile != null) {
                                    // A flag that is already set skips its check, and the else-if
                                    // means one file sets at most one flag.
                                    if (!hasSubFolioManifest && "Folio.xml".compareToIgnoreCase(subArticleFile.getName()) == 0) {
                                        hasSubFolioManifest = true;
                                    } else if (!hasSubJupiterManifest && "manifest.xml".compareToIgnoreCase(subArticleFile.getName()) == 0) {
                                        hasSubJupiterManifest = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // A root manifest.xml wins outright. Example: a root with Folio.xml and a subfolder
        // holding Folio.xml gives ARTICLE_COLLECTION, while the same root without that subfolder
        // gives FOLIO_ARTICLE. A manifest.xml in any subfolder also gives ARTICLE_COLLECTION.
        return hasJupiterManifest ? DirectoryType.JUPITER_ARTICLE :
                ((hasFolioManifest && !hasSubFolioManifest)) ? DirectoryType.FOLIO_ARTICLE :
                            (hasSubJupiterManifest || (hasFolioManifest && hasSubFolioManifest)) ? DirectoryType.ARTICLE_COLLECTION :
                                    DirectoryType.NONE;
    }

    /**
     * needsRefresh is checked first; only when it is false does needsSynchronousEntitlementRefresh
     * run, and that call may queue an asynchronous collection refresh as a side effect.
     */
    public boolean needsUpdateOperation(Article article, Collection collection) {
        return needsRefresh(article) || (needsSynchronousEntitlementRefresh(collection, article) && needsEntitlementRefresh(article));
    }

    public boolean needsRefresh(ContentElement contentElement) {
        return contentElement.isShell() && !contentElement.isSideloaded();
    }

    /**
     * Entitlement is tested in offline mode whenever the device is not online. Sideloaded or FREE
     * articles never need a refresh; any element that is neither a Collection nor an Article
     * throws IllegalArgumentException.
     */
    public boolean needsEntitlementRefresh(ContentElement contentElement) {
        if(contentElement instanceof Collection) {
            return !contentElement.isEntitled(!_networkUtils.isOnline());
        }

        if(contentElement instanceof Article) {
            Article article = (Article)contentElement;
            return !(contentElement.isSideloaded() || article.getAccessState() == AccessState.FREE ||
                        contentElement.isEntitled(!_networkUtils.isOnline()));
        }

        throw new IllegalArgumentException("Unexpected ContentElement " + contentElement);
    }

    /**
     * Returns true only when the collection lacks an entitlement and the article is not FREE. For
     * a FREE article in such a collection, it queues refreshEntitlements on the executor and
     * returns false, so the caller goes on without waiting.
     */
    public boolean needsSynchronousEntitlementRefresh(final Collection collection, Article article) {
        if(!collection.hasEntitlement()) {
            if (article.getAccessState() == AccessState.FREE) {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Asynchronously updating collection entitlements for %s",  collection.getId());

                _executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        collection.refreshEntitlements();
                    }
                });
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 0 for null inputs, a missing scroll position or an article with no tiles. With
     * FORCE_RECALCULATE_PIXELOFFSET, the stored fraction is mapped onto this device's tile bounds;
     * otherwise the stored pixel offset is returned as is.
     */
    public int calculateArticleOffset(CollectionElement collectionElement, Article article, int unscaledPageGap) {
        if (collectionElement == null || article == null) return 0;

        int pixelOffset = 0;

        ArticleScrollPosition articlePosition = (ArticleScrollPosition)collectionElement.getScrollPosition();
        List<Tile> tileList = article.getTiles();

        if (articlePosition == null || tileList.isEmpty()) return 0;

        boolean horizontalArticle = article.getLayoutPolicy() == LayoutType.HORIZONTAL;

        if (articlePosition.getOptions() == ArticleScrollPosition.ScrollPositionOptions.FORCE_RECALCULATE_PIXELOFFSET) {
            double offsetToCompute = articlePosition.getFractionOffset();

            // Determine the focus index and offset amount.
            int articlePageIndex = 0;
            // The percentage becomes a length along the whole article, and the loop subtracts page
            // lengths until the remainder fits in a page. Example: three tiles each 1000 high, at
            // 50%, give 1500; 500 remains after tile 0, so the result is page 1 at fraction 0.5.
            if (articlePosition.isPercentage()) {
                int articleLength = 0;
                for (Tile tile : tileList) {
                    articleLength += horizontalArticle ? tile.bounds.width() : tile.bounds.height();
                }
                offsetToCompute = (offsetToCompute / 100) * articleLength;
                for (Tile tile : tileList) {
                    int pageLength = horizontalArticle ? tile.bounds.width() : tile.bounds.height();
                    double remainingOffset = offsetToCompute - pageLength;
                    if (remainingOffset <= 0) {
                        offsetToCompute = offsetToCompute / pageLength;
                        break;
                    } else {
                        offsetToCompute = remainingOffset;
                    }
                    // A percentage above 100 walks past the last tile and leaves the index equal
                    // to the tile count, which the clamp below handles.
                    ++articlePageIndex;
                }
            } else {
                // In this mode the stored fraction offset is applied directly within the focus
                // page.
                articlePageIndex = articlePosition.getFocusIndex();
            }

            // An index of -1 or one past the end clamps to the start of the last page, and any
            // other negative index clamps to the start of the first page. Resetting the fraction
            // puts the offset exactly on that page's edge.
            if (articlePageIndex == -1 || articlePageIndex >= tileList.size()) {
                articlePageIndex = tileList.size() - 1;
                offsetToCompute = 0;
            } else if (articlePageIndex < 0) {
                articlePageIndex = 0;
                offsetToCompute = 0;
            }

            // Convert fractional offset to pixels offset for this device.
            Rect bounds = tileList.get(articlePageIndex).bounds;
            if (horizontalArticle) {
                pixelOffset = bounds.left + (int)Math.round(bounds.width() * offsetToCompute);
            } else {
                // Vertical offsets add one unscaled page gap for each preceding page; horizontal
                // ones add none. Example: page 1 with top 1000, height 1000, fraction 0.5 and gap
                // 20 gives 1000 + 500 + 20 = 1520.
                pixelOffset = bounds.top + (int)Math.round(bounds.height() * offsetToCompute) + (articlePageIndex * unscaledPageGap);
            }
        } else {
            pixelOffset = articlePosition.getPixelOffset();
        }

        return pixelOffset;
    }
}
