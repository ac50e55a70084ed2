/*
 * Builds one Koin module that binds the speech, viseme, credentials, speech-repository and
 * audio-settings interfaces to concrete classes, then starts the global Koin container with it.
 * The Context passed to start is both registered as a singleton and handed straight to the local
 * speech repository.
 */
package ru.prinoto.stickman

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.GlobalContext
import ru.prinoto.stickman.utils.VoicesSettingsProvider
import lansatro.test_sound.AudioSettings
import lansatro.test_sound.data.CredentialsStorageImpl
import lansatro.test_sound.data.LocalSpeechRepositoryImpl
import lansatro.test_sound.data.SpeechRepository
import lansatro.test_sound.net.CredentialsStorage
import lansatro.test_sound.net.SpeechAudioProvider
import lansatro.test_sound.net.VisemeProvider
import lansatro.test_sound.net.azure.AzureAudioProvider

class KoinModules {

    fun start(ctx: Context) {
        val module = org.koin.dsl.module {
            // Each single block builds its own instance, so the speech-audio and viseme bindings
            // resolve to two separate AzureAudioProvider objects, not one shared one.
            single<SpeechAudioProvider> { AzureAudioProvider() }
            single<VisemeProvider> { AzureAudioProvider() }
            single<CredentialsStorage> { CredentialsStorageImpl() }
            single<Context> { ctx }
            single<SpeechRepository> { LocalSpeechRepositoryImpl(ctx) }
            single<AudioSettings> { VoicesSettingsProvider() }
        }

        // GlobalContext.startKoin starts the global container, so start is meant to be called once
        // per process.
        GlobalContext.startKoin {
            androidLogger()
            androidContext(ctx)
            modules(module)
        }
    }
}
