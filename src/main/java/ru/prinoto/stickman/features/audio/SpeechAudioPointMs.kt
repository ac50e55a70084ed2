/*
 * Pairs a text line with its start offset in the mix, in milliseconds.
 */
package ru.prinoto.stickman.features.audio

import lansatro.test_sound.net.TextLine

data class SpeechAudioPointMs(val textLine: TextLine, val offsetMs: Long) {
}
