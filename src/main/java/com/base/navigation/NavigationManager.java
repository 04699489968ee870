package com.base.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Keeps the pages (fragments) of a host in one container. The root page has no back-stack entry;
 * every page shown on top of it with a back-stack entry is taken off again by goBack, so back
 * leads through the pages in the order they were shown.
 */
public class NavigationManager {
    private FragmentManager mFragmentManager;
    private final int mContainerId;

    public NavigationManager(FragmentManager fragmentManager, int containerId) {
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
    }

    /**
     * The page in the container, or null before the first page is shown.
     */
    public Fragment getActivePage() {
        if (mFragmentManager == null) return null;
        return mFragmentManager.findFragmentById(mContainerId);
    }

    public void showPage(Fragment page) {
        showPage(page, true, true, false);
    }

    public void showPage(Fragment page, boolean hasAnimation) {
        showPage(page, hasAnimation, true, false);
    }

    /**
     * Shows page on top of the active page. With addToBackStack, goBack returns to the page below;
     * with removeCurrentPage, the active page is taken off first, so back skips it.
     */
    public void showPage(Fragment page, boolean hasAnimation, boolean addToBackStack, boolean removeCurrentPage) {
        if (mFragmentManager == null || mFragmentManager.isDestroyed()) return;
        if (removeCurrentPage && mFragmentManager.getBackStackEntryCount() > 0) {
            pop(0);
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (hasAnimation) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        transaction.replace(mContainerId, page);
        if (addToBackStack) {
            transaction.addToBackStack(page.getClass().getName());
        }
        commit(transaction);
    }

    /**
     * Clears every page and makes page the only one, so back from it leaves the host.
     */
    public void changeRootPage(Fragment page, boolean hasAnimation) {
        if (mFragmentManager == null || mFragmentManager.isDestroyed()) return;
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            pop(FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (hasAnimation) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        transaction.replace(mContainerId, page);
        commit(transaction);
    }

    /**
     * Takes the active page off and shows the one below it. Returns false, doing nothing, on the
     * root page.
     */
    public boolean goBack() {
        if (mFragmentManager == null || mFragmentManager.isDestroyed()) return false;
        if (mFragmentManager.getBackStackEntryCount() == 0) return false;
        pop(0);
        return true;
    }

    public void addOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener listener) {
        if (mFragmentManager != null) {
            mFragmentManager.addOnBackStackChangedListener(listener);
        }
    }

    /**
     * Called when the host is destroyed; afterwards the manager shows nothing and has no page.
     */
    public void terminate() {
        mFragmentManager = null;
    }

    /**
     * Takes the top page off (flags 0) or all pages above the root (POP_BACK_STACK_INCLUSIVE); at
     * once, unless the host has saved its state, when nothing is taken off, as the fragment
     * manager cannot pop then.
     */
    private void pop(int flags) {
        if (mFragmentManager.isStateSaved()) {
            return;
        } else {
            mFragmentManager.popBackStackImmediate(null, flags);
        }
    }

    /**
     * Pages may be shown after the host saved its state (an answer from the server arriving late);
     * the change is kept rather than thrown away. It is applied at once, so activePage already
     * gives the new page.
     */
    private void commit(FragmentTransaction transaction) {
        transaction.commitAllowingStateLoss();
        if (!mFragmentManager.isStateSaved()) {
            mFragmentManager.executePendingTransactions();
        }
    }
}
