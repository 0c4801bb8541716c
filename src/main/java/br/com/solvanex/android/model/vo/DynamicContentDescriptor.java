/*
 * Abstract content base adding a root directory File and a trusted-content flag.
 */
package br.com.solvanex.android.model.vo;

import java.io.File;

public abstract class DynamicContentDescriptor extends ContentDescriptor {

	public File root = null;
	public Boolean isTrustedContent = null;

}
