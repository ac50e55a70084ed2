/*
 * Converts the cached audio list protobuf message to and from bytes for an AndroidX DataStore,
 * which calls readFrom on load and writeTo on save.
 */
package lansatro.test_sound.data

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.google.protobuf.InvalidProtocolBufferException
import java.io.InputStream
import java.io.OutputStream
import test_sound.app.main.AudioFiles

internal object AudioFilesSerializer: Serializer<AudioFiles.CachedAudioList> {
    /**
     * DataStore hands out this empty protobuf instance when nothing has been stored yet.
     */
    override val defaultValue: AudioFiles.CachedAudioList = AudioFiles.CachedAudioList.getDefaultInstance()

    override suspend fun readFrom(input: InputStream): AudioFiles.CachedAudioList {
        try {
            return AudioFiles.CachedAudioList.parseFrom(input)
        } catch (exception: InvalidProtocolBufferException) {
            // Wrapping the parse failure in CorruptionException tells DataStore the stored bytes
            // are corrupt.
            throw CorruptionException("Cannot read proto.", exception)
        }
    }

    override suspend fun writeTo(t: AudioFiles.CachedAudioList, output: OutputStream) = t.writeTo(output)

}
