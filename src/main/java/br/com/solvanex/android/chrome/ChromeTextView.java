/*
 * Text view that restyles itself from a style descriptor. A text type, set beforehand, chooses
 * which colour and font fields are read. Callers call setTextType and then setCustomStyle. The
 * type is checked only inside setCustomStyle, so changing it later has no visible effect until
 * setCustomStyle runs again.
 */
package br.com.solvanex.android.chrome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import br.com.solvanex.android.utils.FontUtils;

public class ChromeTextView extends TextView implements ChromeView {

    /**
     * Text type codes compared in setCustomStyle. Any value other than highlight or hyperlink
     * falls through to the regular fields.
     */
    public static int TYPE_REGULAR = 1;
    public static int TYPE_HIGHLIGHT = 2;
    public static int TYPE_HYPERLINK = 3;

    private int _textType = TYPE_REGULAR;

    public ChromeTextView(Context context) {
        super(context);
    }

    public ChromeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null descriptor leaves the view untouched. Each null field inside it leaves that property
     * as it was, so colour or font may keep earlier values.
     */
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        if (ccsd != null) {

            if (_textType == TYPE_HIGHLIGHT) {

                if (ccsd.fontColorHighlighted != null) {
                    this.setTextColor(ccsd.fontColorHighlighted.intValue());
                }

                if (ccsd.fontFaceHighlighted != null) {
                    this.setTypeface(fontUtils.getFontFace(ccsd.fontFaceHighlighted));
                }

            } else if (_textType == TYPE_HYPERLINK) {

                if (ccsd.hyperlinkFontColor != null) {
                    this.setTextColor(ccsd.hyperlinkFontColor.intValue());
                }

                if (ccsd.hyperlinkFontFace != null) {
                    this.setTypeface(fontUtils.getFontFace(ccsd.hyperlinkFontFace));
                }

            } else {

                if (ccsd.fontColor != null) {
                    this.setTextColor(ccsd.fontColor.intValue());
                }

                if (ccsd.fontFace != null) {
                    this.setTypeface(fontUtils.getFontFace(ccsd.fontFace));
                }
            }

            // Font size is shared by all three types and is passed as an int, which TextView reads
            // in scaled pixels.
            if (ccsd.fontSize != null) {
                this.setTextSize(ccsd.fontSize.intValue());
            }

        }
    }

    public void setTextType(int textType) {
        this._textType = textType;
    }

}
