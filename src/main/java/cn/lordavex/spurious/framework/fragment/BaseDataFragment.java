/*
 * Gives data screens a fixed start-up order. setContentView in onCreate records the layout, and
 * onCreateView inflates it. Once the views are injected, onViewCreated wires the reload button and
 * calls the subclass hooks in order before the first load. The three show methods switch one
 * shared container between loading, reload and content by toggling the visibility of its children.
 */
package cn.lordavex.spurious.framework.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.lordavex.spurious.R;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * A fragment that loads its data and shows one of three states: loading, reload (after a failure,
 * with a button that loads again) or its content. loading_view and reload_view sit in one container
 * with the content; the content is every other view of that container.
 */
public abstract class BaseDataFragment extends RoboFragment {

    @InjectView(R.id.list_empty_view)
    protected View listEmptyView;
    @InjectView(R.id.reload_view)
    protected View reloadView;
    @InjectView(R.id.loading_view)
    protected View loadingView;
    @InjectView(R.id.reload_btn)
    protected Button reloadBtn;

    /**
     * Zero until setContentView runs; it must be set before onCreateView, which inflates it
     * without a check.
     */
    private int contentViewResId;

    /**
     * Called from onCreate; the layout is inflated in onCreateView.
     */
    protected void setContentView(int layoutResId) {
        this.contentViewResId = layoutResId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(contentViewResId, container, false);
    }

    /**
     * Views are injected by super.onViewCreated, so everything that uses them starts here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A tap on reload goes to onReloadData, not loadData, so a subclass can handle a retry
        // apart from the first load.
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReloadData();
            }
        });

        // Top bar, then presenter, then views, then the first load, so each hook can use what the
        // earlier ones set up.
        initTopBar();
        initPresenter();
        initView();
        loadData();
    }

    protected void initTopBar() {
    }

    protected abstract void initPresenter();

    protected abstract void initView();

    protected abstract void loadData();

    protected abstract void onReloadData();

    public void showLoadingView() {
        showOnly(loadingView);
    }

    public void showReloadView() {
        showOnly(reloadView);
    }

    public void showContentView() {
        showOnly(null);
    }

    /**
     * Shows the given state view alone in its container, or (with null) every view of the
     * container but the two state views.
     */
    private void showOnly(View stateView) {
        // The container is the loading view's parent; the reload view is expected in the same one.
        ViewGroup container = (ViewGroup) loadingView.getParent();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            boolean visible;
            if (stateView != null) {
                visible = child == stateView;
            } else {
                // Content mode: in a container holding loading, reload and a list, only the list
                // ends VISIBLE and the two state views end GONE.
                visible = child != loadingView && child != reloadView;
            }
            child.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
