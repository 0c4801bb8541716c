/*
 * Checks the manifest.json stream and has the injected ManifestJsonParser read it. The stream is
 * closed in a finally block, so it is released on success and when parsing throws.
 */
package br.com.solvanex.android.articlemodel.parser;

import br.com.solvanex.android.model.vo.ManifestJsonDescriptor;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the manifest.json of an article, banner or shared resource and closes the stream.
 */
@Singleton
public class ManifestJsonReader
{
   @Inject ManifestJsonParser _parser;

   @Inject
   public ManifestJsonReader()
   {
   }

   public ManifestJsonDescriptor readManifestJson(InputStream manifestJson) throws IOException
   {
      // A null stream fails as an IOException, the same checked type the parser throws for
      // malformed input.
      if (manifestJson == null)
      {
         throw new IOException("No manifest.json to read");
      }
      try
      {
         return _parser.parse(manifestJson);
      }
      finally
      {
         XmlReaderUtils.closeQuietly(manifestJson);
      }
   }
}
