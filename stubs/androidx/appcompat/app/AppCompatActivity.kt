// Stand-in for androidx.appcompat (served only by Google's Maven, not here): the activity base.
package androidx.appcompat.app

import android.app.Activity

/**
 * Extends Activity directly, unlike AndroidX, where AppCompatActivity builds on FragmentActivity.
 */
open class AppCompatActivity : Activity()
