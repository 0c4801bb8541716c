package br.com.solvanex.android.utils;

/**
 * Identity token that grants the right to modify a model object. Keys are compared with ==, so a
 * fresh instance never matches an older one.
 */
public class ModificationKey {
}
