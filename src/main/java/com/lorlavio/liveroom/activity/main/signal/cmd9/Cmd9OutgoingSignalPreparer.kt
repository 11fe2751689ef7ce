/*
 * Stamps outgoing cmd 9 signals with a signalId and an operationTime before sending, either on a
 * params map or on a raw JSON string. The content may arrive as a JSON string, an org.json object,
 * a fastjson object or a plain map, and each form is read and written back in its own shape. A
 * positive operationTime already in the content wins. Otherwise the registry is asked for the
 * value held for that signalId, with nextOperationTime as the factory when it has none. Each
 * chosen time is also handed to the generator, and clear resets both.
 */
package com.lorlavio.liveroom.activity.main.signal.cmd9

import com.lorlavio.liveroom.utils.RandomUtils
import com.lorlavio.liveroom.utils.XLogger
import org.json.JSONObject

/**
 * serverNow may return null; then no new operationTime can be produced, and sending goes on
 * without one.
 */
internal class Cmd9OutgoingSignalPreparer(
    private val serverNow: () -> Long?
) {
    private val TAG = "SignalHelper"
    private val cmd9OperationTimeGenerator = Cmd9OperationTimeGenerator()
    /**
     * Consulted by signalId in both prepare methods, so the operationTime picked for an id is tied
     * to that id.
     */
    private val cmd9OutgoingOperationRegistry = Cmd9OutgoingOperationRegistry()

    fun prepareCmd9ForSend(
        params: MutableMap<String, Any>,
        signalId: String,
        signalSequenceDisable: Boolean
    ) {
        try {
            val cmd = (params["cmd"] as? Number)?.toInt()
            if (cmd == 9) {
                if (!signalSequenceDisable) {
                    // Without content there is nothing to stamp, so params stay untouched.
                    val content = params["content"] ?: return
                    // Example: content {"operationTime":0} has no positive time, so the registry
                    // supplies one for signalId. If that also yields null because the server time
                    // is unknown, the method returns without writing anything.
                    val operationTime = operationTimeFromContent(content)
                        ?.let { cmd9OutgoingOperationRegistry.remember(signalId, it) }
                        ?: cmd9OutgoingOperationRegistry.getOrCreate(signalId) { nextOperationTime() }
                        ?: return
                    cmd9OperationTimeGenerator.remember(operationTime)
                    when (content) {
                        is String -> {
                            val contentJson = JSONObject(content)
                            contentJson.put("operationTime", operationTime)
                            params["content"] = contentJson.toString()
                        }
                        is JSONObject -> content.put("operationTime", operationTime)
                        is com.alibaba.fastjson.JSONObject -> content["operationTime"] = operationTime
                        is Map<*, *> -> {
                            // The incoming map may be read-only or have non-string keys, so an
                            // insertion-ordered copy with string keys replaces it.
                            val contentMap = LinkedHashMap<String, Any?>()
                            content.forEach { (k, v) -> contentMap[k.toString()] = v }
                            contentMap["operationTime"] = operationTime
                            params["content"] = contentMap
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Failures are only logged; the send itself is not blocked.
            XLogger.e(TAG, "为Cmd9添加operationTime失败: ${e.message}")
        }
    }

    /**
     * Returns null for a non-9 cmd, missing content, an absent or blank signalId, or content that
     * fails to parse.
     */
    fun getCmd9ContentSignalId(params: Map<String, Any?>): String? {
        val cmd = (params["cmd"] as? Number)?.toInt() ?: return null
        if (cmd != 9) {
            return null
        }
        val content = params["content"] ?: return null
        return try {
            when (content) {
                is String -> JSONObject(content).optString("signalId").takeIf { it.isNotBlank() }
                is JSONObject -> content.optString("signalId").takeIf { it.isNotBlank() }
                is com.alibaba.fastjson.JSONObject -> content.getString("signalId")?.takeIf { it.isNotBlank() }
                is Map<*, *> -> content["signalId"]?.toString()?.takeIf { it.isNotBlank() }
                else -> null
            }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Writes signalId into the content in the shape it arrived in. Non-9 cmds and unknown content
     * types are left alone.
     */
    fun setCmd9ContentSignalId(params: MutableMap<String, Any>, signalId: String) {
        val cmd = (params["cmd"] as? Number)?.toInt() ?: return
        if (cmd != 9) {
            return
        }
        try {
            val content = params["content"] ?: return
            when (content) {
                is String -> {
                    val contentJson = JSONObject(content)
                    contentJson.put("signalId", signalId)
                    params["content"] = contentJson.toString()
                }
                is JSONObject -> content.put("signalId", signalId)
                is com.alibaba.fastjson.JSONObject -> content["signalId"] = signalId
                is Map<*, *> -> {
                    val contentMap = LinkedHashMap<String, Any?>()
                    content.forEach { (k, v) -> contentMap[k.toString()] = v }
                    contentMap["signalId"] = signalId
                    params["content"] = contentMap
                }
            }
        } catch (e: Throwable) {
            XLogger.e(TAG, "为Cmd9统一signalId失败: ${e.message}")
        }
    }

    fun prepareCmd9JsonForSend(data: String, signalSequenceDisable: Boolean): String {
        try {
            val json = JSONObject(data)
            val content = json.opt("content")
            val cmd = json.optInt("cmd")
            if (cmd == 9 && content != null) {
                val contentJson = when (content) {
                    is JSONObject -> content
                    else -> JSONObject(content.toString())
                }
                // Precedence is the top-level signalId, then the one inside content, then a fresh
                // random id. The result is written to both levels so they match.
                val signalId = json.optString("signalId").takeIf { it.isNotBlank() }
                    ?: contentJson.optString("signalId").takeIf { it.isNotBlank() }
                    ?: RandomUtils.getSignalId()

                json.put("signalId", signalId)
                contentJson.put("signalId", signalId)
                if (!signalSequenceDisable) {
                    val operationTime = contentJson.optLong("operationTime")
                        .takeIf { it > 0L }
                        ?.let { cmd9OutgoingOperationRegistry.remember(signalId, it) }
                        ?: cmd9OutgoingOperationRegistry.getOrCreate(signalId) { nextOperationTime() }

                    // Null when serverNow has no value; the content then goes out without an
                    // operationTime.
                    if (operationTime != null) {
                        cmd9OperationTimeGenerator.remember(operationTime)
                        contentJson.put("operationTime", operationTime)
                    }
                }

                // Content keeps its original form: a string in gives a string out, otherwise it
                // stays a JSON object.
                if (content is String) {
                    json.put("content", contentJson.toString())
                } else {
                    json.put("content", contentJson)
                }
                return json.toString()
            }
        } catch (e: Throwable) {
            XLogger.e(TAG, "为Cmd9添加operationTime失败: ${e.message}")
        }
        // Reached for a non-9 cmd, missing content or any failure, and returns the input
        // unchanged.
        return data
    }

    /**
     * Zero, negative, absent or unparseable values all count as missing, so the caller falls back
     * to the registry.
     */
    private fun operationTimeFromContent(content: Any): Long? {
        return try {
            when (content) {
                is String -> JSONObject(content).optLong("operationTime").takeIf { it > 0L }
                is JSONObject -> content.optLong("operationTime").takeIf { it > 0L }
                is com.alibaba.fastjson.JSONObject -> content.getLongValue("operationTime").takeIf { it > 0L }
                is Map<*, *> -> (content["operationTime"] as? Number)?.toLong()?.takeIf { it > 0L }
                else -> null
            }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Gives the current server time to the generator, which produces the value used.
     */
    private fun nextOperationTime(): Long? {
        return serverNow()?.let { cmd9OperationTimeGenerator.next(it) }
    }

    /**
     * Resets both the generator and the registry so that no earlier signalId keeps its time.
     */
    fun clear() {
        cmd9OperationTimeGenerator.clear()
        cmd9OutgoingOperationRegistry.clear()
    }
}
