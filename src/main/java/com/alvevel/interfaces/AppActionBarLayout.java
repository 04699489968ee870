/*
 * Lets callers get the action bar controller that an implementing class holds.
 */
package com.alvevel.interfaces;

import com.base.actionBar.AppActionBarController;

public interface AppActionBarLayout {
    AppActionBarController getActionBarController();
}
