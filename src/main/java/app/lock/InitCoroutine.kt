package app.lock

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** Runs the heartbeat in an async child and awaits its result. */
internal suspend fun initCoroutine() = coroutineScope { async { initBlock() }.await() }
