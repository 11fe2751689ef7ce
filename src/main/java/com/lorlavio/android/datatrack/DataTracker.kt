package com.lorlavio.android.datatrack

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.Utils
import com.fenlarix.component.http.http.RetrofitClient
import com.lorlavio.android.datatrack.config.Const
import com.lorlavio.liveroom.http.bean.PPDataEventConfigResponse
import com.lorlavio.liveroom.service.LiveRoomService
import com.lorlavio.liveroom.utils.XLogger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Collects tracking events, keeps them in the SQLite database Const names until they are uploaded
 * to Const.DATA_HOST. An event is filed under the module whose Const.MODULES_EVENTS set holds its
 * name and the category whose Const.CATEGORIES_MODULES set holds that module; an event in no set
 * is not tracked.
 */
object DataTracker {
    private const val TAG = "DataTracker"
    private const val CONFIG_PATH = "/api/v1/event/config"
    private const val UPLOAD_PATH = "/api/v1/event/upload"
    private const val UPLOAD_BATCH = 100
    private const val GATHER_INTERVAL_MS = 30_000L
    private const val OFFER_CAPACITY = 200

    private val commonParams = LinkedHashMap<String, Any?>()

    /** Events handed in by offer, written to the database at the next gather round or upload. */
    private val offered = LinkedBlockingQueue<Record>(OFFER_CAPACITY)

    /** Database writes and uploads run one after another on this thread. */
    private val worker = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, TAG).apply { isDaemon = true }
    }
    private var gatherTask: ScheduledFuture<*>? = null

    /** Opened on the worker thread for the application utilcode's Utils is bound to. */
    private var openDatabase: EventDatabase? = null

    @Volatile
    private var config = PPDataEventConfigResponse().apply { coreCommandList = emptyList() }

    /** Adds parameters sent with every event. */
    @JvmStatic
    fun putParams(params: Map<String, Any?>) {
        synchronized(commonParams) { commonParams.putAll(params) }
    }

    @JvmStatic
    fun removeParams(vararg keys: String) {
        synchronized(commonParams) { keys.forEach { commonParams.remove(it) } }
    }

    /** Fetches the tracking config (core commands, server time) from the data host. */
    @JvmStatic
    fun initConfig() {
        fetchConfig { fetched ->
            if (fetched.coreCommandList == null) fetched.coreCommandList = emptyList()
            config = fetched
        }
    }

    /** Fetches the config again for a fresh server time. */
    @JvmStatic
    fun getConfigServerTime() {
        fetchConfig { fetched -> config.servTime = fetched.servTime }
    }

    @JvmStatic
    fun getConfig(): PPDataEventConfigResponse = config

    @JvmStatic
    fun log(event: String) {
        log(event, null, null)
    }

    /**
     * @param params event fields such as eventFlag, stored beside the common parameters
     * @param extras the event's details, stored under "extra"
     */
    @JvmStatic
    fun log(event: String, params: Map<String, Any?>?, extras: Map<String, Any?>?) {
        val record = record(event, params, extras) ?: return
        worker.execute { database().insert(listOf(record)) }
    }

    /**
     * Hands in a sampled event without a database write of its own; when OFFER_CAPACITY samples
     * are waiting, the new one is dropped.
     */
    @JvmStatic
    fun offer(event: String, params: Map<String, Any?>?, extras: Map<String, Any?>?) {
        val record = record(event, params, extras) ?: return
        offered.offer(record)
    }

    /** Uploads the stored events now. */
    @JvmStatic
    fun upload() {
        worker.execute { storeOffered(); uploadStored() }
    }

    /** Uploads the stored events every GATHER_INTERVAL_MS until stopGather. */
    @JvmStatic
    @Synchronized
    fun startGather() {
        if (gatherTask != null) return
        gatherTask = worker.scheduleWithFixedDelay(
            { storeOffered(); uploadStored() },
            GATHER_INTERVAL_MS, GATHER_INTERVAL_MS, TimeUnit.MILLISECONDS
        )
    }

    /** Ends the periodic upload with a last one. */
    @JvmStatic
    @Synchronized
    fun stopGather() {
        gatherTask?.cancel(false)
        gatherTask = null
        upload()
    }

    private fun record(event: String, params: Map<String, Any?>?, extras: Map<String, Any?>?): Record? {
        val module = Const.MODULES_EVENTS.entries.firstOrNull { event in it.value }?.key
        if (module == null) {
            XLogger.d(TAG, "事件不在埋点配置中，不记录: $event")
            return null
        }
        val category = Const.CATEGORIES_MODULES.entries.firstOrNull { module in it.value }?.key
        val data = JSONObject(true)
        synchronized(commonParams) { data.putAll(commonParams) }
        params?.let { data.putAll(it) }
        data["event"] = event
        data["module"] = module
        data["category"] = category
        data["time"] = System.currentTimeMillis()
        data["extra"] = extras ?: emptyMap<String, Any?>()
        // Serialised now: callers reuse and change their maps after logging.
        return Record(event, module, category, data["time"] as Long, JSON.toJSONString(data))
    }

    private fun fetchConfig(apply: (PPDataEventConfigResponse) -> Unit) {
        RetrofitClient.getInstance().getService(LiveRoomService::class.java)
            .getDataEventConfig(Const.DATA_HOST + CONFIG_PATH)
            .compose(RetrofitClient.getInstance().scheduleThread())
            .subscribe({ bean ->
                val fetched = bean.data
                if (bean.isSuccess && fetched != null) apply(fetched)
            }, { e ->
                XLogger.w(TAG, "获取埋点配置失败: ${e.message}")
            })
    }

    private fun database(): EventDatabase {
        val app = Utils.getApp()
        return openDatabase?.takeIf { it.app === app } ?: EventDatabase(app).also { openDatabase = it }
    }

    private fun storeOffered() {
        val records = ArrayList<Record>()
        offered.drainTo(records)
        if (records.isNotEmpty()) database().insert(records)
    }

    private fun uploadStored() {
        while (true) {
            val batch = database().oldest(UPLOAD_BATCH)
            if (batch.isEmpty()) return
            val body = batch.joinToString(",", "[", "]") { it.second }.toByteArray(Charsets.UTF_8)
            try {
                val connection = URL(Const.DATA_HOST + UPLOAD_PATH).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(body) }
                    val status = connection.responseCode
                    if (status !in 200..299) {
                        XLogger.w(TAG, "埋点上传失败，HTTP $status")
                        return
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                XLogger.w(TAG, "埋点上传失败: ${e.message}")
                return
            }
            database().deleteUpTo(batch.last().first)
        }
    }

    private class Record(
        val event: String,
        val module: String,
        val category: String?,
        val time: Long,
        val data: String
    )

    private class EventDatabase(val app: Context) :
        SQLiteOpenHelper(app, Const.DB_NAME, null, Const.DB_VERSION) {

        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE event (id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, " +
                        "module TEXT NOT NULL, event TEXT NOT NULL, time INTEGER NOT NULL, data TEXT NOT NULL)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            db.execSQL("DROP TABLE IF EXISTS event")
            onCreate(db)
        }

        fun insert(records: List<Record>) {
            val db = writableDatabase
            db.beginTransaction()
            try {
                for (record in records) {
                    db.insert("event", null, ContentValues().apply {
                        put("category", record.category)
                        put("module", record.module)
                        put("event", record.event)
                        put("time", record.time)
                        put("data", record.data)
                    })
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }

        /** The oldest stored events as (id, data), at most [limit]. */
        fun oldest(limit: Int): List<Pair<Long, String>> {
            readableDatabase.query("event", arrayOf("id", "data"), null, null, null, null, "id", limit.toString())
                .use { cursor ->
                    val list = ArrayList<Pair<Long, String>>()
                    while (cursor.moveToNext()) list.add(cursor.getLong(0) to cursor.getString(1))
                    return list
                }
        }

        fun deleteUpTo(id: Long) {
            writableDatabase.delete("event", "id <= ?", arrayOf(id.toString()))
        }
    }
}
