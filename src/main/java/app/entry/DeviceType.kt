package app.entry

/**
 * Kind of activated device a job runs on.
 */
enum class DeviceType {
    /**
     * Only two kinds exist, so a when over DeviceType needs no else.
     */
    LOCK,
    GATEWAY
}
