/*
 * Represents a screen's load state; covariance in T lets the data-free states, typed Nothing,
 * stand in for any UiState<T>.
 */
package lansatro.test_sound

sealed interface UiState<out T> {
    object Init : UiState<Nothing>
    object Loading : UiState<Nothing>
    data class Success<out T>(val data: T) : UiState<T>
    data class Error(val message: String) : UiState<Nothing>
}
