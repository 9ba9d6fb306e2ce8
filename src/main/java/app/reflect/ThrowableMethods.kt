/*
 * Finds Throwable's public addSuppressed(Throwable) method by reflection once, when the companion
 * initializes. If no such method exists, it stores null, so callers must check before invoking it.
 */
package app.reflect

import java.lang.reflect.Method

abstract class ThrowableMethods {
    companion object {
        @JvmField
        val addSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            addSuppressedMethod = run {
                var index = 0
                while (index < methods.size) {
                    val method = methods[index]
                    if (method.name == "addSuppressed") {
                        val parameterTypes = method.parameterTypes
                        // singleOrNull returns null for zero or several parameters, so only a
                        // one-argument overload whose parameter is exactly Throwable matches.
                        val parameterType = parameterTypes.singleOrNull()
                        if (parameterType == Throwable::class.java) {
                            return@run method
                        }
                    }
                    index++
                }
                // Reached only when no method passed both checks.
                null
            }
            // getSuppressed is looked up as well, but the result is not kept
            for (i in methods.indices) {
                if (methods[i].name == "getSuppressed") {
                    break
                }
            }
        }
    }
}
