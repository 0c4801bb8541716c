/*
 * Shows the signed-in user's account screen with a back action and a sign-out action. onCreate
 * fills in the name from the shared auth manager's profile and hides role, company and address.
 * Sign-out goes through a confirmation dialog that logs out and unpins all collections. A logout
 * observer, registered between onStart and onStop, finishes the screen when logout succeeds, and
 * onDestroy dismisses the dialog.
 */
package br.com.solvanex.android.preflightview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.DpsActivity;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.IAdobeAuthLogoutObserver;

import javax.inject.Inject;

@SuppressWarnings("DefaultFileTemplate")
public class PreflightProfileActivity extends DpsActivity {

    @Inject
    PinManager _pinManager;

    @Inject
    DeviceUtils _deviceUtils;

    private Toolbar _toolbar;
    private TextView _titleTextView;
    private ImageView _profileAccountImageView;
    private TextView _profileNameTextView;
    private TextView _roleNameTextView;
    private TextView _companyNameTextView;
    private TextView _addressTextView;
    private View _signOutTextView;

    private AlertDialog _logoutDialog;
    IAdobeAuthLogoutObserver _logoutClient = null;

    /**
     * Injects in the constructor, so _pinManager and _deviceUtils are set before onCreate runs.
     */
    public PreflightProfileActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preflight_profile);

        _toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        _titleTextView = (TextView) findViewById(R.id.profile_title);
        _titleTextView.setText(R.string.preflight_my_account);
        _toolbar.setNavigationIcon(R.drawable.ic_action_back_white);
        _toolbar.setNavigationContentDescription(R.string.preflight_drawer_my_projects);
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back icon behaves like the system back button.
                onBackPressed();
            }
        });

        _profileAccountImageView = (ImageView) findViewById(R.id.drawer_profile_picture);
        _profileNameTextView = (TextView) findViewById(R.id.profile_name_text_view);
        _roleNameTextView = (TextView) findViewById(R.id.role_name_text_view);
        _companyNameTextView = (TextView) findViewById(R.id.company_name_text_view);
        _addressTextView = (TextView) findViewById(R.id.address_text_view);
        _signOutTextView = findViewById(R.id.sign_out);
        _signOutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOut();
            }
        });

        // getDisplayName is called on the returned profile directly, so this screen expects a
        // signed-in user.
        AdobeAuthUserProfile profile =
                AdobeAuthManager.sharedAuthManager().getUserProfile();
        _profileNameTextView.setText(profile.getDisplayName());

        _roleNameTextView.setVisibility(View.GONE);
        _companyNameTextView.setVisibility(View.GONE);
        _addressTextView.setVisibility(View.GONE);

        updateProfilePicture();

        // Created here but only registered in onStart, so it is attached only while the activity
        // is started.
        _logoutClient = new IAdobeAuthLogoutObserver() {
            @Override
            public void onSuccess() {
                // A successful logout closes this screen.
                finish();
            }

            @Override
            public void onError(AdobeAuthException e) {
                DpsLog.e(DpsLogCategory.PREFLIGHT, "Error in Logout: %s", e);
            }
        };
    }

    private void updateProfilePicture() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdobeAuthManager.sharedAuthManager().registerLogoutClient(_logoutClient);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the same object registered in onStart, so registrations do not build up
        // across start and stop cycles.
        AdobeAuthManager.sharedAuthManager().unregisterLogoutClient(_logoutClient);
    }

    @Override
    protected void onDestroy() {
        // A showing dialog is dismissed before the activity is destroyed so its window is not left
        // attached.
        if (_logoutDialog != null && _logoutDialog.isShowing()) {
            _logoutDialog.dismiss();
        }
        super.onDestroy();
    }

    private void logOut() {
        DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: Sign out pressed");

        // The dialog is built once and reused on later presses; the negative button has no
        // listener and only closes it.
        if (_logoutDialog == null) {
            _logoutDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.preflight_sign_out_confirmation_title)
                    .setMessage(R.string.preflight_sign_out_confirmation)
                    .setNegativeButton(R.string.preflight_sign_out_decline, null)
                    .setPositiveButton(R.string.preflight_sign_out, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logout starts first and pinned collections are then unpinned; the
                            // observer finishes the activity once logout reports success.
                            AdobeUXAuthManager.getSharedAuthManager().logout();

                            // Unpin all pinned collections
                            _pinManager.unpinAllCollections();
                        }
                    })
                    .create();

            // Dialog buttons exist only once the dialog is shown, so their fixed view ids are set
            // in the show listener.
            _logoutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Set ids for positive and negative signout dialog buttons
                    Button positiveButton = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setId(R.id.preflight_signout_dialog_positive);
                    Button negativeButton = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                    negativeButton.setId(R.id.preflight_signout_dialog_negative);
                }
            });
        }

        // Repeated taps while the dialog is open do not show it again.
        if (!_logoutDialog.isShowing()) {
            _logoutDialog.show();
        }
    }
}
