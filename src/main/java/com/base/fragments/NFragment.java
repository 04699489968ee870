package com.base.fragments;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.base.activities.host.NFragmentHost;
import com.base.api.Api;
import com.base.navigation.NavigationManager;

/**
 * Base page of the app. It is shown by the navigation manager of its host activity, which it
 * reaches through mPageFragmentHost once attached. A page shows the action bar unless it says
 * otherwise (setHasActionbar(false) or an override of isHasActionbar).
 */
public abstract class NFragment extends Fragment {
    /** The host activity, when it is a navigation host; null before attach. */
    protected NFragmentHost mPageFragmentHost;
    private boolean mHasActionbar = true;
    private Api mApi;

    /** The layout of the page's content. */
    public abstract int getLayoutRes();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof NFragmentHost) {
            mPageFragmentHost = (NFragmentHost) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPageFragmentHost = null;
    }

    /** The navigation of the host, or null while the page is not attached to a host. */
    public NavigationManager getNavigationManager() {
        return mPageFragmentHost != null ? mPageFragmentHost.getNavigationManager() : null;
    }

    public boolean isHasActionbar() {
        return mHasActionbar;
    }

    /** The same flag, for the callers that name it hasActionbar. */
    public boolean getHasActionbar() {
        return isHasActionbar();
    }

    public void setHasActionbar(boolean hasActionbar) {
        mHasActionbar = hasActionbar;
    }

    /** The Api the page's requests go through; BaseAppFragment takes it from its host. */
    public Api getApi() {
        return mApi;
    }

    public void setApi(Api api) {
        mApi = api;
    }

    /** The activity the page is attached to, or null when it is not attached. */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
