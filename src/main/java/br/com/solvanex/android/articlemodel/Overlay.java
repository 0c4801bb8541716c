package br.com.solvanex.android.articlemodel;

import android.graphics.Rect;

import br.com.solvanex.android.model.Tile;

import java.util.ArrayList;
import java.util.List;

/**
 * An interactive element placed over an article's tiles. Identity is the object itself: the view
 * models of overlays are cached per instance.
 */
public abstract class Overlay
{
   /** Unique within the article; actions name their target by it. */
   public String id;
   /** Position and size in article coordinates; null when the xml gives none. */
   public Rect bounds;
   /** Text for accessibility and UI automation; null when none is given. */
   public String contentDescriptionForAutomation;
   /** What happens on the overlay's events; never null. */
   public final List<OnEventOverlayBinding> bindings = new ArrayList<>();
   /** The tiles that the bounds cross; never null. */
   public final List<Tile> tiles = new ArrayList<>();

   protected Overlay(String id)
   {
      this.id = id;
   }

   @Override
   public String toString()
   {
      return getClass().getSimpleName() + "[" + id + ", " + bounds + "]";
   }
}
