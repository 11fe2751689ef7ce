/*
 * Hosts a whiteboard page inside a WebView, sends it course, paging and media commands as
 * JavaScript calls, and receives its callbacks through a registered JavaScript bridge. Loading
 * starts in the constructor: the bundled page is requested, and a retry timer alternates between a
 * remote copy and the local asset until onPageFinished sets isPageFinish. A course request first
 * probes the primary API host and switches to the backup host if the probe fails. The course JSON
 * then takes its document host from the course's CDN list, and docLoadFail walks that list using
 * errorLoadCourse. Each request carries an id in currentRequestId, so probe and timeout results
 * from superseded requests are dropped, and most listener callbacks are posted to the view's
 * message queue.
 */
package com.lorlavio.android.tkCourseWare

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Canvas
import android.net.http.SslError
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lorlavio.android.courseware.R
import com.talkcloud.base.net.Net
import com.talkcloud.utils.OkHttpUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * 白板 WebView
 *
 * 核心功能：
 * 1. 加载 H5 课件
 * 2. 双向通信 H5 ↔ Native
 * 3. 页面前进/后退
 * 4. 错误处理 CDN 降级
 */
class TkWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr), TkJSInterface {

    /**
     * Course info keyed by file id. It is created empty on the first onGetCourseInfo call for an
     * unknown file, and its entries supply CDN lists, swfpath, extension and successCdn.
     */
    var tkCourseInfoMap: HashMap<String, TkCourseInfo>? = null
    var tkLoadChangeListener: TkLoadChangeListener? = null

    /**
     * Scale reported by the page in docLoadSuccess, and zero until then.
     */
    var tkScale: Float = 0f
    /**
     * Set true only by onPageFinished and false only by pauseMedia. It gates onLoadCourse and
     * stops the init retry chain.
     */
    var isPageFinish = false
    var domain: String? = ""
    var userId: String? = ""

    var grantMouse: Boolean? = false
    /**
     * File id from the last onLoadCourse call, kept so that onPageFinished and docLoadFail can
     * load it again.
     */
    var cachedFileId: String? = ""
    /**
     * Cleared on every load attempt, failure and detach, and set to cachedFileId in
     * docLoadSuccess. onGetCourseInfo compares it to avoid reloading a course already shown.
     */
    var loadSuccessFileId: String? = ""
    /**
     * Consecutive document failures for the current course. It is compared with the CDN list size,
     * or 3 when that size is unknown, and reset on success or once every CDN has failed.
     */
    var errorLoadCourse = 0
    /**
     * Milliseconds requestCourseInfo waits before asking the backup host.
     */
    var errorTimeOut = 12000L
    /**
     * CDN host used to build document URLs. An empty value makes onGetCourseJson start from the
     * first entry of the list.
     */
    var baseDocUrl = ""
    private var mNet: Net? = Net()

    /**
     * Pending backup-host retry and probe timeout. Both are removed when a new onGetCourseInfo
     * starts or the view detaches.
     */
    internal var timeoutRunnable: Runnable? = null
    internal var probeTimeoutRunnable: Runnable? = null
    /**
     * Id of the newest course-info request. The volatile modifier makes writes visible to other
     * threads reading it.
     */
    @Volatile
    internal var currentRequestId = 0
    private val requestIdGenerator = AtomicInteger(0)

    // 白板加载重试机制
    private var initRetryCount = 0
    /**
     * Pending self-rescheduling retry created by scheduleInitRetry.
     */
    private var initRetryRunnable: Runnable? = null

    /**
     * A value of -1 means no page is known yet; page callbacks update it and initData resets it.
     */
    var currentPage: Int = -1
    var pptStep: Int = -1
    /**
     * Offset in milliseconds added to the current time when nativeToIframe computes media
     * progress.
     */
    var diffTime: Long = -1L

    /**
     * Held as one instance so that removeCallbacks can cancel a pending debounce in
     * iframeToNative. It forwards whatever iframeToNativeParam holds at the moment it runs.
     */
    private val pptAnimRunnable = Runnable {
        tkLoadChangeListener?.onPPTAnimCallBack(iframeToNativeParam)
    }

    /**
     * initWebViewSettings also calls initWb, so the first page load is requested before initView
     * attaches the clients and the bridge.
     */
    init {
        initWebViewSettings()
        initView()
    }

    private fun initView() {
        // The bridge registered under the name JSWhitePadInterface receives this view as its
        // callback target, so page calls arrive at the TkJSInterface overrides below.
        addJavascriptInterface(TkH5Bridge().setWBCallBack(this), "JSWhitePadInterface")

        // 设置 WebViewClient
        webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?, request: WebResourceRequest?, error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                val errDesc = error?.description?.toString() ?: ""
                // Unsupported-scheme errors are dropped silently. Every other error is only logged
                // and does not switch CDN.
                if (error?.errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) return
                tkLoadChangeListener?.onLogMsg(TAG, "${error?.errorCode}----$errDesc")
            }

            override fun onReceivedSslError(
                view: WebView?, handler: SslErrorHandler?, error: SslError?
            ) {
                super.onReceivedSslError(view, handler, error)
                // Errors on URLs containing that probe image path return before cancel is called,
                // which leaves the handler untouched.
                if (error?.url?.contains("traffic-manager/tk.jpg") == true) return
                handler?.cancel()

                val cdnList = tkCourseInfoMap?.get(cachedFileId)?.doccdnList
                val cdnCount = cdnList?.size ?: 3
                // A retry is offered while another CDN remains. With three CDNs, errorLoadCourse 1
                // gives 1 < 2 and allows a retry, while 2 does not.
                val canRetry = errorLoadCourse < cdnCount - 1

                val builder = AlertDialog.Builder(context)
                    .setTitle(resources.getString(R.string.ssl_error))
                    .setMessage(
                        resources.getString(
                            if (canRetry) R.string.ssl_fail else R.string.tkedu_sslfail1
                        )
                    )
                builder.setPositiveButton(resources.getString(R.string.ssl_continue)) { dialog, _ ->
                    dialog.dismiss()
                    // When a retry is allowed, dismissing the dialog calls docLoadFail, which
                    // moves to the next CDN and reloads.
                    if (canRetry) docLoadFail(error?.url)
                }.setOnKeyListener { dialog, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss()
                        // Releasing the back key acts like the positive button, and returning true
                        // consumes the key.
                        if (canRetry) docLoadFail(error?.url)
                        true
                    } else false
                }.create().show()
            }
        }

        webChromeClient = WBWebChromeClient()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebViewSettings() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(this, true)
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        isHorizontalScrollBarEnabled = false
        // Remote debugging only for debuggable builds.
        setWebContentsDebuggingEnabled(context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)

        settings.textZoom = 100
        // A colour value of 0 gives a transparent background.
        setBackgroundColor(0)

        settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            setSupportZoom(true)
            builtInZoomControls = true
            useWideViewPort = true
            setSupportMultipleWindows(true)
            domStorageEnabled = true
            setGeolocationEnabled(true)
            setPluginState(WebSettings.PluginState.ON_DEMAND)
            mediaPlaybackRequiresUserGesture = false
            // Every load bypasses the HTTP cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        // 初次加载白板（带重试机制）
        initWb()
    }

    companion object {
        const val TAG = "[talk-wb] "

        const val DEFAULT_DOC_URL = "doccdn.talk-cloud.net"

        const val DEFAULT_API_URL = "https://global.talk-cloud.net:443"
        const val BACKUP_API_URL = "https://global.talk-cloud.com:443"
        const val PROBE_PATH = "/static/traffic-manager/tk.png"
        const val PROBE_TIMEOUT_MS = 3000L

        const val MAX_INIT_RETRY = 3 // 最大重试次数
        const val INIT_RETRY_DELAY_MS = 3000L // 重试间隔 3 秒
    }

    /**
     * Resets the retry count and starts the retry chain, whose first run comes INIT_RETRY_DELAY_MS
     * after this load.
     */
    fun initWb() {
        tkLoadChangeListener?.onLogMsg(TAG, "loadLocalWb")
        loadUrl("file:///android_asset/react_mobile_new_publishdir/index.html")
        initRetryCount = 0
        scheduleInitRetry()
    }

    /**
     * 调度白板加载重试
     */
    private fun scheduleInitRetry() {
        // 取消之前的重试任务
        initRetryRunnable?.let { removeCallbacks(it) }

        // Each run re-arms itself, so there are at most MAX_INIT_RETRY reloads, 3 s apart, and the
        // chain stops early once isPageFinish is true.
        initRetryRunnable = Runnable {
            if (!isPageFinish && initRetryCount < MAX_INIT_RETRY) {
                initRetryCount++
                reloadWhiteboard()
                scheduleInitRetry()
            }
        }
        postDelayed(initRetryRunnable, INIT_RETRY_DELAY_MS)
    }

    /**
     * 重新加载白板
     */
    private fun reloadWhiteboard() {
        if (isPageFinish) return // 已经加载成功，无需重试

        // Odd attempts load the remote page and even attempts load the local asset. With a limit
        // of 3 the order is remote, local, remote.
        val shouldLoadNet = initRetryCount % 2 == 1
        if (shouldLoadNet) {
            loadNetWhiteboard()
        } else {
            loadLocalWhiteboard()
        }
    }

    /**
     * 加载在线白板
     */
    private fun loadNetWhiteboard() {
        tkLoadChangeListener?.onLogMsg(TAG, "loadNetWb")
        loadUrl("https://h5-static.talk-cloud.net/static/mobile_wb/v1.0/index.html")

        // If the remote page has not finished within 3 s, a fallback page is loaded instead.
        postDelayed({
            if (!isPageFinish) {
                tkLoadChangeListener?.onLogMsg(TAG, "loadFallback")
                loadUrl("https://www.talk-cloud.com/index/index/not_found")
            }
        }, 3000)
    }

    /**
     * 加载本地白板 HTML
     */
    private fun loadLocalWhiteboard() {
        tkLoadChangeListener?.onLogMsg(TAG, "loadLocalHTML")
        try {
            val html = readAssetFile(context, "react_mobile_new_publishdir/index.html")

            // Using the asset folder as the base URL lets relative links in the loaded HTML
            // resolve against the bundled files.
            loadDataWithBaseURL(
                "file:///android_asset/react_mobile_new_publishdir/",
                html,
                "text/html",
                "UTF-8",
                null
            )
        } catch (e: IOException) {
            e.printStackTrace()
            tkLoadChangeListener?.onLogMsg(TAG, "loadLocalHTML failed: ${e.message}")
            // An unreadable asset falls back to the remote page.
            loadNetWhiteboard()
        }
    }

    /**
     * 读取 assets 文件内容
     */
    @Throws(IOException::class)
    private fun readAssetFile(context: Context, filePath: String): String {
        // Reads the whole asset with the platform default charset, and use closes the reader.
        return BufferedReader(InputStreamReader(context.assets.open(filePath))).use { it.readText() }
    }

    fun webSize() {
        // Posted so the resize script is queued behind any pending UI work.
        post { onLoadJavascript("javascript:JsSocket.webviewResize()", null) }
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        return super.drawChild(canvas, child, drawingTime)
    }

    /**
     * Logs the script, then posts evaluateJavascript to run on the view's thread. resultCallback,
     * if given, receives the value the script returns.
     */
    fun onLoadJavascript(script: String, resultCallback: ValueCallback<String>?) {
        tkLoadChangeListener?.onLogMsg(TAG, script)
        post {
            evaluateJavascript(script, resultCallback)
        }
    }

    fun onLoadCourse(fileId: String?) {
        loadSuccessFileId = ""
        cachedFileId = fileId
        // A course asked for before the page is ready is kept in cachedFileId and loaded from
        // onPageFinished.
        if (!isPageFinish) return

        // When the file has no info or no swfpath, courseJson is null and the page receives
        // loadCourseware(null).
        val courseJson = tkCourseInfoMap?.get(fileId)?.swfpath?.let { path ->
            onGetCourseJson(path, fileId, true)
        }
        onLoadJavascript("javascript:JsSocket.loadCourseware($courseJson)", null)
    }

    fun onChangePage(page: Int?, step: Int?) {
        // Skips only when both page and step equal the current ones, so a null page or step is
        // always sent.
        if (page != null && page == currentPage && step != null && step == pptStep) return

        try {
            val json = JSONObject().apply {
                put("currentPage", page)
                put("pptStep", step)
                put("initiative", false)
                // Going to page 1 also sets forceGoPage.
                if (page == 1) put("forceGoPage", true)
            }
            onLoadJavascript("javascript:JsSocket.changePage($json)", null)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun setActionMsg(json: String) {
        // Malformed input is logged and dropped instead of being spliced into the script.
        val msgJson = try {
            toJsonLiteral(json)
        } catch (e: JSONException) {
            tkLoadChangeListener?.onLogMsg(TAG, "setActionMsg invalid json: ${e.message}")
            return
        }
        onLoadJavascript("javascript:JsSocket.pubMsg($msgJson)", null)
    }

    private fun toJsonLiteral(json: String): String {
        // nextValue parses only the first value. A bare string is re-quoted so it stays a
        // JavaScript string literal, while objects, arrays, numbers and booleans use their own
        // text. For example, {"a":1} stays {"a":1}.
        val value = JSONTokener(json).nextValue()
        return if (value is String) JSONObject.quote(value) else value.toString()
    }

    fun nativeToIframe(json: String) {
        tkLoadChangeListener?.onLogMsg(TAG, "nativeToIframe$json")
        // Malformed JSON throws JSONException here, and nothing in this method catches it.
        val nativeDataJson = JSONObject(json)
        if (json.contains("pptMediaPlayProgress")) {
            val dataJson = nativeDataJson.optJSONObject("data")
            if (dataJson?.optBoolean("isPlay") == true) {
                val progressTime = dataJson.optLong("time")
                // Elapsed seconds since the progress stamp, with diffTime added as a clock offset.
                // For example, now 1,000,000, diffTime 500 and time 990,500 give 10,000 ms, which
                // is 10. Integer division truncates.
                dataJson.put("currentTime", (System.currentTimeMillis() + diffTime - progressTime) / 1000)
            }
        }
        // Sends the object, including currentTime when it was added.
        onLoadJavascript("javascript:JsSocket.nativeToIframe($nativeDataJson)", null)
    }

    fun updateConfig(isShowControl: Boolean) {
        val configJson = JSONObject().apply {
            put("isShowControl", isShowControl)
        }
        onLoadJavascript("javascript:JsSocket.updateConfig($configJson)", null)
    }

    override fun pubMsg(js: String?) {
        tkLoadChangeListener?.onLogMsg(TAG, "pubMsg$js")
        // Only NewPptTriggerActionClick messages reach the listener; all others are only logged.
        val msgJson = JSONObject(js)
        if (msgJson.optString("name") == "NewPptTriggerActionClick") {
            post { tkLoadChangeListener?.onPPTAnimCallBack(js) }
        }
    }

    override fun onPageFinished() {
        tkLoadChangeListener?.onLogMsg(TAG, "onPageFinished")
        // Setting the flag before the check lets onLoadCourse pass its readiness gate when it
        // replays a course requested earlier.
        isPageFinish = true

        if (!TextUtils.isEmpty(cachedFileId)) {
            onLoadCourse(cachedFileId)
        }
    }

    override fun docLoadSuccess(success: String?) {
        tkLoadChangeListener?.onLogMsg(TAG, "docLoadSuccess$success")
        val json = JSONObject(success)
        // Stores the host that worked as successCdn, so later loads of this file can reuse it
        // through onGetCourseJson.
        loadSuccessFileId = cachedFileId
        tkCourseInfoMap?.get(loadSuccessFileId)?.successCdn = baseDocUrl
        tkScale = json.optDouble("scale").toFloat()
        // onChangePage runs before currentPage and pptStep are set below, so its duplicate check
        // compares against the previous values.
        onChangePage(1, 0)
        currentPage = 1
        pptStep = 0
        errorLoadCourse = 0

        post { tkLoadChangeListener?.onLoadSuccess() }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the pending timers so that they do not run against a detached view.
        timeoutRunnable?.let { removeCallbacks(it) }
        probeTimeoutRunnable?.let { removeCallbacks(it) }
        initRetryRunnable?.let { removeCallbacks(it) }
        loadSuccessFileId = ""
    }

    override fun docLoadFail(url: String?) {
        // Failures for URLs outside the current CDN host are ignored, while a null URL always
        // counts.
        if (url != null && !url.contains(baseDocUrl)) return
        loadSuccessFileId = ""
        tkLoadChangeListener?.onLogMsg(TAG, "docLoadFail$url")

        errorLoadCourse++
        val cdnCount = tkCourseInfoMap?.get(cachedFileId)?.doccdnList?.size ?: 3

        // With three CDNs, failures one and two reload from the next host. The third failure
        // resets the state and reports onLoadFail.
        if (errorLoadCourse < cdnCount) {
            onLoadCourse(cachedFileId)
        } else {
            errorLoadCourse = 0
            // Clearing the host makes the next onGetCourseJson start again from the first CDN.
            baseDocUrl = ""
            post { tkLoadChangeListener?.onLoadFail(url) }
        }
    }

    override fun changePage(changeData: String?) {
        tkLoadChangeListener?.onLogMsg(TAG, "changePage$changeData")
        // Missing fields parse to 0. Changes the page itself starts, with initiative true, are
        // also reported through onChangePageCallBack, and every change reports
        // onChangePageSuccess.
        val changeJson = JSONObject(changeData)
        val isSelf = changeJson.optBoolean("initiative")
        currentPage = changeJson.optInt("currentPage")
        pptStep = changeJson.optInt("pptStep")

        if (isSelf) {
            post { tkLoadChangeListener?.onChangePageCallBack(currentPage, pptStep) }
        }
        post { tkLoadChangeListener?.onChangePageSuccess(currentPage) }
    }

    override fun printLogMessage(msg: String?) {
        tkLoadChangeListener?.onLogMsg(TAG, "printLogMessage$msg")
    }

    /**
     * Last parameter received by iframeToNative, read later by pptAnimRunnable.
     */
    var iframeToNativeParam: String? = ""

    override fun iframeToNative(param: String?) {
        tkLoadChangeListener?.onLogMsg(TAG, "iframeToNative$param")
        iframeToNativeParam = param
        if (param?.contains("pptMediaPlayProgress") == true) {
            // Debounce: progress messages that arrive within 200 ms replace each other. Only the
            // latest iframeToNativeParam reaches the listener, because pptAnimRunnable reads the field when it
            // executes.
            removeCallbacks(pptAnimRunnable)
            postDelayed(pptAnimRunnable, 200)
        } else {
            post { tkLoadChangeListener?.onPPTAnimCallBack(param) }
        }
    }

    fun onGetCourseInfo(fileId: String, grantMouse: Boolean) {
        // Drops the previous request's timers and takes a new id, so late results from older
        // requests no longer match.
        timeoutRunnable?.let { removeCallbacks(it) }
        probeTimeoutRunnable?.let { removeCallbacks(it) }

        currentRequestId = requestIdGenerator.incrementAndGet()
        val requestId = currentRequestId

        if (!isPageFinish) {
            // If the page is not ready, the bundled page is loaded with query parameters before
            // the course lookup.
            loadUrl("file:///android_asset/react_mobile_new_publishdir/index.html?debug=true&domain=$domain&apiHost=https://global.talk-cloud.net&isReportResource=true")
        }

        // 已有课件信息时直接加载
        if (tkCourseInfoMap?.containsKey(fileId) == true) {
            if (loadSuccessFileId == fileId) {
                tkLoadChangeListener?.onLoadSuccess()
            } else {
                onLoadCourse(fileId)
            }
            return
        }

        this.grantMouse = grantMouse
        if (tkCourseInfoMap == null) tkCourseInfoMap = HashMap()

        val paramsMap = hashMapOf("domain" to domain.toString(), "fileid" to fileId)
        val primaryHost = DEFAULT_API_URL

        // The probe result is posted back to the view and ignored if a newer call changed
        // currentRequestId. Taking a fresh id afterwards also stops the probe timeout from firing
        // for this request.
        probeNetwork(primaryHost, requestId) { isPrimaryAvailable ->
            post {
                if (requestId != currentRequestId) return@post
                val targetApiHost = if (isPrimaryAvailable) DEFAULT_API_URL else BACKUP_API_URL

                currentRequestId = requestIdGenerator.incrementAndGet()
                requestCourseInfo(paramsMap, targetApiHost, currentRequestId)
            }
        }
    }

    private fun probeNetwork(host: String, requestId: Int, onResult: (Boolean) -> Unit) {
        val probeUrl = if (host.endsWith("/")) {
            // Joins host and path with exactly one slash, whether or not the host ends with one.
            host + PROBE_PATH.trimStart('/')
        } else {
            host + PROBE_PATH
        }

        // Flag shared by the probe callback and the timeout. The timeout reports false after
        // PROBE_TIMEOUT_MS unless the flag is already set or the request was superseded.
        val hasResult = Ref.BooleanRef()
        tkLoadChangeListener?.onLogMsg(TAG, "probeNetwork:$probeUrl")

        OkHttpUtils.getInstance().getDataAsyn(probeUrl, ProbeNetworkCallback(hasResult, requestId, this, onResult))

        probeTimeoutRunnable = Runnable {
            if (!hasResult.element && requestId == currentRequestId) {
                hasResult.element = true
                onResult(false)
            }
        }
        postDelayed(probeTimeoutRunnable, PROBE_TIMEOUT_MS)
    }

    private fun getUTCTimeStr(): String {
        val cal = Calendar.getInstance()
        cal.timeZone = TimeZone.getTimeZone("GMT")
        // timeInMillis is epoch milliseconds whatever time zone is set on the calendar.
        return cal.timeInMillis.toString()
    }

    private fun requestCourseInfo(paramsMap: Map<String, Any>, apiUrl: String, requestId: Int) {
        tkLoadChangeListener?.onLogMsg(TAG, "apiUrl:$apiUrl")
        mNet?.request(TkNetService::class.java)?.getRoomFile(apiUrl, paramsMap, CourseInfoResponse(requestId, this, paramsMap))

        // If no newer request replaced this one within errorTimeOut, this asks the backup host
        // with a fresh id. That call arms its own timeout under the same rule.
        timeoutRunnable = Runnable {
            if (requestId == currentRequestId) {
                currentRequestId = requestIdGenerator.incrementAndGet()
                requestCourseInfo(paramsMap, BACKUP_API_URL, currentRequestId)
            }
        }
        postDelayed(timeoutRunnable, errorTimeOut)
    }

    fun onGetCourseJson(url: String, fileId: String?, isDynamicPPT: Boolean): JSONObject {
        val sendJson = JSONObject()
        try {
            val info = tkCourseInfoMap?.get(fileId)
            val cdnList = info?.doccdnList

            // Picks the host: the first entry when none is set, the next entry after a failure, or
            // this file's successCdn when switching files. For example, with [a, b, c], a failure
            // on b gives c and a failure on c wraps to a.
            if (!cdnList.isNullOrEmpty()) {
                if (baseDocUrl.isEmpty()) {
                    baseDocUrl = cdnList[0]
                } else if (errorLoadCourse > 0) {
                    val idx = cdnList.indexOf(baseDocUrl)
                    baseDocUrl = if (idx >= 0 && idx + 1 < cdnList.size) cdnList[idx + 1] else cdnList[0]
                } else if (loadSuccessFileId != fileId && tkCourseInfoMap?.containsKey(fileId) == true) {
                    baseDocUrl = tkCourseInfoMap?.get(fileId)?.successCdn ?: baseDocUrl
                }
            } else {
                // With no CDN list, the default host is used.
                baseDocUrl = DEFAULT_DOC_URL
            }

            val baseUrl = "https://$baseDocUrl"
            val pptUrl = when {
                url.startsWith("http://") || url.startsWith("https:") -> "$url/newppt.html"
                else -> "$baseUrl$url/newppt.html"
            }

            val extension = tkCourseInfoMap?.get(fileId)?.extension
            val reportResourceTime: Int? = extension?.interval
            // A null interval removes the key instead of storing null.
            sendJson.put("reportResourceTime", reportResourceTime)
            sendJson.put("url", pptUrl)
            sendJson.put("fileId", fileId)
            sendJson.put("userId", this.userId)
            sendJson.put("fileType", if (isDynamicPPT) "dynamicPPT" else "h5Document")
            sendJson.put("role", 2)
            sendJson.put("playback", false)
            sendJson.put("classbegin", false)
            sendJson.put("isAllowVideoInNative", false)
            sendJson.put("dynamicPptDebug", false)

            val extraParams = JSONObject()
            extraParams.put("isTriggerPlayVideo", true)
            extraParams.put("isShowControl", grantMouse)
            extraParams.put("isPptMediaPlayControl", true)
            sendJson.put("extraParams", extraParams)
        } catch (e: JSONException) {
            e.printStackTrace()
            tkLoadChangeListener?.onLogMsg(TAG, e.message)
        }
        return sendJson
    }

    fun initData() {
        // Blanks the page, then resets the page and step to the unknown value -1.
        pauseMedia()
        currentPage = -1
        pptStep = -1
    }

    fun pauseMedia() {
        // Blanking the page stops its media, and clearing the flag makes later course loads wait
        // for the next onPageFinished.
        loadUrl("about:blank")
        isPageFinish = false
    }

    fun setTkVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Hiding the view sends the page back to page 1, step 0.
        if (visibility != VISIBLE) onChangePage(1, 0)
    }

    fun onPutLogALi(msg: String, roomId: String, userId: Long) {
        // The message carries the room, user, local time and epoch time as query fields. It is
        // sent asynchronously to a remote log store, and LogNetCall receives the response.
        val tkMsg = "[talk-wb] $msg&roomid=$roomId&thirdid=$roomId&userid=$userId&time=${System.currentTimeMillis()}&ts=${getUTCTimeStr()}"
        val path = "https://tk-client-log.log-global.aliyuncs.com/logstores/log-ppt-sdk/track?APIVersion=0.6.0&client=log_android&level=log_i&log=$tkMsg"
        OkHttpUtils.getInstance().getDataAsyn(path, LogNetCall())
    }

}
