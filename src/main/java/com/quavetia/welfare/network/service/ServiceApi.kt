/*
 * Declares the HTTP endpoints the app calls, as a Retrofit interface that a Retrofit instance
 * turns into a working client. Every method takes the caller's header map as its first argument,
 * so per-request headers come from the caller, while each method also fixes a JSON Content-Type
 * header. Path segments, query parameters and JSON bodies are bound from the remaining arguments,
 * and every reply is parsed into an OkJson wrapper around that endpoint's own model type. Each
 * method returns an RxJava 2 Observable, so nothing is sent until something subscribes, and the
 * Retrofit instance needs an RxJava 2 call adapter to build these methods.
 */
package com.quavetia.welfare.network.service

import android.util.ArrayMap

import io.reactivex.Observable

import com.quavetia.welfare.network.model.AnswerModel
import com.quavetia.welfare.network.model.ApplyModel
import com.quavetia.welfare.network.model.CardModel
import com.quavetia.welfare.network.model.ChargeCardHistory
import com.quavetia.welfare.network.model.CommissionDetailModel
import com.quavetia.welfare.network.model.ConfigModel
import com.quavetia.welfare.network.model.CustomerModel
import com.quavetia.welfare.network.model.DividendDetailModel
import com.quavetia.welfare.network.model.DividendModel
import com.quavetia.welfare.network.model.FeedBackModel
import com.quavetia.welfare.network.model.FriendModel
import com.quavetia.welfare.network.model.GameConfigModel
import com.quavetia.welfare.network.model.GameTaskModel
import com.quavetia.welfare.network.model.GoodExchangeModel
import com.quavetia.welfare.network.model.GoodModel
import com.quavetia.welfare.network.model.NewsModel
import com.quavetia.welfare.network.model.OrderModel
import com.quavetia.welfare.network.model.RuleModel
import com.quavetia.welfare.network.model.SchoolModel
import com.quavetia.welfare.network.model.ShareMoneyModel
import com.quavetia.welfare.network.model.ShareRecordModel
import com.quavetia.welfare.network.model.SnowBallDetailModel
import com.quavetia.welfare.network.model.SnowTreeModel
import com.quavetia.welfare.network.model.SysMsgModel
import com.quavetia.welfare.network.model.SystemConfigModel
import com.quavetia.welfare.network.model.User
import com.quavetia.welfare.network.model.XuehuaDetailModel
import com.quavetia.welfare.network.params.AmountParam
import com.quavetia.welfare.network.params.BetParam
import com.quavetia.welfare.network.params.ChargeCardParam
import com.quavetia.welfare.network.params.FeedBackParam
import com.quavetia.welfare.network.params.LoginParam
import com.quavetia.welfare.network.params.NewRewardParam
import com.quavetia.welfare.network.params.OrderParam
import com.quavetia.welfare.network.params.RegisterParam
import com.quavetia.welfare.network.params.ResetPswdVerCodeParam
import com.quavetia.welfare.network.params.RewardParam
import com.quavetia.welfare.network.params.SendRegisterVerifyCodeParam
import com.quavetia.welfare.network.params.ShareMoneyParam
import com.quavetia.welfare.network.params.UpdatePswdParam
import com.quavetia.welfare.network.params.UserInfoParam
import com.quavetia.welfare.network.response.GameInfoResponse
import com.quavetia.welfare.network.response.GameResultListResponse
import com.quavetia.welfare.network.response.LoginResponse
import com.quavetia.welfare.network.response.NewsDetailResponse
import com.quavetia.welfare.network.response.OkJson
import com.quavetia.welfare.network.response.OrderResponse
import com.quavetia.welfare.network.response.RegisterResponse
import com.quavetia.welfare.network.response.RewardResponse
import com.quavetia.welfare.network.response.ShareMoneyResponse
import com.quavetia.welfare.network.response.VisitorResponse

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths carry no leading slash, so Retrofit resolves each one relative to the base URL, which must
 * end in a slash for its last segment to be kept. Several endpoints share a path and differ only
 * in HTTP method or arguments, so callers pick an endpoint by signature, not by route alone.
 */
interface ServiceApi {

    /**
     * The header map is added to the request entry by entry. Retrofit converts each value with its
     * string converter, by default toString, and throws if the map, a key or a value is null.
     */
    @POST("user/login")
    @Headers("Content-Type:application/json")
    fun login(@HeaderMap headers: ArrayMap<String, Any>,
              @Body loginParam: LoginParam): Observable<OkJson<LoginResponse>>

    /**
     * Registration posts to the bare user collection, the same resource that the user/{id} methods
     * read and update by id.
     */
    @POST("user")
    @Headers("Content-Type:application/json")
    fun register(@HeaderMap headers: ArrayMap<String, Any>,
                 @Body registerParam: RegisterParam): Observable<OkJson<RegisterResponse>>

    /**
     * page and size are non-null Int here, so both are always sent, unlike getNews, where either
     * may be left out.
     */
    @GET("news/homeList")
    @Headers("Content-Type:application/json")
    fun getHomeList(@HeaderMap headers: ArrayMap<String, Any>,
                    @Query("page") page: Int,
                    @Query("size") size: Int): Observable<OkJson<List<NewsModel>>>


    @GET("news/recommendList")
    @Headers("Content-Type:application/json")
    fun getRecommendList(@HeaderMap headers: ArrayMap<String, Any>,
                         @Query("page") page: Int,
                         @Query("size") size: Int): Observable<OkJson<List<NewsModel>>>

    /**
     * Retrofit drops any query parameter whose value is null, so getNews(headers, null, null)
     * requests news with no query string at all, while getNews(headers, 2, 10) requests
     * news?page=2&size=10.
     */
    @GET("news")
    @Headers("Content-Type:application/json")
    fun getNews(@HeaderMap headers: ArrayMap<String, Any>,
                @Query("page") page: Int?,
                @Query("size") size: Int?): Observable<OkJson<List<NewsModel>>>

    /**
     * Although id is Int?, Retrofit throws before sending when a path value is null, so callers
     * must pass a real id. With id 5 and userId 9 the request is news/5/detail?userId=9.
     */
    @GET("news/{id}/detail")
    @Headers("Content-Type:application/json")
    fun newsDetail(@HeaderMap headers: ArrayMap<String, Any>,
                   @Path("id") id: Int?,
                   @Query("userId") userId: Int): Observable<OkJson<NewsDetailResponse>>

    /**
     * Argument order does not matter to Retrofit: id still fills the path and rewardParam becomes
     * the JSON body. The same route is also declared by reward, which sends NewRewardParam and
     * expects a Double instead of RewardResponse.
     */
    @POST("news/{id}/reward")
    @Headers("Content-Type:application/json")
    fun newsReward(@HeaderMap headers: ArrayMap<String, Any>,
                   @Body rewardParam: RewardParam,
                   @Path("id") id: String): Observable<OkJson<RewardResponse>>

    /**
     * No body is declared for this POST, so Retrofit sends an empty request body and the path id
     * is the only input besides the headers.
     */
    @POST("news/{id}/visitor")
    @Headers("Content-Type:application/json")
    fun newsVisitor(@HeaderMap headers: ArrayMap<String, Any>,
                    @Path("id") id: String): Observable<OkJson<VisitorResponse>>

    /**
     * Issues exactly the same request as getUserInfo further down, so either one reads a single
     * user by id.
     */
    @GET("user/{id}")
    @Headers("Content-Type:application/json")
    fun userDetail(@HeaderMap headers: ArrayMap<String, Any>,
                   @Path("id") id: Int): Observable<OkJson<User>>

    /**
     * PUT on the same user/{id} path sends UserInfoParam as JSON and parses the returned User. The
     * nullable id must still be non-null when called, or Retrofit rejects the call.
     */
    @PUT("user/{id}")
    @Headers("Content-Type:application/json")
    fun user(@HeaderMap headers: ArrayMap<String, Any>,
             @Path("id") id: Int?,
             @Body userInfoParam: UserInfoParam): Observable<OkJson<User>>

    @PUT("user/updatePassword")
    @Headers("Content-Type:application/json")
    fun updatePassword(@HeaderMap headers: ArrayMap<String, Any>,
                       @Body updatePswdParam: UpdatePswdParam): Observable<OkJson<String>>

    /**
     * The body type SendRegisterVerifyCodeParam is reused by sendLoginVerifyCode, so both
     * verification-code requests send the same JSON shape.
     */
    @POST("user/sendRegisterVerifyCode")
    @Headers("Content-Type:application/json")
    fun sendVerifyCode(@HeaderMap headers: ArrayMap<String, Any>,
                       @Body sendRegisterVerifyCodeParam: SendRegisterVerifyCodeParam): Observable<OkJson<String>>

    @POST("user/sendResetPWDVerifyCode")
    @Headers("Content-Type:application/json")
    fun sendResetPWDVerifyCode(@HeaderMap headers: ArrayMap<String, Any>,
                               @Body resetPswdVerCodeParam: ResetPswdVerCodeParam): Observable<OkJson<String>>

    /**
     * toUserId is always sent, while a null page or size is left out of the query string.
     */
    @GET("feedback/return")
    @Headers("Content-Type:application/json")
    fun feedBackReturn(@HeaderMap headers: ArrayMap<String, Any>,
                       @Query("toUserId") toUserId: Int,
                       @Query("page") page: Int?,
                       @Query("size") size: Int?): Observable<OkJson<List<FeedBackModel>>>

    @POST("feedback")
    @Headers("Content-Type:application/json")
    fun feedback(@HeaderMap headers: ArrayMap<String, Any>,
                 @Body feedBackParam: FeedBackParam): Observable<OkJson<String>>

    /**
     * Overloaded with the POST below: same name and same path, told apart only by arguments.
     * Passing paging and user values issues a GET, and passing an OrderParam body issues a POST.
     */
    @GET("order")
    @Headers("Content-Type:application/json")
    fun order(@HeaderMap headers: ArrayMap<String, Any>,
              @Query("page") page: Int,
              @Query("size") size: Int,
              @Query("userId") userId: Int): Observable<OkJson<List<OrderModel>>>

    @POST("order")
    @Headers("Content-Type:application/json")
    fun order(@HeaderMap headers: ArrayMap<String, Any>,
              @Body orderParam: OrderParam): Observable<OkJson<OrderResponse>>

    @GET("config")
    @Headers("Content-Type:application/json")
    fun getConfig(@HeaderMap headers: ArrayMap<String, Any>): Observable<OkJson<List<ConfigModel>>>

    /**
     * A null type omits the filter parameter, so the request goes to goods with no query string.
     */
    @GET("goods")
    @Headers("Content-Type:application/json")
    fun getGoods(@HeaderMap headers: ArrayMap<String, Any>,
                 @Query("type") type: Int?): Observable<OkJson<List<GoodModel>>>

    @GET("system/message")
    @Headers("Content-Type:application/json")
    fun getSysMsgs(@HeaderMap headers: ArrayMap<String, Any>): Observable<OkJson<List<SysMsgModel>>>

    /**
     * Each null query value is omitted, so page=1, size=20, userId=null yields
     * transaction/xuehua?page=1&size=20.
     */
    @GET("transaction/xuehua")
    @Headers("Content-Type:application/json")
    fun transactionXuehua(@HeaderMap headers: ArrayMap<String, Any>,
                          @Query("page") page: Int?,
                          @Query("size") size: Int?,
                          @Query("userId") userId: Int?): Observable<OkJson<List<XuehuaDetailModel>>>

    @GET("other/school")
    @Headers("Content-Type:application/json")
    fun getSchool(@HeaderMap headers: ArrayMap<String, Any>): Observable<OkJson<SchoolModel>>

    @GET("system/serviceUser")
    @Headers("Content-Type:application/json")
    fun serviceUser(@HeaderMap headers: ArrayMap<String, Any>): Observable<OkJson<CustomerModel>>

    @GET("transaction/xueqiuList")
    @Headers("Content-Type:application/json")
    fun getXueqiuList(@HeaderMap headers: ArrayMap<String, Any>,
                      @Query("page") page: Int,
                      @Query("size") size: Int,
                      @Query("userId") userId: Int): Observable<OkJson<List<SnowBallDetailModel>>>

    @GET("system/config")
    @Headers("Content-Type:application/json")
    fun getSystemConfig(@HeaderMap headers: ArrayMap<String, Any>): Observable<OkJson<SystemConfigModel>>

    /**
     * With id 3, page 1 and size 10 this requests user/3/friend?page=1&size=10.
     */
    @GET("user/{id}/friend")
    @Headers("Content-Type:application/json")
    fun getFriend(@HeaderMap headers: ArrayMap<String, Any>,
                  @Path("id") id: Int,
                  @Query("page") page: Int,
                  @Query("size") size: Int): Observable<OkJson<List<FriendModel>>>

    @GET("user/{id}/friendCount")
    @Headers("Content-Type:application/json")
    fun friendCount(@HeaderMap headers: ArrayMap<String, Any>,
                    @Path("id") id: Int): Observable<OkJson<Int>>

    /**
     * This method and commission parse the payload straight into a Double rather than a model
     * type.
     */
    @GET("user/{id}/totalDividend")
    @Headers("Content-Type:application/json")
    fun totalDividend(@HeaderMap headers: ArrayMap<String, Any>,
                      @Path("id") id: Int): Observable<OkJson<Double>>

    @GET("user/{id}/todayCommission")
    @Headers("Content-Type:application/json")
    fun commission(@HeaderMap headers: ArrayMap<String, Any>,
                   @Path("id") id: Int): Observable<OkJson<Double>>

    @GET("user/{id}/todayCommissionDetail")
    @Headers("Content-Type:application/json")
    fun todayCommissionDetail(@HeaderMap headers: ArrayMap<String, Any>,
                              @Path("id") id: Int): Observable<OkJson<List<CommissionDetailModel>>>

    /**
     * The same nullable-path rule as newsDetail applies: a null id fails before any request is
     * made.
     */
    @GET("user/{id}/todayDividendDetail")
    @Headers("Content-Type:application/json")
    fun todayDividendDetail(@HeaderMap headers: ArrayMap<String, Any>,
                            @Path("id") id: Int?): Observable<OkJson<DividendDetailModel>>

    /**
     * The shareMoney/cash path is shared with the shareMoney overload below that posts an
     * AmountParam. This GET pages the records, and any null argument is dropped from the query.
     */
    @GET("shareMoney/cash")
    @Headers("Content-Type:application/json")
    fun moneyList(@HeaderMap headers: ArrayMap<String, Any>,
                  @Query("page") page: Int?,
                  @Query("size") size: Int?,
                  @Query("userId") userId: Int?): Observable<OkJson<List<ShareRecordModel>>>

    /**
     * Shares its path with the body-less shareMoney POST. This GET pages the list and leaves null
     * arguments out of the query.
     */
    @GET("shareMoney")
    @Headers("Content-Type:application/json")
    fun shareMoneyList(@HeaderMap headers: ArrayMap<String, Any>,
                       @Query("page") page: Int?,
                       @Query("size") size: Int?,
                       @Query("userId") userId: Int?): Observable<OkJson<List<DividendModel>>>

    /**
     * Two shareMoney overloads exist. This one posts an AmountParam to shareMoney/cash and returns
     * ShareMoneyResponse, and the next posts nothing to shareMoney and returns a Double.
     */
    @POST("shareMoney/cash")
    @Headers("Content-Type:application/json")
    fun shareMoney(@HeaderMap headers: ArrayMap<String, Any>,
                   @Body amountParam: AmountParam): Observable<OkJson<ShareMoneyResponse>>

    @POST("shareMoney")
    @Headers("Content-Type:application/json")
    fun shareMoney(@HeaderMap headers: ArrayMap<String, Any>): Observable<OkJson<Double>>

    /**
     * The payload is read as a plain String rather than a model, so any structure inside it must
     * be parsed by the caller.
     */
    @GET("snowTree/info")
    @Headers("Content-Type:application/json")
    fun getSnowTreeInfo(@HeaderMap headers: ArrayMap<String, Any>): Observable<OkJson<String>>

    @GET("snowTree/rule")
    @Headers("Content-Type:application/json")
    fun ruleList(@HeaderMap headers: ArrayMap<String, Any>): Observable<OkJson<List<RuleModel>>>

    @GET("snowTree/todayUserInfo")
    @Headers("Content-Type:application/json")
    fun todayUserInfo(@HeaderMap headers: ArrayMap<String, Any>): Observable<OkJson<SnowTreeModel>>

    /**
     * Returns a bare Int count with no wrapper model inside OkJson.
     */
    @GET("snowTree/remainApplyCount")
    @Headers("Content-Type:application/json")
    fun remainApplyCount(@HeaderMap headers: ArrayMap<String, Any>): Observable<OkJson<Int>>

    /**
     * This POST and xueqiuApply declare no body, so Retrofit sends an empty one and the header map
     * is the only caller input.
     */
    @POST("snowTree/applyPrize")
    @Headers("Content-Type:application/json")
    fun applySnowTreePrize(@HeaderMap headers: ArrayMap<String, Any>): Observable<OkJson<ApplyModel>>

    @POST("snowTree/xueqiuApply")
    @Headers("Content-Type:application/json")
    fun xueqiuApply(@HeaderMap headers: ArrayMap<String, Any>): Observable<OkJson<ApplyModel>>

    @GET("user/inviteUserNumber")
    @Headers("Content-Type:application/json")
    fun inviteNum(@HeaderMap headers: ArrayMap<String, Any>): Observable<OkJson<Int>>

    @GET("user/{id}")
    @Headers("Content-Type:application/json")
    fun getUserInfo(@HeaderMap headers: ArrayMap<String, Any>,
                    @Path("id") id: Int): Observable<OkJson<User>>

    @GET("userReferrer")
    @Headers("Content-Type:application/json")
    fun userReferrer(@HeaderMap headers: ArrayMap<String, Any>,
                     @Query("userId") userId: Int): Observable<OkJson<User>>

    /**
     * The game/ball endpoints mix id types. bet and getGameTaskPrize take a String path id, while
     * cancelBet takes an Int for the same {id} position in game/ball/{id}/bet.
     */
    @GET("game/ball/info")
    @Headers("Content-Type:application/json")
    fun getGameBallInfo(@HeaderMap headers: ArrayMap<String, Any>): Observable<OkJson<GameInfoResponse>>

    @GET("game/ball/config")
    @Headers("Content-Type:application/json")
    fun getGameConfig(@HeaderMap headers: ArrayMap<String, Any>): Observable<OkJson<GameConfigModel>>

    @GET("game/ball/task")
    @Headers("Content-Type:application/json")
    fun getGameTask(@HeaderMap headers: ArrayMap<String, Any>): Observable<OkJson<List<GameTaskModel>>>

    /**
     * The Content-Type annotation comes before the POST annotation here, and Retrofit treats both
     * orders the same.
     */
    @Headers("Content-Type:application/json")
    @POST("game/ball/task/{id}/getPrize")
    fun getGameTaskPrize(@HeaderMap headers: ArrayMap<String, Any>,
                         @Path("id") id: String): Observable<OkJson<String>>

    /**
     * The converter serializes the whole list as the request body. The overload after this posts
     * to the same path with no body, so choosing between them decides whether any body is sent.
     */
    @Headers("Content-Type:application/json")
    @POST("game/ball/{id}/bet")
    fun bet(@HeaderMap headers: ArrayMap<String, Any>,
            @Body betList: List<BetParam>,
            @Path("id") id: String): Observable<OkJson<String>>

    @Headers("Content-Type:application/json")
    @POST("game/ball/{id}/bet")
    fun bet(@HeaderMap headers: ArrayMap<String, Any>,
            @Path("id") id: String): Observable<OkJson<String>>

    @GET("goodsBuy")
    @Headers("Content-Type:application/json")
    fun goodsBuy(@HeaderMap headers: ArrayMap<String, Any>,
                 @Query("page") page: Int,
                 @Query("size") size: Int,
                 @Query("userId") userId: Int): Observable<OkJson<List<GoodExchangeModel>>>

    /**
     * shareMoneyCardHistory below targets this same POST path, but it passes page, size and userId
     * as query parameters with no body and expects a single CardModel.
     */
    @Headers("Content-Type:application/json")
    @POST("goods/shareMoneyCard/conversion")
    fun goodShareMoney(@HeaderMap headers: ArrayMap<String, Any>,
                       @Body shareMoneyParam: ShareMoneyParam): Observable<OkJson<ShareMoneyModel>>

    /**
     * GET and POST share chargeCard/conversion. This POST sends ChargeCardParam and returns a list
     * of CardModel, while chargeCardList reads paged ChargeCardHistory with nullable queries that
     * are left out when null.
     */
    @Headers("Content-Type:application/json")
    @POST("chargeCard/conversion")
    fun chargeCard(@HeaderMap headers: ArrayMap<String, Any>,
                   @Body chargeCardParam: ChargeCardParam): Observable<OkJson<List<CardModel>>>

    @GET("chargeCard/conversion")
    @Headers("Content-Type:application/json")
    fun chargeCardList(@HeaderMap headers: ArrayMap<String, Any>,
                       @Query("page") page: Int?,
                       @Query("size") size: Int?,
                       @Query("userId") userId: Int?): Observable<OkJson<List<ChargeCardHistory>>>

    /**
     * No body is declared, so Retrofit sends an empty POST body and the three query values carry
     * all the arguments, for example page=1&size=10&userId=7.
     */
    @Headers("Content-Type:application/json")
    @POST("goods/shareMoneyCard/conversion")
    fun shareMoneyCardHistory(@HeaderMap headers: ArrayMap<String, Any>,
                              @Query("page") page: Int,
                              @Query("size") size: Int,
                              @Query("userId") userId: Int):Observable<OkJson<CardModel>>

    @GET("game/ball/userResultList")
    @Headers("Content-Type:application/json")
    fun gameResultList(@HeaderMap headers: ArrayMap<String, Any>): Observable<OkJson<GameResultListResponse>>

    /**
     * The prize amount comes back as a Double, parsed directly as the OkJson payload.
     */
    @Headers("Content-Type:application/json")
    @POST("news/{id}/getPrize")
    fun getPrize(@HeaderMap headers: ArrayMap<String, Any>,
                 @Path("id") id: String): Observable<OkJson<Double>>

    /**
     * GET on feedback reads paged AnswerModel entries, while the feedback method posts a
     * FeedBackParam to the same path.
     */
    @GET("feedback")
    @Headers("Content-Type:application/json")
    fun getAnswers(@HeaderMap headers: ArrayMap<String, Any>,
                   @Query("page") page: Int,
                   @Query("size") size: Int,
                   @Query("userId") userId: Int): Observable<OkJson<List<AnswerModel>>>

    /**
     * Same route as newsReward, but the id comes first and the body is NewRewardParam. Retrofit
     * binds by annotation, not position, so both forms build the same URL for the same id.
     */
    @Headers("Content-Type:application/json")
    @POST("news/{id}/reward")
    fun reward(@HeaderMap headers: ArrayMap<String, Any>,
               @Path("id") id: String,
               @Body newRewardParam: NewRewardParam): Observable<OkJson<Double>>

    @Headers("Content-Type:application/json")
    @POST("user/sendLoginVerifyCode")
    fun sendLoginVerifyCode(@HeaderMap headers: ArrayMap<String, Any>,
                            @Body sendRegisterVerifyCodeParam: SendRegisterVerifyCodeParam): Observable<OkJson<String>>

    /**
     * DELETE on the bet route with no declared body, so no request body is sent, and the reply's
     * payload is parsed as a Double.
     */
    @Headers("Content-Type:application/json")
    @DELETE("game/ball/{id}/bet")
    fun cancelBet(@HeaderMap headers: ArrayMap<String, Any>,
                  @Path("id") id: Int): Observable<OkJson<Double>>

}
