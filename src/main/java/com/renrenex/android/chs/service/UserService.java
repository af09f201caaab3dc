/*
 * Declares the app's HTTP API as a Retrofit 1 interface, one method per server call, which a
 * Retrofit RestAdapter turns into requests against its configured endpoint. Most methods send the
 * session token as a header and the caller's user_id, then pass data in one of three ways: query
 * parameters for GET, URL-encoded form fields for @FormUrlEncoded POST, or multipart parts for
 * @Multipart POST, which is used wherever a TypedFile is uploaded. Methods that take a Callback
 * run asynchronously. The seven that return a model instead block the calling thread and throw
 * RetrofitError on failure. Several paths are declared more than once, with different parameter
 * sets or response models.
 */
package com.renrenex.android.chs.service;

import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.AccusationUserModel;
import com.renrenex.android.chs.model.BarAboutsModel;
import com.renrenex.android.chs.model.BarDetailsModel;
import com.renrenex.android.chs.model.BarPhotosModel;
import com.renrenex.android.chs.model.BarsModel;
import com.renrenex.android.chs.model.CashSmsModel;
import com.renrenex.android.chs.model.CircleAdsModel;
import com.renrenex.android.chs.model.CircleDetailsModel;
import com.renrenex.android.chs.model.CircleListsModel;
import com.renrenex.android.chs.model.CircleMembersModel;
import com.renrenex.android.chs.model.CombineSearchMoreModel;
import com.renrenex.android.chs.model.CombineSearchsModel;
import com.renrenex.android.chs.model.DateModel;
import com.renrenex.android.chs.model.DynamicDetailsModel;
import com.renrenex.android.chs.model.DynamicTypesModel;
import com.renrenex.android.chs.model.GiftsModel;
import com.renrenex.android.chs.model.HsMoneyModel;
import com.renrenex.android.chs.model.MeInfoModel;
import com.renrenex.android.chs.model.MessageListModel;
import com.renrenex.android.chs.model.MessagesModel;
import com.renrenex.android.chs.model.NearbyCondListModel;
import com.renrenex.android.chs.model.NearbyPersonsModel;
import com.renrenex.android.chs.model.PersonDynamicsModel;
import com.renrenex.android.chs.model.PhotosModel;
import com.renrenex.android.chs.model.SMSModel;
import com.renrenex.android.chs.model.TagListModel;
import com.renrenex.android.chs.model.TagsModel;
import com.renrenex.android.chs.model.TopFortuneModel;
import com.renrenex.android.chs.model.TopModel;
import com.renrenex.android.chs.model.UpgradeModel;
import com.renrenex.android.chs.model.UserBillModel;
import com.renrenex.android.chs.model.UserBriefInfoModel;
import com.renrenex.android.chs.model.UserCashInfoModel;
import com.renrenex.android.chs.model.UserCheckedInBarModel;
import com.renrenex.android.chs.model.UserCircleConfigurationsModel;
import com.renrenex.android.chs.model.UserDetailsModel;
import com.renrenex.android.chs.model.UserGroupsModel;
import com.renrenex.android.chs.model.UserItemLogsModel;
import com.renrenex.android.chs.model.UserModel;
import com.renrenex.android.chs.model.UserPurchaseItemModel;
import com.renrenex.android.chs.model.UserRestDateCountModel;
import com.renrenex.android.chs.model.UserStatusModel;
import com.renrenex.android.chs.model.UserUploadPhotoModel;
import com.renrenex.android.chs.model.ZoneListModel;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Retrofit Service
 */
public interface UserService {

    /**
     * Calls that take a Callback return at once. Retrofit performs the request on its own executor
     * and, on Android, delivers success or failure on the main thread by default. This call and
     * getVCode send no X-RenreNex-Token header, unlike most calls below.
     */
    @FormUrlEncoded
    @POST("/User/GetForgetVCode")
    void getForgetVCode(
            @Field("user_id") int user_id,
            @Field("telephone_number") String telephone_number,
            Callback<SMSModel> callback
    );

    /**
     * Sends only telephone_number as a form field, with no user_id, unlike getForgetVCode. It also
     * sends no token header. The SMSModel result arrives through the callback, or a RetrofitError
     * arrives through failure.
     */
    @FormUrlEncoded
    @POST("/User/GetRegVCode")
    void getVCode(
            @Field("telephone_number") String telephone_number,
            Callback<SMSModel> callback
    );

    /**
     * 用户登录
     *
     * @param hs_account
     * @param password
     * @param device_id
     * @param loc_lat    纬度
     * @param loc_lon    经度
     * @param callback
     */
    @FormUrlEncoded
    @POST("/User/Login")
    void login(
            @Field("hs_account") String hs_account,
            @Field("password") String password,
            @Field("device_id") String device_id,
            @Field("loc_lat") double loc_lat,
            @Field("loc_lon") double loc_lon,
            Callback<UserModel> callback
    );


    /**
     * Sends the token header, unlike getForgetVCode. Retrofit leaves a header out of the request
     * when its value is null, so a null token sends only the user_id and password fields. The
     * response is parsed into SMSModel, the same type the code-request calls use.
     */
    @FormUrlEncoded
    @POST("/User/ResetPassword")
    void resetPassword(
            @Header("X-RenreNex-Token") String token,
            @Field("user_id") int user_id,
            @Field("password") String password,
            Callback<SMSModel> callback
    );

    /**
     * Posts the invite code as a form field next to user_id. Retrofit skips null form values, so a
     * null user_invite_code is absent from the body, while the primitive user_id is always
     * present.
     */
    @FormUrlEncoded
    @POST("/Me/UpdateUserInviteCode")
    void getUpdateUserInviteCode(@Header("X-RenreNex-Token") String token,
                                 @Field("user_id") int user_id,
                                 @Field("user_invite_code") String user_invite_code,
                                 Callback<APIModel> callback);

    /**
     * 用户注册
     *
     * @param hs_account
     * @param password
     * @param nick_name
     * @param user_star_sign
     * @param user_sex
     * @param device_id
     * @param loc_lat
     * @param loc_lon
     * @param user_avatar_file
     */
    @Multipart
    @POST("/User/Register")
    void register(
            @Part("hs_account") String hs_account,
            @Part("password") String password,
            @Part("nick_name") String nick_name,
            @Part("user_star_sign") String user_star_sign,
            @Part("user_sex") String user_sex,
            @Part("device_id") String device_id,
            @Part("loc_lat") double loc_lat,
            @Part("loc_lon") double loc_lon,
            @Part("user_invite_code") String user_invite_code,
            @Part("user_avatar_file") TypedFile user_avatar_file,
            Callback<UserModel> callback
    );

    /**
     * 获得用户地区信息
     *
     * @param token
     * @param user_id
     * @param zone_id
     * @param callback
     */
    @GET("/Me/GetZoneList")
    void getArea(
            @Header("X-RenreNex-Token") String token,
            @Query("user_id") int user_id,
            @Query("zone_id") int zone_id,
            Callback<ZoneListModel> callback
    );

    /**
     * 用户头像上传
     *
     * @param user_id
     * @param user_avatar
     * @param callback
     */
    @Multipart
    @POST("/Me/UploadUserAvatar")
    void uploadUserAvatar(@Header("X-RenreNex-Token") String token,
                          @Part("user_id") int user_id,
                          @Part("user_avatar") TypedFile user_avatar,
                          Callback<UserUploadPhotoModel> callback
    );

    /**
     * Multipart upload in which the TypedFile supplies both the bytes and the part's content type.
     * The int user_id part is not a String, so Retrofit encodes it through the adapter's converter
     * rather than as plain text. Compare updateUserBackground, which form-encodes a string value
     * instead of sending a file.
     */
    @Multipart
    @POST("/Me/UploadUserBackground")
    void uploadUserBackground(@Header("X-RenreNex-Token") String token,
                              @Part("user_id") int user_id,
                              @Part("user_background") TypedFile user_background,
                              Callback<APIModel> callback
    );

    /**
     * 根据用户Id获得简介信息
     */
    @GET("/Me/GetUserBriefInfo")
    void getGetUserBriefInfo(@Header("X-RenreNex-Token") String token,
                             @Query("user_id") int user_id,
                             Callback<UserBriefInfoModel> callback
    );

    /**
     * Hits the same path with the same query as getGetUserBriefInfo. The response body is parsed
     * into MeInfoModel instead of UserBriefInfoModel, so two model types describe one response
     * shape, and a change on the server side affects both.
     */
    @GET("/Me/GetUserBriefInfo")
    void getMeInfo(@Header("X-RenreNex-Token") String token,
                    @Query("user_id") int user_id,
                    Callback<MeInfoModel> callback
    );
    /**
     * Blocking form of getMeInfo. Because there is no Callback, Retrofit runs the request on the
     * calling thread and returns the parsed model directly. It throws RetrofitError on a network,
     * HTTP or conversion failure. On Android, calling it from the main thread raises
     * NetworkOnMainThreadException, so it must run on a background thread.
     */
    @GET("/Me/GetUserBriefInfo")
    MeInfoModel getMeInfoSync(@Header("X-RenreNex-Token") String token,
                    @Query("user_id") int user_id
    );

    /**
     * A GET whose only query parameter is user_id, e.g. /Bar/GetNearbyCondList?user_id=5, sent
     * with the token header. The result comes back as NearbyCondListModel.
     */
    @GET("/Bar/GetNearbyCondList")
    void getNearbyCondList(@Header("X-RenreNex-Token") String token,
                           @Query("user_id") int user_id,
                           Callback<NearbyCondListModel> callback
    );

    /**
     * Query parameters are appended in declaration order. For example, (token, 7, 31.2, 121.5, 0,
     * 20, cb) requests /Bar/GetBarList?user_id=7&loc_lat=31.2&loc_lon=121.5&skip=0&count=20.
     * getBarListByNearyCond and getTopBarList take the same leading parameters and share the
     * BarsModel result.
     */
    @GET("/Bar/GetBarList")
    void getBarList(@Header("X-RenreNex-Token") String token,
                    @Query("user_id") int user_id,
                    @Query("loc_lat") double loc_lat,
                    @Query("loc_lon") double loc_lon,
                    @Query("skip") int skip,
                    @Query("count") int count,
                    Callback<BarsModel> callback
    );


    /**
     * 获得附近的场子信息
     *
     * @param token
     * @param user_id
     * @param loc_lat
     * @param loc_lon
     * @param skip
     * @param count
     * @param callback
     */
    @GET("/Bar/GetBarListByNearyCond")
    void getBarListByNearyCond(@Header("X-RenreNex-Token") String token,
                               @Query("user_id") int user_id,
                               @Query("loc_lat") double loc_lat,
                               @Query("loc_lon") double loc_lon,
                               @Query("skip") int skip,
                               @Query("count") int count,
                               @Query("cond_type") int cond_type,
                               @Query("cond_value") int cond_value,
                               Callback<BarsModel> callback
    );

    /**
     * 获取置顶的场
     */
    @GET("/Bar/GetTopBarList")
    void getTopBarList(@Header("X-RenreNex-Token") String token,
                       @Query("user_id") int user_id,
                       @Query("loc_lat") double loc_lat,
                       @Query("loc_lon") double loc_lon,
                       @Query("skip") int skip,
                       @Query("count") int count,
                       Callback<BarsModel> callback
    );

    /**
     * 更新用户资料
     *
     * @param token
     * @param nick_name
     * @param user_id
     * @param user_status_id
     * @param user_signature
     * @param user_love_status
     * @param user_homeland_id
     * @param user_tags
     * @param user_audio
     * @param user_audio_file
     * @param callback
     */
    @Multipart
    @POST("/Me/UpdateUserProfile")
    void updateMyData(@Header("X-RenreNex-Token") String token,
                      @Part("user_id") Integer user_id,
                      @Part("nick_name") String nick_name,
                      @Part("user_status_id") Integer user_status_id,
                      @Part("user_signature") String user_signature,
                      @Part("user_love_status") String user_love_status,
                      @Part("user_homeland_id") Integer user_homeland_id,
                      @Part("user_tags") String user_tags,
                      @Part("user_audio") String user_audio,
                      @Part("user_audio_file") TypedFile user_audio_file,
                      Callback<APIModel> callback);


    /**
     * Sets the avatar from a string value sent as a form field, not from a file. uploadUserAvatar
     * is the multipart call that sends the image bytes and returns UserUploadPhotoModel. This call
     * only returns the generic APIModel.
     */
    @FormUrlEncoded
    @POST("/Me/UpdateUserAvatar")
    void updateUserAvatar(@Header("X-RenreNex-Token") String token,
                          @Field("user_id") int user_id,
                          @Field("user_avatar") String user_avatar,
                          Callback<APIModel> callback
    );

    /**
     * Form-encoded counterpart of uploadUserBackground: user_background is a string field, not a
     * file. A null value is skipped, leaving only user_id in the body.
     */
    @FormUrlEncoded
    @POST("/Me/UpdateUserBackground")
    void updateUserBackground(@Header("X-RenreNex-Token") String token,
                              @Field("user_id") int user_id,
                              @Field("user_background") String user_background,
                              Callback<APIModel> callback
    );

    /**
     * user_id is a boxed Integer here, so a null is omitted from the form instead of failing on
     * unboxing. The two doubles are always sent as their decimal text, e.g.
     * loc_lat=31.23&loc_lon=121.47.
     */
    @FormUrlEncoded
    @POST("/Me/UpdateUserLastLocation")
    void updateUserLastLocation(@Header("X-RenreNex-Token") String token,
                                @Field("user_id") Integer user_id,
                                @Field("loc_lat") double loc_lat,
                                @Field("loc_lon") double loc_lon,
                                Callback<APIModel> callback);

    /**
     * Form-encodes current_password and new_password together with user_id. Both strings are sent
     * exactly as the caller passes them. A null in either one drops that field from the body.
     */
    @FormUrlEncoded
    @POST("/Me/UpdatePassword")
    void getUpdatePassword(@Header("X-RenreNex-Token") String token,
                           @Field("user_id") int user_id,
                           @Field("current_password") String current_password,
                           @Field("new_password") String new_password,
                           Callback<APIModel> callback);

    /**
     * 获取用户消耗订单列表
     *
     * @param token
     * @param user_id
     * @param callback
     */
    @GET("/Me/GetUserBillLog")
    void getUserBillLog(@Header("X-RenreNex-Token") String token,
                        @Query("user_id") int user_id,
                        Callback<UserBillModel> callback);


    /**
     * The /CASH group is written in uppercase, unlike the other path prefixes. Retrofit sends the
     * path exactly as written, so the case must match what the server routes.
     */
    @GET("/CASH/GetUserCashInfo")
    void getUserCashInfo(@Header("X-RenreNex-Token") String token,
                         @Query("user_id") int user_id,
                         Callback<UserCashInfoModel> callback
    );

    /**
     * Sets cash_password from a single value. resetUserCashPassword sends the current value as
     * well, and forgetUserCashPassword sends only a new one.
     */
    @FormUrlEncoded
    @POST("/CASH/UpdateUserCashPassword")
    void updateUserCashPassword(@Header("X-RenreNex-Token") String token,
                                @Field("user_id") int user_id,
                                @Field("cash_password") String cash_password,
                                Callback<APIModel> callback
    );

    /**
     * Same field pair as getForgetVCode (user_id and telephone_number), but this call sends the
     * token header. Its response is parsed into CashSmsModel rather than SMSModel.
     */
    @FormUrlEncoded
    @POST("/CASH/GetForgetCashVCode")
    void getForgetCashVCode(@Header("X-RenreNex-Token") String token,
                            @Field("user_id") int user_id,
                            @Field("telephone_number") String telephone_number,
                            Callback<CashSmsModel> callback
    );

    /**
     * Sends new_cash_password without the current cash password. This differs from
     * resetUserCashPassword, which posts both cash_password and new_cash_password.
     */
    @FormUrlEncoded
    @POST("/CASH/ForgetUserCashPassword")
    void forgetUserCashPassword(@Header("X-RenreNex-Token") String token,
                                @Field("user_id") int user_id,
                                @Field("new_cash_password") String new_cash_password,
                                Callback<APIModel> callback
    );

    /**
     * Posts the current cash_password alongside new_cash_password, both as form fields next to
     * user_id.
     */
    @FormUrlEncoded
    @POST("/CASH/ResetUserCashPassword")
    void resetUserCashPassword(@Header("X-RenreNex-Token") String token,
                               @Field("user_id") int user_id,
                               @Field("cash_password") String cash_password,
                               @Field("new_cash_password") String new_cash_password,
                               Callback<APIModel> callback
    );

    /**
     * Form-encodes the withdrawal request. The int take_cash_amount is written as its decimal
     * text, e.g. 500 becomes take_cash_amount=500. The alipay_account and alipay_name strings are
     * dropped if null, while cash_password travels with them in the same body.
     */
    @FormUrlEncoded
    @POST("/CASH/UserTakeCashRequest")
    void sendUserTakeCashRequest(@Header("X-RenreNex-Token") String token,
                                 @Field("user_id") int user_id,
                                 @Field("cash_password") String cash_password,
                                 @Field("alipay_account") String alipay_account,
                                 @Field("alipay_name") String alipay_name,
                                 @Field("take_cash_amount") int take_cash_amount,
                                 Callback<APIModel> callback
    );

    /**
     * Sends an item from user_id to to_user_id with a quantity. Its result type,
     * UserPurchaseItemModel, is shared with getUserPurchaseItem, which has no to_user_id field.
     */
    @FormUrlEncoded
    @POST("/Me/UserPresentItem")
    void getUserPresentItem(@Header("X-RenreNex-Token") String token,
                            @Field("user_id") int user_id,
                            @Field("to_user_id") int to_user_id,
                            @Field("item_id") int item_id,
                            @Field("item_quantity") int item_quantity,
                            Callback<UserPurchaseItemModel> callback
    );

    /**
     * Same fields as getUserPresentItem minus to_user_id. For example, item_id=3 and
     * item_quantity=2 encode as item_id=3&item_quantity=2 after user_id.
     */
    @FormUrlEncoded
    @POST("/Me/UserPurchaseItem")
    void getUserPurchaseItem(@Header("X-RenreNex-Token") String token,
                             @Field("user_id") int user_id,
                             @Field("item_id") int item_id,
                             @Field("item_quantity") int item_quantity,
                             Callback<UserPurchaseItemModel> callback
    );

    /**
     * GET with user_id as the only query value. The response is parsed into UserItemLogsModel.
     */
    @GET("/Me/GetUserItemLog")
    void getUserItemLog(@Header("X-RenreNex-Token") String token,
                        @Query("user_id") int user_id,
                        Callback<UserItemLogsModel> callback
    );

    /**
     * Sends no token header and no user_id, only three integer query values. For example, (2, 3,
     * 1, cb) requests /Message/NeedUpgrade?majorVersion=2&minorVersion=3&platformType=1.
     */
    @GET("/Message/NeedUpgrade")
    void NeedUpgrade(@Query("majorVersion") int majorVersion,
                     @Query("minorVersion") int minorVersion,
                     @Query("platformType") int platformType,
                     Callback<UpgradeModel> callback
    );

    /**
     * Mixes a peer (detail_user_id), a circle_id, a last_message_time string and skip/count paging
     * in one query. Retrofit omits a null query value, so passing null for last_message_time drops
     * it from the URL while every int is always sent.
     */
    @GET("/Message/GetMessagesByUserID")
    void getMessagesByUserID(@Header("X-RenreNex-Token") String token,
                             @Query("user_id") int user_id,
                             @Query("detail_user_id") int detail_user_id,
                             @Query("circle_id") int circle_id,
                             @Query("last_message_time") String last_message_time,
                             @Query("skip") int skip,
                             @Query("count") int count,
                             Callback<MessageListModel> callback
    );

    /**
     * GET with only user_id. The response is parsed into MessagesModel, which differs from the
     * MessageListModel returned by getMessagesByUserID.
     */
    @GET("/Message/GetRecentMessages")
    void getRecentMessages(@Header("X-RenreNex-Token") String token,
                           @Query("user_id") int user_id,
                           Callback<MessagesModel> callback
    );

    /**
     * Sends the caller's coordinates with user_id. The doubles become query text, e.g.
     * loc_lat=31.2&loc_lon=121.5.
     */
    @GET("/Message/GetUserGroup")
    void getUserGroup(@Header("X-RenreNex-Token") String token,
                      @Query("user_id") int user_id,
                      @Query("loc_lat") double loc_lat,
                      @Query("loc_lon") double loc_lon,
                      Callback<UserGroupsModel> callback
    );

    /**
     * GET with only user_id under the /Message prefix, returning CircleAdsModel.
     */
    @GET("/Message/GetCircleAds")
    void getCircleAds(@Header("X-RenreNex-Token") String token,
                      @Query("user_id") int user_id,
                      Callback<CircleAdsModel> callback
    );

    /**
     * GET with only user_id. The result type, GiftsModel, differs from the HsMoneyModel returned
     * by getChargeItemList under the same /Me prefix.
     */
    @GET("/Me/GetItemList")
    void getItemList(@Header("X-RenreNex-Token") String token,
                     @Query("user_id") int user_id,
                     Callback<GiftsModel> callback
    );


    /**
     * Posts just user_id and returns the generic APIModel. getUserOnline is the matching call on
     * /User/UserOnline.
     */
    @FormUrlEncoded
    @POST("/User/UserOffline")
    void getUserOffline(@Header("X-RenreNex-Token") String token,
                        @Field("user_id") int user_id,
                        Callback<APIModel> callback
    );


    /**
     * Posts just user_id, with the same shape as getUserOffline.
     */
    @FormUrlEncoded
    @POST("/User/UserOnline")
    void getUserOnline(@Header("X-RenreNex-Token") String token,
                       @Field("user_id") int user_id,
                       Callback<APIModel> callback
    );

    /**
     * First of four methods on /Circle/GetTagList. This one sends only user_id and parses into
     * TagsModel. The getTagList and GetTagList variants parse the same path into TagListModel.
     */
    @GET("/Circle/GetTagList")
    void getTagLists(@Header("X-RenreNex-Token") String token,
                     @Query("user_id") int user_id,
                     Callback<TagsModel> callback
    );


    /**
     * Paged variant. For skip=0 and count=20, the query becomes ?user_id=..&skip=0&count=20. The
     * single-argument overload further down shares this name and differs only by omitting skip and
     * count.
     */
    @GET("/Circle/GetTagList")
    void getTagList(@Header("X-RenreNex-Token") String token,
                    @Query("user_id") int user_id,
                    @Query("skip") int skip,
                    @Query("count") int count,
                    Callback<TagListModel> callback
    );

    /**
     * Matches getTagList above in path, parameters and result type. Only the capitalised name
     * differs, and Java treats the two as separate methods.
     */
    @GET("/Circle/GetTagList")
    void GetTagList(@Header("X-RenreNex-Token") String token,
                    @Query("user_id") int user_id,
                    @Query("skip") int skip,
                    @Query("count") int count,
                    Callback<TagListModel> callback
    );

    /**
     * Form-encodes a single tag_name next to user_id. A null tag_name is omitted from the body.
     */
    @FormUrlEncoded
    @POST("/Circle/CreateTag")
    void getCreateTag(@Header("X-RenreNex-Token") String token,
                      @Field("user_id") int user_id,
                      @Field("tag_name") String tag_name,
                      Callback<APIModel> callback
    );

    /**
     * Multipart: the String parts go as plain text, while the int and double parts go through the
     * adapter's converter. A null circle_avatar is left out of the body because Retrofit omits
     * null parts.
     */
    @Multipart
    @POST("/Circle/CreateCircle")
    void getCreateCircle(@Header("X-RenreNex-Token") String token,
                         @Part("user_id") int user_id,
                         @Part("circle_name") String circle_name,
                         @Part("circle_tag_id") int circle_tag_id,
                         @Part("circle_desc") String circle_desc,
                         @Part("circle_location_lat") double circle_location_lat,
                         @Part("circle_location_lon") double circle_location_lon,
                         @Part("circle_address") String circle_address,
                         @Part("circle_avatar") TypedFile circle_avatar,
                         Callback<APIModel> callback);

    /**
     * Blocking form of getUndoDynamicFavor. It runs on the calling thread, returns the APIModel
     * directly and throws RetrofitError on failure, so it must stay off the Android main thread.
     */
    @FormUrlEncoded
    @POST("/Home/UndoDynamicFavor")
    APIModel UndoDynamicFavor(@Header("X-RenreNex-Token") String token,
                              @Field("user_id") int user_id,
                              @Field("user_dynamic_history_id") int user_dynamic_history_id
    );

    /**
     * Asynchronous form of UndoDynamicFavor, with the same path and fields. The result is
     * delivered through the callback.
     */
    @FormUrlEncoded
    @POST("/Home/UndoDynamicFavor")
    void getUndoDynamicFavor(@Header("X-RenreNex-Token") String token,
                             @Field("user_id") int user_id,
                             @Field("user_dynamic_history_id") int user_dynamic_history_id,
                             Callback<APIModel> callback
    );

    /**
     * Blocking counterpart of getAddDynamicFavor, with the same threading rule as
     * UndoDynamicFavor: it throws RetrofitError instead of calling a failure callback.
     */
    @FormUrlEncoded
    @POST("/Home/AddDynamicFavor")
    APIModel AddDynamicFavor(@Header("X-RenreNex-Token") String token,
                             @Field("user_id") int user_id,
                             @Field("user_dynamic_history_id") int user_dynamic_history_id
    );

    /**
     * Asynchronous counterpart of AddDynamicFavor, posting user_id and user_dynamic_history_id as
     * form fields.
     */
    @FormUrlEncoded
    @POST("/Home/AddDynamicFavor")
    void getAddDynamicFavor(@Header("X-RenreNex-Token") String token,
                            @Field("user_id") int user_id,
                            @Field("user_dynamic_history_id") int user_dynamic_history_id,
                            Callback<APIModel> callback
    );

    /**
     * Blocking call with no asynchronous twin. user_dynamic_history_id is a String here but an int
     * in the other calls. Form fields are encoded from their string form, so the same number
     * produces the same body text either way.
     */
    @FormUrlEncoded
    @POST("/Home/DeleteDynamicComment")
    APIModel DeleteDynamicComment(@Header("X-RenreNex-Token") String token,
                                  @Field("user_id") int user_id,
                                  @Field("dynamic_comment_id") int dynamic_comment_id,
                                  @Field("user_dynamic_history_id") String user_dynamic_history_id
    );

    /**
     * Form-encodes circle_id and a free-text content field. A null content is omitted from the
     * body, while the ids are always present.
     */
    @FormUrlEncoded
    @POST("/Circle/ApplyToCircle")
    void getApplyToCircle(@Header("X-RenreNex-Token") String token,
                          @Field("user_id") int user_id,
                          @Field("circle_id") int circle_id,
                          @Field("content") String content,
                          Callback<APIModel> callback
    );

    /**
     * GET with user_id and circle_id, e.g. ?user_id=5&circle_id=12. The response is parsed into
     * CircleDetailsModel.
     */
    @GET("/Circle/GetCircleDetail")
    void getCircleDetail(@Header("X-RenreNex-Token") String token,
                         @Query("user_id") int user_id,
                         @Query("circle_id") int circle_id,
                         Callback<CircleDetailsModel> callback
    );

    /**
     * Sends the caller's coordinates with user_id. The response is parsed into CircleListsModel.
     */
    @GET("/Circle/GetCircleList")
    void getCircleList(@Header("X-RenreNex-Token") String token,
                       @Query("user_id") int user_id,
                       @Query("loc_lat") double loc_lat,
                       @Query("loc_lon") double loc_lon,
                       Callback<CircleListsModel> callback
    );

    /**
     * Combines circle_id with the caller's coordinates, in that query order after user_id.
     */
    @GET("/Circle/GetCircleMemberList")
    void getCircleMemberList(@Header("X-RenreNex-Token") String token,
                             @Query("user_id") int user_id,
                             @Query("circle_id") int circle_id,
                             @Query("loc_lat") double loc_lat,
                             @Query("loc_lon") double loc_lon,
                             Callback<CircleMembersModel> callback
    );

    /**
     * Posts user_id and circle_id only. This is the same pair that getApplyToCircle sends, minus
     * content.
     */
    @FormUrlEncoded
    @POST("/Circle/ExitCircle")
    void getExitCircle(@Header("X-RenreNex-Token") String token,
                       @Field("user_id") int user_id,
                       @Field("circle_id") int circle_id,
                       Callback<APIModel> callback
    );

    /**
     * Sends two int switches as form fields, e.g. top_message=1&mute_message=0. Which values the
     * server treats as on is not defined in this interface.
     */
    @FormUrlEncoded
    @POST("/Circle/UpdateUserCircleConfiguration")
    void getUpdateUserCircleConfiguration(@Header("X-RenreNex-Token") String token,
                                          @Field("user_id") int user_id,
                                          @Field("circle_id") int circle_id,
                                          @Field("top_message") int top_message,
                                          @Field("mute_message") int mute_message,
                                          Callback<APIModel> callback
    );

    /**
     * Asynchronous read of the circle settings written by getUpdateUserCircleConfiguration. The
     * settings come back as UserCircleConfigurationsModel.
     */
    @GET("/Circle/GetUserCircleConfigurationList")
    void GetUserCircleConfigurationList(@Header("X-RenreNex-Token") String token,
                                      @Query("user_id") int user_id,
                                      Callback<UserCircleConfigurationsModel> callback
    );

    /**
     * Blocking form of GetUserCircleConfigurationList. It returns the model on the calling thread
     * and throws RetrofitError on failure, so it must not run on the Android main thread.
     */
    @GET("/Circle/GetUserCircleConfigurationList")
    UserCircleConfigurationsModel GetUserCircleConfigurationListSync(@Header("X-RenreNex-Token") String token,
                                                     @Query("user_id") int user_id
    );

    /**
     * Paged nearby query without filters. For (token, 5, 31.2, 121.5, 20, 10, cb), the URL ends
     * ?user_id=5&loc_lat=31.2&loc_lon=121.5&skip=20&count=10.
     */
    @GET("/Nearby/GetNearbyPersons")
    void getNearbyPersons(@Header("X-RenreNex-Token") String token,
                          @Query("user_id") int user_id,
                          @Query("loc_lat") double loc_lat,
                          @Query("loc_lon") double loc_lon,
                          @Query("skip") int skip,
                          @Query("count") int count,
                          Callback<NearbyPersonsModel> callback
    );

    /**
     * Same path as getNearbyPersons, with user_sex and user_status_id placed before skip and
     * count. Because user_sex is a String, a null drops that filter from the URL. The int
     * user_status_id is always sent.
     */
    @GET("/Nearby/GetNearbyPersons")
    void getNearbyPerson(@Header("X-RenreNex-Token") String token,
                         @Query("user_id") int user_id,
                         @Query("loc_lat") double loc_lat,
                         @Query("loc_lon") double loc_lon,
                         @Query("user_sex") String user_sex,
                         @Query("user_status_id") int user_status_id,
                         @Query("skip") int skip,
                         @Query("count") int count,
                         Callback<NearbyPersonsModel> callback
    );

    /**
     * GET with only user_id, returning UserStatusModel.
     */
    @GET("/Nearby/GetUserStatusList")
    void getUserStatusList(@Header("X-RenreNex-Token") String token,
                           @Query("user_id") int user_id,
                           Callback<UserStatusModel> callback
    );

    /**
     * 添加动态评论
     *
     * @param token
     * @param user_id
     * @param user_dynamic_history_id
     * @param comment_content
     * @param comment_reply_user_id
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Home/AddDynamicComment")
    void GetAddDynamicComment(@Header("X-RenreNex-Token") String token,
                              @Field("user_id") int user_id,
                              @Field("user_dynamic_history_id") int user_dynamic_history_id,
                              @Field("comment_content") String comment_content,
                              @Field("comment_reply_user_id") int comment_reply_user_id,
                              Callback<APIModel> callback
    );

    /**
     * GET with user_id and user_dynamic_history_id. The response is parsed into
     * DynamicDetailsModel.
     */
    @GET("/Home/GetDynamicByDynamicID")
    void GetDynamicByDynamicID(@Header("X-RenreNex-Token") String token,
                               @Query("user_id") int user_id,
                               @Query("user_dynamic_history_id") int user_dynamic_history_id,
                               Callback<DynamicDetailsModel> callback
    );

    /**
     * Pages the users attached to one dynamic. It parses into NearbyPersonsModel, the same type
     * the nearby and recent-visitor lists use.
     */
    @GET("/Home/GetFavorUsersByDynamicID")
    void GetFavorUsersByDynamicID(@Header("X-RenreNex-Token") String token,
                                  @Query("user_id") int user_id,
                                  @Query("user_dynamic_history_id") int user_dynamic_history_id,
                                  @Query("loc_lat") double loc_lat,
                                  @Query("loc_lon") double loc_lon,
                                  @Query("skip") int skip,
                                  @Query("count") int count,
                                  Callback<NearbyPersonsModel> callback
    );

    /**
     * Posts user_id and user_dynamic_history_id, returning APIModel through the callback.
     */
    @FormUrlEncoded
    @POST("/Home/DeleteDynamic")
    void DeleteDynamic(@Header("X-RenreNex-Token") String token,
                       @Field("user_id") int user_id,
                       @Field("user_dynamic_history_id") int user_dynamic_history_id,
                       Callback<APIModel> callback
    );

    /**
     * Form-encodes user_photo_album_id next to user_id.
     */
    @FormUrlEncoded
    @POST("/Me/DeleteUserPhoto")
    void deleteUserPhoto(@Header("X-RenreNex-Token") String token,
                         @Field("user_id") int user_id,
                         @Field("user_photo_album_id") int user_photo_album_id,
                         Callback<APIModel> callback
    );

    /**
     * Posts detail_user_id for a circle. rejectUserJoinCircle takes exactly the same fields on its
     * own path.
     */
    @FormUrlEncoded
    @POST("/Circle/AllowUserJoinCircle")
    void allowUserJoinCircle(@Header("X-RenreNex-Token") String token,
                             @Field("user_id") int user_id,
                             @Field("circle_id") int circle_id,
                             @Field("detail_user_id") int detail_user_id,
                             Callback<APIModel> callback
    );

    /**
     * user_ids is one String field. Several ids are therefore sent as one value, in whatever
     * joined form the caller builds. DeleteCircleUser uses the same convention.
     */
    @FormUrlEncoded
    @POST("/Circle/InviteUserJoinCircle")
    void InviteUserJoinCircle(@Header("X-RenreNex-Token") String token,
                              @Field("user_id") int user_id,
                              @Field("circle_id") int circle_id,
                              @Field("user_ids") String user_ids,
                              Callback<APIModel> callback
    );

    /**
     * Same fields as allowUserJoinCircle, posted to the reject path.
     */
    @FormUrlEncoded
    @POST("/Circle/RejectUserJoinCircle")
    void rejectUserJoinCircle(@Header("X-RenreNex-Token") String token,
                              @Field("user_id") int user_id,
                              @Field("circle_id") int circle_id,
                              @Field("detail_user_id") int detail_user_id,
                              Callback<APIModel> callback
    );


    /**
     * Like InviteUserJoinCircle, it sends all targeted users in the single user_ids string field.
     */
    @FormUrlEncoded
    @POST("/Circle/DeleteCircleUser")
    void DeleteCircleUser(@Header("X-RenreNex-Token") String token,
                          @Field("user_id") int user_id,
                          @Field("circle_id") int circle_id,
                          @Field("user_ids") String user_ids,
                          Callback<APIModel> callback
    );

    /**
     * Identifies the sender with from_user_id rather than the user_id used elsewhere. The photo
     * part is omitted when null, so a report can go out with text only.
     */
    @Multipart
    @POST("/Nearby/AccusationUser")
    void getAccusationUser(@Header("X-RenreNex-Token") String token,
                           @Part("from_user_id") int from_user_id,
                           @Part("to_user_id") int to_user_id,
                           @Part("accusation_content") String accusation_content,
                           @Part("accusation_photo") TypedFile accusation_photo,
                           Callback<AccusationUserModel> callback
    );

    /**
     * Both search_tag_id and search_key_word are Strings. Either one can be null and is then left
     * out of the query string.
     */
    @GET("/Nearby/CombineSearch")
    void getCombineSearch(@Header("X-RenreNex-Token") String token,
                          @Query("user_id") int user_id,
                          @Query("search_tag_id") String search_tag_id,
                          @Query("search_key_word") String search_key_word,
                          Callback<CombineSearchsModel> callback
    );

    /**
     * detail_user_id comes before the coordinates and the skip/count paging in the query. The
     * response is parsed into NearbyPersonsModel.
     */
    @GET("/Nearby/GetRecentVisitorList")
    void getRecentVisitorList(@Header("X-RenreNex-Token") String token,
                              @Query("user_id") int user_id,
                              @Query("detail_user_id") int detail_user_id,
                              @Query("loc_lat") double loc_lat,
                              @Query("loc_lon") double loc_lon,
                              @Query("skip") int skip,
                              @Query("count") int count,
                              Callback<NearbyPersonsModel> callback
    );

    /**
     * Extends getCombineSearch with an int search_type. The response is parsed into
     * CombineSearchMoreModel.
     */
    @GET("/Nearby/CombineSearchMore")
    void getCombineSearchMore(@Header("X-RenreNex-Token") String token,
                              @Query("user_id") int user_id,
                              @Query("search_tag_id") String search_tag_id,
                              @Query("search_key_word") String search_key_word,
                              @Query("search_type") int search_type,
                              Callback<CombineSearchMoreModel> callback
    );

    /**
     * Pages a bar's photos. For example, bar_id=9, skip=0 and count=30 follow user_id in the
     * query.
     */
    @GET("/Bar/GetBarPhotoAlbum")
    void getBarPhotoAlbum(@Header("X-RenreNex-Token") String token,
                          @Query("user_id") int user_id,
                          @Query("bar_id") int bar_id,
                          @Query("skip") int skip,
                          @Query("count") int count,
                          Callback<BarPhotosModel> callback
    );

    /**
     * Posts bar_id and an int check_in_type. The meaning of the type values is not defined in this
     * interface.
     */
    @FormUrlEncoded
    @POST("/Bar/UserCheckIn")
    void getUserCheckIn(@Header("X-RenreNex-Token") String token,
                        @Field("user_id") int user_id,
                        @Field("bar_id") int bar_id,
                        @Field("check_in_type") int check_in_type,
                        Callback<APIModel> callback
    );

    /**
     * Posts blocked_user_id. getUserNeedBlock sends the same pair to its own path.
     */
    @FormUrlEncoded
    @POST("/Nearby/UserRemoveBlock")
    void getUserRemoveBlock(@Header("X-RenreNex-Token") String token,
                            @Field("user_id") int user_id,
                            @Field("blocked_user_id") int blocked_user_id,
                            Callback<APIModel> callback
    );

    /**
     * Same form fields as getUserRemoveBlock, posted to the block path.
     */
    @FormUrlEncoded
    @POST("/Nearby/UserNeedBlock")
    void getUserNeedBlock(@Header("X-RenreNex-Token") String token,
                          @Field("user_id") int user_id,
                          @Field("blocked_user_id") int blocked_user_id,
                          Callback<APIModel> callback
    );

    /**
     * Multipart upload in which photo_type follows the file part. As a non-String, photo_type is
     * encoded by the converter, while the TypedFile supplies its own content type.
     */
    @Multipart
    @POST("/Bar/UploadBarPhoto")
    void getUploadBarPhoto(@Header("X-RenreNex-Token") String token,
                           @Part("user_id") int user_id,
                           @Part("bar_id") int bar_id,
                           @Part("bar_photo") TypedFile bar_photo,
                           @Part("photo_type") int photo_type,
                           Callback<APIModel> callback
    );

    /**
     * Asynchronous call that returns APIModel. getUserNeedFocus posts to the same path but blocks
     * and parses the response into UserDetailsModel.
     */
    @FormUrlEncoded
    @POST("/Nearby/UserNeedFocus")
    void UserNeedFocus(@Header("X-RenreNex-Token") String token,
                       @Field("user_id") int user_id,
                       @Field("focused_user_id") int focused_user_id,
                       Callback<APIModel> callback
    );

    /**
     * Blocking form of UserNeedFocus. It runs on the calling thread, throws RetrofitError on
     * failure and parses the response into UserDetailsModel instead of APIModel.
     */
    @FormUrlEncoded
    @POST("/Nearby/UserNeedFocus")
    UserDetailsModel getUserNeedFocus(@Header("X-RenreNex-Token") String token,
                                      @Field("user_id") int user_id,
                                      @Field("focused_user_id") int focused_user_id
    );

    /**
     * Asynchronous call that returns APIModel. Its blocking counterpart, getUserFocusCancel, posts
     * the same fields and parses the response into UserDetailsModel.
     */
    @FormUrlEncoded
    @POST("/Nearby/UserFocusCancel")
    void UserFocusCancel(@Header("X-RenreNex-Token") String token,
                         @Field("user_id") int user_id,
                         @Field("focused_user_id") int focused_user_id,
                         Callback<APIModel> callback);

    /**
     * Blocking form of UserFocusCancel, with the same threading and error rules as
     * getUserNeedFocus.
     */
    @FormUrlEncoded
    @POST("/Nearby/UserFocusCancel")
    UserDetailsModel getUserFocusCancel(@Header("X-RenreNex-Token") String token,
                                        @Field("user_id") int user_id,
                                        @Field("focused_user_id") int focused_user_id
    );

    /**
     * Sends bar_id followed by the caller's coordinates. The response is parsed into
     * BarDetailsModel.
     */
    @GET("/Bar/GetBarDetail")
    void getBarDetail(@Header("X-RenreNex-Token") String token,
                      @Query("user_id") int user_id,
                      @Query("bar_id") int bar_id,
                      @Query("loc_lat") double loc_lat,
                      @Query("loc_lon") double loc_lon,
                      Callback<BarDetailsModel> callback
    );

    /**
     * GET with only user_id, returning UserCheckedInBarModel.
     */
    @GET("/Bar/GetUserCheckedInBar")
    void getUserCheckedInBar(@Header("X-RenreNex-Token") String token,
                             @Query("user_id") int user_id,
                             Callback<UserCheckedInBarModel> callback
    );

    /**
     * The query order here puts detail_user_id after the coordinates, e.g.
     * ?user_id=5&loc_lat=..&loc_lon=..&detail_user_id=8.
     */
    @GET("/Nearby/GetUserDetail")
    void getUserDetail(@Header("X-RenreNex-Token") String token,
                       @Query("user_id") int user_id,
                       @Query("loc_lat") double loc_lat,
                       @Query("loc_lon") double loc_lon,
                       @Query("detail_user_id") int detail_user_id,
                       Callback<UserDetailsModel> callback
    );

    /**
     * skip and count come before detail_user_id in this query, which reverses the order used by
     * getUserDynamicsByUserID.
     */
    @GET("/Nearby/GetUserPhotoAlbum")
    void getUserPhotoAlbum(@Header("X-RenreNex-Token") String token,
                           @Query("user_id") int user_id,
                           @Query("skip") int skip,
                           @Query("count") int count,
                           @Query("detail_user_id") int detail_user_id,
                           Callback<PhotosModel> callback
    );

    /**
     * Unfiltered listing of the users checked in at a bar. getCheckInUserListSex hits the same
     * path with an added user_sex query.
     */
    @GET("/Bar/GetCheckInUserList")
    void getCheckInUserListAll(@Header("X-RenreNex-Token") String token,
                               @Query("user_id") int user_id,
                               @Query("bar_id") int bar_id,
                               @Query("loc_lat") double loc_lat,
                               @Query("loc_lon") double loc_lon,
                               @Query("skip") int skip,
                               @Query("count") int count,
                               Callback<BarAboutsModel> callback
    );

    /**
     * date_user_ids is a single String form field, so several ids travel as one value. bar_id is
     * sent after it, and the result is DateModel.
     */
    @FormUrlEncoded
    @POST("/Bar/UserDateRequest")
    void getUserDateRequest(@Header("X-RenreNex-Token") String token,
                            @Field("user_id") int user_id,
                            @Field("date_user_ids") String date_user_ids,
                            @Field("bar_id") int bar_id,
                            Callback<DateModel> callback
    );

    /**
     * Same path as getCheckInUserListAll. The String user_sex sits between bar_id and the
     * coordinates, and passing null drops it, which makes the request identical to the unfiltered
     * call.
     */
    @GET("/Bar/GetCheckInUserList")
    void getCheckInUserListSex(@Header("X-RenreNex-Token") String token,
                               @Query("user_id") int user_id,
                               @Query("bar_id") int bar_id,
                               @Query("user_sex") String user_sex,
                               @Query("loc_lat") double loc_lat,
                               @Query("loc_lon") double loc_lon,
                               @Query("skip") int skip,
                               @Query("count") int count,
                               Callback<BarAboutsModel> callback
    );

    /**
     * GET with user_id and bar_id. The response is parsed into UserRestDateCountModel.
     */
    @GET("/Bar/GetUserRestDateCount")
    void getUserRestDateCount(@Header("X-RenreNex-Token") String token,
                              @Query("user_id") int user_id,
                              @Query("bar_id") int bar_id,
                              Callback<UserRestDateCountModel> callback

    );

    /**
     * Overload of getTagList without skip and count. It parses the same path into TagListModel,
     * while getTagLists parses it into TagsModel.
     */
    @GET("/Circle/GetTagList")
    void getTagList(@Header("X-RenreNex-Token") String token,
                    @Query("user_id") int user_id,
                    Callback<TagListModel> callback
    );

    /**
     * Multipart upload of one photo file, sharing the UserUploadPhotoModel result with
     * uploadUserAvatar.
     */
    @Multipart
    @POST("/Me/UploadUserPhoto")
    void getUploadUserPhoto(@Header("X-RenreNex-Token") String token,
                            @Part("user_id") int user_id,
                            @Part("user_photo") TypedFile user_photo,
                            Callback<UserUploadPhotoModel> callback
    );

    /**
     * GET with only user_id. It returns HsMoneyModel, the same type chargeUserHSMoney returns.
     */
    @GET("/Me/GetChargeItemList")
    void getChargeItemList(@Header("X-RenreNex-Token") String token,
                           @Query("user_id") int user_id,
                           Callback<HsMoneyModel> callback
    );

    /**
     * Form-encodes charge_item_id, a receipt_date string and an int charge_type. The receipt
     * string is sent exactly as passed and omitted if null.
     */
    @FormUrlEncoded
    @POST("/Me/ChargeUserHSMoney")
    void chargeUserHSMoney(@Header("X-RenreNex-Token") String token,
                           @Field("user_id") int user_id,
                           @Field("charge_item_id") int charge_item_id,
                           @Field("receipt_date") String receipt_date,
                           @Field("charge_type") int charge_type,
                           Callback<HsMoneyModel> callback
    );

    /**
     * Four int flags plus two time strings in one form body. The time strings are sent as
     * formatted by the caller, and either one is dropped when null.
     */
    @FormUrlEncoded
    @POST("/Me/UpdateUserMessageNotifyConfiguration")
    void getUpdateUserMessageNotifyConfiguration(@Header("X-RenreNex-Token") String token,
                                                 @Field("user_id") int user_id,
                                                 @Field("new_message_notify") int new_message_notify,
                                                 @Field("sound_message") int sound_message,
                                                 @Field("vibrate_message") int vibrate_message,
                                                 @Field("show_message_content") int show_message_content,
                                                 @Field("undisturbed_time_start") String undisturbed_time_start,
                                                 @Field("undisturbed_time_end") String undisturbed_time_end,
                                                 Callback<APIModel> callback
    );

    /**
     * GET with only user_id. The response is parsed into DynamicTypesModel.
     */
    @GET("/Home/GetDynamicTypes")
    void GetDynamicTypes(@Header("X-RenreNex-Token") String token,
                         @Query("user_id") int user_id,
                         Callback<DynamicTypesModel> callback
    );

    /**
     * Has six fixed file parts. Retrofit omits null parts, so posting fewer images means passing
     * null for the unused slots. content_count is an int, encoded through the converter.
     */
    @Multipart
    @POST("/Home/UploadUserDynamicPhoto")
    void UploadUserDynamicPhoto(@Header("X-RenreNex-Token") String token,
                                @Part("user_id") int user_id,
                                @Part("content_count") int content_count,
                                @Part("dynamic_description") String dynamic_description,
                                @Part("dynamic_type_id") int dynamic_type_id,
                                @Part("file1") TypedFile file1,
                                @Part("file2") TypedFile file2,
                                @Part("file3") TypedFile file3,
                                @Part("file4") TypedFile file4,
                                @Part("file5") TypedFile file5,
                                @Part("file6") TypedFile file6,
                                Callback<APIModel> callback
    );

    /**
     * content_count is a String here but an int in UploadUserDynamicPhoto. As a String part it
     * goes out as plain text rather than through the converter. Only two file parts exist.
     */
    @Multipart
    @POST("/Home/UploadUserDynamicVideo")
    void UploadUserDynamicVideo(@Header("X-RenreNex-Token") String token,
                                @Part("user_id") int user_id,
                                @Part("content_count") String content_count,
                                @Part("dynamic_description") String dynamic_description,
                                @Part("dynamic_type_id") int dynamic_type_id,
                                @Part("file1") TypedFile file1,
                                @Part("file2") TypedFile file2,
                                Callback<APIModel> callback
    );

    /**
     * Posts user_id and user_dynamic_history_id, returning APIModel.
     */
    @FormUrlEncoded
    @POST("/Home/PlayDynamicVideo")
    void PlayDynamicVideo(@Header("X-RenreNex-Token") String token,
                          @Field("user_id") int user_id,
                          @Field("user_dynamic_history_id") int user_dynamic_history_id,
                          Callback<APIModel> callback
    );

    /**
     * Paged by dynamic_type_id. For example, dynamic_type_id=1, skip=0 and count=10 follow user_id
     * in the query. The two calls that follow share this exact shape on other paths.
     */
    @GET("/Home/GetUserDynamics")
    void GetUserDynamics(@Header("X-RenreNex-Token") String token,
                         @Query("user_id") int user_id,
                         @Query("dynamic_type_id") int dynamic_type_id,
                         @Query("skip") int skip,
                         @Query("count") int count,
                         Callback<PersonDynamicsModel> callback
    );

    /**
     * Same parameters and PersonDynamicsModel result as GetUserDynamics, sent to the top-dynamics
     * path.
     */
    @GET("/Home/GetUserTopDynamics")
    void GetUserTopDynamics(@Header("X-RenreNex-Token") String token,
                            @Query("user_id") int user_id,
                            @Query("dynamic_type_id") int dynamic_type_id,
                            @Query("skip") int skip,
                            @Query("count") int count,
                            Callback<PersonDynamicsModel> callback
    );

    /**
     * Same parameters and result as GetUserDynamics, sent to the focused-dynamics path.
     */
    @GET("/Home/GetUserFocusedDynamics")
    void GetUserFocusedDynamics(@Header("X-RenreNex-Token") String token,
                                @Query("user_id") int user_id,
                                @Query("dynamic_type_id") int dynamic_type_id,
                                @Query("skip") int skip,
                                @Query("count") int count,
                                Callback<PersonDynamicsModel> callback
    );

    /**
     * Takes detail_user_id instead of dynamic_type_id, followed by skip and count.
     */
    @GET("/Home/GetUserDynamicsByUserID")
    void GetUserDynamicsByUserID(@Header("X-RenreNex-Token") String token,
                                 @Query("user_id") int user_id,
                                 @Query("detail_user_id") int detail_user_id,
                                 @Query("skip") int skip,
                                 @Query("count") int count,
                                 Callback<PersonDynamicsModel> callback
    );

    /**
     * GET with only user_id, returning TopModel.
     */
    @GET("/Circle/GetTopCharmList")
    void GetTopCharmList(@Header("X-RenreNex-Token") String token,
                         @Query("user_id") int user_id,
                         Callback<TopModel> callback
    );

    /**
     * GET with only user_id. It parses into TopFortuneModel rather than the TopModel used by
     * GetTopCharmList.
     */
    @GET("/Circle/GetTopFortuneList")
    void GetTopFortuneList(@Header("X-RenreNex-Token") String token,
                           @Query("user_id") int user_id,
                           Callback<TopFortuneModel> callback
    );

}
