/*
 * Streams a permissions JSON response through Jackson into MasterAccount objects.
 * parsePermissionResponse opens the parser and hands it to _parsePermissionResponse, which walks
 * the "masters" array. Each master's permissions and publications are parsed by _parsePermissions
 * and _parsePublications, and each publication's "_links" by _parseLinks. Every helper starts just
 * before or on the structure it reads and stops on that structure's closing token, so the caller's
 * next nextToken moves on correctly. Unknown fields are skipped, and entities are built through
 * EntityFactory.
 */
package br.com.solvanex.android.utils;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.preflight.MasterAccount;
import br.com.solvanex.android.model.preflight.PreflightPublication;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AmasParser
{
	@Inject
	public AmasParser()
	{
		
	}

	public ArrayList<MasterAccount> parsePermissionResponse(InputStream response) throws IOException
	{
		ArrayList<MasterAccount> result = null;
		
		JsonParser jp = null;
		
		try
		{
			// Depends on _jsonFactory, so it works only after field injection.
			jp = _jsonFactory.createParser(response);

			// Moves onto the root START_OBJECT; the helper continues from there.
			jp.nextToken();

			result = _parsePermissionResponse(jp);

			jp.close(); 
		}
		catch (JsonParseException e)
		{
			DpsLog.d(DpsLogCategory.PARSING, e);
			
			// JsonParseException is already an IOException; it is logged and rethrown as a plain
			// IOException whose message carries the parser's message.
			throw new IOException("Json parsing error : " + e.getMessage());
		}
		finally
		{
			if (jp != null)
			{
				try
				{
					jp.close();
				}
				catch (IOException e)
				{
					// Do nothing
				}
			}
		}

		return result;
	}
	
	private ArrayList<MasterAccount> _parsePermissionResponse(JsonParser jp) throws IOException
	{
		ArrayList<MasterAccount> accounts = new ArrayList<>();
		
		// Only the root object's first field is checked. {"masters":[...]} is parsed, but if
		// another field comes first, or the input is empty (getText gives null), an empty list is
		// returned.
		JsonToken token = jp.nextToken();

		if ("masters".equals(jp.getText()))
		{
			jp.nextToken(); // move to the array's start

			token = jp.nextToken();

			// Here token is a master's START_OBJECT or END_ARRAY, so "masters":[] yields an empty
			// list.
			while(token != JsonToken.END_ARRAY)
			{
				String id = null;
				String title = null;
				// Absent lists are empty: the model sorts, filters and iterates them.
				ArrayList<PreflightPublication> publications = new ArrayList<>();
				ArrayList<String> permissions = new ArrayList<>();

				// Lands on the first field name, or straight on END_OBJECT for an empty {}.
				token = jp.nextToken();

				while(token != JsonToken.END_OBJECT)
				{
					token = jp.getCurrentToken();

					if (token == JsonToken.FIELD_NAME)
					{
						String fieldName = jp.getCurrentName();

						// Value handlers must leave the parser on the value's last token, so that
						// the nextToken at the bottom of the loop reaches the next field.
						jp.nextToken(); // move to value

						if ("id".equals(fieldName))
						{
							id = jp.getText();
						}
						else if ("title".equals(fieldName))
						{
							title = jp.getText();
						}
						else if ("permissions".equals(fieldName))
						{
							permissions = _parsePermissions(jp);
						}
						else if ("publications".equals(fieldName))
						{
							publications = _parsePublications(jp);
						}
						else
						{
							// skipChildren jumps past a nested object or array value, and leaves a
							// scalar value where it is.
							jp.skipChildren(); 
						}
					}
					else if (token == JsonToken.START_ARRAY)
					{
						jp.skipChildren();
					}
					else if (token == JsonToken.START_OBJECT)
					{
						jp.skipChildren();
					}

					token = jp.nextToken();	
				}

				// Masters without both id and title are dropped.
				if (id != null && title != null)
					accounts.add(_entityFactory.createMasterAccount(id, title, permissions, publications));

				// Moves from the master's END_OBJECT to the next master's START_OBJECT or the
				// closing END_ARRAY.
				token = jp.nextToken(); // on to next masteraccount
			}	
		}
		
		return accounts;
	}

	/**
	 * Called with the parser on the publications START_ARRAY; it returns on the matching
	 * END_ARRAY.
	 */
	private ArrayList<PreflightPublication> _parsePublications(JsonParser jp) throws IOException
	{
		ArrayList<PreflightPublication> publications = new ArrayList<>();

		JsonToken token = jp.nextToken();

		
		while(token != JsonToken.END_ARRAY)
		{
			String id = null;
			String title = null;
			String name = null;
			ArrayList<String> permissions = new ArrayList<>();
			// Stays null when a publication has no "_links", so the producer link passed on is
			// null.
			Map<String, String> links = null;
			
			token = jp.nextToken();

			while(token != JsonToken.END_OBJECT)
			{
				token = jp.getCurrentToken();

				if (token == JsonToken.FIELD_NAME)
				{
					String fieldName = jp.getCurrentName();

					jp.nextToken(); // move to value

					if ("id".equals(fieldName))
					{
						id = jp.getText();
					}
					else if ("title".equals(fieldName))
					{
						title = jp.getText();
					}
					else if ("name".equals(fieldName))
					{
						name = jp.getText();
					}
					else if ("permissions".equals(fieldName))
					{
						permissions = _parsePermissions(jp);
					}
					else if ("_links".equals(fieldName))
					{
						links = _parseLinks(jp);
					}
					else
					{
						jp.skipChildren(); 
					}
				}
				else if (token == JsonToken.START_ARRAY)
				{
					jp.skipChildren();
				}
				else if (token == JsonToken.START_OBJECT)
				{
					jp.skipChildren();
				}

				token = jp.nextToken();	
			}

			if (id != null && title != null)
				publications.add(_entityFactory.createPreflightPublication(id, title, name, links != null ? links.get("producer") : null, permissions));

			token = jp.nextToken(); // on to next publication
		}

		return publications;
	}

	/**
	 * Called on the _links START_OBJECT and returns on its END_OBJECT. Example:
	 * {"producer":{"href":"u","type":"t"}} gives producer→u, while a link object without href is
	 * left out.
	 */
	private Map<String, String> _parseLinks(JsonParser jp) throws IOException
	{
		Map<String, String> links = new HashMap<>();

		while(jp.nextToken() != JsonToken.END_OBJECT)
		{
			String linkType = jp.getCurrentName();
			String linkValue = null;
			
			// Assumes each link value is an object; it steps onto its START_OBJECT so that the
			// inner loop reads that object's fields.
			jp.nextToken(); // on to the link's object

			while(jp.nextToken() != JsonToken.END_OBJECT)
			{
				String propertyName = jp.getCurrentName();

				jp.nextToken(); // on to the property's value

				if ("href".equals(propertyName))
				{
					linkValue = jp.getText();
				}
				else
				{
					jp.skipChildren(); 
				}
			}
			
			if (linkValue != null)
				links.put(linkType, linkValue);
		}

		return links;
	}

	/**
	 * Called on a START_ARRAY and stops on its END_ARRAY. Only string elements are kept, so
	 * ["read",3,"write"] gives [read, write].
	 */
	private ArrayList<String> _parsePermissions(JsonParser jp) throws IOException
	{
		ArrayList<String> pms = new ArrayList<>();

		JsonToken token = jp.nextToken();

		while(token != JsonToken.END_ARRAY)
		{
			token = jp.getCurrentToken();

			if (token == JsonToken.VALUE_STRING)
				pms.add(jp.getValueAsString());

			token = jp.nextToken();
		}
		
		return pms;
	}
	
	@Inject JsonFactory _jsonFactory;
	@Inject EntityFactory _entityFactory;
}
