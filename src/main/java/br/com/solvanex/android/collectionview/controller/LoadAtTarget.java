/*
 * Pairs a LoadAt.Type with a LoadAt.Target in public final fields that are set once in the
 * constructor.
 */
package br.com.solvanex.android.collectionview.controller;

public class LoadAtTarget {

    public final LoadAt.Type type;
    public final LoadAt.Target target;

    public LoadAtTarget(LoadAt.Type type, LoadAt.Target target) {
        this.type = type;
        this.target = target;
    }
}
