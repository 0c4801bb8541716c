package br.com.solvanex.android.articlemodel.parser;

import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.vo.ArticleDescriptor;

import java.io.File;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ArticleXmlReader
{
   @Inject
   public ArticleXmlReader()
   {
   }

   public ArticleDescriptor readArticleXml(Article article, InputStream articleXml, InputStream overlaysXml, File root,
      boolean isSideloaded) throws ArticleReaderException
   {
      throw new ArticleReaderException("not yet");
   }
}
