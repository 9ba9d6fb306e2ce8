// Stand-in for the shrunk plain view model that MultiDispatcher's factory makes.
package viewmodels

import androidx.lifecycle.ViewModel

class DefaultViewModel : ViewModel()
