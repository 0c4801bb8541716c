package br.com.solvanex.android.articlemodel.parser;

import br.com.solvanex.android.model.vo.ArticleDescriptor;

import java.io.File;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioXmlReader
{
   @Inject
   public FolioXmlReader()
   {
   }

   public ArticleDescriptor readArticleFolioXml(InputStream folioXml, File root, boolean isSideloaded)
      throws ArticleReaderException
   {
      throw new ArticleReaderException("not yet");
   }
}
