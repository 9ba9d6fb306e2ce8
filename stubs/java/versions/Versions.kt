// Stand-ins for Play services' shrunk dynamite-module version pieces (versions.*): a module's version bundled with
// the app (local) and in the Play services package (remote), and the choice between them.
package versions

import android.content.Context
import android.content.pm.PackageManager

class VersionInfo {
    @JvmField
    var localVersion = 0

    @JvmField
    var remoteVersion = 0

    /** 0 none, -1 local, 1 remote. */
    @JvmField
    var selection = 0
}

interface VersionSource {
    fun localVersion(context: Context, module: String): Int

    fun remoteVersion(context: Context, module: String, flag: Boolean): Int
}

interface VersionPolicy {
    fun resolveVersion(context: Context, module: String, provider: VersionSource): VersionInfo
}

object ModuleVersions {
    /** MODULE_VERSION of the module's descriptor class in the app, 0 when the app has none. */
    @JvmStatic
    fun localVersion(context: Context, module: String): Int = descriptorVersion(context.classLoader, module)

    /** The same in the Play services package, 0 when it is not installed or lacks the module. */
    @JvmStatic
    fun remoteVersion(context: Context, module: String, flag: Boolean): Int = try {
        val gms = context.createPackageContext(
            "com.google.android.gms", Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY
        )
        descriptorVersion(gms.classLoader, module)
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }

    private fun descriptorVersion(loader: ClassLoader, module: String): Int = try {
        Class.forName("com.google.android.gms.dynamite.descriptors.$module.ModuleDescriptor", false, loader)
            .getDeclaredField("MODULE_VERSION").getInt(null)
    } catch (e: ReflectiveOperationException) {
        0
    }
}
