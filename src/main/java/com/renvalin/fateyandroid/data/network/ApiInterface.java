/*
 * Declares the HTTP API the app uses as a Retrofit service interface. It covers settings and
 * missions, login and account setup, member lists, likes, blocks, favorites, bulletin board posts,
 * chat rooms, calls and Twilio rooms, purchases and points, and blogs. Retrofit creates the
 * implementation at runtime from the annotations. Each method returns an unsent Call, and nothing
 * goes over the network until execute() or enqueue() runs on it; a Call runs once, so a retry
 * needs clone(). Most methods take a token parameter. The interface has no public modifier, so
 * only code in this package can use it.
 */
package com.renvalin.fateyandroid.data.network;

import com.renvalin.fateyandroid.custom.model.BannerModel;
import com.renvalin.fateyandroid.custom.model.BlogsComment;
import com.renvalin.fateyandroid.custom.model.CallLog;
import com.renvalin.fateyandroid.custom.model.CallsDuration;
import com.renvalin.fateyandroid.custom.model.CallsFunction;
import com.renvalin.fateyandroid.custom.model.ProfileSetting;
import com.renvalin.fateyandroid.custom.model.PurchaseListModel;
import com.renvalin.fateyandroid.custom.model.SettingModel;
import com.renvalin.fateyandroid.data.network.model.AppConfig;
import com.renvalin.fateyandroid.data.network.model.AuthenticationData;
import com.renvalin.fateyandroid.data.network.model.BlogData;
import com.renvalin.fateyandroid.data.network.model.CallData;
import com.renvalin.fateyandroid.data.network.model.CallServiceDataResponse;
import com.renvalin.fateyandroid.data.network.model.CallSettingsPoint;
import com.renvalin.fateyandroid.data.network.model.CallTimeData;
import com.renvalin.fateyandroid.data.network.model.CallingMessageData;
import com.renvalin.fateyandroid.data.network.model.CategoryData;
import com.renvalin.fateyandroid.data.network.model.ChatRoomData;
import com.renvalin.fateyandroid.data.network.model.CheckAuthenticationData;
import com.renvalin.fateyandroid.data.network.model.EventApp;
import com.renvalin.fateyandroid.data.network.model.FemaleMediaData;
import com.renvalin.fateyandroid.data.network.model.FemaleMemberData;
import com.renvalin.fateyandroid.data.network.model.InformationData;
import com.renvalin.fateyandroid.data.network.model.MaleMemberData;
import com.renvalin.fateyandroid.data.network.model.MediaResponseData;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.MovieDetailData;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.network.model.MyPictureData;
import com.renvalin.fateyandroid.data.network.model.NewMaleMemberAuthenData;
import com.renvalin.fateyandroid.data.network.model.OpenIdRequestUrlData;
import com.renvalin.fateyandroid.data.network.model.OpenIdUsingUserInforData;
import com.renvalin.fateyandroid.data.network.model.PointBack;
import com.renvalin.fateyandroid.data.network.model.PointData;
import com.renvalin.fateyandroid.data.network.model.PurchaseBitcashData;
import com.renvalin.fateyandroid.data.network.model.PurchaseData;
import com.renvalin.fateyandroid.data.network.model.ReadAttachmentData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.network.model.ResponseReviewVideoCall;
import com.renvalin.fateyandroid.data.network.model.ReviewVideoCall;
import com.renvalin.fateyandroid.data.network.model.SystemData;
import com.renvalin.fateyandroid.data.network.model.TweetData;
import com.renvalin.fateyandroid.data.network.model.TwilioCallDataResponse;
import com.renvalin.fateyandroid.data.network.model.TwilioToken;
import com.renvalin.fateyandroid.data.network.model.ranking.RankingResponseData;
import com.renvalin.fateyandroid.twilio.model.VideoSettingResponse;
import com.renvalin.fateyandroid.twilio.network.response.EnterRoomResponse;
import com.renvalin.fateyandroid.twilio.network.response.HealthCheckResponse;
import com.renvalin.fateyandroid.twilio.network.response.MinutesCallDataResponse;
import com.renvalin.fateyandroid.twilio.network.response.OneClickPaymentDataResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

interface ApiInterface {
    /**
     * Hits the same settings path as getSettings, but filters by gender and kind with no token.
     * The reply stays an ordered map of raw keys and values instead of a typed model, so callers
     * must read entries by key and cast them.
     */
    @GET("settings")
    Call<ApiMapResponse<LinkedHashMap<Object, Object>>> readSetting(@Query("gender") String gender, @Query("kind") String kind);

    /**
     * rank is boxed, so passing null leaves the rank pair out of the query string while token is
     * still sent. For example, rank 3 yields ?token=…&rank=3, and rank null yields only ?token=….
     */
    @GET("mission")
    Call<ApiMapResponse<LinkedHashMap<Object, Object>>> getMission(@Query("token") String token, @Query("rank") Integer rank);

    /**
     * Form-encoded POST, so token and missionid travel in the request body rather than the URL. A
     * null missionid drops that field from the body.
     */
    @POST("mission")
    @FormUrlEncoded
    Call<ApiResponse<ResponseData>> postMission(@Field("token") String token, @Field("missionid") Long missionid);

    /**
     * Every map entry becomes one form field whose value is converted to a string. A null key or
     * value makes Retrofit throw IllegalArgumentException when the request is built, so absent
     * options must be left out of the map, not mapped to null.
     */
    @POST("calls/review")
    @FormUrlEncoded
    Call<ApiResponse<ResponseData>> postCallReview(@FieldMap Map<String, Object> options);

    /**
     * All five parameters are primitives, so each is always written into the query; offset and
     * limit page through the reviews for uid, and category is sent alongside them.
     */
    @GET("calls/review")
    Call<ApiArrayResponse<ReviewVideoCall>> getReviewDetail(@Query("token") String token, @Query("uid") long uid, @Query("offset") int offset, @Query("limit") int limit, @Query("category") int category);

    /**
     * open ID
     * nonce random value
     * code
     * gender sex
     */
    @FormUrlEncoded
    @POST("openid")
    Call<ApiResponse<OpenIdUsingUserInforData>> openIdUsingUserInfo(
            @Field("provider") String provider,
            @Field("nonce") String nonce,
            @Field("code") String code,
            @Field("gender") String gender,
            @FieldMap Map<String, Object> options
    );

    /**
     * GET on the openid path that returns request-URL data for a provider. Extra query pairs come
     * from options, which may hold no null keys or values.
     */
    @GET("openid")
    Call<ApiResponse<OpenIdRequestUrlData>> getOpenIdRequestUrl(@Query("provider") String provider, @QueryMap Map<String, Object> options);

    /**
     * uid is a primitive and is always sent; further filters come from options and are appended as
     * extra query pairs. The reply is a list of female records.
     */
    @GET("females")
    Call<ApiArrayResponse<FemaleMemberData>> readFemaleMember(@Query("uid") long uid, @QueryMap Map<String, Object> options);

    /**
     * Unlike the females read, this one is wrapped as a single object, not an array, and takes
     * only uid.
     */
    @GET("males")
    Call<ApiResponse<MaleMemberData>> readMaleMember(@Query("uid") long uid);


    /**
     * Every query pair, including any token, has to come from the map, because no fixed parameters
     * are declared.
     */
    @GET("ranking")
    Call<ApiResponse<RankingResponseData>> getRankingList(@QueryMap Map<String, Object> options);


    @GET("banner/app")
    Call<ApiArrayResponse<BannerModel>> getInfoBanner(@Query("token") String token);

    /**
     * Typed form of the settings read: token and gender go in the query and the reply is parsed
     * into one SettingModel.
     */
    @GET("settings")
    Call<ApiResponse<SettingModel>> getSettings(@Query("token") String token, @Query("gender") String gender);

    /**
     * Same token and gender pair as getSettings, but on the profiles sub-path, returning a list.
     */
    @GET("settings/profiles")
    Call<ApiArrayResponse<ProfileSetting>> getProfileSettings(@Query("token") String token, @Query("gender") String gender);

    /**
     * payway and the int os code are sent with the token, and the reply is parsed into one
     * PurchaseListModel.
     */
    @GET("settings/point")
    Call<ApiResponse<PurchaseListModel>> getPurchaseList(@Query("payway") String payway, @Query("os") int os, @Query("token") String token);

    /**
     * PUT with a form body: buyid and the card number string go in the body, never in the URL.
     */
    @PUT("purchase/bitcash")
    @FormUrlEncoded
    Call<ApiResponse<PurchaseBitcashData>> createPurchaseBitcash(@Field("token") String token, @Field("buyid") long buyid, @Field("cardnumber") String cardnumber);

    @GET("purchase")
    Call<ApiResponse<OneClickPaymentDataResponse>> getPurchaseType(@Query("token") String token);

    /**
     * Form POST during a call; the reply type is the same MinutesCallDataResponse that
     * getTalkableTime returns. All five fields are sent; the three ints can't be omitted.
     */
    @POST("calls/callingpurchase")
    @FormUrlEncoded
    Call<ApiResponse<MinutesCallDataResponse>> buyPointInCall(@Field("token") String token, @Field("os") int os, @Field("callingkind") int callingkind,
                                                              @Field("payway") String payway, @Field("buymoney") int buymoney);

    /**
     * uid is boxed, so a null uid leaves that pair out and only token is queried.
     */
    @GET("calls/function")
    Call<ApiResponse<CallsFunction>> getCallsFunction(@Query("token") String token, @Query("uid") Long uid);


    /**
     * runflg and taikicomment are sent as given (a null string is left out), while logout and
     * waitingkind are primitives and always present in the body.
     */
    @POST("calls/waiting")
    @FormUrlEncoded
    Call<ApiResponse<ResponseData>> doCallWaitSetting(@Field("token") String token,
                                                      @Field("runflg") String runflg,
                                                      @Field("logout") int logout,
                                                      @Field("taikicomment") String taikicomment,
                                                      @Field("waitingkind") int waitingkind);

    /**
     * The phone number travels in the URL query for this check, whereas createNewVerificationCode
     * sends it in a POST body.
     */
    @GET("sms")
    Call<ApiResponse<ResponseData>> checkPhoneNumber(@Query("number") String number);

    /**
     * Typed as a raw Object with no wrapper, so the converter's default shape is handed back and
     * the caller has to inspect it itself.
     */
    @FormUrlEncoded
    @POST("sms")
    Call<Object> createNewVerificationCode(@Field("number") String number);

    /**
     * PUT with no body: code and authkey go into the query string, and the int code is always
     * included.
     */
    @PUT("sms")
    Call<ApiResponse<ResponseData>> changeVerifictionCode(@Query("code") int code, @Query("authkey") String authkey);

    // SNS
    @GET("like")
    Call<ApiArrayResponse<MemberData>> getLikeTweet( @Query("offset") int offset, @Query("limit") int limit
            , @Query("token") String token,   @Query("uid") long uid, @Query("bid") long bid,  @Query("act") int act);

    /**
     * Form POST with the same uid, act and gid values that removeLike takes, here carried in the
     * body.
     */
    @FormUrlEncoded
    @POST("like")
    Call<ApiResponse<ResponseData>> like(@Field("token") String token,
                                         @Field("uid") long uid,
                                         @Field("act") int act, @Field("gid") long gid);

    @DELETE("like")
    Call<ApiResponse<ResponseData>> removeLike(@Query("token") String token,
                                               @Query("uid") long uid,
                                               @Query("act")int act, @Query("gid") long gid);
    /**
     * The whole query is built from options, so the caller must put the token into the map itself.
     */
    @GET("trackers")
    Call<ApiArrayResponse<MemberData>> readTrackers(@QueryMap Map<String, Object> options );
    
    @GET("informations")
    Call<ApiArrayResponse<InformationData>> readInformations(@Query("token") String token);

    /**
     * Form POST with token and uid in the body; the reply is the generic ResponseData.
     */
    @FormUrlEncoded
    @POST("trackers")
    Call<ApiResponse<ResponseData>> addTrackerMember( @Field("token") String token, @Field("uid") long uid );

    /**
     *
     * blocks
     */

    @GET("blocks")
    Call<ApiArrayResponse<MemberData>> readBlockMember(@Query("token") String token , @QueryMap Map<String, Object> options);

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "blocks", hasBody = true)
    Call<ApiResponse<ResponseData>> deleteBlockMember(@Field("token") String token, @Field("uid") long uid);

    /**
     * Adding a block, by contrast, is a bodiless PUT with token and uid in the query string.
     */
    @PUT("blocks")
    Call<ApiResponse<ResponseData>> addBlockMember( @Query("token") String token, @Query("uid") long uid );

    /**
     *
     * favorites
     */

    @GET("favorites")
    Call<ApiArrayResponse<MemberData>> readFavoriteMember(@Query("token")  String token, @QueryMap Map<String, Object> options);

    /**
     * Removing a favorite uses a plain DELETE, so token and uid are query parameters.
     */
    @DELETE("favorites")
    Call<ApiResponse<ResponseData>> deleteFavoriteMember(@Query("token")  String token, @Query("uid") long uid);

    /**
     * Bodiless PUT; token and uid go in the query string, the same as addBlockMember.
     */
    @PUT("favorites")
    Call<ApiResponse<ResponseData>> addFavoriteMember(@Query("token")  String token, @Query("uid") long uid);

    /**
     *
     * followers
     */

    @GET("followers")
    Call<ApiArrayResponse<MemberData>> readFollowerMember(@Query("token") String token, @QueryMap Map<String, Object> options);

    /**
     *
     * bbs
     */

    @GET("bbs")
    Call<ApiResponse<MovieDetailData>> getMovieAdultMovieDetail(@QueryMap Map<String, Object> options);

    /**
     * Search is driven entirely by the map; the reply is a list of media items.
     */
    @GET("bbs/search")
    Call<ApiArrayResponse<FemaleMediaData>> getAdultMedia(@QueryMap Map<String, Object> options);

    /**
     * Takes no parameters, so the category list is requested without any token.
     */
    @GET("bbs/category")
    Call<ApiResponse<CategoryData>> getCategoryList();

    /**
     * Query built only from options; null keys or values in the map are rejected.
     */
    @GET("females/search")
    Call<ApiArrayResponse<MemberData>> searchFemaleMember(@QueryMap Map<String, Object> options );

    /**
     * Same map-only pattern as the search call, on the match sub-path.
     */
    @GET("females/match")
    Call<ApiArrayResponse<MemberData>> matchFemaleMember(@QueryMap Map<String, Object> options );

    /**
     *
     * my
     */

    @GET("my/calllogs")
    Call<ApiArrayResponse<CallLog>> getCallLogs(@Query("token") String token, @QueryMap Map<String, Object> options);

    /**
     * offset and limit are primitives and always sent alongside token.
     */
    @GET("bbs/message")
    Call<ApiArrayResponse<TweetData>> getMyTweet(@Query("token") String token, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Form POST; a null message string is left out of the body rather than sent empty.
     */
    @POST("bbs/message")
    @FormUrlEncoded
    Call<ApiResponse<ResponseData>> postMyStatus(@Field("token") String token, @Field("message") String message);

    /**
     * Same DELETE-with-body pattern as deleteBlockMember. kid is boxed, so null omits it.
     */
    @HTTP(method = "DELETE", path = "bbs/message", hasBody = true)
    @FormUrlEncoded
    Call<ApiResponse<ResponseData>> deleteMyTweet(@Field("token") String token, @Field("kid") Long kid);

    /**
     * kid and bbsid are primitive longs and always sent as form fields with token.
     */
    @POST("bbs/purchases/")
    @FormUrlEncoded
    Call<ApiResponse<ResponseData>> sendPurchase(@Field("token") String token, @Field("kid") long kid, @Field("bbsid") long bbsid);

    /**
     * clogin is a primitive int, so it is always present in the query next to token.
     */
    @GET("me")
    Call<ApiResponse<MyData>> readMyData(@Query("token") String token,@Query("clogin") int clogin);

    /**
     * token is a fixed form field and the map entries are added after it; a token key in the map
     * would go out as a second token field.
     */
    @FormUrlEncoded
    @PUT("me")
    Call<ApiResponse<ResponseData>> updateMyData(@Field("token") String token, @FieldMap Map<String, Object> options);

    @DELETE("me")
    Call<ApiResponse<ResponseData>> deleteMyData(@Field("token") String token);

    /**
     * uid is typed as String here, unlike the long uid used by most other calls, and is sent as
     * given.
     */
    @GET("calls/reviewstatus")
    Call<ApiResponse<ResponseReviewVideoCall>> getReviewStatus(@Query("token") String token, @Query("uid") String uid);

    @GET("calls/times")
    Call<ApiResponse<CallTimeData>> getAvailbleCallTimes(@Query("token") String token);

    /**
     * Despite its read-like name, this is a PUT that carries uid, point and type in the query
     * string and returns a CallsDuration.
     */
    @PUT("calls/duration")
    Call<ApiResponse<CallsDuration>> getCallsDurationAfterBuyPoint(@Query("token") String token,
                                    @Query("uid") long uid,
                                    @Query("point") int point, @Query("type") int type);

    /**
     * Form POST of token plus the int callingkind; the reply is parsed into TwilioToken.
     */
    @FormUrlEncoded
    @POST("token/twilio")
    Call<ApiResponse<TwilioToken>> getTwilioAccessToken(@Field("token") String token, @Field("callingkind") int callingkind);

    /**
     * Reads remaining talk time for a calling kind; same reply type as buyPointInCall.
     */
    @GET("calls/talkabletime")
    Call<ApiResponse<MinutesCallDataResponse>> getTalkableTime(@Query("token") String token, @Query("callingkind") int callingkind);

    /**
     * Shares the POST calls path with callWithTwilio, but here uid is a long, no service field is
     * sent, and the reply is parsed into CallData.
     */
    @FormUrlEncoded
    @POST("calls")
    Call<ApiResponse<CallData>> createNewCalling(@Field("token") String token, @Field("uid") long uid, @Field("callingkind") int callingkind);

    /**
     * nowVersion is the current version string and appName an int code; all three go in the query.
     */
    @GET("app/version")
    Call<ApiResponse<AppConfig>> getAppVersion(@Query("nowVersion") String nowVersion, @Query("appName") int appName, @Query("token") String token);

    /**
     * Form PUT; pass, token and gender are strings, and any that is null is left out of the body.
     */
    @FormUrlEncoded
    @PUT("account/pass")
    Call<ApiResponse<ResponseData>> resettingPassword(@Field("pass") String pass,
                                                      @Field("token") String token,
                                                      @Field("gender") String gender);

    /**
     * Form body comes only from the map, so it must contain at least the fields the server
     * expects.
     */
    @FormUrlEncoded
    @POST("app/event")
    Call<ApiResponse<ResponseData>> postAppEvent(@FieldMap Map<String, Object> options);

    @GET("event/app")
    Call<ApiResponse<EventApp>> getEventApp(@Query("token") String token);

    /**
     * Form body is built only from options; the reply is the generic ResponseData.
     */
    @FormUrlEncoded
    @POST("account/token")
    Call<ApiResponse<ResponseData>> issuingAuthentication(@FieldMap Map<String, Object> options);

    /**
     * Form PUT whose only field is token.
     */
    @PUT("rooms/messagesalreadyread")
    @FormUrlEncoded
    Call<ApiResponse<ResponseData>> putReadAlMessage(@Field("token") String token);


    /**
     *
     * Create Account API
     * *****************************************
     */
    @GET("auth")
    Call<ApiResponse<CheckAuthenticationData>> checkAuthentication(@Query("token") String token);

    /**
     * Login by id, password and gender in a form body; the reply type is shared with reEnrollment.
     */
    @FormUrlEncoded
    @POST("auth")
    Call<ApiResponse<AuthenticationData>> createNewAccessToken(@Field("loginid") String loginId,
                                                               @Field("loginpass") String loginPass,
                                                               @Field("gender") String gender);

    /**
     * Same three form fields and reply type as createNewAccessToken, on the account/return path.
     */
    @FormUrlEncoded
    @POST("account/return")
    Call<ApiResponse<AuthenticationData>> reEnrollment(@Field("loginid") String loginId,
                                                       @Field("loginpass") String loginPass,
                                                       @Field("gender") String gender);

    /**
     * Registration fields come only from options, so a null key or value fails when the request is
     * built.
     */
    @FormUrlEncoded
    @POST("males")
    Call<ApiResponse<NewMaleMemberAuthenData>> createNewMaleMember(@FieldMap Map<String, Object> options);

    /**
     * limit is boxed; null leaves it out of the query.
     */
    @GET("my/pictures")
    Call<ApiArrayResponse<MyPictureData>> readMyPictures(@Query("token") String token, @Query("limit") Integer limit);

    /**
     * Both the picture id and its name go in the DELETE's query string.
     */
    @DELETE("my/pictures")
    Call<ApiResponse<ResponseData>> deleteMyPictures(@Query("token") String token, @Query("pictures_id") String picturesId, @Query("pictures_name") String picturesName);

    /**
     * Form PUT; picturesid and data are strings and a null one is omitted.
     */
    @PUT("my/pictures")
    @FormUrlEncoded
    Call<ApiResponse<ResponseData>> updateMyPictures(@Field("token") String token, @Field("picturesid") String picturesid, @Field("data") String data);

    /**
     * pickind is boxed, so a null drops it and only token and data are sent.
     */
    @FormUrlEncoded
    @POST("my/pictures")
    Call<ApiResponse<ResponseData>> addMyPicture(@Field("token") String token, @Field("data") String data, @Field("pickind") Integer pickind);

    @GET("rooms")
    Call<ApiArrayResponse<ChatRoomData>> readChatRoomList(@Query("token") String token, @QueryMap Map<String, Object> options);

    /**
     * Raw Object reply with no wrapper, so the caller parses its shape; uid, offset and limit are
     * primitives and always sent.
     */
    @GET("rooms/messages")
    Call<Object> readMessageList(@Query("token") String token, @Query("uid") long uid, @Query("offset") int offset, @Query("limit") int limit);

    @GET("informations")
    Call<ApiArrayResponse<InformationData>> readInfomations(@Query("token") String token);

    /**
     * attachid and type are primitive ints, so every message carries values for both, even one
     * with text only.
     */
    @POST("rooms/messages")
    @FormUrlEncoded
    Call<ApiResponse<ResponseData>> sendMessage(@Field("token") String token,
                                                @Field("uid") long uid,
                                                @Field("message") String message,
                                                @Field("attachid") int attachid,
                                                @Field("type") int type);

    /**
     * The attachment is sent as form fields taken only from options; the reply is parsed into
     * MediaResponseData.
     */
    @POST("rooms/attachments")
    @FormUrlEncoded
    Call<ApiResponse<MediaResponseData>> sendMessageMedia(@FieldMap Map<String, Object> options );

    /**
     * message_id is a string query parameter sent with token.
     */
    @GET("rooms/attachments")
    Call<ApiResponse<ReadAttachmentData>> readAttachment(@Query("token") String token, @Query("message_id") String messageId);


    /**
     * calling
     *
     *************************************************************************************
     */
    @PUT("token")
    Call<ApiMetaResponse> updateToken(@QueryMap Map<String, String> options);

    /**
     * Same PUT token path as updateToken, but with fixed query parameters and a typed
     * VideoSettingResponse reply; os, type and sandbox are ints and always sent.
     */
    @PUT("token")
    Call<ApiResponse<VideoSettingResponse>> updateTokenFirstTimeVIOIPPush(
            @Query("token") String token,
            @Query("os") int os,
            @Query("type") int type,
            @Query("model") String model,
            @Query("osversion") String osversion,
            @Query("unique_id") String uniqueId,
            @Query("devicetoken") String deviceToken,
            @Query("sandbox") int sendBox);

    /**
     * The three twilio/notification calls share one endpoint and differ only in which fields they
     * send; this one includes value along with resource, documentname and event.
     */
    @POST("twilio/notification")
    @FormUrlEncoded
    Call<ApiResponse<HealthCheckResponse>> sendHealthCheck(
            @Field("value") int value,
            @Field("token") String token,
            @Field("resource") String resource,
            @Field("documentname") String documentname,
            @Field("event") String event);

    /**
     * Sends no value field, only resource, event, documentname and token.
     */
    @POST("twilio/notification")
    @FormUrlEncoded
    Call<ApiResponse<HealthCheckResponse>> sendDisconnect(
            @Field("resource") String resource,
            @Field("event") String event,
            @Field("documentname") String documentname,
            @Field("token") String token);

    /**
     * Sends the same fields as sendHealthCheck, including value, in a different parameter order.
     */
    @POST("twilio/notification")
    @FormUrlEncoded
    Call<ApiResponse<HealthCheckResponse>> sendCallSuccess(
            @Field("resource") String resource,
            @Field("event") String event,
            @Field("value") int value,
            @Field("documentname") String documentname,
            @Field("token") String token);

    /**
     * Cancel call with twilio API
     *
     * @param token token
     * @param uid   id of the call opponent
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "calls", hasBody = true)
    Call<ApiResponse<ResponseData>> cancelCalling(@Field("token") String token, @Field("uid") long uid);

    /**
     * {toUID} is replaced with the long's decimal text, so toUid 42 gives the path fatey/42.json;
     * no token is sent.
     */
    @DELETE("fatey/{toUID}.json")
    Call<ApiResponse<ResponseData>> deleteMessageWhenEndCall(@Path("toUID") long toUid);

    /**
     * Send message to the call opponent while calling
     */
    @POST("fatey/{toUID}.json")
    Call<ApiResponse<CallingMessageData>> sendMessageWhileCalling(@Path("toUID") long toUid, @Body CallingMessageData body);

    /**
     * PAYMENT
     */
    @POST("purchase")
    @FormUrlEncoded
    Call<ApiResponse<PurchaseData>> createPurchase(@Field("token") String token, @Field("payway") String payWay, @Field("buymoney") long buyMoney, @Field("os") int os, @FieldMap Map<String, Object> options);

    /**
     * developperId is boxed and is left out when null; buyid and type are primitives and always
     * sent.
     */
    @FormUrlEncoded
    @PUT("purchase")
    Call<ApiResponse<PointData>> verifyReceiptDataAndAddPoint(@Field("token") String token
            , @Field("buyid") long buyid
            ,@Field("type") int type
            ,@Field("receipt") String receipt
            ,@Field("signature") String signature
            ,@Field("developperId") Long developperId
    );

    /**
     * Same shape as createPurchase plus itemid; the options map is merged into the same form body.
     */
    @FormUrlEncoded
    @POST("purchase/special")
    Call<ApiResponse<PurchaseData>> createSpecialPurchase(@Field("token") String token
            , @Field("payway") String payWay
            , @Field("buymoney") long buyMoney
            , @Field("itemid") String itemId
            , @Field("os") int os
            , @FieldMap Map<String, Object> options
    );

    /**
     * GET reads PointBack data for the token; the POST on the same path sends only the token.
     */
    @GET("account/pointback")
    Call<ApiResponse<PointBack>> getPointBack( @Query("token") String token);

    @POST("account/pointback")
    @FormUrlEncoded
    Call<ApiResponse<ResponseData>> postPointBack( @Field("token") String token);

    /**
     * Form body built solely from options, returning SystemData.
     */
    @FormUrlEncoded
    @POST("system")
    Call<ApiResponse<SystemData>> postSystem(@FieldMap Map<String, Object> options);

    /**
     * Each argument is a prebuilt MultipartBody.Part that carries its own field name. Retrofit
     * skips a null part, so passing null for pic2 and pic3 sends a single picture.
     */
    @Multipart
    @POST("blogs")
    Call<ApiResponse<ResponseData>> postNewBlog(@Part MultipartBody.Part gender
            , @Part MultipartBody.Part body
            , @Part MultipartBody.Part pic1
            , @Part MultipartBody.Part pic2
            , @Part MultipartBody.Part pic3
    );

    /**
     * Query built only from the map; the reply is a list of BlogData.
     */
    @GET("blogs")
    Call<ApiArrayResponse<BlogData>> readBlogList(@QueryMap Map<String, Object> options);

    /**
     * blog_id and gender are fixed query pairs and extra pairs come from options.
     */
    @GET("blogs/articles")
    Call<ApiResponse<BlogData>> readBlogArticle(@Query("blog_id") long blog_id,
                                                @Query("gender") String gender,
                                                @QueryMap Map<String, Object> options);

    /**
     * Bodiless PUT; token, blog_id and gender all go in the query string.
     */
    @PUT("blogs/trackers")
    Call<ApiResponse<ResponseData>> postBlogViewer(@Query("token") String token,
                                                   @Query("blog_id") long blogId,
                                                   @Query("gender") String gender);

    /**
     * The int named type here is sent under the user_info query key.
     */
    @GET("blogs/comment")
    Call<ApiArrayResponse<BlogsComment>> getBlogsComment(@Query("token") String token,
                                                         @Query("gender") String gender,
                                                         @Query("blog_id") long id,
                                                         @Query("user_info") int type
    );

    /**
     * Form POST; both the sender's gender and the target gender are sent as strings with the
     * comment text.
     */
    @FormUrlEncoded
    @POST("blogs/comment")
    Call<ApiResponse<ResponseData>> sendBlogsComment(@Field("token") String token,
                                                     @Field("blog_id") long id,
                                                     @Field("text") String comment,
                                                     @Field("gender") String myGender,
                                                     @Field("targetgender") String targetGender);

    /**
     * blogId is boxed, so a null leaves blog_id out of the DELETE query.
     */
    @DELETE("blogs")
    Call<ApiResponse<ResponseData>> deleteMyBlog(@Query("token") String token,
                                                 @Query("blog_id") Long blogId);

    /**
     * Shares the POST calls path with createNewCalling, but sends uid as a string plus the service
     * int, and parses the reply into TwilioCallDataResponse.
     */
    @POST("calls")
    @FormUrlEncoded
    Call<ApiResponse<TwilioCallDataResponse>> callWithTwilio(@Field("token") String token,
                                                             @Field("uid") String uid,
                                                             @Field("callingkind") int callingkind,
                                                             @Field("service") int service);
    /**
     * Twilio
     */

    @FormUrlEncoded
    @POST("twilio/enterroom")
    Call<ApiResponse<EnterRoomResponse>> enterRoom(@Field("token") String myToken,
                                                   @Field("target_userid") String targetUserId,
                                                   @Field("callingkind") String callingKind,
                                                   @Field("room_sid") String roomSid);

    /**
     * GET on calls with uid and callingkind as primitives, so both are always present in the
     * query.
     */
    @GET("calls")
    Call<ApiResponse<CallServiceDataResponse>> getCallService(@Query("token") String token, @Query("uid") long uid, @Query("callingkind") int callingkind );

    /**
     * The map holds String values only; a null key or value fails at request build time.
     */
    @GET("calls/settingspoint")
    Call<ApiResponse<CallSettingsPoint>> getCallSettingsPoint(@QueryMap Map<String, String> options );

    /**
     * Form PUT; the calling type goes in the body as a string under the type key.
     */
    @FormUrlEncoded
    @PUT("freepts")
    Call<ApiResponse<PointData>> getFreePoint(@Field("token") String token, @Field("type") String callingType );

    /**
     * The reply carries only meta; all five fields are strings sent in the form body.
     */
    @FormUrlEncoded
    @POST("twilio/error")
    Call<ApiMetaResponse> postTwilioError(@Field("sid") String sid,
                                          @Field("code") String code,
                                          @Field("message") String message,
                                          @Field("uid") String uid,
                                          @Field("function") String function);
}
