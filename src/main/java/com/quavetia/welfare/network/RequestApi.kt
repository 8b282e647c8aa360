/*
 * Turns each backend endpoint into a callback-style method that signs the request, builds its
 * headers, runs it on an IO thread and delivers the result on the Android main thread. A typical
 * endpoint method reads the clock once and passes that timestamp, the path with any query string,
 * and the JSON body to getMd5Sign. It then hands the same timestamp and sign to getCommonHeader,
 * calls the matching ServiceApi method and registers the subscription with setCallBack. Signing
 * and headers both read UserSession at call time. The resulting Disposables are stored per caller
 * tag in one shared map, so disDisposables can cancel everything started under a tag.
 */
package com.quavetia.welfare.network

import android.provider.Settings
import android.util.ArrayMap

import app.util.CommonUtil
import app.util.JsonUtil
import app.util.LogUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import com.quavetia.welfare.app.App
import com.quavetia.welfare.app.StatReporter
import com.quavetia.welfare.app.UserSession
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
import com.quavetia.welfare.network.service.ServiceApi

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * As a Kotlin object there is one instance per process, so requestDisposables is shared by every
 * caller. ArrayMap is not synchronized, and endpoint methods write to it on the calling thread, so
 * callers need to issue requests and call disDisposables from the same thread.
 */
object RequestApi {


    /**
     * Log tag for every LogUtil.debug call in this object.
     */
    private var TAG = RequestApi::class.java.simpleName


    // Pending requests grouped by caller tag, so they can be disposed together
    private val requestDisposables = ArrayMap<String, MutableList<Disposable?>?>()


    /**
     * timestamp and sign must be the exact values the same call passed to getMd5Sign. A second
     * currentTimeMillis read would put a timestamp in the header that differs from the signed one.
     * When logged out, only timestamp and sign are sent.
     */
    private fun getCommonHeader(timestamp: Long, sign: String): ArrayMap<String, Any> {
        // Values are typed Any so the Long timestamp can sit beside the String sign and the
        // session's uid and token.
        val headerMap = ArrayMap<String, Any>()
        headerMap.put("timestamp", timestamp)
        headerMap.put("sign", sign)
        if (headerMap.containsKey("uid")) {
            LogUtil.debug(TAG, "headerMap:$headerMap")
            return headerMap
        }

        // This is the same user == null test that getMd5Sign uses, so uid is sent in the header
        // exactly when it was part of the signed string.
        if (UserSession.instance.user == null) {
            return headerMap
        }

        // getMd5Sign and this method each read UserSession separately. A session change on another
        // thread between the two calls would leave the header and the signed string disagreeing
        // about uid.
        headerMap.put("uid", UserSession.instance.userId)
        headerMap.put("token", UserSession.instance.token)

        // Only the key names are logged, so the token value does not appear in debug output. The
        // logged-out return above logs nothing.
        LogUtil.debug(TAG, "headerMap:${headerMap.keys}")

        return headerMap
    }

    // MD5 over salt + uid (if logged in) + timestamp + "/v1/" + path + request body
    private fun getMd5Sign(timestamp: Long, url: String, params: String = ""): String {
        // Worked example: logged in as user 42, timestamp 1000, url "config" and no body gives
        // SIGN_SALT421000/v1/config, which md5Padded then hashes. For requests with a body, params
        // is the JsonUtil JSON, appended after the path. Query strings arrive already inside url,
        // so the order and spelling of their parameters are part of the hashed input. When logged
        // out, the uid part is left out entirely.
        val sign = ("SIGN_SALT" + (if (UserSession.instance.user == null) "" else UserSession.instance.userId) + timestamp
                + "/v1/" + url) + params
        // Logs the url and the resulting hash, not the raw string that was hashed.
        LogUtil.debug(TAG, "url:$url,md5:${CommonUtil.md5Padded(sign)}")
        return CommonUtil.md5Padded(sign)
    }

    /**
     * Generic over the response type so every endpoint method can share it. The Observable is
     * subscribed immediately: subscribeOn(Schedulers.io()) moves the network work off the calling
     * thread, and observeOn(AndroidSchedulers.mainThread()) delivers onNext and onError on the
     * main thread, so callbacks may touch views. onNext is wrapped in GameConsumer together with
     * the subscribe time in milliseconds, while onError is passed through as is.
     */
    private fun <T> setCallBack(observable: Observable<T>, onNext: Consumer<T>, onError: Consumer<Throwable>, tag: String) {
        var disposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GameConsumer(onNext, System.currentTimeMillis()), onError)
        // The first request under a tag creates its list and later ones append to it, so one tag
        // can hold many pending requests.
        var list = requestDisposables.get(tag)
        if (list == null) {
            list = mutableListOf()
            requestDisposables.put(tag, list)
        }
        // Entries stay in the list after a request completes or fails; only disDisposables removes
        // them.
        list?.add(disposable)
    }

    /**
     * Same scheduling and per-tag bookkeeping as setCallBack, but onNext is subscribed directly
     * instead of being wrapped in GameConsumer. In this object only login uses it.
     */
    private fun <T> setLoginCallBack(observable: Observable<T>, onNext: Consumer<T>, onError: Consumer<Throwable>, tag: String) {
        var disposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError)
        var list = requestDisposables.get(tag)
        if (list == null) {
            list = mutableListOf()
            requestDisposables.put(tag, list)
        }
        list?.add(disposable)
    }

    /**
     * Endpoints without a body, like this one, call getMd5Sign with the path only, so the signed
     * input ends at /v1/snowTree/applyPrize.
     */
    fun applySnowTreePrize(onNext: Consumer<OkJson<ApplyModel>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "snowTree/applyPrize")
        val observable = RequestClient.serviceApi.applySnowTreePrize(getCommonHeader(timestamp, sign))
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * The signature covers JsonUtil's JSON of the whole params list, while the list itself is
     * handed to the service call as the body. id appears both in the signed path and as a service
     * argument, so the two must be the same value.
     */
    fun bet(params: MutableList<BetParam>, id: String, onNext: Consumer<OkJson<String>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "game/ball/$id/bet", JsonUtil.toJson(params))
        val observable = RequestClient.serviceApi.bet(getCommonHeader(timestamp, sign), params, id)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * Signs the same path as bet, game/ball/<id>/bet, but without a body. id is an Int here and a
     * String in bet; both produce the same path text for the same number.
     */
    fun cancelBet(id: Int, onNext: Consumer<OkJson<Double>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "game/ball/$id/bet")
        val observable = RequestClient.serviceApi.cancelBet(getCommonHeader(timestamp, sign), id)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * params is serialized once for the sign and then passed unchanged to the service call.
     */
    fun chargeCard(params: ChargeCardParam, onNext: Consumer<OkJson<List<CardModel>>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "chargeCard/conversion", JsonUtil.toJson(params))
        val observable = RequestClient.serviceApi.chargeCard(getCommonHeader(timestamp, sign), params)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * Worked example: page 1, size 20, logged in as user 42 signs
     * chargeCard/conversion?page=1&size=20&userId=42. The query is built by hand in page, size,
     * userId order. With no user logged in, string concatenation writes userId=null into the
     * signed path.
     */
    fun chargeCardList(page: Int, size: Int, startTime: Long, endTime: Long, onNext: Consumer<OkJson<List<ChargeCardHistory>>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "chargeCard/conversion" + "?page=" + page + "&size=" +
                size + "&userId=" + UserSession.instance.userId)
        val observable = RequestClient.serviceApi.chargeCardList(getCommonHeader(timestamp, sign),
                page, size, UserSession.instance.userId)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * Disposes every live subscription recorded under tag, then empties the list and drops the
     * key, so a later request with the same tag starts a fresh list. An unknown or already cleared
     * tag makes this a no-op.
     */
    fun disDisposables(tag: String) {
        var disposables = requestDisposables.get(tag)
        disposables?.apply {
            for (disposable in disposables!!) {
                // Null entries and subscriptions that are already disposed are skipped.
                if (disposable != null && !disposable.isDisposed())
                    disposable.dispose()
            }
            disposables.clear()
            requestDisposables.remove(tag)
        }
    }

    /**
     * The body is built here from content. Unlike most methods, the callbacks come first, then
     * content and tag.
     */
    fun feedBack(onNext: Consumer<OkJson<String>>, onError: Consumer<Throwable>,content: String,tag: String) {


        val params = FeedBackParam()
        params.content = content
        params.title = ""
        // androidId is read through App.instance's ContentResolver at call time. It becomes part
        // of both the signed JSON and the body.
        params.androidId = Settings.System.getString(App.instance?.contentResolver, Settings.Secure.ANDROID_ID)
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "feedback", JsonUtil.toJson(params))
        LogUtil.debug(TAG, "params:" + JsonUtil.toJson(params))
        // The same JSON, including content and androidId, is reported as a "feedback" event before
        // the request is made. The event is therefore recorded whether or not the request later
        // succeeds.
        StatReporter.instance.reportEvent("feedback",JsonUtil.toJson(params))
        val observable = RequestClient.serviceApi.feedback(getCommonHeader(timestamp, sign), params)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * page and size are nullable, and a null is written as the text null into the signed query.
     * The signed query uses toUserId as its key, not userId.
     */
    fun feedBackReturn(onNext: Consumer<OkJson<List<FeedBackModel>>>, onError: Consumer<Throwable>, page: Int?, size: Int?, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "feedback/return" + "?toUserId=" +
                UserSession.instance.userId + "&page=" + page + "&size=" + size)
        // userId!! throws NullPointerException on the caller's thread when no user is logged in.
        // The Observable is then never built, so onError is not called. The methods below that use
        // userId!! behave the same way.
        val observable = RequestClient.serviceApi.feedBackReturn(getCommonHeader(timestamp, sign), UserSession.instance.userId!!, page, size)
        setCallBack(observable, onNext, onError, tag)
    }

    fun friendCount(onNext: Consumer<OkJson<Int>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        // Path parameters go straight into the signed url, so for user 42 the signed path is
        // user/42/friendCount.
        val sign = getMd5Sign(timestamp, "user/" + UserSession.instance.userId + "/friendCount")
        val observable = RequestClient.serviceApi.friendCount(getCommonHeader(timestamp, sign), UserSession.instance.userId!!)
        setCallBack(observable, onNext, onError, tag)
    }

    fun gameResultList(onNext: Consumer<OkJson<GameResultListResponse>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "game/ball/userResultList")
        val observable = RequestClient.serviceApi.gameResultList(getCommonHeader(timestamp, sign))
        setCallBack(observable, onNext, onError, tag)
    }

    fun getConfig(onNext: Consumer<OkJson<List<ConfigModel>>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "config")
        val observable = RequestClient.serviceApi.getConfig(getCommonHeader(timestamp, sign))
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * Path and query combined: user 42, page 2 and size 10 sign user/42/friend?page=2&size=10.
     */
    fun getFriend(onNext: Consumer<OkJson<List<FriendModel>>>, onError: Consumer<Throwable>, page: Int, size: Int, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "user/" + UserSession.instance.userId + "/friend?page=" + page + "&size=" + size)
        val observable = RequestClient.serviceApi.getFriend(getCommonHeader(timestamp, sign), UserSession.instance.userId!!, page, size)
        setCallBack(observable, onNext, onError, tag)
    }

    fun getGameConfig(onNext: Consumer<OkJson<GameConfigModel>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "game/ball/config")
        val observable = RequestClient.serviceApi.getGameConfig(getCommonHeader(timestamp, sign))
        setCallBack(observable, onNext, onError, tag)
    }

    fun getGameInfo(onNext: Consumer<OkJson<GameInfoResponse>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "game/ball/info")
        val observable = RequestClient.serviceApi.getGameBallInfo(getCommonHeader(timestamp, sign))
        setCallBack(observable, onNext, onError, tag)
    }

    fun getGameTask(onNext: Consumer<OkJson<List<GameTaskModel>>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "game/ball/task")
        val observable = RequestClient.serviceApi.getGameTask(getCommonHeader(timestamp, sign))
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * taskId is used both in the signed path and as the service argument.
     */
    fun getGameTaskPrize(onNext: Consumer<OkJson<String>>, onError: Consumer<Throwable>, taskId: String, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "game/ball/task/$taskId/getPrize")
        val observable = RequestClient.serviceApi.getGameTaskPrize(getCommonHeader(timestamp, sign), taskId)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * type is part of the signed query; for example, type 3 signs goods?type=3.
     */
    fun getGoods(onNext: Consumer<OkJson<List<GoodModel>>>, onError: Consumer<Throwable>, type: Int, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "goods?type=" + type)
        val observable = RequestClient.serviceApi.getGoods(getCommonHeader(timestamp, sign), type)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * page and size are signed in that order: page 0 and size 10 sign
     * news/homeList?page=0&size=10.
     */
    fun getHomeList(page: Int, size: Int, onNext: Consumer<OkJson<List<NewsModel>>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "news/homeList?page=" + page + "&size=" + size)
        val observable = RequestClient.serviceApi.getHomeList(getCommonHeader(timestamp, sign), page, size)
        setCallBack(observable, onNext, onError, tag)
    }

    fun getNews(page: Int, size: Int, onNext: Consumer<OkJson<List<NewsModel>>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "news?page=" + page + "&size=" + size, "")
        val observable = RequestClient.serviceApi.getNews(getCommonHeader(timestamp, sign), page, size)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * params is the request body, and the sign covers its JSON appended after the order path.
     */
    fun getOrder(onNext: Consumer<OkJson<OrderResponse>>, onError: Consumer<Throwable>, params: OrderParam, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "order", JsonUtil.toJson(params))
        val observable = RequestClient.serviceApi.order(getCommonHeader(timestamp, sign), params)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * newsId goes into the path news/<newsId>/getPrize, and no body is signed.
     */
    fun getPrize(onNext: Consumer<OkJson<Double>>, onError: Consumer<Throwable>, newsId: String, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "news/" + newsId + "/getPrize", "")
        val observable = RequestClient.serviceApi.getPrize(getCommonHeader(timestamp, sign), newsId)
        setCallBack(observable, onNext, onError, tag)
    }

    fun getReommendList(page: Int, size: Int, onNext: Consumer<OkJson<List<NewsModel>>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "news/recommendList?page=" + page + "&size=" + size)
        val observable = RequestClient.serviceApi.getRecommendList(getCommonHeader(timestamp, sign), page, size)
        setCallBack(observable, onNext, onError, tag)
    }

    fun getSchool(onNext: Consumer<OkJson<SchoolModel>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "other/school")
        val observable = RequestClient.serviceApi.getSchool(getCommonHeader(timestamp, sign))
        setCallBack(observable, onNext, onError, tag)
    }

    fun getSnowBallList(page: Int, size: Int, startTime: Long, endTime: Long, onNext: Consumer<OkJson<List<SnowBallDetailModel>>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "transaction/xueqiuList" + "?page=" + page + "&size="
                + size + "&userId=" + UserSession.instance.userId)
        val observable = RequestClient.serviceApi.getXueqiuList(getCommonHeader(timestamp, sign), page, size, UserSession.instance.userId!!)
        setCallBack(observable, onNext, onError, tag)
    }

    fun getSysMsgs(onNext: Consumer<OkJson<List<SysMsgModel>>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "system/message", "")
        val observable = RequestClient.serviceApi.getSysMsgs(getCommonHeader(timestamp, sign))
        setCallBack(observable, onNext, onError, tag)
    }

    fun getSystemConfig(onNext: Consumer<OkJson<SystemConfigModel>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "system/config")
        val observable = RequestClient.serviceApi.getSystemConfig(getCommonHeader(timestamp, sign))
        setCallBack(observable, onNext, onError, tag)
    }

    fun getUserInfo(onNext: Consumer<OkJson<User>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "user/" + UserSession.instance.userId)
        val observable = RequestClient.serviceApi.getUserInfo(getCommonHeader(timestamp, sign), UserSession.instance.userId!!)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * Unlike the methods that use userId!!, this one passes the nullable userId straight to the
     * service, so no exception is thrown here when logged out.
     */
    fun getXuehuaList(onNext: Consumer<OkJson<List<XuehuaDetailModel>>>, onError: Consumer<Throwable>, page: Int, size: Int, startTime: Long, endTime: Long, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "transaction/xuehua?page=" + page + "&size=" + size + "&userId=" + UserSession.instance.userId)
        val observable = RequestClient.serviceApi.transactionXuehua(getCommonHeader(timestamp, sign), page, size, UserSession.instance.userId)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * The body is built from amount and type, and the sign covers that ShareMoneyParam's JSON.
     */
    fun goodShareMoney(onNext: Consumer<OkJson<ShareMoneyModel>>, onError: Consumer<Throwable>, amount: Int, type: Int, tag: String) {
        val params = ShareMoneyParam(amount, type)

        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "goods/shareMoneyCard/conversion", JsonUtil.toJson(params))
        val observable = RequestClient.serviceApi.goodShareMoney(getCommonHeader(timestamp, sign), params)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * Parameter order differs from most methods here because tag comes before the callbacks.
     * shareMoneyCardHistory uses the same order.
     */
    fun goodsBuy(page: Int, size: Int, tag: String, onNext: Consumer<OkJson<List<GoodExchangeModel>>>, onError: Consumer<Throwable>) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "goodsBuy?page=" + page + "&size=" + size + "&userId=" + UserSession.instance.userId)
        val observable = RequestClient.serviceApi.goodsBuy(getCommonHeader(timestamp, sign), page, size, UserSession.instance.userId!!)
        setCallBack(observable, onNext, onError, tag)
    }

    fun inviteNum(onNext: Consumer<OkJson<Int>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "user/inviteUserNumber")
        val observable = RequestClient.serviceApi.inviteNum(getCommonHeader(timestamp, sign))
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * Only the phone is logged; the password and verify code go into the signed JSON and the body.
     * The result arrives through setLoginCallBack, so onNext is not wrapped in GameConsumer. If a
     * session already exists, its uid is signed, and its uid and token are sent with this call
     * too.
     */
    fun login(phone: String, pswd: String, verifyCode: String, onNext: Consumer<OkJson<LoginResponse>>, onError: Consumer<Throwable>, tag: String) {
        val loginParam = LoginParam(phone, pswd, verifyCode)
        LogUtil.debug(TAG, "loginParam:phone=$phone")
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "user/login", JsonUtil.toJson(loginParam))
        val observable = RequestClient.serviceApi.login(getCommonHeader(timestamp, sign), loginParam)
        setLoginCallBack(observable, onNext, onError, tag)
    }

    /**
     * page and size are nullable; if they are not given, they appear as null in the signed query.
     */
    fun moneyList(page: Int?, size: Int?, startTime: Long?, endTime: Long?, onNext: Consumer<OkJson<List<ShareRecordModel>>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "shareMoney/cash?page=" + page + "&size=" + size + "&userId=" + UserSession.instance.userId)
        val observable = RequestClient.serviceApi.moneyList(getCommonHeader(timestamp, sign), page, size, UserSession.instance.userId)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * Shares the path news/<id>/reward with reward, but this one signs a RewardParam body and
     * expects a RewardResponse. The service call here takes the body before the id.
     */
    fun newsReward(id: String, amount: Int, onNext: Consumer<OkJson<RewardResponse>>, onError: Consumer<Throwable>, tag: String) {
        val param = RewardParam(amount)
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "news/" + id + "/reward", JsonUtil.toJson(param))
        val observable = RequestClient.serviceApi.newsReward(getCommonHeader(timestamp, sign), param, id)
        setCallBack(observable, onNext, onError, tag)
    }

    fun newsVisitor(id: String, onNext: Consumer<OkJson<VisitorResponse>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "news/" + id + "/visitor", "")
        val observable = RequestClient.serviceApi.newsVisitor(getCommonHeader(timestamp, sign), id)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * Sends the whole RegisterParam as the body, with the nested User holding phone and password.
     * Its JSON is signed under the path user.
     */
    fun register(mobile: String, pswd: String, verifyCode: String, fromUserNumber: String?, onNext: Consumer<OkJson<RegisterResponse>>, onError: Consumer<Throwable>, tag: String) {
        val param = RegisterParam()
        param.verifyCode = verifyCode
        val user = User()
        user.phone = mobile
        user.password = pswd

        // A malformed referrer number is ignored
        try {
            // Worked cases: "123" gives 123 and null gives 0. For "12a", toInt throws
            // NumberFormatException, which is caught, so fromUserNumber keeps whatever User() set.
            user.fromUserNumber = if (fromUserNumber != null) fromUserNumber!!.toInt() else 0
        } catch (e: Exception) {
        }

        param.user = user


        // Only the mobile number is logged, not the password or verify code.
        LogUtil.debug(TAG, "params:mobile=$mobile")
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "user", JsonUtil.toJson(param))
        val observable = RequestClient.serviceApi.register(getCommonHeader(timestamp, sign), param)
        setCallBack(observable, onNext, onError, tag)
    }

    fun remainApplyCount(onNext: Consumer<OkJson<Int>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "snowTree/remainApplyCount")
        val observable = RequestClient.serviceApi.remainApplyCount(getCommonHeader(timestamp, sign))
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * Signs news/<newsId>/reward with a NewRewardParam body and expects a Double, while newsReward
     * signs the same path with a RewardParam body. Here the service call takes newsId before the
     * body.
     */
    fun reward(onNext: Consumer<OkJson<Double>>, onError: Consumer<Throwable>, newsId: String, amount: Int, tag: String) {
        val param = NewRewardParam(amount)
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "news/" + newsId + "/reward", JsonUtil.toJson(param))
        val observable = RequestClient.serviceApi.reward(getCommonHeader(timestamp, sign), newsId, param)
        setCallBack(observable, onNext, onError, tag)
    }

    fun ruleList(onNext: Consumer<OkJson<List<RuleModel>>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "snowTree/rule")
        val observable = RequestClient.serviceApi.ruleList(getCommonHeader(timestamp, sign))
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * Uses SendRegisterVerifyCodeParam for the login code too. Both verify-code requests therefore
     * send the same body shape and differ only in path and service method.
     */
    fun sendLoginVerifyCode(phone: String, onNext: Consumer<OkJson<String>>, onError: Consumer<Throwable>, tag: String) {
        val param = SendRegisterVerifyCodeParam(phone)
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "user/sendLoginVerifyCode", JsonUtil.toJson(param))
        val observable = RequestClient.serviceApi.sendLoginVerifyCode(getCommonHeader(timestamp, sign), param)
        setCallBack(observable, onNext, onError, tag)
    }

    fun sendRegisterVerifyCode(phone: String, onNext: Consumer<OkJson<String>>, onError: Consumer<Throwable>, tag: String) {
        val param = SendRegisterVerifyCodeParam(phone)
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "user/sendRegisterVerifyCode", JsonUtil.toJson(param))
        val observable = RequestClient.serviceApi.sendVerifyCode(getCommonHeader(timestamp, sign), param)
        setCallBack(observable, onNext, onError, tag)
    }

    fun sendResetPWDVerifyCode(phone: String, onNext: Consumer<OkJson<String>>, onError: Consumer<Throwable>, tag: String) {
        val param = ResetPswdVerCodeParam(phone)
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "user/sendResetPWDVerifyCode", JsonUtil.toJson(param))
        val observable = RequestClient.serviceApi.sendResetPWDVerifyCode(getCommonHeader(timestamp, sign), param)
        setCallBack(observable, onNext, onError, tag)
    }

    fun serviceUser(onNext: Consumer<OkJson<CustomerModel>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "system/serviceUser")
        val observable = RequestClient.serviceApi.serviceUser(getCommonHeader(timestamp, sign))
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * Overloaded with the no-argument shareMoney below. This one signs shareMoney/cash with an
     * AmountParam body and expects a ShareMoneyResponse.
     */
    fun shareMoney(params: AmountParam, onNext: Consumer<OkJson<ShareMoneyResponse>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "shareMoney/cash", JsonUtil.toJson(params))
        val observable = RequestClient.serviceApi.shareMoney(getCommonHeader(timestamp, sign), params)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * The string template gives the same shape as the concatenated versions: page 1, size 20 and
     * user 42 sign goods/shareMoneyCard/conversion?page=1&size=20&userId=42. As in goodsBuy, tag
     * comes before the callbacks.
     */
    fun shareMoneyCardHistory(page: Int, size: Int, tag: String, onNext: Consumer<OkJson<CardModel>>, onError: Consumer<Throwable>) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "goods/shareMoneyCard/conversion?page=$page&size=$size&userId=${UserSession.instance.userId}")
        val observable = RequestClient.serviceApi.shareMoneyCardHistory(getCommonHeader(timestamp, sign), page, size, UserSession.instance.userId!!)
        setCallBack(observable, onNext, onError, tag)
    }

    fun shareMoneyList(page: Int?, size: Int?, startTime: Long?, endTime: Long?, onNext: Consumer<OkJson<List<DividendModel>>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "shareMoney?page=" + page + "&size=" + size + "&userId=" + UserSession.instance.userId)
        val observable = RequestClient.serviceApi.shareMoneyList(getCommonHeader(timestamp, sign), page, size, UserSession.instance.userId)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * Besides the missing-user case, the catch also swallows any other exception thrown while
     * signing, building headers or subscribing. In that case neither callback runs and nothing is
     * logged.
     */
    fun todayCommissionDetail(onNext: Consumer<OkJson<List<CommissionDetailModel>>>, onError: Consumer<Throwable>, tag: String) {
        // Without a user id the request is silently skipped
        try {
            val timestamp = System.currentTimeMillis()
            val sign = getMd5Sign(timestamp, "user/" + UserSession.instance.userId + "/todayCommissionDetail")
            val observable = RequestClient.serviceApi.todayCommissionDetail(getCommonHeader(timestamp, sign), UserSession.instance.userId!!)
            setCallBack(observable, onNext, onError, tag)
        } catch (e: Exception) {

        }

    }

    fun todayDividendDetail(onNext: Consumer<OkJson<DividendDetailModel>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "user/" + UserSession.instance.userId + "/todayDividendDetail")
        val observable = RequestClient.serviceApi.todayDividendDetail(getCommonHeader(timestamp, sign), UserSession.instance.userId!!)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * No user id is sent in the path or query. With a session, the uid and token headers are the
     * only user identification this request carries.
     */
    fun todayUserInfo(onNext: Consumer<OkJson<SnowTreeModel>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "snowTree/todayUserInfo")
        val observable = RequestClient.serviceApi.todayUserInfo(getCommonHeader(timestamp, sign))
        setCallBack(observable, onNext, onError, tag)
    }

    fun totalDividend(onNext: Consumer<OkJson<Double>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "user/" + UserSession.instance.userId + "/totalDividend")
        val observable = RequestClient.serviceApi.totalDividend(getCommonHeader(timestamp, sign), UserSession.instance.userId!!)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * verifyCode, password and phone are passed to UpdatePswdParam in that order, and only the
     * phone is logged.
     */
    fun updatePswd(verifyCode: String, password: String, phone: String, onNext: Consumer<OkJson<String>>, onError: Consumer<Throwable>, tag: String) {
        var param = UpdatePswdParam(verifyCode, password, phone)
        LogUtil.debug(TAG, "updatePswdParam:phone=$phone")
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "user/updatePassword", JsonUtil.toJson(param))
        val observable = RequestClient.serviceApi.updatePassword(getCommonHeader(timestamp, sign), param)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * getUserInfo signs the same path and throws when userId is missing. This method passes 0 to
     * the service instead of throwing.
     */
    fun userDetail(onNext: Consumer<OkJson<User>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "user/" + UserSession.instance.userId)
        val observable = RequestClient.serviceApi.userDetail(getCommonHeader(timestamp, sign), UserSession.instance.userId ?: 0)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * Signs the same path as getUserInfo and userDetail, but adds a JSON body of name and avatar;
     * name may be null.
     */
    fun userInfo(name: String?, avatar: String, onNext: Consumer<OkJson<User>>, onError: Consumer<Throwable>, tag: String) {
        val params = UserInfoParam()
        params.name = name
        params.avatar = avatar
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "user/" + UserSession.instance.userId, JsonUtil.toJson(params))
        val observable = RequestClient.serviceApi.user(getCommonHeader(timestamp, sign), UserSession.instance.userId, params)
        setCallBack(observable, onNext, onError, tag)
    }

    fun userReferrer(onNext: Consumer<OkJson<User>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        // The user id is a query parameter here: user 42 signs userReferrer?userId=42.
        val sign = getMd5Sign(timestamp, "userReferrer?userId=" + UserSession.instance.userId)
        val observable = RequestClient.serviceApi.userReferrer(getCommonHeader(timestamp, sign), UserSession.instance.userId!!)
        setCallBack(observable, onNext, onError, tag)
    }

    /**
     * Opens a WebSocket on a new OkHttpClient for each call, with no signed headers; the request
     * carries only the given url. Events arrive on webSocketListener, and the returned WebSocket
     * is the caller's to close.
     */
    fun webSocketConnect(webSocketListener: WebSocketListener, url: String): WebSocket {
        var okHttpClient = OkHttpClient()
        var request = Request.Builder()
                .url(url)
                .build()
         var ws =okHttpClient.newWebSocket(request,webSocketListener)
        // ExecutorService.shutdown stops taking new tasks but lets tasks already submitted run, so
        // this socket's connection proceeds. The client is local and is not reused afterwards.
        okHttpClient.dispatcher().executorService().shutdown()
        return ws
    }

    /**
     * Signs snowTree/xueqiuApply with no body and shares the ApplyModel result type with
     * applySnowTreePrize.
     */
    fun xueqiuApply(onNext: Consumer<OkJson<ApplyModel>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "snowTree/xueqiuApply")
        val observable = RequestClient.serviceApi.xueqiuApply(getCommonHeader(timestamp, sign))
        setCallBack(observable, onNext, onError, tag)
    }

    //金额分红
    fun shareMoney(onNext: Consumer<OkJson<Double>>, onError: Consumer<Throwable>, tag: String) {
        val timestamp = System.currentTimeMillis()
        val sign = getMd5Sign(timestamp, "shareMoney")
        val observable = RequestClient.serviceApi.shareMoney(getCommonHeader(timestamp, sign))
        setCallBack(observable, onNext, onError, tag)
    }

    fun cleanHeader() {
    }


    fun getAnswers(onNext: Consumer<OkJson<List<AnswerModel>>>, onError: Consumer<Throwable>, page: Int, size: Int, tag: String) {
    }

    fun getOrderList(onNext: Consumer<OkJson<List<OrderModel>>>, onError: Consumer<Throwable>, page: Int, size: Int, tag: String) {
    }

    fun getSnowTreeInfo(onNext: Consumer<OkJson<String>>, onError: Consumer<Throwable>, tag: String) {
    }


    fun newsDetail(newsId: Int?, onNext: Consumer<OkJson<NewsDetailResponse>>, onError: Consumer<Throwable>, tag: String) {
    }


    fun todayCommission(onNext: Consumer<OkJson<Double>>, onError: Consumer<Throwable>, tag: String) {

    }


}
