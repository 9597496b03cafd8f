/*
 * Immutable, serializable record of two strings, the maxFileSizes count and a replaceVisibility
 * flag.
 */
package me.syvavik.ftpbot.vo

import java.io.Serializable

data class LoadSaveInfo(
    val text1: String,
    val text2: String,
    val maxFileSizes: Int,
    val replaceVisibility: Boolean
) : Serializable
