/*
 * List preference whose title and summary take the regular font colour, face and size from a
 * stored style descriptor whenever its row view is bound.
 */
package br.com.solvanex.android.chrome.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import br.com.solvanex.android.chrome.ChromeStyleDescriptor;
import br.com.solvanex.android.chrome.ChromeView;
import br.com.solvanex.android.utils.FontUtils;

public class ChromeListPreference extends ListPreference implements ChromeView {

    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public ChromeListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromeListPreference(Context context) {
        super(context);
    }

    /**
     * Stores the descriptor and font helper for onBindView. Rows already on screen change only
     * when bound again.
     */
    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        this._ccsd = ccsd;
        this._fontUtils = fontUtils;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // A null descriptor keeps the default look from the base binding.
        if (_ccsd != null) {

            TextView title = (TextView) view.findViewById(android.R.id.title);
            TextView summary = (TextView) view.findViewById(android.R.id.summary);

            if (_ccsd.fontColor != null) {
                title.setTextColor(_ccsd.fontColor.intValue());
                summary.setTextColor(_ccsd.fontColor.intValue());
            }

            if (_ccsd.fontFace != null) {
                title.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
                summary.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
            }

            // Title and summary always share one size, passed as an int in scaled pixels.
            if (_ccsd.fontSize != null) {
                title.setTextSize(_ccsd.fontSize.intValue());
                summary.setTextSize(_ccsd.fontSize.intValue());
            }
        }
    }
}
