package br.com.solvanex.android.placeholder;

import android.view.View;
import android.widget.AdapterView;

/*
  Item click listener for the list of TestSettingsFragment.
 */
class TestSettingsFragmentOnItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * The listener holds a strong reference to the fragment for as long as it stays registered on
     * the list.
     */
    final TestSettingsFragment fragment;

    TestSettingsFragmentOnItemClickListener(TestSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Clicks are ignored.
    }
}
