/*
 * Describes where and how a collection view should start loading, as a serializable value. A Type
 * names the load strategy, and each constructor fills only the fields its arguments cover, leaving
 * the rest null. The sideload, PhoneGap and search constructors set the collection element id to
 * -1, and that id is the only field that can change after construction. The nested Target classes
 * name what to open inside the loaded content, either a view or an article.
 */
package br.com.solvanex.android.collectionview.controller;

import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.vo.ArticleDescriptor;

import java.io.Serializable;
import java.util.ArrayList;

public class LoadAt implements Serializable {

    private final Type _type;
    /**
     * Not final, because setCollectionElementId can replace it later. The value -1 comes from the
     * constructors that take no element id.
     */
    private Integer _collectionElementId;
    private final CollectionTarget _parentTarget;
    private final Target _childTarget;
    private final String _publicationId;
    private final Integer _topLevelCollectionElementId;
    private final String _topLevelCollectionId;
    private final ArrayList<String> _sideloadDirs;
    private final String _searchString;
    private final ArrayList<ArticleDescriptor> _articleDescriptors;
    private final String _phonegapServer;

    /**
     * Delegates with no targets and no drawer, so the publication and top-level fields stay null.
     */
    public LoadAt(Type type, Integer collectionElementId) {
        this(type, collectionElementId, null, null, null);
    }

    public LoadAt(Type type, ArrayList<String> sideloadDirs) {
        _type = type;
        _collectionElementId = -1;
        _parentTarget = null;
        _childTarget = null;
        _publicationId = null;
        _topLevelCollectionElementId = null;
        _topLevelCollectionId = null;
        _sideloadDirs = sideloadDirs;
        _searchString = null;
        _articleDescriptors = null;
        _phonegapServer = null;
    }

    public LoadAt(Type type, String phonegapServer, ArrayList<ArticleDescriptor> articleDescriptors) {
        _type = type;
        _collectionElementId = -1;
        _parentTarget = null;
        _childTarget = null;
        _publicationId = null;
        _topLevelCollectionElementId = null;
        _topLevelCollectionId = null;
        _sideloadDirs = null;
        _searchString = null;
        _phonegapServer = phonegapServer;
        _articleDescriptors = articleDescriptors;
    }

    public LoadAt(Type type, String searchString, Target childTarget) {
        _type = type;
        _collectionElementId = -1;
        _parentTarget = null;
        _childTarget = childTarget;
        _publicationId = null;
        _topLevelCollectionElementId = null;
        _topLevelCollectionId = null;
        _sideloadDirs = null;
        _searchString = searchString;
        _articleDescriptors = null;
        _phonegapServer = null;
    }

    public LoadAt(Type type, Integer collectionElementId, CollectionContext drawer) {
        this(type, collectionElementId, null, null, drawer);
    }

    /**
     * With a null drawer, all three drawer-derived fields are null. With a drawer, the publication
     * id comes from the current publication, and the top-level ids come from the drawer's
     * collection element and collection.
     */
    public LoadAt(Type type, Integer collectionElementId, CollectionTarget parentTarget,
            Target childTarget, CollectionContext drawer) {
        _type = type;
        _collectionElementId = collectionElementId;
        _parentTarget = parentTarget;
        _childTarget = childTarget;
        // With a drawer, the drawer collection and element must be non-null.
        _publicationId = drawer != null ? drawer.getPublication().getCurrent().getId() : null;
        _topLevelCollectionElementId =
                drawer != null ? Integer.valueOf(drawer.getDrawerCollectionElement().getId()) : null;
        _topLevelCollectionId = drawer != null ? drawer.getDrawerCollection().getId() : null;
        _sideloadDirs = null;
        _searchString = null;
        _articleDescriptors = null;
        _phonegapServer = null;
    }

    public Type getType() {
        return _type;
    }

    Integer getCollectionElementId() {
        return _collectionElementId;
    }

    CollectionTarget getParentTarget() {
        return _parentTarget;
    }

    Target getChildTarget() {
        return _childTarget;
    }

    public String getPublicationId() {
        return _publicationId;
    }

    Integer getTopLevelCollectionElementId() {
        return _topLevelCollectionElementId;
    }

    ArrayList<String> getSideloadDirs() {
        return _sideloadDirs;
    }

    String getPhonegapServer() {
        return _phonegapServer;
    }

    ArrayList<ArticleDescriptor> getArticleDescriptors() {
        return _articleDescriptors;
    }

    String getSearchString() {
        return _searchString;
    }

    void setCollectionElementId(Integer collectionElementId) {
        _collectionElementId = collectionElementId;
    }

    /**
     * Leaves out the sideload directories, article descriptors and PhoneGap server.
     */
    @Override
    public String toString() {
        return "[ " + getClass().getSimpleName() + ":" + hashCode() + ", type=" + _type + ", collectionElementId="
                + _collectionElementId + ", parentTarget=" + _parentTarget + ", childTarget=" + _childTarget
                + ", publicationId=" + _publicationId + ", topLevelCollectionId=" + _topLevelCollectionId
                + ", topLevelCollectionElementId=" + _topLevelCollectionElementId + ", searchString=" + _searchString
                + " ]";
    }


    /**
     * The name field holds the lowercase label, which is separate from the enum's own name()
     * method that returns VIEW or ARTICLE.
     */
    public enum TargetType {
        // @formatter:off
        VIEW("view"),
        ARTICLE("article");

        public final String name;

        TargetType(String name) {
            this.name = name;
        } // @formatter:on
    }

    /**
     * Fields are public and mutable. The subclasses fix the type through their constructors.
     */
    public static class Target implements Serializable {
        public TargetType type;
        public String name;

        public Target(TargetType type, String name) {
            this.type = type;
            this.name = name;
        }

        @Override
        public String toString() {
            return "[ " + getClass().getSimpleName() + ":" + hashCode() + " type=" + type + ", name=" + name + " ]";
        }
    }

    /*
     * For target="view".
     */
    public static class CollectionTarget extends Target {
        public Collection.OpenTo openTo;

        /**
         * The constructor is package-private, so only code in this package can create collection
         * targets.
         */
        CollectionTarget(String name, Collection.OpenTo openTo) {
            super(TargetType.VIEW, name);
            this.openTo = openTo;
        }
    }

    /*
     * For target="article".
     */
    public static class ArticleTarget extends Target {
        public String fragment;

        ArticleTarget(String name, String fragment) {
            super(TargetType.ARTICLE, name);
            this.fragment = fragment;
        }
    }

    /**
     * Names the load strategy. Which other LoadAt fields carry data depends on the constructor
     * used with it.
     */
    public enum Type {
        // @formatter:off
        LOAD_VIA_TOP_LEVEL_CONTENT,
        LOAD_VIA_ELEMENT_ID_INDIRECT,
        LOAD_VIA_ELEMENT_ID_DIRECT,
        LOAD_VIA_FIND_ELEMENT,
        LOAD_VIA_GET_ENTITY,
        LOAD_VIA_LOCAL_CACHE,
        LOAD_VIA_SIDELOADING,
        LOAD_VIA_PHONEGAP_SERVER,
        LOAD_VIA_SEARCH,
        LOAD_VIA_SEARCH_RESULT; // @formatter:on
    }
}
