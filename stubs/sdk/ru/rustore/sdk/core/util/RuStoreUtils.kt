// Stand-in for the maker's core library (not served): finding the store app on the device.
package ru.rustore.sdk.core.util

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

private const val STORE_PACKAGE_NAME = "ru.vk.store"

public object RuStoreUtils {
    public fun isRuStoreInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(STORE_PACKAGE_NAME, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/** The store app's entry among the resolved services, else null. */
public fun List<ResolveInfo>.findRuStoreServiceComponentName(): ComponentName? =
    firstOrNull { it.serviceInfo?.packageName == STORE_PACKAGE_NAME }
        ?.serviceInfo
        ?.let { ComponentName(it.packageName, it.name) }
