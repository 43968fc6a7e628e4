// Stand-in for the kotterknife library's bindView, which no registry serves: only the form that the
// app calls, an Activity's view looked up by id on first use and kept.
package kotterknife

import android.app.Activity
import android.view.View

fun <V : View> Activity.bindView(id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { findViewById<V>(id) }
