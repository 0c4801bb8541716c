package br.com.solvanex.android.utils;

import br.com.solvanex.android.model.vo.ArticleDescriptor;

import com.fasterxml.jackson.core.JsonFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ArticlesJsonParser
{
   @Inject JsonFactory _jsonFactory;

   @Inject
   public ArticlesJsonParser()
   {
   }

   public ArrayList<ArticleDescriptor> parse(InputStream json) throws IOException
   {
      throw new IOException("x");
   }
}
