package app.lock

/** Suspends on the OnindoInitializer.fetchInstance call. */
internal suspend fun initBlock() = OnindoInitializer.fetchInstance()
