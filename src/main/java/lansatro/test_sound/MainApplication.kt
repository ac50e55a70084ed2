/*
 * Sets up the application by storing itself as a static instance and starting Koin with one
 * module. That module binds the speech provider, credentials storage, context and speech
 * repository as singletons.
 */
package lansatro.test_sound

import android.app.Application
import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import lansatro.test_sound.data.CredentialsStorageImpl
import lansatro.test_sound.data.LocalSpeechRepositoryImpl
import lansatro.test_sound.data.SpeechRepository
import lansatro.test_sound.net.CredentialsStorage
import lansatro.test_sound.net.SpeechAudioProvider
import lansatro.test_sound.net.azure.AzureAudioProvider

class MainApplication : Application() {
    companion object {
        /**
         * Assigned in onCreate; calling getInstance earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: MainApplication

        @JvmStatic
        fun getInstance(): MainApplication = instance
    }

    /**
     * Each single is created once, on its first request, and then shared.
     */
    private val appModule = module {
        single<SpeechAudioProvider> { AzureAudioProvider() }
        single<CredentialsStorage> { CredentialsStorageImpl() }
        single<Context> { this@MainApplication }
        single<SpeechRepository> { LocalSpeechRepositoryImpl(this@MainApplication) }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Koin can be started only once per process; a second startKoin throws.
        GlobalContext.startKoin {
            androidLogger()
            androidContext(this@MainApplication)
            modules((appModule))
        }
    }
}
