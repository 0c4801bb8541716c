/*
 * Builds the signed-in home screen: a toolbar whose navigation icon opens the drawer, the account
 * name, a profile entry and a proofing switch, with the projects fragment in the main area.
 * Sign-in is checked in onCreate and again in onStart. Either path that finds nobody signed in
 * clears the model's stored accounts before opening login. _drawerLayout also marks that onCreate
 * got past the sign-in check.
 */
package br.com.solvanex.android.preflightview;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.proofing.ProofingService;
import br.com.solvanex.android.utils.DpsActivity;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;

import javax.inject.Inject;

/**
 * Home of the preview app: "My projects" (PreflightProjectsFragment) with a drawer holding the signed-in
 * account, the way to the profile and the proofing switch. Without a signed-in account it goes to login.
 */
public class PreflightDrawerActivity extends DpsActivity {

    /**
     * Tag under which the projects fragment is added and looked up, so a recreated activity does
     * not add a second one.
     */
    private static final String PROJECTS_TAG = "PreflightProjectsFragment";

    @Inject
    PreflightModel _preflightModel;

    private DrawerLayout _drawerLayout = null;

    public PreflightDrawerActivity() {
        // Constructor injection sets _preflightModel before onCreate, which may already need it in
        // goToLogin.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
            goToLogin();
            // Returning before the layout is set leaves _drawerLayout null, which keeps onStart
            // from calling goToLogin a second time.
            return;
        }

        setContentView(R.layout.activity_preflight_drawer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.preflight_toolbar);
        toolbar.setTitle(R.string.preflight_drawer_my_projects);
        _drawerLayout = (DrawerLayout) findViewById(R.id.preflight_drawer_layout);
        toolbar.setNavigationIcon(R.drawable.ic_menu_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _drawerLayout.openDrawer(Gravity.START);
            }
        });

        AdobeAuthUserProfile profile = AdobeAuthManager.sharedAuthManager().getUserProfile();
        ((TextView) findViewById(R.id.preflight_drawer_account_name)).setText(profile != null ? profile.getDisplayName() : null);

        findViewById(R.id.preflight_drawer_my_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is closed before leaving, so it is not still open when the user comes
                // back.
                _drawerLayout.closeDrawers();
                PreflightNavigator.goToProfileActivity(PreflightDrawerActivity.this);
            }
        });

        ((Switch) findViewById(R.id.preflight_drawer_proofing)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each flip calls the service with this activity in both arguments, whereas
                // ProofingActivity turns proofing off with null as the second.
                if (isChecked) {
                    ProofingService.enableProofing(PreflightDrawerActivity.this, PreflightDrawerActivity.this);
                } else {
                    ProofingService.disableProofing(PreflightDrawerActivity.this, PreflightDrawerActivity.this);
                }
            }
        });

        // The lookup by tag reuses a fragment the manager restored after recreation, instead of
        // adding a second one.
        if (getSupportFragmentManager().findFragmentByTag(PROJECTS_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.preflight_projects_container, new PreflightProjectsFragment(), PROJECTS_TAG)
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Signed out meanwhile (e.g. from the profile): back to login.
        if (_drawerLayout != null && !AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
            goToLogin();
        }
    }

    /** The stored accounts belong to the user who signed out, so they go before the next user signs in. */
    private void goToLogin() {
        _preflightModel.clearAccounts();
        PreflightNavigator.goToLoginActivity(this);
    }
}
