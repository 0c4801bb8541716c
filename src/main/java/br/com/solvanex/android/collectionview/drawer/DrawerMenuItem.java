package br.com.solvanex.android.collectionview.drawer;

/**
 * One row of the drawer. For COLLECTION_ELEMENT rows, extra holds the CollectionElement to open.
 */
public class DrawerMenuItem {

    public enum Type {
        COLLECTION_ELEMENT,
        SIGN_IN,
        SETTINGS,
        TEST_ACTIVITY
    }

    public final Type type;
    public final String label;
    public final Object extra;

    public DrawerMenuItem(Type type, String label, Object extra) {
        this.type = type;
        this.label = label;
        this.extra = extra;
    }
}
