/*
 * Check box preference whose row is restyled each time Android binds its view, using a style
 * descriptor and font helper stored earlier by setCustomStyle. Title and summary get the regular
 * font colour, face and size. The check box itself is tinted with the secondary colour and faded
 * with the secondary opacity.
 */
package br.com.solvanex.android.chrome.prefs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import br.com.solvanex.android.chrome.ChromeStyleDescriptor;
import br.com.solvanex.android.chrome.ChromeView;
import br.com.solvanex.android.utils.FontUtils;

public class ChromeCheckBoxPreference extends CheckBoxPreference implements ChromeView {

    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public ChromeCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChromeCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromeCheckBoxPreference(Context context) {
        super(context);
    }

    /**
     * Only stores the values. Nothing changes on screen until the next onBindView, so rows already
     * bound keep their old look.
     */
    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        this._ccsd = ccsd;
        this._fontUtils = fontUtils;
    }

    @Override
    protected void onBindView(View view) {
        // The base binding runs first so the title, summary and check box views are filled before
        // being restyled.
        super.onBindView(view);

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

            if (_ccsd.fontSize != null) {
                title.setTextSize(_ccsd.fontSize.intValue());
                summary.setTextSize(_ccsd.fontSize.intValue());
            }

            // The layout's check box must be an AppCompatCheckBox, or this cast throws.
            AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(android.R.id.checkbox);
            if (_ccsd.secondaryColor != null) {

                // button tint lists are only available from API 21
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Unchecked and checked states get the same colour, so the tint does not
                    // change with the check state. The minus sign marks the unchecked state.
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_checked},
                                    new int[]{android.R.attr.state_checked}
                            },
                            new int[]{_ccsd.secondaryColor, _ccsd.secondaryColor}
                    );
                    checkBox.setButtonTintList(colorStateList);
                } else {
                    // Before Lollipop, the button graphic is replaced by a flat colour drawable
                    // rather than tinted.
                    checkBox.setButtonDrawable(new ColorDrawable(_ccsd.secondaryColor.intValue()));
                }
            }

            // Secondary opacity fades the check box only, leaving title and summary at full alpha.
            if (_ccsd.secondaryOpacity != null) {
                checkBox.setAlpha(_ccsd.secondaryOpacity);
            }
        }
    }
}
