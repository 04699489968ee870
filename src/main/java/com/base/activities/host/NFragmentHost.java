package com.base.activities.host;

import com.base.navigation.NavigationManager;

/**
 * Base host contract; AppFragmentHost extends it with the action bar and the api.
 */
public interface NFragmentHost {
    NavigationManager getNavigationManager();
}
