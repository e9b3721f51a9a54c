package app.lock

/** Suspends on the heartbeat call. */
internal suspend fun initBlock() = OnindoInitializer.fetchInstance()
