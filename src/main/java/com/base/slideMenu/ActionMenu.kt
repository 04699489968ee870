package com.base.slideMenu

/**
 * The action menu that an NMenuHost offers its pages. No host offers one yet, and no page asks it
 * for anything, so the type has no members.
 */
interface ActionMenu
