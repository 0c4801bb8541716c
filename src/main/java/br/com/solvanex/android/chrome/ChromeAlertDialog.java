/*
 * Alert dialog builder that, when given a chrome style descriptor, swaps the stock layout for its
 * own inflated view. It paints the title, message, divider and buttons with the descriptor's
 * colors, opacities and fonts. The descriptor is checked once in the constructor; only then is the
 * custom view inflated and its children looked up. Each overridden setter writes into those views
 * when they exist and otherwise falls back to the standard builder. Buttons are styled only in
 * show, after the dialog is created and shown. setCustomStyle replaces the descriptor and fonts
 * afterward but inflates nothing.
 */
package br.com.solvanex.android.chrome;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.solvanex.android.R;
import br.com.solvanex.android.utils.FontUtils;

public class ChromeAlertDialog extends AlertDialog.Builder implements ChromeView {

    /**
     * Root of the inflated custom layout; stays null when the builder was constructed without a
     * style descriptor.
     */
    private View _dialogView;
    private LinearLayout _topPanel;
    private TextView _title;
    private View _divider;
    private TextView _message;
    private LinearLayout _contentPanel;
    /**
     * Null means unstyled, in which case the setters and show behave like the plain builder.
     */
    private ChromeStyleDescriptor _styleDescriptor;
    private FontUtils _fontUtils;

    public ChromeAlertDialog(Context context, ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        super(context);
        _styleDescriptor = ccsd;
        _fontUtils = fontUtils;
        init(context);
    }

    private void init(Context context) {
        if (_styleDescriptor != null) {
            _dialogView = View.inflate(context, R.layout.chrome_alert_dialog, null);
            // Calls the builder's setView directly, bypassing this class's override, which would
            // add views into the content panel instead of making this the dialog's whole view.
            super.setView(_dialogView);

            if (_styleDescriptor.backgroundColor != null) {
                _dialogView.setBackgroundColor(_styleDescriptor.backgroundColor);
            }
            if (_styleDescriptor.backgroundOpacity != null) {
                // Alpha on the root view also fades every child inside it.
                _dialogView.setAlpha(_styleDescriptor.backgroundOpacity);
            }

            _title = (TextView) _dialogView.findViewById(R.id.alertTitle);
            _message = (TextView) _dialogView.findViewById(R.id.message);
            _divider = _dialogView.findViewById(R.id.titleDivider);
            _dialogView.bringToFront();
            _dialogView.setVisibility(View.VISIBLE);

            if (_styleDescriptor.secondaryColor != null) {
                _divider.setBackgroundColor(_styleDescriptor.secondaryColor);
            }
            if (_styleDescriptor.secondaryOpacity != null) {
                _divider.setAlpha(_styleDescriptor.secondaryOpacity);
            }

            _topPanel = (LinearLayout) _dialogView.findViewById(R.id.topPanel);
            _contentPanel = (LinearLayout) _dialogView.findViewById(R.id.contentPanel);
        }
    }

    @Override
    public ChromeAlertDialog setTitle(CharSequence title) {
        // Both the descriptor and the title view are required. A builder given a style through
        // setCustomStyle after an unstyled construction therefore still uses the stock title.
        if (_styleDescriptor != null && _title != null) {
            // This overload applies text color, background and opacity but not font face or size.
            // The int overload applies font face and size but not opacity.
            _title.setText(title);
            if (_styleDescriptor.fontColor != null) {
                _title.setTextColor(_styleDescriptor.fontColor.intValue());
            }
            if (_styleDescriptor.backgroundColor != null) {
                _title.setBackgroundColor(_styleDescriptor.backgroundColor);
            }
            if (_styleDescriptor.backgroundOpacity != null) {
                _title.setAlpha(_styleDescriptor.backgroundOpacity);
            }
        }
        else {
            super.setTitle(title);
        }
        return this;
    }

    @Override
    public ChromeAlertDialog setTitle(int titleId) {
        if (_styleDescriptor != null && _title != null) {
            _title.setText(titleId);
            if (_styleDescriptor.fontColor != null) {
                _title.setTextColor(_styleDescriptor.fontColor.intValue());
            }
            if (_styleDescriptor.backgroundColor != null) {
                _title.setBackgroundColor(_styleDescriptor.backgroundColor);
            }

            if (_styleDescriptor.fontFace != null) {
                _title.setTypeface(_fontUtils.getFontFace(_styleDescriptor.fontFace));
            }
            if (_styleDescriptor.fontSize != null) {
                _title.setTextSize(_styleDescriptor.fontSize.intValue());
            }
        } else {
            super.setTitle(titleId);
        }

        return this;
    }

    @Override
    public ChromeAlertDialog setCustomTitle(View customTitleView) {
        if (_styleDescriptor != null && _topPanel != null) {
            // The custom title is appended to the top panel after whatever it already holds;
            // repeated calls add more views.
            _topPanel.addView(customTitleView);
        } else {
            super.setCustomTitle(customTitleView);
        }

        return this;
    }

    @Override
    public ChromeAlertDialog setMessage(int messageId) {
        // Message styling is the same in both setMessage overloads: text color, background,
        // opacity, font face and size, each applied only when set.
        if (_styleDescriptor != null && _message != null) {
            _message.setText(messageId);
            if (_styleDescriptor.fontColor != null) {
                _message.setTextColor(_styleDescriptor.fontColor.intValue());
            }
            if (_styleDescriptor.backgroundColor != null) {
                _message.setBackgroundColor(_styleDescriptor.backgroundColor);
            }
            if (_styleDescriptor.backgroundOpacity != null) {
                _message.setAlpha(_styleDescriptor.backgroundOpacity);
            }

            if (_styleDescriptor.fontFace != null) {
                _message.setTypeface(_fontUtils.getFontFace(_styleDescriptor.fontFace));
            }
            if (_styleDescriptor.fontSize != null) {
                _message.setTextSize(_styleDescriptor.fontSize.intValue());
            }
        } else {
            super.setMessage(messageId);
        }

        return this;
    }

    @Override
    public ChromeAlertDialog setMessage(CharSequence message) {
        if (_styleDescriptor != null && _message != null) {
            _message.setText(message);
            if (_styleDescriptor.fontColor != null) {
                _message.setTextColor(_styleDescriptor.fontColor.intValue());
            }
            if (_styleDescriptor.backgroundColor != null) {
                _message.setBackgroundColor(_styleDescriptor.backgroundColor);
            }
            if (_styleDescriptor.backgroundOpacity != null) {
                _message.setAlpha(_styleDescriptor.backgroundOpacity);
            }

            if (_styleDescriptor.fontFace != null) {
                _message.setTypeface(_fontUtils.getFontFace(_styleDescriptor.fontFace));
            }
            if (_styleDescriptor.fontSize != null) {
                _message.setTextSize(_styleDescriptor.fontSize.intValue());
            }
        } else {
            super.setMessage(message);
        }

        return this;
    }

    @Override
    public ChromeAlertDialog setView(View v) {
        if (_styleDescriptor != null && _contentPanel != null && _dialogView != null) {
            // Custom content is added to the content panel and the layout's scroll view is hidden;
            // each call adds another child.
            _contentPanel.addView(v);
            ((ScrollView) _dialogView.findViewById(R.id.scrollView)).setVisibility(View.GONE);
        } else {
            super.setView(v);
        }

        return this;
    }

    @Override
    public AlertDialog show() {
        // The dialog is created and shown before the buttons are read, because getButton only
        // returns them once the dialog's views have been set up.
        AlertDialog dialog = create();
        dialog.show();

        if (_styleDescriptor != null) {
            Button button_no = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button button_yes = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button button_neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

            customizeButton(button_no);
            customizeButton(button_yes);
            customizeButton(button_neutral);
        }

        return dialog;
    }

    /**
     * Buttons the dialog does not provide come back null and are skipped.
     */
    private void customizeButton(Button button) {
        if (button != null) {
            if (_styleDescriptor != null) {
                if (_styleDescriptor.primaryColor!= null) {
                    button.setBackgroundColor(_styleDescriptor.primaryColor);
                }
                if (_styleDescriptor.fontColorHighlighted != null) {
                    button.setTextColor(_styleDescriptor.fontColorHighlighted.intValue());
                }
                if (_styleDescriptor.backgroundColor != null) {
                    // This paints the dialog window's root view, so with up to three buttons the
                    // same color is applied up to three times.
                    button.getRootView().setBackgroundColor(_styleDescriptor.backgroundColor);
                }

                if (_styleDescriptor.primaryOpacity != null) {
                    button.setAlpha(_styleDescriptor.primaryOpacity);
                }

                if (_styleDescriptor.fontFace != null) {
                    button.setTypeface(_fontUtils.getFontFace(_styleDescriptor.fontFace));
                }
                if (_styleDescriptor.fontSize != null) {
                    button.setTextSize(_styleDescriptor.fontSize.intValue());
                }
            }
        }
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        // Only the stored values change; the views inflated and looked up in the constructor are
        // not redone. This mainly affects later setter calls and button styling in show.
        _styleDescriptor = ccsd;
        _fontUtils = fontUtils;
    }
}
