/*
 * Gives a hosted page its host's custom action bar and API object, beyond NFragmentHost.
 */
package com.base.activities.host;

import com.base.actionBar.CustomActionBar;
import com.base.api.Api;

public interface AppFragmentHost extends NFragmentHost {
    CustomActionBar getActionBar_2();

    Api getApi();

}
