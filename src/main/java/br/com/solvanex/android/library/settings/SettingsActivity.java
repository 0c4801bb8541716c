/*
 * Settings screen that styles its action bar and status bar from ChromeCustomization, applies the
 * device orientation, and shows a SettingsFragment as its whole content. The injected fields are
 * filled in the constructor and read in onCreate, and the fragment is injected from the same
 * application graph before it is attached. The Up button behaves like Back.
 */
package br.com.solvanex.android.library.settings;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.chrome.ChromeStyleDescriptor;
import br.com.solvanex.android.chrome.ChromeTextView;
import br.com.solvanex.android.chrome.ChromeViewType;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.DpsActivity;
import br.com.solvanex.android.utils.FontUtils;

import javax.inject.Inject;

public class SettingsActivity extends DpsActivity
{
  @Inject ChromeCustomization _chromeCustomization;
  @Inject DeviceUtils _deviceUtils;
  @Inject FontUtils _fontUtils;

  public SettingsActivity()
  {
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Enable Up button
    android.support.v7.app.ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    
    // Unlike the acknowledgement screen, a navigation bar style alone does not bring a custom
    // title: the background color and the title view are applied separately, and the custom title
    // needs a primaryColor.
    ChromeStyleDescriptor csd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
    if (csd != null)
    {
    if (csd.backgroundColor != null)
    {
      ColorDrawable colorDrawable = new ColorDrawable(csd.backgroundColor);
      actionBar.setBackgroundDrawable(colorDrawable);
    }

    if (csd.primaryColor != null)
    {
      actionBar.setDisplayShowCustomEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
        
      ChromeTextView titleView = new ChromeTextView(getBaseContext());
      titleView.setText(R.string.menu_settings);
      titleView.setCustomStyle(csd, _fontUtils);
      actionBar.setCustomView(titleView);
      
      Drawable backArrow = _chromeCustomization.getCustomDrawable(ChromeViewType.NAVIGATION_BAR_STYLE, R.drawable.ic_action_back_white, false);
      if (backArrow != null)
      {
        actionBar.setHomeAsUpIndicator(backArrow);
      }
    }
    else
    {
      // A style without primaryColor keeps the plain title, though its background color may
      // already have been applied above.
      actionBar.setTitle(R.string.menu_settings);
    }
    
    ChromeStyleDescriptor statusBarStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
    if (statusBarStyleDescriptor != null)
    {
      if (statusBarStyleDescriptor.backgroundColor != null)
      {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor is called only from Lollipop on; below that only the window flag is
        // added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
          window.setStatusBarColor(statusBarStyleDescriptor.backgroundColor);
        }
      }
    }
    }
    else
    {
      actionBar.setTitle(R.string.menu_settings);
    }

    // Apply the device-specific orientation
    _deviceUtils.setOrientation(this);

    // Display the fragment as the main content.
    SettingsFragment fragment = new SettingsFragment();
    // The fragment is built with new, so its fields are injected by hand before it is added.
    MainApplication.getApplication().getApplicationGraph().inject(fragment);
    // No layout is set for this activity, so the fragment placed in the system content container
    // fills the screen; commit runs the transaction later, not at once.
    getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:
      // Up goes back; super still sees the item and its result is returned.
      onBackPressed();
      break;
    }

    return super.onOptionsItemSelected(item);
  }
}
