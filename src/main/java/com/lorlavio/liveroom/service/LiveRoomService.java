/*
 * Declares the HTTP endpoints a live classroom client calls: entering, leaving and messaging a
 * room, loading courseware and message history, device and room detection, room tickets, ratings,
 * AI conversation control, and file upload and download. Retrofit builds the implementation, and
 * each method returns an RxJava Observable that sends its request only when subscribed. Endpoints
 * are addressed in one of two ways: fixed paths resolved against the client's base URL, or a full
 * URL the caller passes through @Url. A few methods also attach a Boolean tag to the request,
 * which Retrofit does not send but an interceptor can read.
 */
package com.lorlavio.liveroom.service;

import com.lorlavio.liveroom.bean.ConfigBean;
import com.lorlavio.liveroom.bean.CoursewareInfo;
import com.lorlavio.liveroom.bean.HistoryMessage;
import com.lorlavio.liveroom.bean.LittleBoardBean;
import com.lorlavio.liveroom.bean.MedalBean;
import com.lorlavio.liveroom.bean.ReportOptionBean;
import com.lorlavio.liveroom.bean.RoomDetectInfo;
import com.lorlavio.liveroom.bean.RoomInfo;
import com.lorlavio.liveroom.bean.RoomLine;
import com.lorlavio.liveroom.http.bean.PPAppraiseConfigResponse;
import com.lorlavio.liveroom.http.bean.PPCheckDeviceUrlResponse;
import com.lorlavio.liveroom.http.bean.PPCommonBean;
import com.lorlavio.liveroom.http.bean.PPControlAIResponse;
import com.lorlavio.liveroom.http.bean.PPDataEventConfigResponse;
import com.lorlavio.liveroom.http.bean.PPDetectRoomResponse;
import com.lorlavio.liveroom.http.bean.PPEntryRoomResponse;
import com.lorlavio.liveroom.http.bean.PPInitStateResponse;
import com.lorlavio.liveroom.http.bean.PPLatestSignalResponse;
import com.lorlavio.liveroom.http.bean.PPRoomInitInfo;
import com.lorlavio.liveroom.http.bean.PPSocketApiResponse;
import com.lorlavio.liveroom.http.bean.PPStarAnimResponse;
import com.lorlavio.liveroom.http.bean.PPStartAIResponse;
import com.lorlavio.liveroom.http.bean.PPThemeResponse;
import com.lorlavio.liveroom.http.bean.PPUploadUrlResponse;
import com.lorlavio.liveroom.http.bean.ppCCRoomResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Tag;
import retrofit2.http.Url;

public interface LiveRoomService {
    /**
     * This path has no leading slash, so it is resolved under the base URL's path, while paths
     * starting with "/" replace that path from the host root. The Boolean is only a request tag,
     * and the Object payload type leaves the result shape to the converter's generic mapping.
     */
    @POST("eduroom/live/entry")
    Observable<PPCommonBean<Object>> eduRoom(@Tag Boolean withToken,@Body Map<String, Object> body);

    /**
     * Same endpoint as eduRoom but with a typed response and no tag, so interceptors reading the
     * Boolean tag see none here.
     */
    @POST("eduroom/live/entry")
    Observable<PPCommonBean<PPEntryRoomResponse>> eduRoomTX(@Body Map<String, Object> body);

    @POST("/eduroom/live/entry/state")
    Observable<PPCommonBean<PPInitStateResponse>> setInitState(@Body Map<String, Object> body);

    @POST("/eduroom/live/{roomId}/exit")
    Observable<PPCommonBean> exitRoom(@Path("roomId") String roomId);

    @POST("/eduroom/live/{roomId}/message")
    Observable<PPCommonBean> pressHome(@Path("roomId") String roomId,
                                       @Body Map<String, Object> body);

    @POST("/eduroom/live/{roomId}/student/stop")
    Observable<PPCommonBean> studentStopRoom(@Path("roomId") String roomId,
                                             @Body Map<String, Object> body);

    /**
     * 获取底板配置
     */
    @GET()
    Observable<PPCommonBean<ConfigBean>> getConfig(@Url String url, @Query("roomId") String roomId, @Query("userId") String userId,
                                                   @Query("deviceModel") String deviceModel, @Query("osVersion") String osVersion);

    @GET("/eduroom/live/{roomId}/courseware/list")
    Observable<PPCommonBean<CoursewareInfo>> getCoursewareList(@Path("roomId") String roomId);

    @GET("/eduroom/live/{roomId}/message/history")
    Observable<PPCommonBean<HistoryMessage>> getMessageHistory(@Path("roomId") String roomId);

    /**
     * resourceType is a primitive int, so it is always sent, even when it is 0.
     */
    @GET()
    Observable<PPCommonBean<List<PPStarAnimResponse>>> getStarAnimResList(@Url String url, @Query("roomId") String roomId, @Query("resourceType") int resourceType);

    @GET()
    Observable<PPCommonBean<PPCheckDeviceUrlResponse>> checkDeviceUrl(@Url String url);

    /**
     * IM中HTTP事件上报
     */
    @POST()
    Observable<PPCommonBean> uploadDeviceInfo(@Url String url, @Body Map<String, Object> body);

    /**
     * 设备检测-能力检测上报学生选项
     */
    @POST()
    Observable<PPCommonBean<Void>> uploadDeviceDetectResult(@Url String url, @Body Map<String, Object> body);

    /**
     * 学生使用主题资源后上报回调
     */
    @POST()
    Observable<PPCommonBean> useThemeRes(@Url String url, @Query("userId") long userId, @Query("resourceId") String resourceId,
                                         @Query("resourceType") int resourceType, @Query("language") String language, @Body Map<String, Object> body);

    /**
     * Sends userId and resourceType as query parameters and the map as the JSON body of the same
     * POST.
     */
    @POST()
    Observable<PPCommonBean<List<PPThemeResponse>>> getThemeResList(@Url String url, @Query("userId") long userId,
                                                                    @Query("resourceType") int resourceType, @Body Map<String, Object> body);

    @GET()
    Observable<PPCommonBean<PPRoomInitInfo>> getRoomInitInfo(@Url String url);

    @POST()
    Observable<PPCommonBean> rushAnswerRequest(@Url String url, @Body Map<String, Object> body);

    @GET()
    Observable<PPCommonBean<ReportOptionBean>> getReportOption(@Url String url, @Query("role") int role);

    @POST()
    Observable<PPCommonBean<Object>> submitReport(@Url String url, @Body Map<String, Object> json);

    /**
     * 小白板列表
     */
    @GET()
    Observable<PPCommonBean<LittleBoardBean>> getLittleWhiteBoard(@Url String url);

    /**
     * The raw ResponseBody is returned without the common wrapper, and the caller must close it to
     * release the connection; the fixed Content-Type header marks the upload as raw bytes.
     */
    @Headers({"Content-Type: application/octet-stream"})
    @PUT()
    Observable<ResponseBody> upLoadToUrl(@Body RequestBody photo, @Url String url);

    /**
     * 学生老师迟到、退出、结束按钮响应
     */
    @POST()
    Observable<PPCommonBean> noticeTeacherLate(@Url String url, @Body Map<String, Object> body);


    @POST()
    Observable<PPCommonBean<Void>> updateAIConversation(@Url String url, @Body Map<String, Object> body);

    @GET()
    Observable<ResponseBody> downLoadFromUrl(@Tag Boolean withToken,@Url String url);

    /**
     * The String parameters are dropped from the query string when null, while role and source,
     * being ints, are always present.
     */
    @GET()
    Observable<PPCommonBean<RoomDetectInfo>> getDeviceDetectionConfig(@Url String url, @Query("userId") String userId, @Query("role") int role,
                                                                      @Query("did") String did, @Query("source") int source, @Query("roomId") String roomId);

    /**
     * Both the room id and the numeric role are placed in the path, for example room "42" and role
     * 1 give /eduroom/live/42/line/1.
     */
    @GET("/eduroom/live/{roomId}/line/{role}")
    Observable<PPCommonBean<RoomLine>> getDeviceTestKey(@Path("roomId") String roomId, @Path("role") int role);

    /**
     * Form-encoded body; demoteStatus is written as the text "true" or "false" and userId as its
     * decimal digits.
     */
    @FormUrlEncoded
    @POST("/eduroom/live/demote/report")
    Observable<PPCommonBean<Void>> reportDemoteState(@Field("roomId") String roomId, @Field("userId") long userId, @Field("demoteStatus") boolean demoteStatus);

    @GET()
    Observable<PPCommonBean<PPDataEventConfigResponse>> getDataEventConfig(@Url String url);

    @GET()
    Observable<PPCommonBean<List<MedalBean>>> getMedal(@Url String url);

    @GET("/eduroom/live/{id}")
    Observable<PPCommonBean<RoomInfo>> roomInfo(@Path("id") String id);

    @POST()
    Observable<PPCommonBean> userPermissionControl(@Tag Boolean withToken, @Url String url, @Body Map<String, Object> body);

    @GET()
    Observable<PPCommonBean<PPDetectRoomResponse>> getRoomDetectionConfig(@Url String url, @Query("userId") String userId,
                                                                          @Query("role") int role, @Query("roomId") String roomId,
                                                                          @Query("did") String did, @Query("source") int source);

    /**
     * A PUT carrying only the key query parameter and no body, so Retrofit sends an empty body;
     * the Boolean comes back inside the common wrapper.
     */
    @PUT()
    Observable<PPCommonBean<Boolean>> getRoomTicketStatus(@Url String url, @Query("key") String roomTicketKey);

    @PUT()
    Observable<PPCommonBean<Void>> refreshRoomTicket(@Url String url, @Query("key") String roomTicketKey);

    /**
     * 上报学生进返回结果到服务器 RoomTicketResult
     */
    @PUT()
    Observable<PPCommonBean<Boolean>> submitTicketResult(@Url String url, @Query("key") String roomTicketKey,
                                                         @Query("resultType") int resultType);

    @POST()
    Observable<PPCommonBean> handUp(@Url String url, @Body Map<String, Object> body);

    /**
     * 评分配置获取
     */
    @FormUrlEncoded
    @POST()
    Observable<PPCommonBean<PPAppraiseConfigResponse>> getAppraiseConfig(@Url String url, @Field("roomId") long roomId, @Field("userType") int userType);

    /**
     * 评分提交
     */
    @FormUrlEncoded
    @POST()
    Observable<PPCommonBean<Boolean>> submitAppraiseScore(@Url String url, @Field("userId") long userId, @Field("userType") int userType,
                                                          @Field("roomId") long roomId, @Field("score") int score);

    @POST()
    Observable<PPCommonBean<PPControlAIResponse>> controlAIConversation(@Url String url, @Body Map<String, Object> body);

    /**
     * 开启AI首次服务端控制参数
     */
    @POST()
    Observable<PPCommonBean<PPStartAIResponse>> startAIConversation(@Url String url, @Body Map<String, Object> body);

    /**
     * The server time is read as a Long from the wrapper; the tag lets the caller choose per call
     * whether the token flag is set.
     */
    @GET()
    Observable<PPCommonBean<Long>> getServerTime(@Tag Boolean withToken,@Url String url);

    /**
     * 获取img推流地址
     */
    @GET()
    Observable<PPCommonBean<PPUploadUrlResponse>> getUploadUrl(@Url String url, @Query("roomId") String roomId, @Query("userId") long userId, @Query("fileType") String fileType);

    /**
     * 拉取房间最新信令
     */
    @POST("/eduroom/live/latest/signal/{roomId}")
    Observable<PPCommonBean<PPLatestSignalResponse>> getLatestSignal(@Path("roomId") String roomId,
                                                                     @Body List<Map<String,Object>> body);
    /**
     * CC获取房间信息
     */
    @POST("/eduroom/manage/get/cc/room/account/info")
    Observable<PPCommonBean<ppCCRoomResponse>> getCurrentRoomInfo(@Body Map<String,Object> body);

    /**
     * 获取信令服务器信息
     */
    @GET
    Observable<PPCommonBean<PPSocketApiResponse>> getSocketUrl(@Tag Boolean withToken,@Url String url);
}
