package br.com.solvanex.android.placeholder;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import br.com.solvanex.android.R;
import br.com.solvanex.android.utils.DpsActivity;

/**
 * Debug screen: the test setting switches above a manual download test. Reached from the drawer's
 * test item and from the TestService notification.
 */
public class TestActivity extends DpsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.test_activity_title);
        }

        // Restored fragments are put back by the fragment manager itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.test_settings_container, new TestSettingsFragment())
                    .add(R.id.test_download_container, new TestDpsDownloadTaskFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
