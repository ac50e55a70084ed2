/*
 * Runs shell commands in a child process and collects their output lines. The single-command and
 * simple variants wrap their input in a list and forward to the list-based `execute`. The
 * background variants call it on a new thread and hand the result to a `ResultCallback`. `execute`
 * brackets the commands with start and end marker echoes. It polls the output, reports each line
 * or a null tick to the `ProgressCallback`, and returns the collected lines. It returns null on
 * I/O failure or on an early stop before anything was read.
 */
package ru.prinoto.stickman.features.share

import android.os.Looper
import android.util.Log
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader

class CommandExecutor {
    companion object {

        /**
         * Wraps the one command in a list, so the output and stop rules match the list-based
         * `execute`.
         */
        @JvmStatic
        @JvmOverloads
        fun execute(command: String, progressCallback: ProgressCallback, mainCommand: String = "sh", redirectErrorStream: Boolean = true): ArrayList<String?>? {
            val commands = ArrayList<String>(1)
            commands.add(command)
            return execute(commands, progressCallback, mainCommand, redirectErrorStream)
        }

        /**
         * The result callback runs on the new worker thread, not the caller's thread, so UI
         * updates need posting back.
         */
        @JvmStatic
        @JvmOverloads
        fun executeInBackground(command: String, progressCallback: ProgressCallback, resultCallback: ResultCallback? = null, mainCommand: String = "sh", redirectErrorStream: Boolean = true) {
            Thread {
                val output = execute(command, progressCallback, mainCommand, redirectErrorStream)
                resultCallback?.onResult(output)
            }.start()
        }

        @JvmStatic
        fun executeInBackground(commands: ArrayList<String>, progressCallback: ProgressCallback, resultCallback: ResultCallback? = null, mainCommand: String = "sh", redirectErrorStream: Boolean = true) {
            Thread {
                val output = execute(commands, progressCallback, mainCommand, redirectErrorStream)
                resultCallback?.onResult(output)
            }.start()
        }

        @JvmStatic
        @JvmOverloads
        fun executeSimpleInBackground(command: String, resultCallback: ResultCallback? = null, mainCommand: String = "sh", redirectErrorStream: Boolean = true) {
            Thread {
                val output = executeSimple(command, mainCommand, redirectErrorStream)
                resultCallback?.onResult(output)
            }.start()
        }

        /**
         * The progress callback here always returns true, so the run never stops early. It ends
         * only at the end marker or when the process closes its output.
         */
        @JvmStatic
        @JvmOverloads
        fun executeSimple(command: String, mainCommand: String = "sh", redirectErrorStream: Boolean = true): ArrayList<String?>? {
            val commands = ArrayList<String>(1)
            commands.add(command)
            return execute(commands, object : ProgressCallback {
                override fun onProgress(timeSinceStarted: Long, line: String?): Boolean {
                    return true
                }

                override fun onFinish() {
                }

            }, mainCommand, redirectErrorStream)
        }

        /**
         * Example: for ["ls"] the shell receives echo '---start---', ls, echo '---end---' and
         * exit. The result holds only the ls lines, because both markers are dropped and reading
         * stops at the end marker.
         */
        @JvmStatic
        fun execute(commands: ArrayList<String>, progressCallback: ProgressCallback, mainCommand: String = "sh", redirectErrorStream: Boolean = true): ArrayList<String?>? {
            // Throws on the main thread, because the read loop blocks until the shell finishes.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw RuntimeException("Application attempted to execute a shell command from the main thread")
            }
            val list = ArrayList<String?>()
            var breaked = false
            var success = true
            // A run stopped by the callback still returns its output once any line has been read
            var readAnyLine = false
            try {
                val process: Process = ProcessBuilder().command(mainCommand).redirectErrorStream(redirectErrorStream).start()
                val os = DataOutputStream(process.outputStream)
                val input = BufferedReader(InputStreamReader(process.inputStream))
                os.writeBytes("echo '$CMD_START'\n")
                os.flush()
                for (command in commands) {
                    os.writeBytes(command + "\n")
                    os.flush()
                }
                os.writeBytes("echo '$CMD_END'\n")
                // Without `exit` the shell would keep waiting for input, so `waitFor` would never
                // return.
                os.writeBytes("exit\n")
                os.flush()
                val functionStartTime = System.currentTimeMillis()
                var line: String?
                while (true) {
                    // While no output is ready and the process is still running, the callback gets
                    // a null line. This lets a caller time out a silent command.
                    line = if (input.ready()) {
                        input.readLine()
                    } else if (hasExited(process)) {
                        // After exit, buffered lines are still drained. A null from `readLine`
                        // then ends the loop.
                        input.readLine() ?: break
                    } else {
                        null
                    }
                    if (!progressCallback.onProgress(System.currentTimeMillis() - functionStartTime, if (line.equals(CMD_START) || line.equals(CMD_END)) null else line)) {
                        breaked = true
                        // `readAnyLine` turns true after the start marker too. A stop after that
                        // returns the (possibly empty) list, while a stop on the very first tick
                        // returns null.
                        success = readAnyLine
                        break
                    }
                    if (line != null) {
                        if (!line.equals(CMD_START) && !line.equals(CMD_END)) {
                            list.add(line)
                        }
                        // This uses `contains`, so a line such as "x---end---" also stops reading.
                        // Such a line is kept in the list, because only exact marker lines are
                        // dropped.
                        if (line.contains(CMD_END)) {
                            break
                        }
                        readAnyLine = true
                    }
                }
                // A stopped run kills the shell. Otherwise the code waits for the `exit` sent
                // above.
                if (breaked) {
                    process.destroy()
                } else {
                    process.waitFor()
                }
                progressCallback.onFinish()
                Log.d(TAG, "stoppedWithForce = $breaked, finished for ${System.currentTimeMillis() - functionStartTime} ms")
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
            return if (success) {
                list
            } else {
                null
            }
        }

        /**
         * `exitValue` throws `IllegalThreadStateException` while the process is still running.
         */
        private fun hasExited(process: Process): Boolean {
            return try {
                process.exitValue()
                true
            } catch (e: IllegalThreadStateException) {
                false
            }
        }

        private const val TAG = "CommandExecutor"
        private const val CMD_END: String = "---end---"
        private const val CMD_START: String = "---start---"
    }


    interface ResultCallback {
        fun onResult(result: ArrayList<String?>?)
    }

    /**
     * `onProgress` returning false stops the run. `onFinish` is called once after the loop ends,
     * but not when an `IOException` is thrown.
     */
    interface ProgressCallback {
        fun onProgress(timeSinceStarted: Long, line: String?): Boolean
        fun onFinish()
    }

}
