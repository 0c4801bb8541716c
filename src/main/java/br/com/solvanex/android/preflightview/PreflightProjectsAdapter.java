/*
 * Shows a mixed list of account headers, publication cards and two kinds of error rows in one
 * RecyclerView. getItemViewType maps each item's class to a number from 0 to 3, onCreateViewHolder
 * inflates the layout for that number, and onBindViewHolder fills it using the same position.
 * Tapping a card records the chosen publication in the application, preferences and entitlement
 * service, then opens its collection screen. Each card holder listens to its publication's
 * logo-changed signal and loads the logo through Glide with an auth-token header.
 */
package br.com.solvanex.android.preflightview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.preflight.MasterAccount;
import br.com.solvanex.android.model.preflight.PreflightPublication;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.PreferencesService;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.List;

import javax.inject.Inject;

public class PreflightProjectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity _context;
    /**
     * The caller's list object is kept, not copied, so later edits to it appear only once the
     * caller notifies the adapter.
     */
    private List<Object> _items;
    @Inject PreferencesService _preferencesService;
    @Inject ThreadUtils _threadUtils;
    @Inject DeviceUtils _deviceUtils;
    @Inject EntitlementService _entitlementService;

    public PreflightProjectsAdapter(Activity context, List<Object> items) {
        super();
        _context = context;
        _items = items;
        // Injection must finish here, before any binding, because the click handler and the
        // logo-loading code use all four injected services.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // The type comes from getItemViewType, which only returns 0 to 3, so the default branch
        // cannot be reached through this adapter.
        switch(viewType) {
            case 0:
                holder = new AccountViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(
                        R.layout.view_project_header,
                        parent,
                        false));
                break;

            case 1:
                holder = new PublicationViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(
                        R.layout.view_project_card,
                        parent,
                        false));
                break;

            // Both error types share one layout; the text that tells them apart is set when
            // binding.
            case 2:
            case 3:
                holder = new ErrorViewHolder(LayoutInflater.from(
                        parent.getContext()).inflate(
                        R.layout.view_project_error,
                        parent,
                        false));
                break;

            default:
                DpsLog.e(DpsLogCategory.PREFLIGHT, "Unknown view type for recycler view");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is cast below by the type computed for this same position, so the class tests
        // in getItemViewType decide which cast runs.
        final Object obj = _items.get(position);

        switch (getItemViewType(position)) {
            case 0:
                AccountViewHolder accountHolder = (AccountViewHolder) holder;
                MasterAccount account = (MasterAccount) obj;
                accountHolder.accountView.setText(account.getTitle());
                break;

            case 1:
                PublicationViewHolder publicationHolder = (PublicationViewHolder) holder;
                final PreflightPublication publication = (PreflightPublication)obj;
                publicationHolder.nameView.setText(publication.getTitle());
                // The listener is replaced on every bind, so a recycled card always acts on the
                // publication bound most recently, captured here as final.
                publicationHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The global publication, saved orientation and id, and entitlement
                        // project id are all set before navigating, so the next screen can read
                        // them; the orientation is read twice, once to save and once to pass
                        // along.
                        MainApplication.setPublication(publication.getEdsPublication());
                        _preferencesService.setString("PreflightOrientation", _deviceUtils.getCurrentOrientation().toString());
                        _preferencesService.setString("PreflightPublication", publication.getId());
                        _entitlementService.setProjectId(publication.getId());
                        PreflightNavigator.goToCollectionActivity(_context, publication.getId(), _deviceUtils.getCurrentOrientation().toString());
                    }
                });
                // This unsubscribes the holder from any earlier publication's signal, subscribes
                // it to this one, and shows the logo if a URL is already known.
                publicationHolder.setPublication(publication);
                // refreshLogo is called only for publications not marked recent; the holder's
                // signal handler reloads the logo whenever that signal fires with a non-null
                // value.
                if(!publication.isRecent()){
                    publication.refreshLogo();
                }

                break;

            case 2:
                ErrorViewHolder accountErrorHolder = (ErrorViewHolder) holder;
                accountErrorHolder.descriptionView.setText(R.string.preflight_error_no_accounts);
                break;

            case 3:
                ErrorViewHolder projectErrorHolder = (ErrorViewHolder) holder;
                projectErrorHolder.descriptionView.setText(R.string.preflight_error_no_projects);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An unrecognised object is logged and keeps type 0, the account type.
        int type = 0;

        Object obj = _items.get(position);
        if (obj instanceof MasterAccount) {
            type = 0;
        } else if (obj instanceof PreflightPublication) {
            type = 1;
        } else if (obj instanceof NoAccountsError) {
            type = 2;
        } else if (obj instanceof NoProjectsError) {
            type = 3;
        } else {
            DpsLog.e(DpsLogCategory.PREFLIGHT, "Unknown object in recycler view");
        }

        return type;
    }

    /** View holders **/
    private static class AccountViewHolder extends RecyclerView.ViewHolder {
        public TextView accountView;

        public AccountViewHolder(View view) {
            super(view);
            accountView = (TextView) view.findViewById(R.id.account_name);
        }
    }

    private static class ErrorViewHolder extends RecyclerView.ViewHolder {
        public TextView descriptionView;

        public ErrorViewHolder(View view) {
            super(view);
            descriptionView = (TextView) view.findViewById(R.id.error_description);
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * The holder is a non-static inner class so it can reach the adapter's _threadUtils and
     * _context.
     */
    private class PublicationViewHolder extends RecyclerView.ViewHolder {
        private PreflightPublication _publication;
        /**
         * One handler instance per holder lets setPublication remove exactly the handler it added
         * earlier.
         */
        private Signal.Handler<String> _logoChangedHandler = new Signal.Handler<String>() {
            @Override
            public void onDispatch(final String orientation) {
                if (orientation == null) {
                    return;
                }

                // The publication is captured on the dispatching thread so the UI-thread task can
                // tell whether the holder was rebound in the meantime.
                final PreflightPublication publicationAtRequestTime = _publication;
                _threadUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        /* If the view holder is binded to a different publication by the time
                           the request was made, we can't load the logo on this view */
                        if (_publication != publicationAtRequestTime || _publication.getLogoUrl() == null) {
                            return;
                        }

                        loadLogo();
                    }
                });
            }
        };

        public TextView nameView;
        public ImageView logoView;

        public PublicationViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.project_name);
            logoView = (ImageView) view.findViewById(R.id.project_logo);
        }

        private void setPublication(PreflightPublication publication) {
            // Without this removal a recycled holder would stay subscribed to every publication it
            // ever showed.
            if (_publication != null) {
                _publication.getLogoChangedSignal().remove(_logoChangedHandler);
            }

            _publication = publication;
            _publication.getLogoChangedSignal().add(_logoChangedHandler);

            // The placeholder is set first so a recycled card never briefly shows the previous
            // publication's logo.
            logoView.setImageResource(R.drawable.preflight_placeholder);

            if (_publication.getLogoUrl() != null) {
                loadLogo();
            } else {
                // Clearing cancels any Glide request still aimed at this view, so an earlier
                // publication's logo cannot replace the placeholder.
                Glide.clear(logoView);
            }
        }

        private void loadLogo() {
            // Glide refuses to start a load for a destroyed activity, so a signal arriving after
            // the screen is gone is ignored here.
            if (_context.isDestroyed()) {
                return;
            }

            // The edge-auth token goes with the logo request as an HTTP header; GlideUrl includes
            // the headers when it fetches the image.
            LazyHeaders headers = new LazyHeaders.Builder()
                    .addHeader("x-dps-edgeauth-token", _publication.getLogoEdgeAuthToken())
                    .build();

            // SOURCE disk caching stores the downloaded image as received rather than the resized
            // result, and the placeholder stays visible until the fade-in.
            Glide.with(_context)
                    .load(new GlideUrl(_publication.getLogoUrl(), headers))
                    .fitCenter()
                    .animate(R.anim.abc_fade_in)
                    .placeholder(R.drawable.preflight_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(logoView);
        }
    }

    /** Error models **/
    static class NoAccountsError { }
    /**
     * Empty marker types: placing an instance in the item list selects the no-accounts row (type
     * 2) or the no-projects row (type 3).
     */
    static class NoProjectsError { }
}
