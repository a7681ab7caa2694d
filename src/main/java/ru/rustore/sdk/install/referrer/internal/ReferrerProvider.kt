/*
 * Talks to the store app's install referrer service over a bound AIDL interface, opening a fresh
 * binding for every fetch or send. The service component is found by its intent action among the
 * installed services. The binder arrives on the connection callback and is handed to the waiting
 * caller through a one-slot queue.
 */
package ru.rustore.sdk.install.referrer.internal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import ru.rustore.sdk.core.exception.RuStoreException
import ru.rustore.sdk.core.util.findRuStoreServiceComponentName
import ru.vk.store.sdk.lib.install.referrer.aidl.InstallReferrerProvider

/**
 * Calls the install referrer service of the store app. Each call binds the service, waits on the
 * calling thread at most [CONNECTION_TIMEOUT_SECONDS] for the connection and unbinds afterwards,
 * so it must not run on the main thread.
 */
public class ReferrerProvider(private val context: Context) {

    /** The referrer JSON that the store app holds for this app, or null. */
    fun fetch(): String? = withService { it.getInstallReferrer(context.packageName) }

    fun send(eventName: String, params: Map<String, String>) {
        withService { it.sendEvent(context.packageName, eventName, params) }
    }

    private fun <T> withService(call: (InstallReferrerProvider) -> T): T {
        val intent = Intent(ACTION)
        // If no matching installed service is found, the store is absent, and the call fails with
        // RuStoreException before any binding is tried.
        intent.component = context.packageManager
            .queryIntentServices(intent, 0)
            .findRuStoreServiceComponentName()
            ?: throw RuStoreException("The store's install referrer service is not available")
        // A capacity of one is enough: offer on a full queue just returns false, so a repeated
        // connection callback does not block.
        val binders = ArrayBlockingQueue<IBinder>(1)
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                binders.offer(service)
            }

            override fun onServiceDisconnected(name: ComponentName) = Unit
        }
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                throw RuStoreException("The store's install referrer service cannot be bound")
            }
            // poll returns null after ten seconds without a connection, which turns a hung bind
            // into an exception instead of an endless wait.
            val binder = binders.poll(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                ?: throw RuStoreException("The store's install referrer service did not connect")
            return call(InstallReferrerProvider.Stub.asInterface(binder))
        } finally {
            // Unbinding in finally releases the service after a success, a timeout or a failing
            // call alike.
            context.unbindService(connection)
        }
    }

    private companion object {
        const val ACTION = "ru.vk.store.sdk.install.referrer.InstallReferrerProvider"
        const val CONNECTION_TIMEOUT_SECONDS = 10L
    }
}
