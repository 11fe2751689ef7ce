package com.lorlavio.android.tkCourseWare

/**
 * TalkCloud's room-file call, made through com.talkcloud.base.net.Net: the form fields (domain,
 * fileid) are posted to the api host and the answer goes to the callback.
 */
interface TkNetService {
    fun getRoomFile(apiUrl: String, params: Map<String, Any>, callback: CourseInfoResponse)
}
