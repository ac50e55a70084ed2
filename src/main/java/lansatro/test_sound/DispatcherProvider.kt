/*
 * Bundles the main, io and default coroutine dispatchers behind one injectable interface.
 */
package lansatro.test_sound

import kotlinx.coroutines.CoroutineDispatcher

interface DispatcherProvider {
    val main: CoroutineDispatcher
    val io: CoroutineDispatcher
    val default: CoroutineDispatcher
}
