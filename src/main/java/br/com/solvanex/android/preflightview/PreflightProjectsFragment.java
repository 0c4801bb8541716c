package br.com.solvanex.android.preflightview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.model.preflight.MasterAccount;
import br.com.solvanex.android.model.preflight.PreflightPublication;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * "My projects": the preview accounts of the signed-in user, each followed by its projects as cards. Pull to
 * refresh asks the permissions service again; every refresh, whatever its outcome, redraws the list.
 */
public class PreflightProjectsFragment extends Fragment {

    /** Narrowest width, in dp, a project card gets before the grid drops a column. */
    private static final int MIN_CARD_WIDTH_DP = 160;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    PreflightModel _preflightModel;

    PreflightProjectsAdapter _projectsAdapter = null;

    private final List<Object> _items = new ArrayList<>();
    private SwipeRefreshLayout _swipeRefreshLayout = null;

    /** The refresh signal fires on a worker thread, so the list is redrawn on the UI thread. */
    private final Signal.Handler<List<MasterAccount>> _accountsRefreshedHandler = new Signal.Handler<List<MasterAccount>>() {
        @Override
        public void onDispatch(List<MasterAccount> accounts) {
            _threadUtils.runOnUiThread(new ShowProjectViewTask(PreflightProjectsFragment.this));
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The system may recreate this fragment with its no-argument constructor, so it is injected here.
        if (_preflightModel == null) {
            MainApplication.getApplication().getApplicationGraph().inject(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preflight_projects, container, false);

        int columns = Math.max(1, getResources().getConfiguration().screenWidthDp / MIN_CARD_WIDTH_DP);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
        layoutManager.setSpanSizeLookup(new ProjectsSpanSizeLookup(this, columns));

        _projectsAdapter = new PreflightProjectsAdapter(getActivity(), _items);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.preflight_projects_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(_projectsAdapter);

        _swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.preflight_projects_refresh);
        _swipeRefreshLayout.setOnRefreshListener(new PreflightRefreshListener(this));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        _preflightModel.getAccountListRefreshedSignal().add(_accountsRefreshedHandler);
        showProjectView();
        _swipeRefreshLayout.setRefreshing(true);
        _preflightModel.refreshAccounts();
    }

    @Override
    public void onStop() {
        super.onStop();
        _preflightModel.getAccountListRefreshedSignal().remove(_accountsRefreshedHandler);
    }

    /** Rebuilds the rows from the model's accounts and ends the refresh spinner. */
    void showProjectView() {
        if (_projectsAdapter == null) {
            return;
        }
        _items.clear();
        List<MasterAccount> accounts = _preflightModel.getAccounts();
        if (accounts == null || accounts.isEmpty()) {
            _items.add(new PreflightProjectsAdapter.NoAccountsError());
        } else {
            for (MasterAccount account : accounts) {
                _items.add(account);
                List<PreflightPublication> publications = account.getPublications();
                if (publications == null || publications.isEmpty()) {
                    _items.add(new PreflightProjectsAdapter.NoProjectsError());
                } else {
                    _items.addAll(publications);
                }
            }
        }
        _projectsAdapter.notifyDataSetChanged();
        if (_swipeRefreshLayout != null) {
            _swipeRefreshLayout.setRefreshing(false);
        }
    }
}
