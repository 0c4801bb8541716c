package br.com.solvanex.android.articlemodel.parser;

import br.com.solvanex.android.model.vo.ManifestJsonDescriptor;

import com.fasterxml.jackson.core.JsonFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ManifestJsonParser
{
   @Inject JsonFactory _jsonFactory;

   @Inject
   public ManifestJsonParser()
   {
   }

   public ManifestJsonDescriptor parse(InputStream json) throws IOException
   {
      throw new IOException("not yet");
   }
}
