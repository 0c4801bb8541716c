package br.com.solvanex.android.articlemodel.parser;

/**
 * The kinds of overlay. The lower-case name is both the type attribute of the overlay xml and the
 * name reported to analytics.
 */
public enum OverlayType
{
   IMAGE("image"),
   IMAGE_PAN("imagePan"),
   IMAGE_SEQUENCE("imageSequence"),
   HYPERLINK("hyperlink"),
   BUTTON("button"),
   MULTI_STATE("multistate"),
   SCROLLABLE_FRAME("scrollableFrame"),
   VIDEO("video"),
   AUDIO("audio"),
   WEBVIEW("webview"),
   /** Not an xml type: content shown by another application (analytics only). */
   APPLICATION("application");

   private final String _name;

   OverlayType(String name)
   {
      _name = name;
   }

   /**
    * Case-insensitive; also takes the Folio names with "-" or "_" ("image-pan", "scrollable_frame",
    * "slideshow", "panzoom", "web"). Null when unknown.
    */
   public static OverlayType parse(String value)
   {
      if (value == null)
      {
         return null;
      }
      String key = value.replace("-", "").replace("_", "").toLowerCase();
      switch (key)
      {
         case "slideshow":
         case "multistateobject":
            return MULTI_STATE;
         case "panzoom":
            return IMAGE_PAN;
         case "web":
         case "webcontent":
         case "webviewoverlay":
            return WEBVIEW;
         case "scrollview":
            return SCROLLABLE_FRAME;
         default:
            for (OverlayType type : values())
            {
               if (type._name.equalsIgnoreCase(key))
               {
                  return type;
               }
            }
            return null;
      }
   }

   @Override
   public String toString()
   {
      return _name.toLowerCase();
   }
}
