// Stand-in for the shrunk default of ViewModelProvider.Factory.create(KClass, extras): hands on to the Java-class form.
package factories

import androidx.lifecycle.Q_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

object FactoryDefaults {
    @JvmStatic
    fun create(factory: Q_2, modelClass: kotlin.jvm.internal.d, extras: CreationExtras): ViewModel =
        factory.l(modelClass.i, extras)
}
