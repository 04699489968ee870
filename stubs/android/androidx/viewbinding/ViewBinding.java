/*
 * Stand-in for ViewBinding of androidx.databinding:viewbinding, not served here. Balloon's own generated
 * layout bindings implement it; it holds the one member that they give.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
