package com.alsarex.adminhands.actions.components

/**
 * Carries only a message; no cause is attached.
 */
class MethodNotSupportedException(reason: String) : Exception(reason)
