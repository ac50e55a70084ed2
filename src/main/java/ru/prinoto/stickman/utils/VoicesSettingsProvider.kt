/*
 * Supplies the voices URL as whatever Endpoints.get returns for "voices".
 */
package ru.prinoto.stickman.utils

import com.lansatro.commons.utils.Endpoints
import lansatro.test_sound.AudioSettings

class VoicesSettingsProvider: AudioSettings {
    override fun voicesUrl(): String = Endpoints.get("voices")
}
