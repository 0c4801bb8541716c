package br.com.solvanex.android.utils;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.vo.ArticleDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the article list of a development (PhoneGap) server,
 * {@code [{"name":"a1","title":"Article 1","url":"http://host:port/a1/index.html"}]}, into
 * descriptors of free HTML articles that are shown straight from that server and never stored.
 */
@Singleton
public class ArticlesJsonParser
{
   @Inject JsonFactory _jsonFactory;

   @Inject
   public ArticlesJsonParser()
   {
   }

   /**
    * Entries without a url are skipped; a missing name is taken from the url.
    */
   public ArrayList<ArticleDescriptor> parse(InputStream json) throws IOException
   {
      JsonNode root = new ObjectMapper(_jsonFactory).readTree(json);
      ArrayList<ArticleDescriptor> descriptors = new ArrayList<>();
      if (root == null || !root.isArray())
      {
         throw new IOException("articles.json is not an array");
      }
      for (JsonNode entry : root)
      {
         JsonNode urlNode = entry.get("url");
         if (urlNode == null || urlNode.asText().isEmpty())
         {
            DpsLog.w(DpsLogCategory.PARSING, "articles.json entry without url skipped");
            continue;
         }
         String url = urlNode.asText();
         ArticleDescriptor desc = new ArticleDescriptor();
         desc.name = entry.has("name") ? entry.get("name").asText() : nameFromUrl(url);
         desc.title = entry.has("title") ? entry.get("title").asText() : desc.name;
         desc.isSideloaded = true;
         desc.isServedFromPhoneGap = true;
         desc.isShell = false;
         desc.accessState = "free";
         desc.selfHref = url;
         desc.links = new HashMap<>();
         LinkDescriptor content = new LinkDescriptor();
         content.name = "contentUrl";
         content.href = url;
         desc.links.put(content.name, content);
         descriptors.add(desc);
      }
      return descriptors;
   }

   /**
    * "http://host/a1/index.html" gives "a1": the folder of the page.
    */
   private static String nameFromUrl(String url)
   {
      String[] parts = url.split("/");
      return parts.length >= 2 ? parts[parts.length - 2] : url;
   }
}
