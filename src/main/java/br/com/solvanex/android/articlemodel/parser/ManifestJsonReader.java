package br.com.solvanex.android.articlemodel.parser;

import br.com.solvanex.android.model.vo.ManifestJsonDescriptor;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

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
      return _parser.parse(manifestJson);
   }
}
