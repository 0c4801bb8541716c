/*
 * Shows every TestSetting as a checkbox row whose state is read from and written to
 * PreferencesService under the setting's name. Each change is logged and stored. It also drives
 * the memory manager's low-memory simulation for that one setting, then refreshes the TestService
 * notification. Both services are injected in the constructor.
 */
package br.com.solvanex.android.placeholder;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.content.MemoryManager;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.PreferencesService;

import javax.inject.Inject;

/**
 * One switch per test setting, stored as boolean preferences under the settings' keys. Rows
 * toggle through their checkbox; a tap elsewhere on a row does nothing.
 */
public class TestSettingsFragment extends ListFragment {

    @Inject
    PreferencesService _preferencesService;
    @Inject
    MemoryManager _memoryManager;

    public TestSettingsFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adapter and click listener are set here because getListView needs the fragment's view,
        // which exists by onActivityCreated.
        setListAdapter(new TestSettingAdapter());
        getListView().setOnItemClickListener(new TestSettingsFragmentOnItemClickListener(this));
    }

    private void onSettingChanged(TestSetting setting, boolean enabled) {
        DpsLog.i(DpsLogCategory.TEST, "Test setting %s set to %b", setting, enabled);
        // The key is setting.name, the same key getView reads, so a stored change shows whenever
        // the row is drawn again.
        _preferencesService.setBoolean(setting.name, enabled);
        if (setting == TestSetting.SIMULATE_LOW_MEMORY_CONDITION) {
            // Only this setting has an effect beyond its preference, and the flag is passed on
            // both when it is turned on and when it is turned off.
            _memoryManager.simulateLowMemoryCondition(enabled);
        }
        // The ongoing notification lists the enabled settings.
        TestService.updateTestServiceNotification();
    }

    private class TestSettingAdapter extends ArrayAdapter<TestSetting> {
        TestSettingAdapter() {
            // The rows are all values of TestSetting in declaration order, so adding a constant
            // adds a row.
            super(getActivity(), R.layout.test_setting_item, TestSetting.values());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the list has no view to recycle.
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.test_setting_item, parent, false);
            final TestSetting setting = getItem(position);
            CheckBox checkBox = (CheckBox) row.findViewById(R.id.test_setting_checkbox);
            // The listener is cleared first so that recycling a row does not report a change.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setText(setting.name);
            // A setting never stored shows as unchecked through the false default.
            checkBox.setChecked(_preferencesService.getBoolean(setting.name, false));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onSettingChanged(setting, isChecked);
                }
            });
            return row;
        }
    }
}
