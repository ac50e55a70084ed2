/*
 * Holds an id with its start offset in milliseconds.
 */
package ru.prinoto.stickman.features.audio

data class GeneralAudioPointMs(val id: String, val offsetMs: Long) {
}
