/*
 * Runs shell commands by starting one interpreter process, writing the commands to its stdin
 * between two echoed marker lines, and collecting its output lines. Every public entry point ends
 * in the list-based execute, and the background variants run it on a new thread. ProgressCallback
 * is polled on each loop pass, whether or not a line arrived, and can stop the process early. The
 * result holds the output lines without the markers, or null on failure.
 */
package com.lansatro.commons.utils

import android.os.Looper
import android.util.Log
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader

class CommandExecutor {

    companion object {
        private const val TAG = "CommandExecutor"
        /**
         * Echoed around the commands; lines that equal a marker are kept from the callback and the
         * output, and the loop stops at a line containing the end marker.
         */
        private const val CMD_START = "---start---"
        private const val CMD_END = "---end---"

        @JvmStatic
        @JvmOverloads
        fun executeSimpleInBackground(
            command: String,
            resultCallback: ResultCallback? = null,
            mainCommand: String = "sh",
            redirectErrorStream: Boolean = true,
        ) {
            // A new thread per call; resultCallback runs on that thread, not the main thread.
            Thread {
                val result = executeSimple(command, mainCommand, redirectErrorStream)
                resultCallback?.onResult(result)
            }.start()
        }

        @JvmStatic
        @JvmOverloads
        fun executeSimple(
            command: String,
            mainCommand: String = "sh",
            redirectErrorStream: Boolean = true,
        ): ArrayList<String>? {
            return execute(
                arrayListOf(command),
                object : ProgressCallback {
                    // Always returning true means this run ends only at the end marker or when the
                    // process exits.
                    override fun onProgress(timeSinceStarted: Long, line: String?): Boolean = true

                    override fun onFinish() {}
                },
                mainCommand,
                redirectErrorStream,
            )
        }

        @JvmStatic
        @JvmOverloads
        fun executeInBackground(
            command: String,
            progressCallback: ProgressCallback,
            resultCallback: ResultCallback? = null,
            mainCommand: String = "sh",
            redirectErrorStream: Boolean = true,
        ) {
            Thread {
                val result = execute(command, progressCallback, mainCommand, redirectErrorStream)
                resultCallback?.onResult(result)
            }.start()
        }

        @JvmStatic
        @JvmOverloads
        fun execute(
            command: String,
            progressCallback: ProgressCallback,
            mainCommand: String = "sh",
            redirectErrorStream: Boolean = true,
        ): ArrayList<String>? = execute(
            arrayListOf(command),
            progressCallback,
            mainCommand,
            redirectErrorStream,
        )

        @JvmStatic
        fun executeInBackground(
            commands: ArrayList<String>,
            progressCallback: ProgressCallback,
            resultCallback: ResultCallback? = null,
            mainCommand: String = "sh",
            redirectErrorStream: Boolean = true,
        ) {
            Thread {
                val result = execute(commands, progressCallback, mainCommand, redirectErrorStream)
                resultCallback?.onResult(result)
            }.start()
        }

        @JvmStatic
        fun execute(
            commands: ArrayList<String>,
            progressCallback: ProgressCallback,
            mainCommand: String = "sh",
            redirectErrorStream: Boolean = true,
        ): ArrayList<String>? {
            // The blocking reads and waitFor would stall the main thread, so the call is refused
            // there.
            if (Looper.myLooper() === Looper.getMainLooper()) {
                throw RuntimeException("Application attempted to execute a shell command from the main thread")
            }

            val output = ArrayList<String>()
            var success = true

            try {
                // The interpreter starts with no arguments and reads the commands from stdin; with
                // redirectErrorStream false, stderr is never read.
                val process = ProcessBuilder()
                    .command(mainCommand)
                    .redirectErrorStream(redirectErrorStream)
                    .start()
                val os = DataOutputStream(process.outputStream)
                val reader = BufferedReader(InputStreamReader(process.inputStream))

                var stoppedWithForce = false
                os.writeBytes("echo '$CMD_START'\n")
                os.flush()
                commands.forEach {
                    os.writeBytes("$it\n")
                    os.flush()
                }
                os.writeBytes("echo '$CMD_END'\n")
                // The exit line ends the interpreter after the end marker, so waitFor can return.
                os.writeBytes("exit\n")
                os.flush()

                val timeStarted = System.currentTimeMillis()
                var readAnyLine = false
                while (true) {
                    // Checking ready() avoids a blocking readLine, so the callback is still called
                    // with null while the process is silent; it could, for example, return false
                    // once timeSinceStarted passes 5000 ms.
                    val line = if (reader.ready()) reader.readLine() else null
                    if (progressCallback.onProgress(
                            System.currentTimeMillis() - timeStarted,
                            line?.takeIf { it != CMD_START && it != CMD_END },
                        )
                    ) {
                        if (line == null) {
                            // With nothing to read, the loop ends only after the process has
                            // exited and no buffered output is left; otherwise it polls again
                            // without sleeping.
                            if (hasExited(process) && !reader.ready()) break
                            continue
                        }

                        if (line != CMD_START && line != CMD_END) output.add(line)
                        if (line.contains(CMD_END)) break
                        // This is also set by the start marker line, so a forced stop right after
                        // it returns an empty list, not null.
                        readAnyLine = true
                    } else {
                        stoppedWithForce = true
                        // A forced stop before any line was read yields no result
                        success = readAnyLine
                        break
                    }
                }

                // A forced stop kills the process instead of waiting for commands that may still
                // be running.
                if (stoppedWithForce) {
                    process.destroy()
                } else {
                    process.waitFor()
                }
                progressCallback.onFinish()
                Log.d(
                    TAG,
                    "stoppedWithForce = $stoppedWithForce, finished for ${System.currentTimeMillis() - timeStarted} ms",
                )
            } catch (e: IOException) {
                e.printStackTrace()
                success = false
            }

            // An empty list means the run finished but printed nothing.
            return if (success) output else null
        }

        /**
         * exitValue throws IllegalThreadStateException while the process is still running, so this
         * tests for exit without blocking.
         */
        private fun hasExited(process: Process): Boolean = try {
            process.exitValue()
            true
        } catch (e: IllegalThreadStateException) {
            false
        }
    }

    interface ProgressCallback {
        fun onProgress(timeSinceStarted: Long, line: String?): Boolean
        fun onFinish()
    }

    fun interface ResultCallback {
        fun onResult(result: ArrayList<String>?)
    }
}
