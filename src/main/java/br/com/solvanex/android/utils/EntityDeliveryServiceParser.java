package br.com.solvanex.android.utils;

import br.com.solvanex.android.model.vo.ArticleDescriptor;
import br.com.solvanex.android.model.vo.BannerDescriptor;
import br.com.solvanex.android.model.vo.CardTemplateDescriptor;
import br.com.solvanex.android.model.vo.CollectionDescriptor;
import br.com.solvanex.android.model.vo.DynamicBannerDescriptor;
import br.com.solvanex.android.model.vo.ElementsDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.model.vo.LayoutDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;
import br.com.solvanex.android.model.vo.PublicationDescriptor;

import com.fasterxml.jackson.core.JsonFactory;

import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EntityDeliveryServiceParser
{
   @Inject JsonFactory _jsonFactory;

   @Inject
   public EntityDeliveryServiceParser()
   {
   }

   public PublicationDescriptor parsePublication(InputStream json) throws EntityDeliveryServiceParserException { throw new EntityDeliveryServiceParserException("x"); }
   public CollectionDescriptor parseCollection(InputStream json) throws EntityDeliveryServiceParserException { throw new EntityDeliveryServiceParserException("x"); }
   public LayoutDescriptor parseLayout(InputStream json) throws EntityDeliveryServiceParserException { throw new EntityDeliveryServiceParserException("x"); }
   public CardTemplateDescriptor parseCardTemplate(InputStream json) throws EntityDeliveryServiceParserException { throw new EntityDeliveryServiceParserException("x"); }
   public DynamicBannerDescriptor parseDynamicBanner(InputStream json) throws EntityDeliveryServiceParserException { throw new EntityDeliveryServiceParserException("x"); }
   public ArticleDescriptor parseArticle(InputStream json) throws EntityDeliveryServiceParserException { throw new EntityDeliveryServiceParserException("x"); }
   public BannerDescriptor parseBanner(InputStream json) throws EntityDeliveryServiceParserException { throw new EntityDeliveryServiceParserException("x"); }
   public ElementsDescriptor parseElements(InputStream json) throws EntityDeliveryServiceParserException { throw new EntityDeliveryServiceParserException("x"); }
   public List<String> parseProductIds(InputStream json) throws EntityDeliveryServiceParserException { throw new EntityDeliveryServiceParserException("x"); }
   public LayoutDescriptor linkToLayoutDescriptor(LinkDescriptor link) { return null; }
   public void convertEdgeAuthTokenExpirationToTimestampAndDuration(EntityDescriptor desc, long requestTimestampMillis, long serverDateMillis) { }
}
