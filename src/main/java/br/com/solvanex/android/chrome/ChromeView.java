/*
 * Contract for widgets restyled from a style descriptor plus a font helper.
 */
package br.com.solvanex.android.chrome;

import br.com.solvanex.android.utils.FontUtils;

public interface ChromeView {

    void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils);

}
