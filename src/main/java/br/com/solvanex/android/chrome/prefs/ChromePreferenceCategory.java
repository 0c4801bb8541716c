/*
 * Preference category header restyled on bind from a stored descriptor, using the highlighted
 * colour and face rather than the regular ones.
 */
package br.com.solvanex.android.chrome.prefs;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import br.com.solvanex.android.chrome.ChromeStyleDescriptor;
import br.com.solvanex.android.chrome.ChromeView;
import br.com.solvanex.android.utils.FontUtils;

public class ChromePreferenceCategory extends PreferenceCategory implements ChromeView {

    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public ChromePreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChromePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromePreferenceCategory(Context context) {
        super(context);
    }

    /**
     * Stores values for the next onBindView, with no immediate effect.
     */
    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        this._ccsd = ccsd;
        this._fontUtils = fontUtils;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        if (_ccsd != null) {

            // Only the title view is looked up and styled; no summary is touched.
            TextView title = (TextView) view.findViewById(android.R.id.title);
            if (_ccsd.fontColorHighlighted != null) {
                title.setTextColor(_ccsd.fontColorHighlighted.intValue());
            }

            if (_ccsd.fontFaceHighlighted != null) {
                title.setTypeface(_fontUtils.getFontFace(_ccsd.fontFaceHighlighted));
            }

            // Size comes from the regular fontSize field; there is no highlighted size.
            if (_ccsd.fontSize != null) {
                title.setTextSize(_ccsd.fontSize.intValue());
            }
        }
    }
}
