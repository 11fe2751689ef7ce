package com.lorlavio.android.flat.crop

/**
 * What the crop screen opens: the image (a file path, or a file: or content: URL) and whether the
 * cropped page is enhanced (grayscale with its contrast stretched) before it is saved.
 */
data class CropArgument(val sourceImageUrl: String, val enhance: Boolean)
