/*
 * Declares a one-method contract for running a command string with no return value; DummyExecutor
 * implements it by logging.
 */
package lansatro.test_sound.utils

interface Execute {
    fun executeSimple(command: String)
}
