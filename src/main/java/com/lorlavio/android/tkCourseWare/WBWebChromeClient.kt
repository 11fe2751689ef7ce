package com.lorlavio.android.tkCourseWare

import android.webkit.WebChromeClient

/**
 * The whiteboard's chrome client: the page gets the WebView's default dialogs, titles and
 * progress.
 */
class WBWebChromeClient : WebChromeClient()
