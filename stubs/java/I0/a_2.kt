// Stand-in for the shrunk CreationExtras holder: L is the real CreationExtras.Empty.
package I0

import androidx.lifecycle.viewmodel.CreationExtras

object a_2 {
    @JvmField
    val L: CreationExtras = CreationExtras.Empty
}
