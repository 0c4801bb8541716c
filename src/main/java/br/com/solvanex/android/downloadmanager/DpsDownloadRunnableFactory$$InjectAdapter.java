/*
 * Dagger binding that creates DpsDownloadRunnableFactory through its no-argument constructor; the
 * class has no injected fields, so there is no attach or members step.
 */
package br.com.solvanex.android.downloadmanager;

import dagger.internal.Binding;

import javax.inject.Provider;

/** Dagger InjectAdapter for {@link DpsDownloadRunnableFactory} */
public final class DpsDownloadRunnableFactory$$InjectAdapter extends Binding<DpsDownloadRunnableFactory> implements Provider<DpsDownloadRunnableFactory> {
public DpsDownloadRunnableFactory$$InjectAdapter() {
super("br.com.solvanex.android.downloadmanager.DpsDownloadRunnableFactory", "members/br.com.solvanex.android.downloadmanager.DpsDownloadRunnableFactory", true, DpsDownloadRunnableFactory.class);
}
@Override public DpsDownloadRunnableFactory get() {
DpsDownloadRunnableFactory result = new DpsDownloadRunnableFactory();
return result;
}
}
