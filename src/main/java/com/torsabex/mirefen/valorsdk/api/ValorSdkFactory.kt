/*
 * Builds ValorSdk instances from an SdkConfig. A Retrofit client gets timeouts, the config headers
 * and optional body logging, and backs a DynamicApi-based ValorRepository. Cloud mode wraps that
 * repository, while local mode builds from the config context. getOrCreate and override share one
 * cached instance, which create never reads or writes.
 */
package com.torsabex.mirefen.valorsdk.api

import com.torsabex.mirefen.valorsdk.data.ValorRepository
import com.torsabex.mirefen.valorsdk.model.SdkConfig
import com.torsabex.mirefen.valorsdk.utils.LogUtils
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * ValorSdk 创建入口：
 * 无论 Cloud / Local，均先初始化统一的 ValorRepository。
 * - Cloud: baseUrl=cloudBaseUrl
 * - Local: baseUrl=localBaseUrl
 * 两者均挂载动态头拦截器。
 */
object ValorSdkFactory {

    /**
     * Read outside the lock in getOrCreate, so a write from one thread must be visible to others.
     */
    @Volatile
    private var cached: ValorSdk? = null

    /**
     * 创建新的 ValorSdk 实例（不会复用缓存）
     */
    fun create(
        isCloud: Boolean,
        cfg: SdkConfig,
        enableLogs: Boolean = false
    ): ValorSdk {
        val retrofit = buildRetrofit(isCloud, cfg, enableLogs)
        val dynamicApi = retrofit.create(DynamicApi::class.java)
        val repo = ValorRepository(dynamicApi)
        LogUtils.init(enableLogs)
        return if (isCloud) {
            CloudValorSdk(repo)
        } else {
            // Local mode requires cfg.context; a null context throws here.
            LocalValorSdk(cfg.context!!)
        }
    }

    /**
     * 获取或创建单例 ValorSdk（线程安全）
     * 多次调用不会重复创建 Retrofit，只会复用一个实例。
     */
    fun getOrCreate(
        isCloud: Boolean,
        cfg: SdkConfig,
        enableLogs: Boolean = false
    ): ValorSdk {
        // Only the first call builds; later calls return the cached SDK whatever arguments they
        // pass.
        return cached ?: synchronized(this) {
            cached ?: create(isCloud, cfg, enableLogs).also { cached = it }
        }
    }

    /**
     * 手动覆盖单例缓存
     */
    fun override(instance: ValorSdk) {
        // Affects later getOrCreate calls only, not instances already returned.
        cached = instance
    }

    private fun buildRetrofit(
        isCloud: Boolean,
        cfg: SdkConfig,
        enableLogs: Boolean
    ): Retrofit {
        // ✅ 统一处理 baseUrl，确保以 "/" 结尾
        val base = (if (isCloud) cfg.cloudBaseUrl else cfg.localBaseUrl)?.let { url ->
            if (url.endsWith("/")) url else "$url/"
        }

        val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(cfg.connectTimeoutSec, TimeUnit.SECONDS)
            .readTimeout(cfg.readTimeoutSec, TimeUnit.SECONDS)
            .writeTimeout(cfg.writeTimeoutSec, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                val original = chain.request()
                val builder = original.newBuilder()
                // addHeader appends, so a header already on the request gains a second value
                // instead of being replaced.
                for ((k, v) in cfg.headers) builder.addHeader(k, v)
                chain.proceed(builder.build())
            })
        if (enableLogs) {
            val logging = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
            clientBuilder.addInterceptor(logging)
        }

        return Retrofit.Builder()
            .baseUrl(base)
            .client(clientBuilder.build())
            .build()
    }
}
