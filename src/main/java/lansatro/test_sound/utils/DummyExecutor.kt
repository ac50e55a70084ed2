package lansatro.test_sound.utils

import android.util.Log

/**
 * Implements Execute by only logging each command; nothing is run.
 */
class DummyExecutor : Execute {
    private val TAG = "DummyExecutor"

    override fun executeSimple(command: String) {
        // Log the incoming command for debugging purposes
        Log.d(TAG, "executeSimple: $command")
    }
}
