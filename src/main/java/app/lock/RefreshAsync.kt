package app.lock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Performs the same OnindoInitializer.fetchInstance call as RequestAsync in the caller's scope.
 */
class RefreshAsync {
    suspend operator fun invoke(scope: CoroutineScope) = scope.async { invokeWork() }.await()

    private suspend fun invokeWork() = OnindoInitializer.fetchInstance()
}
