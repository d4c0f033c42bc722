package pt.pririvio.sync.ui

/** Network class reported by [observeNetworkKind]. */
enum class NetworkKind { WIFI, MOBILE, NONE }
