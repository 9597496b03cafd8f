package app.transfer.listener

/**
 * Marker interface without members
 */
interface Marker
