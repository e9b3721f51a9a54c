package app.lock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Calls the same OnindoInitializer.fetchInstance as SyncJob, inside an async child of scope.
 */
class CleanupJob {
    suspend fun run(scope: CoroutineScope) =
        scope.async { CleanupWork().run() }.await()

    private class CleanupWork {
        suspend fun run() = OnindoInitializer.fetchInstance()
    }
}
