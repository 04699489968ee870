/*
 * Lets a host hand out its ActionMenu to code that holds the host.
 */
package com.base.activities.host

import com.base.slideMenu.ActionMenu

interface NMenuHost {
	fun getActionMenu(): ActionMenu
}
