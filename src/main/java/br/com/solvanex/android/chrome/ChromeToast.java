/*
 * Shows a toast styled from the toast entry of a chrome customization. When there is no
 * customization or no toast descriptor, it shows a stock system toast instead. The styled path
 * builds a LinearLayout holding one TextView and applies each non-null descriptor field. It then
 * hands the layout to a new Toast as its custom view.
 */
package br.com.solvanex.android.chrome;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvanex.android.R;

public class ChromeToast {

    private ChromeToast() {
    }

    public static void show(Context context, String message, int duration, ChromeCustomization cc) {

        if (cc != null) {

            // A null result here, like a null cc, sends control to the plain Toast.makeText
            // fallback at the end.
            ChromeStyleDescriptor ccsd = cc.getStyleDescriptorFor(ChromeViewType.TOAST_STYLE);

            if (ccsd != null) {

                LinearLayout toastLayout = new LinearLayout(context);
                TextView text = new TextView(context);
                text.setText(message);
                text.setGravity(Gravity.CENTER_VERTICAL);

                if (ccsd.fontColor != null) {
                    text.setTextColor(ccsd.fontColor.intValue());
                }

                if (ccsd.fontSize != null) {
                    text.setTextSize(ccsd.fontSize.intValue());
                }

                // backgroundColor only acts as a switch here: its value is not read, and the pill
                // drawable comes from the customization for the toast type.
                if (ccsd.backgroundColor != null) {
                    Drawable pill = cc.getCustomDrawable(ChromeViewType.TOAST_STYLE, R.drawable.pill, true);
                    if (pill != null) {
                        text.setBackground(pill);
                    }
                }

                // View alpha fades the whole text view, text and background alike.
                if (ccsd.backgroundOpacity != null) {
                    text.setAlpha(ccsd.backgroundOpacity.floatValue());
                }

                if (ccsd.fontFace != null) {
                    text.setTypeface(cc.getFontUtils().getFontFace(ccsd.fontFace));
                }

                if (ccsd.fontSize != null) {
                    text.setTextSize(ccsd.fontSize.intValue());
                }

                // Padding is in pixels, 20 on every side, so its visual size varies with screen
                // density.
                text.setPadding(20, 20, 20, 20);

                toastLayout.addView(text);

                Toast toast = new Toast(context);
                toast.setView(toastLayout);
                toast.setDuration(duration);
                toast.show();

                // Returning here keeps the fallback toast from also being shown.
                return;
            }
        }

        Toast.makeText(context, message, duration).show();
    }

}
