/*
 * Runs the ffmpeg binary packaged as libffmpeg.so in the app's native library directory as a
 * background command, with the caller's arguments after -nostdin. Each output line goes to a
 * callback. Lines that fit ffmpeg's progress status format are split into trimmed fields and
 * logged. Every other line is logged and added to a local buffer. The callback returns true in
 * every path, and the finish handler is empty.
 */
package lansatro.test_sound.executor

import android.util.Log
import java.io.File
import java.util.regex.Matcher
import java.util.regex.Pattern
import lansatro.test_sound.MainApplication
import lansatro.test_sound.utils.CommandExecutor

class FFmpegExecutor {
    private val TAG = "FFmpegExecutor"

    fun run(run: String) {
        // Converted INFO FFmpeg command line to a RegEx Pattern.
        val pattern = Pattern.compile("frame=(.+) fps=(.+) q=(.+) L?size=(.+) time=(.+) bitrate=(.+) speed=(.+)")

        var logs = StringBuilder()
        val networkLibraryDir = File(MainApplication.getInstance().applicationInfo.nativeLibraryDir + "/libffmpeg.so")

        // The -nostdin flag stops ffmpeg from reading interactive input on standard input.
        val fullCommand = "${networkLibraryDir.absolutePath} -nostdin ${run}"
        CommandExecutor.executeInBackground(fullCommand, object : CommandExecutor.ProgressCallback {

            override fun onProgress(timeSinceStarted: Long, line: String?): Boolean {
                if (line != null) {
                    val matcher : Matcher = pattern.matcher(line)

                    // matches() needs the whole line to fit, e.g. "frame=  10 fps=0.0 q=-1.0
                    // Lsize=  256kB time=00:00:01.00 bitrate=2097.2kbits/s speed=2x". The optional
                    // L lets the final summary line match as well.
                    if (matcher.matches()) {
                        // Trimming with it <= ' ' drops the padding spaces that ffmpeg places
                        // after each "=".
                        val frame: String = matcher.group(1).trim { it <= ' ' }
                        val fps: String = matcher.group(2).trim { it <= ' ' }
                        val q: String = matcher.group(3).trim { it <= ' ' }
                        var size: String = matcher.group(4).trim { it <= ' ' }
                        val time: String = matcher.group(5).trim { it <= ' ' }
                        val bitrate: String = matcher.group(6).trim { it <= ' ' }
                        val speed: String = matcher.group(7).trim { it <= ' ' }

                        Log.d("!!!", "onProgress($timeSinceStarted), matches: frame=$frame, fps=$fps, q=$q, size=$size, time=$time, bitrate=$bitrate, speed=$speed")
                        return true
                    }

                    // Progress lines have already returned, so only other output is buffered here.
                    logs.append(line)
                    logs.append("\n")

                    Log.d("!!!", "onProgress($timeSinceStarted), line = $line")

                    if (line.contains("Permission denied")) {
                    }
                }
                return true
            }

            override fun onFinish() {
            }
        })
    }

}
