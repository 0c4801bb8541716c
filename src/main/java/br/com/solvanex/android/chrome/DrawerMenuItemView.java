/*
 * Drawer menu entry that keeps the style descriptor and font helper given to setCustomStyle and
 * reuses them when toggled between selected and deselected looks. setCustomStyle must run first;
 * until then, both toggle methods only paint the supplied default background colour. Selection
 * swaps in the primary colour and the highlighted font fields. Deselection restores the background
 * colour and the regular font fields.
 */
package br.com.solvanex.android.chrome;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import br.com.solvanex.android.R;
import br.com.solvanex.android.utils.FontUtils;

public class DrawerMenuItemView extends TextView implements ChromeView {

    /**
     * Held after setCustomStyle so the later selection calls can read the same descriptor. May be
     * null.
     */
    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public DrawerMenuItemView(Context context) {
        super(context);
        init(context, null);
    }

    public DrawerMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DrawerMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.DrawerMenuItemView);

            attributeArray.recycle();
        }
    }

    /**
     * Applies the regular look once. Font size is set only here; the selection methods do not
     * touch it.
     */
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        this._ccsd = ccsd;
        this._fontUtils = fontUtils;

        if (ccsd != null) {

            if (ccsd.fontColor != null) {
                this.setTextColor(ccsd.fontColor.intValue());
            }

            if (ccsd.fontFace != null) {
                this.setTypeface(_fontUtils.getFontFace(ccsd.fontFace));
            }

            // backgroundOpacity is applied as alpha for the whole view, including its text.
            if (ccsd.backgroundOpacity != null) {
                this.setAlpha(ccsd.backgroundOpacity);
            }

            if (this._ccsd.fontSize != null) {
                this.setTextSize(this._ccsd.fontSize.intValue());
            }
        }
    }

    /**
     * Falls back to defaultBackgroundColor both when no descriptor is stored and when the
     * descriptor lacks primaryColor. For example, with primaryColor null, the background becomes
     * the given default. Null highlighted fields leave the current text colour, alpha and typeface
     * in place.
     */
    public void setSelectedWithDefault(int defaultBackgroundColor) {

        if (_ccsd != null) {

            if (_ccsd.primaryColor != null) {
                setBackgroundColor(_ccsd.primaryColor.intValue());
            } else {
                setBackgroundColor(defaultBackgroundColor);
            }

            if (_ccsd.fontColorHighlighted != null) {
                this.setTextColor(_ccsd.fontColorHighlighted.intValue());
            }

            if (_ccsd.fontOpacityHighlighted != null) {
                this.setAlpha(_ccsd.fontOpacityHighlighted);
            }

            if (_ccsd.fontFaceHighlighted != null) {
                this.setTypeface(_fontUtils.getFontFace(_ccsd.fontFaceHighlighted));
            }
        } else {
            setBackgroundColor(defaultBackgroundColor);
        }
    }

    /**
     * Mirror of setSelectedWithDefault. The background comes from backgroundColor or the default.
     * Where set, fontColor, backgroundOpacity and fontFace put back what selection changed.
     */
    public void setDeselectedWithDefault(int defaultBackgroundColor) {

        if (_ccsd != null) {

            if (_ccsd.backgroundColor != null) {
                setBackgroundColor(_ccsd.backgroundColor.intValue());
            } else {
                setBackgroundColor(defaultBackgroundColor);
            }

            if (_ccsd.fontColor != null) {
                this.setTextColor(_ccsd.fontColor.intValue());
            }

            if (_ccsd.backgroundOpacity != null) {
                this.setAlpha(_ccsd.backgroundOpacity);
            }

            if (_ccsd.fontFace != null) {
                this.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
            }
        } else {
            setBackgroundColor(defaultBackgroundColor);
        }
    }
}
