package br.com.solvanex.android.articlemodel;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A sound, with images for its playing and paused states.
 */
public class AudioOverlay extends Overlay
{
   /** The href as written in the xml; the manifest key for a local file, else the remote url. */
   public String source;
   public Uri uri;
   /** Images shown while the sound can be started (play button); never null. */
   public final List<Asset> playAssets = new ArrayList<>();
   /** Images shown while it plays (pause button); never null. */
   public final List<Asset> pauseAssets = new ArrayList<>();
   public boolean autoStart;
   public int autoStartDelayMs;
   /** Keeps playing when the reader leaves the page. */
   public boolean playInBackground;
   public String title;

   public AudioOverlay(String id)
   {
      super(id);
   }
}
