// Stand-in for Play services' shrunk library-version lookup (z1.m_2.c.a): the "version" in <library>.properties
// on the class path, "UNKNOWN" when there is none.
package z1

import java.util.Properties

class m_2 {
    fun a(library: String): String =
        m_2::class.java.getResourceAsStream("/$library.properties")?.use { Properties().apply { load(it) }.getProperty("version") }
            ?: "UNKNOWN"

    companion object {
        @JvmField
        val c = m_2()
    }
}
