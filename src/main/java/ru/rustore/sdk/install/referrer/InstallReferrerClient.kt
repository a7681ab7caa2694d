/*
 * Exposes the install referrer API to apps. Each public call builds a reactive Single chain from
 * helpers bound to one shared InstallReferrerController, asks for it to run on the IO dispatcher,
 * and passes its outcome into a Task through the provider that Task.create returns. The two
 * referrer methods share the same source, logging and lookup stages and differ only in how the
 * service DTO is mapped into the public model. Constructing the client builds its dependencies
 * from the application context and schedules the background job at once, so every new instance has
 * that side effect.
 */
package ru.rustore.sdk.install.referrer

import android.content.Context
import android.content.Intent

import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.core.util.findRuStoreServiceComponentName
import ru.rustore.sdk.core.util.RuStoreUtils
import ru.rustore.sdk.install.referrer.internal.DependencyContainer
import ru.rustore.sdk.install.referrer.internal.FsaEventSender
import ru.rustore.sdk.install.referrer.internal.FsaEventSuccessHandler
import ru.rustore.sdk.install.referrer.internal.FsaEventSource
import ru.rustore.sdk.install.referrer.internal.InstallReferrerController
import ru.rustore.sdk.install.referrer.internal.InstallReferrerMapper
import ru.rustore.sdk.install.referrer.internal.InstallReferrerV2Mapper
import ru.rustore.sdk.install.referrer.internal.ReferrerLookupFlatMapper
import ru.rustore.sdk.install.referrer.internal.ReferrerSource
import ru.rustore.sdk.install.referrer.internal.ReferrerSuccessLogger
import ru.rustore.sdk.install.referrer.internal.presentation.VkrEventSenderJobService
import ru.rustore.sdk.install.referrer.model.FsaEvent
import ru.rustore.sdk.install.referrer.model.InstallReferrer
import ru.rustore.sdk.install.referrer.model.InstallReferrerV2
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.doOnSuccess
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.single.subscribeOn
import ru.vk.store.sdk.lib.install.referrer.aidl.model.InstallReferrer as InstallReferrerDto

/**
 * Клиент для получения реферальных данных установки с RuStore.
 *
 * @param context - контекст приложения.
 */
public class InstallReferrerClient(context: Context) {
    /**
     * The container is built from the application context, so the client keeps no reference to an
     * Activity passed in. Every dependency below is taken from it.
     */
    private val serviceLocator: DependencyContainer = DependencyContainer.create(context.applicationContext)

    private val applicationContext: Context = context.applicationContext

    /**
     * Because .value is read during construction, the controller exists before the init block
     * schedules the job. Every chain this client builds then shares it.
     */
    private val installReferrerController: InstallReferrerController = serviceLocator.installReferrerController.value
    private val installReferrerMapper: InstallReferrerMapper = serviceLocator.installReferrerMapper.value
    private val installReferrerV2Mapper: InstallReferrerV2Mapper = serviceLocator.installReferrerV2Mapper.value

    init {
        // Nothing else starts the background job that proxies the referrer.
        installReferrerController.schedule(InstallReferrerController.VKR_EVENT_JOB_ID, VkrEventSenderJobService::class.java)
    }

    /**
     * Получить отладочную информацию о состоянии клиента установочного реферера.
     *
     * @return строку с отладочной информацией о состоянии клиента.
     */
    public fun getDebugInfo(): String = buildString {
        // isReferrerServiceAvailable repeats this installation check. Each line reports the state
        // at the moment getDebugInfo is called.
        val isRuStoreInstalled = RuStoreUtils.isRuStoreInstalled(applicationContext)
        val isServiceAvailable = isReferrerServiceAvailable()

        appendLine("InstallReferrerClient debug info:")
        appendLine("  RuStore installed: $isRuStoreInstalled")
        appendLine("  Service available: $isServiceAvailable")
        appendLine("  App package: ${applicationContext.packageName}")
    }

    /**
     * Получение установочного реферера.
     *
     * @return задача, которая вернет [InstallReferrer] с данными установки.
     */
    public fun getInstallReferrer(): Task<InstallReferrer> {
        // Task.create yields the task handed to the caller and a provider that completes it. Only
        // the subscription below calls the provider.
        val (task, provider) = Task.create<InstallReferrer>()
        installReferrerController.run {
            // The stages run in order. The source obtains the data, and the logger observes the
            // success value without changing it. The flat-mapper then produces the service DTO
            // that the map step receives. subscribeOn requests that the subscription work happen
            // on the IO dispatcher.
            val disposable = Single.create(ReferrerSource(installReferrerController))
                .doOnSuccess(ReferrerSuccessLogger(installReferrerController))
                .flatMap(ReferrerLookupFlatMapper(installReferrerController))
                .subscribeOn(Dispatchers.io)
                .map { referrer: InstallReferrerDto? ->
                    if (referrer != null) {
                        // Missing text fields become empty strings and missing timestamps become
                        // 0L, so a DTO with only some fields set still maps. versionCode and the
                        // utm fields pass through unchanged, null included.
                        InstallReferrer(
                            referrer.packageName ?: "",
                            referrer.referrerId ?: "",
                            referrer.receivedTimestamp ?: 0L,
                            referrer.installAppTimestamp ?: 0L,
                            referrer.versionCode,
                            referrer.utmSource,
                            referrer.utmMedium,
                            referrer.utmCampaign,
                            referrer.utmGroup,
                            referrer.utmBanner,
                            referrer.utmContent,
                            referrer.utmTerm
                        )
                    } else {
                        // A null DTO is not an error here. It reaches onSuccess, and the task
                        // completes successfully with a null value.
                        null
                    }
                }
                .subscribe(
                    onError = { error: Throwable -> provider.setTaskErrorResult(error) },
                    onSuccess = { referrer -> provider.setTaskSuccessResult(referrer) }
                )

            // The subscription is disposed when the task completes, so the chain is released once
            // the result has been delivered.
            task.addOnCompletionListener { disposable.dispose() }
        }
        // The task is returned at once, and its result arrives later through the provider.
        return task
    }

    /**
     * Получение установочного реферера V2.
     *
     * @return задача, которая вернет [InstallReferrerV2] с данными установки.
     */
    public fun getInstallReferrerV2(): Task<InstallReferrerV2> {
        // This chain is the same as in getInstallReferrer up to the map step. Only the conversion
        // into InstallReferrerV2 differs.
        val (task, provider) = Task.create<InstallReferrerV2>()
        installReferrerController.run {
            // For example, a receivedTimestamp of 12345 ms with a null clickTimestampServerSeconds
            // gives 12 for both the received and click fields, because integer division drops the
            // 345 ms. A non-null server value such as 10 is used as is, without division.
            val disposable = Single.create(ReferrerSource(installReferrerController))
                .doOnSuccess(ReferrerSuccessLogger(installReferrerController))
                .flatMap(ReferrerLookupFlatMapper(installReferrerController))
                .subscribeOn(Dispatchers.io)
                .map { referrer: InstallReferrerDto? ->
                    if (referrer != null) {
                        // Временные метки из миллисекунд переводятся в секунды;
                        // серверные значения заменяются локальными, если их нет.
                        InstallReferrerV2(
                            referrer.referrerId ?: "",
                            referrer.receivedTimestamp?.let { it / 1000L } ?: 0L,
                            referrer.installAppTimestamp?.let { it / 1000L } ?: 0L,
                            referrer.clickTimestampServerSeconds
                                ?: (referrer.receivedTimestamp?.let { it / 1000L } ?: 0L),
                            referrer.installBeginTimestampServerSeconds
                                ?: (referrer.installAppTimestamp?.let { it / 1000L } ?: 0L),
                            referrer.isGooglePlayInstant,
                            referrer.isFromRuStore
                        )
                    } else {
                        // As in the first referrer method, a null DTO completes the task
                        // successfully with null.
                        null
                    }
                }
                .subscribe(
                    onError = { error: Throwable -> provider.setTaskErrorResult(error) },
                    onSuccess = { referrer -> provider.setTaskSuccessResult(referrer) }
                )

            // The subscription is disposed when the task completes, as in getInstallReferrer.
            task.addOnCompletionListener { disposable.dispose() }
        }
        return task
    }

    /**
     * Проверка доступности сервиса установочного реферера.
     *
     * @return true, если RuStore установлен и сервис установочного реферера найден.
     */
    public fun isReferrerServiceAvailable(): Boolean {
        // Checking installation first skips the package manager query when RuStore is absent.
        if (!RuStoreUtils.isRuStoreInstalled(applicationContext)) {
            return false
        }

        // The action string is the only filter, and flags 0 adds no extra query options. A
        // non-null result from findRuStoreServiceComponentName counts as available.
        val intent = Intent("ru.vk.store.sdk.install.referrer.InstallReferrerProvider")

        // Any exception from the query or the lookup is turned into false instead of reaching the
        // caller.
        return runCatching {
            applicationContext
                .packageManager
                .queryIntentServices(intent, 0)
                .findRuStoreServiceComponentName() != null
        }.getOrDefault(false)
    }


    /**
     * Отправка FSA события.
     *
     * @param fsaEvent - событие для отправки.
     * @return задача, которая вернет пустой ответ об успехе.
     */
    public fun sendFsaEvent(fsaEvent: FsaEvent): Task<Unit> {
        // Unlike the referrer methods, this chain starts with Single.from over an FsaEventSource.
        val (task, provider) = Task.create<Unit>()
        installReferrerController.run {
            // The same event goes to both the source and the sender. The success handler runs only
            // after the sender succeeds, and a failure in either stage skips it and reaches
            // onError.
            val disposable = Single.from(FsaEventSource(installReferrerController, fsaEvent))
                .flatMap(FsaEventSender(installReferrerController, fsaEvent))
                .doOnSuccess(FsaEventSuccessHandler(installReferrerController))
                .subscribeOn(Dispatchers.io)
                .subscribe(
                    onError = { error: Throwable -> provider.setTaskErrorResult(error) },
                    onSuccess = { _: Unit -> provider.setTaskSuccessResult(Unit) }
                )

            // The subscription is disposed on completion, so no work outlives the returned task.
            task.addOnCompletionListener { disposable.dispose() }
        }
        return task
    }
}
