/*
 * Streams a manifest.json into a ManifestJsonDescriptor with the injected Jackson JsonFactory,
 * without building a tree. parse walks the top-level fields and hands the resources and
 * sharedResources arrays to readResources, which reads each array object into a Resource.
 * Resources are then keyed by href in the descriptor's map. Shared resources are appended to the
 * descriptor's list as they come. The JsonParser is closed by try-with-resources when parsing ends
 * or throws.
 */
package br.com.solvanex.android.articlemodel.parser;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.vo.ManifestJsonDescriptor;
import br.com.solvanex.android.model.vo.Resource;
import br.com.solvanex.android.utils.Version;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Streams a manifest.json:
 * <pre>
 * {"formatVersion":"1.0","targetViewerVersion":"32.0",
 *  "resources":[{"href":"...","type":"font/ttf","length":1234,"md5":"..."}],
 *  "sharedResources":[{"href":".../symlink","type":"application/json","length":0,"md5":""}]}
 * </pre>
 * Resources are keyed by href; unknown keys are skipped so newer formats still read.
 */
@Singleton
public class ManifestJsonParser
{
   /**
    * Field injection: this must be set before parse is called, because the constructor leaves it
    * null.
    */
   @Inject JsonFactory _jsonFactory;

   @Inject
   public ManifestJsonParser()
   {
   }

   public ManifestJsonDescriptor parse(InputStream json) throws IOException
   {
      ManifestJsonDescriptor desc = new ManifestJsonDescriptor();
      try (JsonParser parser = _jsonFactory.createParser(json))
      {
         // Anything but an object at the top, including an empty stream whose first token is null,
         // fails as a JsonParseException, which is an IOException.
         if (parser.nextToken() != JsonToken.START_OBJECT)
         {
            throw new JsonParseException(parser, "manifest.json is not an object");
         }
         // The loop stops on the first token that is not a field name, normally the closing brace
         // of the top object.
         while (parser.nextToken() == JsonToken.FIELD_NAME)
         {
            String field = parser.getCurrentName();
            // Advances onto the value so each case starts on it. A case must leave the parser on
            // the value's last token, so that the next nextToken reaches a field name.
            JsonToken value = parser.nextToken();
            switch (field)
            {
               case "formatVersion":
                  // An explicit JSON null leaves the version null instead of passing null to
                  // Version.fromString.
                  desc.formatVersion = value == JsonToken.VALUE_NULL ? null : Version.fromString(parser.getValueAsString());
                  break;
               case "targetViewerVersion":
                  desc.targetViewerVersion = value == JsonToken.VALUE_NULL ? null : Version.fromString(parser.getValueAsString());
                  break;
               case "resources":
                  // A duplicate href keeps the later resource, since put replaces the earlier one.
                  for (Resource resource : readResources(parser, null))
                  {
                     desc.resources.put(resource.href, resource);
                  }
                  break;
               case "sharedResources":
                  // Shared resources keep their order and any duplicates, because they go straight
                  // into the descriptor's list.
                  readResources(parser, desc.sharedResources);
                  break;
               default:
                  // skipChildren passes over a whole object or array value and does nothing for a
                  // scalar, so unknown fields of any shape are stepped over.
                  parser.skipChildren();
                  break;
            }
         }
      }
      return desc;
   }

   /**
    * Reads an array of resource objects (the parser is on its START_ARRAY) into out, or into a new
    * list when out is null.
    */
   private static List<Resource> readResources(JsonParser parser, List<Resource> out) throws IOException
   {
      List<Resource> resources = out != null ? out : new java.util.ArrayList<Resource>();
      // A value that is not an array, such as null or an object, is skipped and leaves the list
      // empty or unchanged.
      if (parser.getCurrentToken() != JsonToken.START_ARRAY)
      {
         parser.skipChildren();
         return resources;
      }
      // Reading stops at the first token that is not an object start, normally the array's closing
      // bracket.
      while (parser.nextToken() == JsonToken.START_OBJECT)
      {
         String href = null;
         String type = null;
         int length = 0;
         String md5 = null;
         while (parser.nextToken() == JsonToken.FIELD_NAME)
         {
            String field = parser.getCurrentName();
            // Moves onto the field's value; skipChildren in the default case then steps over
            // nested objects or arrays inside a resource.
            parser.nextToken();
            switch (field)
            {
               case "href":
                  href = parser.getValueAsString();
                  break;
               case "type":
                  type = parser.getValueAsString();
                  break;
               case "length":
                  // A missing or non-numeric length reads as 0.
                  length = parser.getValueAsInt(0);
                  break;
               case "md5":
                  md5 = parser.getValueAsString();
                  break;
               default:
                  parser.skipChildren();
                  break;
            }
         }
         // The href is both the map key and the resource's identity, so an object without one is
         // logged and not added.
         if (href != null)
         {
            resources.add(new Resource(href, type, length, md5));
         }
         else
         {
            DpsLog.w(DpsLogCategory.PARSING, "manifest.json resource without href skipped");
         }
      }
      return resources;
   }
}
