/*
 * Plain preference row restyled on bind. Title and summary receive the regular colour, typeface
 * and size from the descriptor saved by setCustomStyle.
 */
package br.com.solvanex.android.chrome.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import br.com.solvanex.android.chrome.ChromeStyleDescriptor;
import br.com.solvanex.android.chrome.ChromeView;
import br.com.solvanex.android.utils.FontUtils;

public class ChromePreference extends Preference implements ChromeView {

    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public ChromePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChromePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromePreference(Context context) {
        super(context);
    }

    /**
     * Only saves the values; the styling runs in onBindView. So setCustomStyle must come before
     * the row is shown, or the row must be rebound.
     */
    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        this._ccsd = ccsd;
        this._fontUtils = fontUtils;
    }

    @Override
    protected void onBindView(View view) {
        // Calls the base binding first so the title and summary views hold their text before the
        // styling overrides their look.
        super.onBindView(view);

        if (_ccsd != null) {

            TextView title = (TextView) view.findViewById(android.R.id.title);
            TextView summary = (TextView) view.findViewById(android.R.id.summary);

            // Each null descriptor field leaves the matching property at the value the base
            // binding gave it.
            if (_ccsd.fontColor != null) {
                title.setTextColor(_ccsd.fontColor.intValue());
                summary.setTextColor(_ccsd.fontColor.intValue());
            }

            if (_ccsd.fontFace != null) {
                title.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
                summary.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
            }

            if (_ccsd.fontSize != null) {
                title.setTextSize(_ccsd.fontSize.intValue());
                summary.setTextSize(_ccsd.fontSize.intValue());
            }
        }
    }
}
