package com.base.toolbox;

import com.base.activities.NActivity;
import com.base.navigation.NavigationManager;

/**
 * The navigation of one activity: its pages go into the activity's content layout (containerId).
 */
public class AppNavigationManager extends NavigationManager {
    public AppNavigationManager(NActivity activity, int containerId) {
        super(activity.getSupportFragmentManager(), containerId);
    }
}
