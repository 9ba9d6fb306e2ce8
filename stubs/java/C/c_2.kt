// Stand-in for two shrunk classes under the name C.c_2: the view-model provider (store, factory, extras), which hands
// on to the real androidx ViewModelProvider, and ML Kit's log-event builder (kind, flag) with its details N.
package C

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras

class c_2 {
    @JvmField
    var N: Any? = null

    private var provider: ViewModelProvider? = null

    constructor(kind: Int, flag: Boolean)

    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, defaultCreationExtras: CreationExtras) {
        provider = ViewModelProvider(store, factory, defaultCreationExtras)
    }

    /** The view model kept in the store under [key], made by the factory the first time. */
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> q(modelClass: kotlin.jvm.internal.d, key: String): T =
        provider!!.get(key, modelClass.i as Class<T>)
}
