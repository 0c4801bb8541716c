/*
 * Supplies FileUtils to the injection graph by calling its no-argument constructor; it injects no
 * fields, so it attaches no dependencies.
 */
package br.com.solvanex.android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class FileUtils$$InjectAdapter extends Binding<FileUtils> implements Provider<FileUtils> {

  public FileUtils$$InjectAdapter() {
    super("br.com.solvanex.android.utils.FileUtils", "members/br.com.solvanex.android.utils.FileUtils", true, FileUtils.class);
  }

  @Override
  public FileUtils get() {
    FileUtils result = new FileUtils();
    return result;
  }

}
