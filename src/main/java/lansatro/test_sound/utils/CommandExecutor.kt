/*
 * Runs shell commands by writing them to the standard input of one interpreter process, sh by
 * default, and collecting its output lines. Every entry point ends in the list-based execute,
 * which refuses to run on the main looper thread. The background variants wrap it in a new Thread
 * and pass its result to a ResultCallback on that thread. The batch is bracketed by echoed start
 * and end marker lines so the reader knows where output begins and ends. A ProgressCallback is
 * polled on every loop pass and can cancel the run by returning false.
 */
package lansatro.test_sound.utils

import android.os.Looper
import android.util.Log
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader

class CommandExecutor {
    interface ResultCallback {
        fun onResult(result: ArrayList<String>?)
    }

    interface ProgressCallback {
        /**
         * Called on each poll pass, with a null line when no output was ready; returning false
         * stops reading and destroys the process.
         */
        fun onProgress(timeSinceStarted: Long, line: String?): Boolean
        /**
         * Called after the process exits or is destroyed, but skipped when an IOException
         * interrupts execute.
         */
        fun onFinish()
    }

    companion object {
        private const val TAG = "CommandExecutor"
        /**
         * Echoed around the user's commands; exact marker lines are left out of the result and are
         * passed to onProgress as null.
         */
        private const val CMD_START = "---start---"
        private const val CMD_END = "---end---"

        /**
         * exitValue throws while the process is still running, so the catch turns it into a
         * non-blocking "not exited yet" check.
         */
        private fun hasExited(process: Process): Boolean =
            try {
                process.exitValue()
                true
            } catch (e: IllegalThreadStateException) {
                false
            }

        @JvmStatic
        @JvmOverloads
        fun executeSimpleInBackground(
            command: String,
            resultCallback: ResultCallback? = null,
            mainCommand: String = "sh",
            redirectErrorStream: Boolean = true
        ) {
            Thread {
                val result =
                    executeSimple(
                        command = command,
                        mainCommand = mainCommand,
                        redirectErrorStream = redirectErrorStream
                    )
                // Runs on the worker thread, not the main thread.
                resultCallback?.onResult(result)
            }.start()
        }

        @JvmStatic
        @JvmOverloads
        fun executeSimple(
            command: String,
            mainCommand: String = "sh",
            redirectErrorStream: Boolean = true
        ): java.util.ArrayList<String>? =
            execute(
                commands = arrayListOf(command),
                progressCallback = object : ProgressCallback {
                    // Always returns true, so this path never cancels and reads until the end
                    // marker or process exit.
                    override fun onProgress(timeSinceStarted: Long, line: String?): Boolean = true
                    override fun onFinish() {
                    }
                },
                mainCommand = mainCommand,
                redirectErrorStream = redirectErrorStream
            )

        @JvmStatic
        @JvmOverloads
        fun executeInBackground(
            command: String, progressCallback: ProgressCallback, resultCallback: ResultCallback? = null,
            mainCommand: String = "sh",
            redirectErrorStream: Boolean = true
        ) {
            Thread {
                val result =
                    execute(
                        command = command,
                        progressCallback = progressCallback,
                        mainCommand = mainCommand,
                        redirectErrorStream = redirectErrorStream
                    )
                resultCallback?.onResult(result)
            }.start()
        }

        @JvmStatic
        fun executeInBackground(
            commands: java.util.ArrayList<String>, progressCallback: ProgressCallback, resultCallback: ResultCallback? = null,
            mainCommand: String = "sh",
            redirectErrorStream: Boolean = true
        ) {
            Thread {
                val result =
                    execute(
                        commands = commands,
                        progressCallback = progressCallback,
                        mainCommand = mainCommand,
                        redirectErrorStream = redirectErrorStream
                    )
                resultCallback?.onResult(result)
            }.start()
        }

        @JvmStatic
        @JvmOverloads
        fun execute(
            command: String, progressCallback: ProgressCallback,
            mainCommand: String = "sh",
            redirectErrorStream: Boolean = true
        ): java.util.ArrayList<String>? = execute(
            commands = arrayListOf(command),
            progressCallback = progressCallback,
            mainCommand = mainCommand,
            redirectErrorStream = redirectErrorStream
        )

        @JvmStatic
        fun execute(
            commands: java.util.ArrayList<String>, progressCallback: ProgressCallback,
            mainCommand: String = "sh",
            redirectErrorStream: Boolean = true
        ): java.util.ArrayList<String>? {
            // The read loop below blocks its thread while polling, so calls from the UI thread are
            // rejected.
            if (Looper.myLooper() == Looper.getMainLooper())
                throw RuntimeException("Application attempted to execute a shell command from the main thread")
            val result = java.util.ArrayList<String>()
            var success = true
            try {
                // Only the interpreter is started. Each command string is written to its stdin, so
                // the shell parses it instead of it being split into arguments.
                val process: Process = ProcessBuilder()
                    .command(mainCommand)
                    .redirectErrorStream(redirectErrorStream)
                    .start()

                val os = DataOutputStream(process.outputStream)
                val input = BufferedReader(InputStreamReader(process.inputStream))

                os.writeBytes("echo '$CMD_START'\n")
                os.flush()
                for (command in commands) {
                    os.writeBytes(command + '\n')
                    os.flush()
                }
                os.writeBytes("echo '$CMD_END'\n")
                // exit makes the shell terminate after printing the end marker, which lets waitFor
                // below return.
                os.writeBytes("exit\n")
                os.flush()

                val startingTime = System.currentTimeMillis()
                var headerValid = false
                var stoppedWithForce = false

                //wait for callback response to be false or for the command to finish
                while (true) {
                    // ready() keeps the loop from waiting on readLine when nothing is buffered, so
                    // onProgress keeps being called while a command produces no output.
                    val line = if (input.ready()) input.readLine() else null

                    val shouldFinishRunning = !progressCallback.onProgress(
                        timeSinceStarted = System.currentTimeMillis() - startingTime,
                        line = line.takeUnless { it == CMD_START || it == CMD_END }
                    )
                    //user doesn't care about anymore events
                    if (shouldFinishRunning) {
                        stoppedWithForce = true
                        break
                    }

                    // With no line available, the loop stops only once the process has exited and
                    // nothing is left to read; otherwise it polls again at once.
                    if (line == null) {
                        if (hasExited(process) && !input.ready()) break
                        continue
                    }

                    //marker lines are not part of the output
                    if (line != CMD_START && line != CMD_END) {
                        result.add(line)
                    }
                    //the end of the whole set of commands.
                    if (line.contains(CMD_END)) {
                        break
                    }

                    // Set after any line that does not end the loop, including the start marker.
                    // If the only line read is the end marker, or none is read, it stays false.
                    headerValid = true
                }

                //user asked to cancel early
                if (stoppedWithForce) process.destroy()
                else process.waitFor()
                progressCallback.onFinish()
                Log.d(TAG, "stoppedWithForce = $stoppedWithForce, finished for ${System.currentTimeMillis() - startingTime} ms")

                // Example: the output lines ---start---, foo, ---end--- give [foo], while a run
                // cancelled before any line was read gives null.
                return if (!headerValid) {
                    success = false
                    null
                } else result
            } catch (e: IOException) {
                // After an IOException, control falls through to the final return null without
                // calling onFinish.
                e.printStackTrace()
            } finally {
                if (!success) {
                    return null
                }
            }
            return null
        }
    }
}
