package br.com.solvanex.android.articlemodel.parser;

import br.com.solvanex.android.model.vo.DynamicContentManifestDescriptor;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DynamicContentManifestXmlReader
{
   @Inject
   public DynamicContentManifestXmlReader()
   {
   }

   public DynamicContentManifestDescriptor readManifestXml(InputStream manifestXml) throws ArticleReaderException
   {
      throw new ArticleReaderException("not yet");
   }
}
