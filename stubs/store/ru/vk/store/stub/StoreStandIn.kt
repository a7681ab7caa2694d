// Stand-in for the store app's install referrer service, for tests and the example only: it
// answers from the referrer JSON put in per package and records every event that it receives.
package ru.vk.store.stub

import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.vk.store.sdk.lib.install.referrer.aidl.InstallReferrerProvider

open class StoreStandIn : InstallReferrerProvider.Stub() {
    data class Event(val packageName: String?, val name: String?, val params: Map<*, *>?)

    /** Referrer JSON by package name; a package without one gets null. */
    val referrers = ConcurrentHashMap<String, String>()
    val events = CopyOnWriteArrayList<Event>()

    override fun getInstallReferrer(packageName: String?): String? = referrers[packageName]

    override fun sendEvent(packageName: String?, eventName: String?, params: MutableMap<Any?, Any?>?) {
        events += Event(packageName, eventName, params?.toMap())
    }

    fun events(name: String): List<Event> = events.filter { it.name == name }

    /** Installs the store's package with a service for the referrer action, which binds to this. */
    fun install(): StoreStandIn = apply {
        val application = RuntimeEnvironment.getApplication()
        val component = ComponentName(PACKAGE_NAME, "$PACKAGE_NAME.InstallReferrerService")
        shadowOf(application.packageManager).run {
            installPackage(PackageInfo().apply { packageName = PACKAGE_NAME })
            addServiceIfNotPresent(component)
            addIntentFilterForService(component, IntentFilter(ACTION))
        }
        shadowOf(application).setComponentNameAndServiceForBindService(component, this)
    }

    companion object {
        const val PACKAGE_NAME = "ru.vk.store"
        const val ACTION = "ru.vk.store.sdk.install.referrer.InstallReferrerProvider"
    }
}
