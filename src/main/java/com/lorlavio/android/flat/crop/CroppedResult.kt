package com.lorlavio.android.flat.crop

/**
 * What a scan gives back: the path of the saved page, or null when the user left without one.
 */
data class CroppedResult(val enhancedUrl: String?)
