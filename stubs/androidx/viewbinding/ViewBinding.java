// Stand-in for androidx.viewbinding (served only by Google's Maven, not here).
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
