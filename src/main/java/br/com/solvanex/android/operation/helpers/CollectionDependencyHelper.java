/*
 * Makes sure a collection descriptor has its elements and layout before use, and can also ask
 * whether restricted content is visible. When either part is missing, two background tasks fetch
 * and parse the elements over HTTP and resolve, persist and if needed refresh the linked layout.
 * An optional third task runs the visibility check in parallel. The caller blocks on a latch until
 * every started task has finished, then either rethrows one recorded failure or writes the results
 * into the descriptor. For a top-level collection, it then refreshes the first viewable collection
 * or article if that entry is still a shell.
 */
package br.com.solvanex.android.operation.helpers;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.ContentVisibilityResponse;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.model.Layout;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.vo.ArticleDescriptor;
import br.com.solvanex.android.model.vo.CollectionDescriptor;
import br.com.solvanex.android.model.vo.ContentDescriptor;
import br.com.solvanex.android.model.vo.ElementsDescriptor;
import br.com.solvanex.android.model.vo.LayoutDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.operation.VersionedEntityMimeTypes;
import br.com.solvanex.android.operation.exceptions.DistributionException;
import br.com.solvanex.android.operation.exceptions.OperationException;
import br.com.solvanex.android.operation.refresh.EntityRefreshOperation;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.EntityDeliveryServiceParserException;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.ResponseBody;

/**
 * There is one shared instance, so each call keeps its state in local variables, and concurrent
 * calls do not see each other's results.
 */
@Singleton
public class CollectionDependencyHelper {

	/* Dependencies */
	@Inject EntityDeliveryServiceParser _entityParser;
	@Inject EntityFactory _entityFactory;
	@Inject BackgroundExecutor _executor;
	@Inject SettingsService _settingsService;
	@Inject HttpUtils _httpUtils;
	@Inject EntitlementService _entitlementService;
	@Inject EntitlementHelper _entitlementHelper;
	
	/**
	 * Dependencies arrive through field injection after construction, so none of them may be used
	 * here.
	 */
	@Inject
	public CollectionDependencyHelper() {}
	
	/**
	 * Fetches all missing dependencies for the passed in Collection Descriptor.  It can optionally check
	 * for content visibility.
	 * @param desc CollectionDescriptor
	 * @param collection Collection, Collection object this descriptor originated from.
	 * @param isTopLevelCollection boolean, whether the CollectionDescriptor is for a the TLC
	 * @param shouldCheckForContentVisibility boolean, whether to check restricted content visibility
	 * @throws Exception
	 */
	public void updateDependencies(final CollectionDescriptor desc, final Collection collection, boolean isTopLevelCollection,  boolean shouldCheckForContentVisibility) throws Exception {
		boolean shouldCheckForElementsAndLayout;		
		// The layout is handled only when both parts are present; if only one is present, both
		// background tasks still run.
		if (desc.elements != null && desc.layout != null) {
			// elements and layout are already present, so the descriptor is no longer a shell
			desc.isShell = false;
			shouldCheckForElementsAndLayout = false;
			if (desc.cardTemplates != null) {
				desc.layout.cardTemplates = desc.cardTemplates;
				desc.layout.isShell = false;
			}
			Layout layout = _entityFactory.getOrCreateLayout(desc.layout);
			// This persist runs on the calling thread, so an SQLException leaves the method before
			// any task starts, with desc.isShell already set to false.
			layout.persist();
		} else {
			// checking for missing Elements and Layout dependencies
			shouldCheckForElementsAndLayout = true;
		}
		
		// latch at bottom of method releases after all verifications complete
		final CountDownLatch latch = new CountDownLatch((shouldCheckForContentVisibility ? 1 : 0) + (shouldCheckForElementsAndLayout ? 2 : 0));
		
		// The latch count set just above matches the number of tasks started below; e.g. a shell
		// with the visibility check gives 1 + 2 = 3, and with neither it is 0, so await returns at
		// once.
		final AtomicReference<ElementsDescriptor> elementsDesc = new AtomicReference<ElementsDescriptor>();
		// Several tasks may write the shared failure slot below; the last write wins, so only one
		// failure reaches the caller.
		final AtomicReference<ContentVisibilityResponse> contentVisibilityResponse = new AtomicReference<ContentVisibilityResponse>();
		// collects failures from the background tasks
		final AtomicReference<Exception> exception = new AtomicReference<Exception>();
		
		if (shouldCheckForElementsAndLayout) {
			// This check runs before any task is queued, so the method never waits on a latch that
			// nothing will count down.
			if (desc.links == null) {
				throw new Exception("No links in Collection descriptor.");
			}
			
			// If a link is absent, its task only counts down and that part is left unset, with no
			// error.
			final LinkDescriptor elementsLink = desc.links.get("elements");
			final LinkDescriptor layoutLink = desc.links.get("layout");
			
			_executor.execute(new Runnable() {
				public void run() {
					DpsLog.i(DpsLogCategory.PERFORMANCE, "Requesting Elements: %s", desc.name);
					try {
						if (elementsLink != null) {
							String url = _settingsService.createDeliveryUrl(elementsLink.href);
							// Search collections request a different elements MIME type than
							// regular views, and the same type is used to validate the response.
							final String mimetype = collection.isSearch() ? VersionedEntityMimeTypes.SEARCH_ELEMENTS : VersionedEntityMimeTypes.VIEW_ELEMENTS;
							final EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(url, collection, mimetype);
							ResponseBody body = tokenResponse.response.body();
							try {
								DpsLog.i(DpsLogCategory.PERFORMANCE, "Elements Response: %s", desc.name);
								// Both a 2xx status and the expected content type are required,
								// e.g. a 200 with the wrong content type is still recorded as a
								// failure with code 200.
								if (tokenResponse.response.isSuccessful() && _httpUtils.isContentTypeValid(tokenResponse.response, mimetype)) {
									elementsDesc.set(_entityParser.parseElements(body.byteStream()));
									DpsLog.i(DpsLogCategory.PERFORMANCE, "Elements Done Parsing: %s", desc.name);
								} else {
									exception.set(new Exception("Elements update failed", new Exception("Invalid Server Response: " + tokenResponse.response.code())));
								}
							} finally {
								// The body is closed even when parsing fails, which releases the
								// connection.
								if (body != null) {
									body.close();
								}
							}
						}
					} catch (IOException | EntityDeliveryServiceParserException | DistributionException e) {
						// Unchecked exceptions are not caught here, so they are not recorded; the
						// finally still counts down, so the caller never hangs.
						exception.set(new Exception("Elements update failed", e));
					} finally {
						// Counting down in finally guarantees that await returns on every path
						// through this task.
						latch.countDown();
					}
				}
			});
			
			_executor.execute(new Runnable() {
				public void run() {
					try {
						if (layoutLink != null) {
							// This local desc hides the collection descriptor; from here on it
							// refers to the layout.
							LayoutDescriptor desc = _entityParser.linkToLayoutDescriptor(layoutLink);
							Layout layout = _entityFactory.getOrCreateLayout(desc);
							try {
								// A persist failure is recorded, but the refresh below is still
								// attempted.
								layout.persist();
							} catch (SQLException e) {
								exception.set(e);
							}
							// Only shell layouts are refreshed, and waitForCompletion blocks this
							// background thread rather than the caller.
							if (layout.isShell()) {
								try {
									EntityRefreshOperation op = layout.refresh();
									op.waitForCompletion();
									// Any end state other than COMPLETED counts as failure.
									if (!op.getState().equals(OperationState.COMPLETED)) {
										exception.set(new Exception("Failed to update Layout"));
									}
								} catch (InterruptedException e) {
									exception.set(new Exception("Layout update was interrupted", e));
								} catch (OperationException e) {
									exception.set(new Exception("Layout update didn't start correctly", e));
								}
							}
						}
					} finally {
						latch.countDown();
					}
				}
			});
		}
		
		if (shouldCheckForContentVisibility) {
			_executor.execute(new Runnable() {
				public void run() {
					DpsLog.i(DpsLogCategory.PERFORMANCE, "Content Visibility Check: %s", desc.name);
					try {
						// A null result, meaning no restricted map, leaves the descriptor's
						// visibility untouched below.
						contentVisibilityResponse.set(checkRestrictedContentVisibility(desc));
					} catch (IOException e) {
						exception.set(new Exception("Check content visibility failed", e));
					} finally {
						latch.countDown();
					}
				}
			});
		}
		
		// An interrupt while waiting propagates through the method's throws clause.
		latch.await();
		
		// Failures are thrown before any result is applied, so fetched elements and visibility
		// data are discarded when any task fails.
		if (exception.get() != null) {
			throw exception.get();
		}
		
		// setting results
		if (elementsDesc.get() != null) {
			// Elements are set before the top-level step, which reads desc.elements whether they
			// were fetched or already present.
			desc.elements = elementsDesc.get();
		}

		if (contentVisibilityResponse.get() != null) {
			desc.contentVisibilityResponse = contentVisibilityResponse.get();
			DpsLog.i(DpsLogCategory.PERFORMANCE, "Content Visibility Check Done: %s", desc.name);
		}
		
		if (isTopLevelCollection) {
			updateTLCDependencies(desc);
		}
	}
	
	/**
	 * Handles the process of checking restricted collection content visibility from the server.
	 * @param desc, CollectionDescriptor of the restricted collection.
	 * @return content visibility response, null if the descriptor has no restricted collection map.
	 * @throws IOException
	 */
	public ContentVisibilityResponse checkRestrictedContentVisibility(CollectionDescriptor desc) throws IOException {
		// Without a restricted map, no request is made and null is returned.
		return (desc.restrictedCollectionMap != null) ? _entitlementService.getContentVisibility(desc.restrictedCollectionMap) : null;
	}
	
	/**
	 * Loads the first viewable entry of the top-level collection so that it is ready before
	 * display, and turns every failure into an Exception.
	 */
	private void updateTLCDependencies(CollectionDescriptor desc) throws Exception {
		// update the first viewable entity of the top level collection
		ContentDescriptor cd = getFirstViewableContentDescriptor(desc.elements);

		if (cd == null) {
			// A null or empty elements descriptor also ends here, because the lookup returns null
			// for both.
			throw new Exception("Top level collection " + desc.title + " does not contain any viewable elements");
		}

		Entity firstViewableEntity = _entityFactory.getOrCreateEntity(cd);

		// A null entity is skipped, and a non-shell entity needs no refresh.
		if (firstViewableEntity != null && firstViewableEntity.isShell()) {
			try {
				final EntityRefreshOperation op = firstViewableEntity.refresh();
				// Blocks the calling thread until the refresh finishes, and any state other than
				// COMPLETED is an error.
				op.waitForCompletion();
				if (!op.getState().equals(OperationState.COMPLETED)) {
					throw new Exception("Failed to update first top level entity");
				}
			} catch (InterruptedException e) {
				throw new Exception("Entity update was interrupted", e);
			} catch (OperationException e) {
				throw new Exception("Entity update didn't start correctly", e);
			}
		}
	}
	
	/**
	 * Returns the first nested collection or article in element order, skipping other kinds of
	 * content, or null if there is none.
	 */
	private ContentDescriptor getFirstViewableContentDescriptor(ElementsDescriptor elementsDescriptor) {
		if (elementsDescriptor != null) {
			// The elements list itself is iterated without a null check.
			for (ContentDescriptor cd : elementsDescriptor.elements) {
				if (cd instanceof CollectionDescriptor || cd instanceof ArticleDescriptor) {
					return cd;
				}
			}
		}
		return null;
	}
}
