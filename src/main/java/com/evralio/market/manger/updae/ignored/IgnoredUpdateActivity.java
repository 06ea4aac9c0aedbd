/*
 * Lists the apps whose updates are being ignored and lets the user cancel the ignore for each one.
 * onCreate binds the views, builds the list and its adapter, then creates the presenter and asks
 * it to load; the presenter answers through the IgnoredUpdateView methods below. A cancel tap goes
 * from the adapter to the presenter, which on success calls removeApp and closes the screen once
 * no ignored app is left.
 */
package com.evralio.market.manger.updae.ignored;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evralio.market.base.AnimatedBaseActivity;
import com.evralio.market.custonview.RecyclerViewP;
import com.evralio.market.mode.App;
import com.yyp.market.R;

import java.util.List;

public class IgnoredUpdateActivity extends AnimatedBaseActivity
        implements IgnoredUpdateView {

    private IgnoredUpdatePresenter presenter;

    @BindView(R.id.rv)
    RecyclerViewP recyclerView;

    private IgnoredUpdateAdapter adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignored_update);
        // Views must be bound first, since setupRecyclerView uses recyclerView.
        ButterKnife.bind(this);
        setupRecyclerView();
        // The presenter is made after the adapter exists, because loadIgnoredApps may reach
        // showApps during this call.
        presenter = new IgnoredUpdatePresenter(this);
        presenter.loadIgnoredApps();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new IgnoredUpdateAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnCancelListener(new IgnoredUpdateAdapter.OnCancelListener() {
            @Override public void onCancel(App app, int position) {
                // The presenter field is read at click time, so setting the listener before the
                // presenter is created is fine.
                presenter.unignoreApp(app);
            }
        });
    }

    @Override public void showApps(final List<App> apps) {
        // Posting runs the update from the list's message queue rather than inside the caller.
        recyclerView.post(new Runnable() {
            @Override public void run() {
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setApps(apps);
            }
        });
    }

    @Override public void showMessage(String message) {
        setLeftTitle(message);
    }

    @Override public void removeApp(App app) {
        adapter.removeApp(app);
    }

    @Override public void close() {
        finish();
    }
}
