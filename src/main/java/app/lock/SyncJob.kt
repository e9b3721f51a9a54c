package app.lock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Awaits OnindoInitializer.fetchInstance in its own async child of scope.
 */
class SyncJob {
    suspend fun run(scope: CoroutineScope) =
        scope.async { SyncWork().run() }.await()

    private class SyncWork {
        suspend fun run() = OnindoInitializer.fetchInstance()
    }
}
