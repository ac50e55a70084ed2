/*
 * Declares a private Context extension that gives a DataStore of the cached audio list, kept in
 * the named file and read and written through AudioFilesSerializer.
 */
@file:JvmName("TestDatastoreActivityKt")

package lansatro.test_sound

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import test_sound.app.main.AudioFiles
import lansatro.test_sound.data.AudioFilesSerializer

private const val DATA_STORE_FILE_NAME = "local_audio_z.pb"
private val Context.userPreferencesStore: DataStore<AudioFiles.CachedAudioList> by dataStore(
    fileName = DATA_STORE_FILE_NAME,
    serializer = AudioFilesSerializer
)
