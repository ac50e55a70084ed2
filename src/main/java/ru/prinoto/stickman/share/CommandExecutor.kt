/*
 * Runs shell commands by starting a shell process (default "sh"), writing each command to its
 * stdin between echoed start and end marker lines, then polling its stdout line by line. The
 * list-based execute does all the work. The single-command and executeSimple variants wrap one
 * command in a list, and executeSimple supplies a progress callback that never stops the run. The
 * background variants make the same call on a new thread and pass the result to an optional
 * ResultCallback on that thread. execute throws if called on the main thread.
 */
package ru.prinoto.stickman.share

import android.os.Looper
import android.util.Log
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader

/**
 *  Helper object for executing shell commands
 */
class CommandExecutor {

    /**
     * Receives the collected output lines, or null when no line was read before the run ended, was
     * stopped, or hit an IOException.
     */
    interface ResultCallback {
        fun onResult(result: ArrayList<String>?)
    }

    interface ProgressCallback {
        /**
         * This could be called in any thread, but not in Main
         *
         * @param timeSinceStarted time since process started in ms
         * @param line stdout result
         * @return true if execution should continue, false otherwise
         */
        fun onProgress(timeSinceStarted: Long, line: String?) : Boolean

        /**
         * This will be called when execution completed
         */
        fun onFinish()
    }

    companion object {
        private const val TAG = "CommandExecutor"

        /**
         * Echoed around the commands. Lines exactly equal to either marker are left out of the
         * result and reach onProgress as null.
         */
        private const val CMD_START = "---start---"
        private const val CMD_END = "---end---"

        /**
         * exitValue throws IllegalThreadStateException while the process is still running, so this
         * checks for exit without blocking.
         */
        private fun hasExited(process: Process): Boolean = try {
            process.exitValue()
            true
        } catch (e: IllegalThreadStateException) {
            false
        }

        @JvmOverloads
        @JvmStatic
        fun executeSimpleInBackground(command: String, resultCallback: ResultCallback? = null,
                      mainCommand: String = "sh", redirectErrorStream: Boolean = true) {
            // Each call starts its own thread, and resultCallback runs on that thread, not on the
            // main thread.
            Thread() {
                val result = executeSimple(command, mainCommand, redirectErrorStream)
                resultCallback?.onResult(result)
            }.start()
        }

        @JvmOverloads
        @JvmStatic
        fun executeSimple(command: String, mainCommand: String = "sh", redirectErrorStream: Boolean = true) : ArrayList<String>? {
            val commands = ArrayList<String>(1)
            commands.add(command)
            return execute(commands, object: ProgressCallback {
                override fun onFinish() {
                }

                override fun onProgress(timeSinceStarted: Long, line: String?): Boolean {
                    return true
                }
            }, mainCommand, redirectErrorStream)
        }

        @JvmOverloads
        @JvmStatic
        fun executeInBackground(command: String, progressCallback: ProgressCallback, resultCallback: ResultCallback? = null,
                      mainCommand: String = "sh", redirectErrorStream: Boolean = true) {
            Thread() {
                val result = execute(command, progressCallback, mainCommand, redirectErrorStream)
                resultCallback?.onResult(result)
            }.start()
        }

        @JvmStatic
        fun executeInBackground(commands: ArrayList<String>, progressCallback: ProgressCallback, resultCallback: ResultCallback? = null,
                      mainCommand: String = "sh", redirectErrorStream: Boolean = true) {
            Thread() {
                val result = execute(commands, progressCallback, mainCommand, redirectErrorStream)
                resultCallback?.onResult(result)
            }.start()
        }

        @JvmOverloads
        @JvmStatic
        fun execute(command: String, progressCallback: ProgressCallback, mainCommand: String = "sh", redirectErrorStream: Boolean = true) : ArrayList<String>? {
            val commands = ArrayList<String>(1)
            commands.add(command)
            return execute(commands, progressCallback, mainCommand, redirectErrorStream)
        }

        /**
         * Executes a list of shell commands
         *
         * @param commands list of commands
         * @param progressCallback callback that'll be called with progress during the execution (inside execute())
         * @param mainCommand shell program the commands are written to
         * @param redirectErrorStream should stdout and stderr be joined together
         * @return list of stdout
         */
        @JvmStatic
        fun execute(commands: ArrayList<String>, progressCallback: ProgressCallback, mainCommand: String = "sh", redirectErrorStream: Boolean = true): ArrayList<String>? {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw RuntimeException("Application attempted to execute a shell command from the main thread")
            }

            val resultLines = ArrayList<String>()
            try {
                val finishedNormally: Boolean
                var stoppedWithForce = false

                // Starts mainCommand with no arguments, so the commands reach the shell only
                // through stdin.
                val process = ProcessBuilder(*arrayOf())
                        .command(mainCommand)
                        .redirectErrorStream(redirectErrorStream)
                        .start()
                val outputStream = process.outputStream
                val os = DataOutputStream(outputStream)
                val inputStream = process.inputStream
                val reader = InputStreamReader(inputStream)
                val buffer = BufferedReader(reader)
                var line: String?

                os.writeBytes("echo '$CMD_START'\n")
                os.flush()

                // Each command is flushed on its own so the shell can begin running it before
                // later commands are written.
                for (command in commands) {
                    os.writeBytes(command + "\n")
                    os.flush()
                }
                os.writeBytes("echo '$CMD_END'\n")
                // After the end marker the shell exits, so hasExited eventually becomes true when
                // no marker is seen.
                os.writeBytes("exit\n")
                os.flush()

                var finished = false
                val start = System.currentTimeMillis()
                while (true) {
                    // Checking ready() keeps readLine from blocking. While output is pending,
                    // onProgress is still called with null and the elapsed ms, so a callback can
                    // stop the run on a time limit by returning false.
                    line = if (buffer.ready()) buffer.readLine() else null
                    val shouldContinue = progressCallback.onProgress(System.currentTimeMillis() - start,
                            if (line==CMD_START || line==CMD_END) null else line)
                    if (!shouldContinue) {
                        stoppedWithForce = true
                        break
                    } else {
                        if (line == null) {
                            // With no line ready, the loop ends only when the process has exited
                            // and nothing is left buffered. Otherwise it polls again at once.
                            if (hasExited(process) && !buffer.ready()) break
                            continue
                        }

                        // skip the start/end markers
                        if (line!=CMD_START && line!=CMD_END) {
                            resultLines.add(line!!)
                        }

                        // The test uses contains, so a line such as "x---end---" also ends
                        // reading, and it is still added to the result. For "ls" printing a and b,
                        // the lines read are the start marker (skipped), a, b, then the end
                        // marker, giving [a, b].
                        if (line!!.contains(CMD_END)) {
                            finished = true
                            break
                        }
                        // a result is returned once any line has been read
                        finished = true
                    }
                }

                // A normal run waits for the shell to exit after "exit". A stop requested by the
                // callback kills the process instead. onFinish runs in both cases but not after an
                // IOException.
                if (!stoppedWithForce) {
                    process.waitFor()
                } else {
                    process.destroy()
                }
                progressCallback.onFinish()

                Log.d(TAG, "stoppedWithForce = $stoppedWithForce, finished for ${System.currentTimeMillis()-start} ms")
                finishedNormally = finished

                // finished becomes true once any line, even the start marker, has been read. So
                // stopping before the first line, or a shell that printed nothing, yields null.
                return if (finishedNormally) {
                    resultLines
                } else {
                    null
                }

            } catch (e: IOException) {
                // The error is only printed. Control falls through to return null.
                e.printStackTrace()
            }

            return null
        }

    }

}
