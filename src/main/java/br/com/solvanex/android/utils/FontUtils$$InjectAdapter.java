/*
 * Supplies FontUtils to the injection graph by calling its no-argument constructor; it injects no
 * fields, so it attaches no dependencies.
 */
package br.com.solvanex.android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class FontUtils$$InjectAdapter extends Binding<FontUtils> implements Provider<FontUtils> {

  public FontUtils$$InjectAdapter() {
    super("br.com.solvanex.android.utils.FontUtils", "members/br.com.solvanex.android.utils.FontUtils", true, FontUtils.class);
  }

  @Override
  public FontUtils get() {
    FontUtils result = new FontUtils();
    return result;
  }

}
