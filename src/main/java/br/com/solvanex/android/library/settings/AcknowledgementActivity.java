/*
 * Screen that shows the app's acknowledgement text. On creation it sets its layout, styles the
 * action bar and status bar from the injected ChromeCustomization when a navigation bar style
 * exists, and otherwise shows a plain title. It then applies the device orientation and the
 * settings background, reads an HTML raw resource and renders it into a scrollable ChromeTextView.
 * The Up button in the action bar acts as Back.
 */
package br.com.solvanex.android.library.settings;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.chrome.ChromeStyleDescriptor;
import br.com.solvanex.android.chrome.ChromeTextView;
import br.com.solvanex.android.chrome.ChromeViewType;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.DpsActivity;
import br.com.solvanex.android.utils.FontUtils;

import java.io.InputStream;

import javax.inject.Inject;

public class AcknowledgementActivity extends DpsActivity
{
  @Inject ChromeCustomization _chromeCustomization;
  @Inject DeviceUtils _deviceUtils;
  @Inject FontUtils _fontUtils;

  public AcknowledgementActivity()
  {
    // Fills the @Inject fields at construction time, so they are ready before onCreate reads them.
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(br.com.solvanex.android.R.layout.activity_acknowledgement);

    // Enable Up button
    android.support.v7.app.ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
      
    // Set title and style the title bar
    ChromeStyleDescriptor csd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
    // A navigation bar style switches the bar to a custom title view; without one only the plain
    // title is set and the status bar is left alone.
    if (csd != null)
    {
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    
    if (csd.backgroundColor != null)
    {
      ColorDrawable colorDrawable = new ColorDrawable(csd.backgroundColor);
      actionBar.setBackgroundDrawable(colorDrawable);
    }
    
    // The custom view stands in for the built-in title hidden just above and takes its font and
    // colors from the same descriptor.
    ChromeTextView titleView = new ChromeTextView(getBaseContext());
    titleView.setText(br.com.solvanex.android.R.string.acknowledgements);
    titleView.setCustomStyle(csd, _fontUtils);
    actionBar.setCustomView(titleView);
    
    Drawable backArrow = _chromeCustomization.getCustomDrawable(ChromeViewType.NAVIGATION_BAR_STYLE, R.drawable.ic_action_back_white, false);
    if (backArrow != null)
    {
      actionBar.setHomeAsUpIndicator(backArrow);
    }
    
    ChromeStyleDescriptor statusBarStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
    if (statusBarStyleDescriptor != null)
    {
      if (statusBarStyleDescriptor.backgroundColor != null)
      {
          Window window = getWindow();
          // The flag is added on every API level, but the color itself is only set from Lollipop
          // on, where setStatusBarColor exists.
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
          {
              window.setStatusBarColor(statusBarStyleDescriptor.backgroundColor);
          }
      }
    }
    }
    else
    {
      actionBar.setTitle(br.com.solvanex.android.R.string.acknowledgements);
    }

    // Apply the device-specific orientation
    _deviceUtils.setOrientation(this);
    
    // Without a settings style or a background color in it, the window keeps its theme background.
    ChromeStyleDescriptor settingsStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
    if (settingsStyleDescriptor != null)
    {
      if (settingsStyleDescriptor.backgroundColor != null)
      {
        getWindow().setBackgroundDrawable(new ColorDrawable(settingsStyleDescriptor.backgroundColor));
      }
    }

    // Load and display acknowledgement text
    try
    {
      // A view that is missing or of another type throws here; the catch below logs it and the
      // text is never set.
      ChromeTextView textView = (ChromeTextView) findViewById(R.id.text_view);
      textView.setMovementMethod(new ScrollingMovementMethod());
      _chromeCustomization.registerViews(ChromeViewType.SETTINGS, textView);

      Resources res = getResources();
      InputStream is = res.openRawResource(R.raw.acknowledgement);
      byte[] data;
      try
      {
        // The buffer is sized from available() and filled by one read; the stream is closed in
        // finally even when reading throws.
        data = new byte[is.available()];
        is.read(data);
      }
      finally
      {
        is.close();
      }
      // Bytes are decoded with the platform default charset.
      String text = new String(data);
      
      Spanned result;
      // From API 24 the flags overload is used, and FROM_HTML_MODE_LEGACY keeps the parsing of the
      // one-argument form used below.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      {
          result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
      }
      else
      {
          @SuppressWarnings("deprecation")
		Spanned _result = Html.fromHtml(text);
          result = _result;
      }
      
      textView.setText(result);
    }
    catch (Exception e)
    {
      // Any failure in finding the view, reading or parsing ends up here, so the screen still
      // opens without the text.
      DpsLog.e(DpsLogCategory.ACTIVITY, "Failed to display acknowledgement.");
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:
      // Up acts like Back; the item still goes on to the superclass, whose result is returned.
      onBackPressed();
      break;
    }

    return super.onOptionsItemSelected(item);
  }
}
