/*
 * Builds and sends the app's HTTP calls to one backend for accounts, captchas, cinemas, films,
 * seats, orders, coupons, banners and messages. Each endpoint method puts its arguments into query
 * params or a JSON body, sends them with Kalle to buildUrl(path) with headers from buildHeaders,
 * and tags the request with that same path. The anonymous SimpleCallback it registers forwards the
 * parsed response to handleResponse. handleResponse routes it to the caller's ApiCallback or, on a
 * 401, to the static token-invalid listener. The generic post and get hand the caller's own
 * SimpleCallback to Kalle, so their responses skip that routing.
 */
package com.api.net;

import android.content.Context;

import com.api.service.UserSession;
import com.alibaba.fastjson.JSON;
import com.api.net.bean.res.OrderSubmit;
import com.api.net.bean.resp.AppConfigNotice;
import com.api.net.bean.resp.Avatars;
import com.api.net.bean.resp.BannerItem;
import com.api.net.bean.resp.BillsInfo;
import com.api.net.bean.resp.CouponInfo;
import com.api.net.bean.resp.MessageInfo;
import com.api.net.bean.resp.PageResult;
import com.api.net.bean.resp.UserInfo;
import com.api.net.bean.resp.bought.PaymentParams;
import com.api.net.bean.resp.bought.PaymentStatus;
import com.api.net.bean.resp.bought.SeatInfo;
import com.api.net.bean.resp.bought.SeatLock;
import com.api.net.bean.resp.film.CinemaGoodsInfo;
import com.api.net.bean.resp.film.CinemaInfo;
import com.api.net.bean.resp.film.FilmCommentInfo;
import com.api.net.bean.resp.film.FilmDetail;
import com.api.net.bean.resp.film.FilmSchedules;
import com.api.net.bean.resp.film.MyFilmInfo;
import com.api.storage.LocalStorage;
import com.framework.log.JsonUtils;
import com.framework.log.Logger;
import com.framework.log.StringUtils;
import com.framework.http.ApiCallback;
import com.framework.http.OnTokenInvalidListener;
import com.framework.http.SimpleCallback;
import com.allelix.PsdApplication;
import com.yanzhenjie.kalle.Headers;
import com.yanzhenjie.kalle.JsonBody;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.Params;
import com.yanzhenjie.kalle.simple.SimpleBodyRequest;
import com.yanzhenjie.kalle.simple.SimpleResponse;
import com.yanzhenjie.kalle.simple.SimpleUrlRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * S types the SimpleCallback that callers pass to the generic post and get. The endpoint methods
 * declare their own response types, so they ignore both type parameters.
 */
@SuppressWarnings("all")
public class ApiClient<T, S> {


    /**
     * Static, so every ApiClient object shares one listener and the last call to
     * setOnTokenInvalidListener wins. handleResponse calls it only when a response has code 401
     * and the caller passed a non-null callback.
     */
    private static OnTokenInvalidListener tokenInvalidListener;

    private static ApiClient instance = null;
    private static final String DOMAIN_NAME = System.getProperty("api.domain", "https://v5.api.ticketing.example");
    private static String token;

    private ApiClient() {

    }

    /**
     * Each call returns a newly constructed client rather than the stored one. Anything that must
     * be shared between callers therefore has to live in the static fields, as the listener, token
     * and base URL do.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                instance = new ApiClient();
            }
        }
        return new ApiClient();
    }

    public void setToken(String token) {
        ApiClient.token = token;
        Logger.debug("set Token");
    }

    // The token is read from the session store, not from the field set by setToken.
    public static String getToken() {
        return UserSession.getToken();
    }


    /**
     * Sends the credentials as a fastjson-serialized JSON POST, together with a push id read from
     * LocalStorage and the application's channel. It returns the endpoint path, which is also the
     * request tag, so the caller can later pass it to cancel.
     */
    public String login(Context context, final String mobile, final String password, String captcha, String loginType
            , final ApiCallback<UserInfo> mcCallback) {
        String tag = "/api/account/user/login";

        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("captcha", captcha);
        params.put("loginType", loginType);
        // openId is sent as the fixed string shown, not as a value taken from the arguments.
        params.put("openId", "openId");
        params.put("pushId", LocalStorage.getStorageById(131075));
        params.put("source", PsdApplication.getInstance().getUmengChannel());
        JsonBody body = new JsonBody(JSON.toJSONString(params));
        // Headers are built per request, so the Authorization header reflects whatever token
        // UserSession holds at the moment the call is made.
        Kalle.post(buildUrl(tag)).body(body).tag(tag).setHeaders(buildHeaders())
                .perform(new SimpleCallback<UserInfo>(context) {
            @Override
            public void onResponse(SimpleResponse<UserInfo, String> response) {
                handleResponse(response, mcCallback);
            }
        });
        return tag;
    }

    /**
     * A GET with no parameters. It identifies the user only through the Authorization header,
     * which buildHeaders leaves out when the session has no token.
     */
    public String  getCurrentUser(Context context,final ApiCallback<UserInfo> mcCallback) {
        final String tag = "/api/account/user/current";

        Kalle.get(buildUrl(tag)).tag(tag).setHeaders(buildHeaders())
                .perform(new SimpleCallback<UserInfo>(context) {
            @Override
            public void onResponse(SimpleResponse<UserInfo, String> response) {
                handleResponse(response, mcCallback);
            }
        });

        return tag;
    }

    /**
     * The body keys are "nick" and "avatar", not the parameter names. This body is serialized with
     * JsonUtils, while login and register use fastjson.
     */
    public String updateProfile(Context context, final String nickName, String avatar, final ApiCallback<Object> mcCallback) {
        final String tag = "/api/account/user/profile/update";

        Map<String, Object> params = new HashMap<>();
        params.put("nick", nickName);
        params.put("avatar", avatar);
        JsonBody body = new JsonBody(JsonUtils.toJson(params));

        Kalle.post(buildUrl(tag)).tag(tag).body(body).setHeaders(buildHeaders())
                .perform(new SimpleCallback<Object>(context) {
            @Override
            public void onResponse(SimpleResponse<Object, String> response) {
                handleResponse(response, mcCallback);
            }
        });

        return tag;
    }

    /**
     * Fetches the avatar dictionary with a plain authenticated GET and parses the response as
     * Avatars.
     */
    public String getAvatars(Context context, final ApiCallback<Avatars> mcCallback) {
        final String tag = "/api/dict/avatars/all";

        Kalle.get(buildUrl(tag)).tag(tag).setHeaders(buildHeaders())
                .perform(new SimpleCallback<Avatars>(context) {
            @Override
            public void onResponse(SimpleResponse<Avatars, String> response) {
                handleResponse(response, mcCallback);
            }
        });

        return tag;
    }

    /**
     * The callback is a raw ApiCallback and the response is parsed as Object, so onSuccess
     * receives whatever the Object-typed parse yields.
     */
    public String register(Context context, String mobile, String captcha
            , String password, final ApiCallback mcCallback) {
        String tag = "/api/account/user/registe";

        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("captcha", captcha);
        params.put("password", password);
        JsonBody body = new JsonBody(JSON.toJSONString(params));
        Kalle.post(buildUrl(tag)).body(body).tag(tag).setHeaders(buildHeaders())
                .perform(new SimpleCallback<Object>(context) {
            @Override
            public void onResponse(SimpleResponse<Object, String> response) {
                handleResponse(response, mcCallback);
            }
        });
        return tag;
    }

    /**
     * Both values travel as query parameters on a GET. category is an int, so the caller must pass
     * the numeric kind of captcha the server expects.
     */
    public String sendCaptcha(Context context, String mobile,int category,final ApiCallback mcCallback) {
        String tag = "/api/captcha/send";

        Params.Builder builder = Params.newBuilder();
        builder.add("mobile", mobile);
        builder.add("category", category);

        Kalle.get(buildUrl(tag)).params(builder.build()).tag(tag).setHeaders(buildHeaders())
                .perform(new SimpleCallback<Object>(context) {
            @Override
            public void onResponse(SimpleResponse<Object, String> response) {
                handleResponse(response, mcCallback);
            }
        });

        return tag;
    }

    /**
     * Sends the mobile number, the captcha and the new password as a JSON POST. No old password is
     * included.
     */
    public String resetPassword(Context context, String mobile, String captcha, String password
            , final ApiCallback mcCallback) {
        String tag = "/api/account/user/password/reset";

        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("captcha", captcha);
        params.put("password", password);
        JsonBody body = new JsonBody(JSON.toJSONString(params));
        Kalle.post(buildUrl(tag)).body(body).tag(tag).setHeaders(buildHeaders())
                .perform(new SimpleCallback<Object>(context) {
            @Override
            public void onResponse(SimpleResponse<Object, String> response) {
                handleResponse(response, mcCallback);
            }
        });
        return tag;
    }

    /**
     * The response is parsed as UserInfo but passed to a raw callback, so the caller has to cast
     * the onSuccess argument itself.
     */
    public String changePassword(Context context, String oldPwd, String newPwd
            , final ApiCallback mcCallback) {
        String tag = "/api/account/user/password/change";

        Map<String, String> params = new HashMap<>();
        params.put("oldPassword", oldPwd);
        params.put("newPassword", newPwd);
        JsonBody body = new JsonBody(JSON.toJSONString(params));
        Kalle.post(buildUrl(tag)).body(body).tag(tag).setHeaders(buildHeaders())
                .perform(new SimpleCallback<UserInfo>(context) {
            @Override
            public void onResponse(SimpleResponse<UserInfo, String> response) {
                handleResponse(response, mcCallback);
            }
        });
        return tag;
    }

    /**
     * The cinema id goes as the "id" query parameter, and the result is parsed as CinemaInfo.
     */
    public String getCinema(Context context, long id, final ApiCallback<CinemaInfo> mcCallback) {
        String tag = "/api/front/cinema/get";

        Kalle.get(buildUrl(tag)).param("id", id).tag(tag).setHeaders(buildHeaders())
                .perform(new SimpleCallback<CinemaInfo>(context) {
            @Override
            public void onResponse(SimpleResponse<CinemaInfo, String> response) {
                handleResponse(response, mcCallback);
            }
        });
        return tag;
    }

    /**
     * The date is sent under the key "date", alongside cinemaId.
     */
    public String queryScheduledFilms(Context context, long date, long cinemaId,
                                      final ApiCallback<List<FilmSchedules>> mcCallback) {
        // The response is parsed as a List of FilmSchedules, one element for each entry in the
        // server's array.
        String tag = "/api/front/film/queryScheduledFilms";

        Params.Builder builder = Params.newBuilder();
        builder.add("date", date);
        builder.add("cinemaId", cinemaId);

        Kalle.get(buildUrl(tag)).tag(tag).params(builder.build()).setHeaders(buildHeaders())
                .perform(new SimpleCallback<List<FilmSchedules>>(context) {
            @Override
            public void onResponse(SimpleResponse<List<FilmSchedules>, String> response) {
                handleResponse(response, mcCallback);
            }
        });

        return tag;
    }

    /**
     * Looks the film up by its string code, sent as the "filmCode" query parameter.
     */
    public String getFilmDetail(Context context, String filmCode, final ApiCallback<FilmDetail> mcCallback) {
        String tag = "/api/front/film/detail";

        Kalle.get(buildUrl(tag)).tag(tag).param("filmCode", filmCode).setHeaders(buildHeaders())
                .perform(new SimpleCallback<FilmDetail>(context) {
                    @Override
                    public void onResponse(SimpleResponse<FilmDetail, String> response) {
                        handleResponse(response, mcCallback);
                    }
                });
        return tag;
    }

    /**
     * The card number and password reach the server in the JSON body built from the map. Only that
     * body is attached to the POST.
     */
    public String chargeCard(Context context, String number, String password, final ApiCallback mcCallback) {
        String tag = "/api/front/charge-card/charge";

        Params.Builder builder = Params.newBuilder();
        builder.add("number", number);
        builder.add("password", password);
        Map<String, String> params = new HashMap<>();
        params.put("number", number);
        params.put("password", password);
        JsonBody body = new JsonBody(JsonUtils.toJson(params));

        Kalle.post(buildUrl(tag)).tag(tag).body(body).setHeaders(buildHeaders())
                .perform(new SimpleCallback<Object>(context) {
            @Override
            public void onResponse(SimpleResponse<Object, String> response) {
                handleResponse(response, mcCallback);
            }
        });

        return tag;
    }


    /**
     * A paged GET: page and pageSize are passed through unchanged, and the result is wrapped in
     * PageResult.
     */
    public String getBills(Context context, int page, int pageSize, final ApiCallback<PageResult<BillsInfo>> mcCallback) {
        String tag = "/api/account/user/bill/list";

        Params.Builder builder = Params.newBuilder();
        builder.add("page", page);
        builder.add("pageSize", pageSize);
        Kalle.get(buildUrl(tag)).tag(tag).params(builder.build()).setHeaders(buildHeaders())
                .perform(new SimpleCallback<PageResult<BillsInfo>>(context) {
            @Override
            public void onResponse(SimpleResponse<PageResult<BillsInfo>, String> response) {
                handleResponse(response, mcCallback);
            }
        });

        return tag;
    }

    /**
     * Paged comments for one film, filtered by filmCode. The page numbering is whatever the server
     * defines; no adjustment is made here.
     */
    public String queryComments(Context context, String filmCode, int page, int pageSize
            , final ApiCallback<PageResult<FilmCommentInfo>> mcCallback) {
        String tag = "/api/front/comment/query";

        Params.Builder builder = Params.newBuilder();
        builder.add("filmCode", filmCode);
        builder.add("page", page);
        builder.add("pageSize", pageSize);
        Kalle.get(buildUrl(tag)).tag(tag).params(builder.build()).setHeaders(buildHeaders())
                .perform(new SimpleCallback<PageResult<FilmCommentInfo>>(context) {
            @Override
            public void onResponse(SimpleResponse<PageResult<FilmCommentInfo>, String> response) {
                handleResponse(response, mcCallback);
            }
        });


        return tag;
    }

    /**
     * Goods are filtered by both cinema and schedule, and the result is paged like the other list
     * calls.
     */
    public String queryCinemaGoods(Context context, long cinemaId, long scheduleId,
                                   int page, int pageSize, final ApiCallback<PageResult<CinemaGoodsInfo>> mcCallback) {
        String tag = "/api/front/cinema/goods/query";
        Params.Builder builder = Params.newBuilder();
        builder.add("cinemaId", cinemaId);
        builder.add("scheduleId", scheduleId);
        builder.add("page", page);
        builder.add("pageSize", pageSize);
        Kalle.get(buildUrl(tag)).tag(tag).params(builder.build()).setHeaders(buildHeaders())
                .perform(new SimpleCallback<PageResult<CinemaGoodsInfo>>(context) {
            @Override
            public void onResponse(SimpleResponse<PageResult<CinemaGoodsInfo>, String> response) {
                handleResponse(response, mcCallback);
            }
        });
        return tag;
    }

    /**
     * Returns the seat list for one schedule. A later lockSeats call takes ids from this list for
     * the same scheduleId.
     */
    public String querySeats(Context context, long cinemaId, long scheduleId, final ApiCallback<List<SeatInfo>> mcCallback) {
        final String tag = "/api/seat/queryBySchedule";

        Params.Builder builder = Params.newBuilder();
        builder.add("cinemaId", cinemaId);
        builder.add("scheduleId", scheduleId);

        Kalle.get(buildUrl(tag)).tag(tag).params(builder.build()).setHeaders(buildHeaders())
                .perform(new SimpleCallback<List<SeatInfo>>(context) {
            @Override
            public void onResponse(SimpleResponse<List<SeatInfo>, String> response) {
                handleResponse(response, mcCallback);
            }
        });
        return tag;
    }


    /**
     * The map holding scheduleId and the seatIds array is serialized by JsonUtils into the POST
     * body. The SeatLock result describes the hold that prepayOrder continues from.
     */
    public String lockSeats(Context context, long scheduleId, int[] seatIds, final ApiCallback<SeatLock> mcCallback) {
        String tag = "/api/front/order/seat/lock";

        Map<String, Object> param = new HashMap<>();
        param.put("scheduleId", scheduleId);
        param.put("seatIds", seatIds);
        JsonBody body = new JsonBody(JsonUtils.toJson(param));

        Kalle.post(buildUrl(tag)).tag(tag).body(body).setHeaders(buildHeaders())
                .perform(new SimpleCallback<SeatLock>(context) {
            @Override
            public void onResponse(SimpleResponse<SeatLock, String> response) {
                handleResponse(response, mcCallback);
            }
        });

        return tag;
    }

    /**
     * The whole OrderSubmit object becomes the body, so its serialized field names form the
     * request contract. The reply is parsed as PaymentParams.
     */
    public String prepayOrder(Context context, OrderSubmit submit, final ApiCallback<PaymentParams> mcCallback) {
        String tag = "/api/front/order/prepay";
        JsonBody body = new JsonBody(JsonUtils.toJson(submit));
        Kalle.post(buildUrl(tag)).tag(tag).body(body).setHeaders(buildHeaders())
                .perform(new SimpleCallback<PaymentParams>(context) {
            @Override
            public void onResponse(SimpleResponse<PaymentParams, String> response) {
                handleResponse(response, mcCallback);
            }
        });
        return tag;
    }

    /**
     * Lists the user's orders page by page; each element is parsed as MyFilmInfo.
     */
    public String getOrders(Context context, int page, int pageSize, final ApiCallback<PageResult<MyFilmInfo>> mcCallback) {
        String tag = "/api/front/order/list";

        Params.Builder builder = Params.newBuilder();
        builder.add("page", page);
        builder.add("pageSize", pageSize);

        Kalle.get(buildUrl(tag)).tag(tag).params(builder.build()).setHeaders(buildHeaders())
                .perform(new SimpleCallback<PageResult<MyFilmInfo>>(context) {
            @Override
            public void onResponse(SimpleResponse<PageResult<MyFilmInfo>, String> response) {
                handleResponse(response, mcCallback);
            }
        });

        return tag;
    }


    /**
     * Queries the payment state of one order by id. Callers can repeat this call, but each repeat
     * registers another request under the same tag.
     */
    public String getPayResult(Context context, long id, final ApiCallback<PaymentStatus> mcCallback) {
        final String tag = "/api/front/order/pay/result";

        Params.Builder builder = Params.newBuilder();
        builder.add("id", id);

        Kalle.get(buildUrl(tag)).tag(tag).params(builder.build()).setHeaders(buildHeaders())
                .perform(new SimpleCallback<PaymentStatus>(context) {
            @Override
            public void onResponse(SimpleResponse<PaymentStatus, String> response) {
                handleResponse(response, mcCallback);
            }
        });

        return tag;
    }


    /**
     * Requests a captcha for the member card given by cardId, with a GET.
     */
    public String sendMemberCardCaptcha(Context context, long cardId, final ApiCallback<Object> mcCallback) {
        final String tag = "/api/captcha/member-card/send";

        Params.Builder builder = Params.newBuilder();
        builder.add("cardId", cardId);

        Kalle.get(buildUrl(tag)).tag(tag).params(builder.build()).setHeaders(buildHeaders())
                .perform(new SimpleCallback<Object>(context) {
            @Override
            public void onResponse(SimpleResponse<Object, String> response) {
                handleResponse(response, mcCallback);
            }
        });

        return tag;
    }


    /**
     * category is always added here, even when empty. getCoupons, by contrast, leaves it out in
     * that case.
     */
    public String queryScheduleCoupons(Context context, long scheduleId, String category,
                                       final ApiCallback<List<CouponInfo>> mcCallback) {
        final String tag = "/api/front/coupon/list/schedule";

        Params.Builder builder = Params.newBuilder();
        builder.add("scheduleId", scheduleId);
        builder.add("category", category);

        Kalle.get(buildUrl(tag)).tag(tag).params(builder.build()).setHeaders(buildHeaders())
                .perform(new SimpleCallback<List<CouponInfo>>(context) {
            @Override
            public void onResponse(SimpleResponse<List<CouponInfo>, String> response) {
                handleResponse(response, mcCallback);
            }
        });

        return tag;
    }

    /**
     * userId, status, page and pageSize are always sent. category is an optional filter.
     */
    public String getCoupons(Context context, int page, int pageSize, long userId, int status, String category,
                             final ApiCallback<PageResult<CouponInfo>> mcCallback) {
        String tag = "/api/front/coupon/list";

        Params.Builder builder = Params.newBuilder();
        builder.add("page", page);
        builder.add("pageSize", pageSize);
        builder.add("userId", userId);
        builder.add("status", status);
        // When StringUtils.isNotEmpty rejects category, the parameter is left out entirely rather
        // than sent as an empty value.
        if (StringUtils.isNotEmpty(category)) {
            builder.add("category", category);
        }
        Kalle.get(buildUrl(tag)).tag(tag).params(builder.build()).setHeaders(buildHeaders())
                .perform(new SimpleCallback<PageResult<CouponInfo>>(context) {
            @Override
            public void onResponse(SimpleResponse<PageResult<CouponInfo>, String> response) {
                handleResponse(response, mcCallback);
            }
        });

        return tag;
    }

    public String bindCoupon(Context context, long userId, String code, final ApiCallback<Object> mcCallback) {
        String tag = "/api/front/coupon/bind";

        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("code", code);
        JsonBody body = new JsonBody(JsonUtils.toJson(param));
        // Serializes the map a second time only for logging, so the log line shows exactly the
        // body that is sent.
        Logger.debug("Post Bind Coupon == >" + JsonUtils.toJson(param));
        Kalle.post(buildUrl(tag)).tag(tag).body(body).setHeaders(buildHeaders())
                .perform(new SimpleCallback<Object>(context) {
            @Override
            public void onResponse(SimpleResponse<Object, String> response) {
                handleResponse(response, mcCallback);
            }
        });

        return tag;
    }

    /**
     * pos is passed through as a query parameter that selects which banner placement to list.
     */
    public String getBanners(Context context, int page, int pageSize, int pos
            , final ApiCallback<PageResult<BannerItem>> mcCallback) {
        String tag = "/api/dict/banner/list";
        Params.Builder builder = Params.newBuilder();
        builder.add("page", page);
        builder.add("pageSize", pageSize);
        builder.add("pos", pos);
        Kalle.get(buildUrl(tag)).tag(tag).params(builder.build()).setHeaders(buildHeaders())
                .perform(new SimpleCallback<PageResult<BannerItem>>(context) {
            @Override
            public void onResponse(SimpleResponse<PageResult<BannerItem>, String> response) {
                handleResponse(response, mcCallback);
            }
        });
        return tag;
    }

    /**
     * The path serves both as URL suffix and as tag, just as tag does in the other methods. The
     * builder stays empty, so the GET has no query string.
     */
    public String getTopNotice(Context context, final ApiCallback<AppConfigNotice> mcCallback) {
        String url = "/api/dict/notice/top";
        Params.Builder builder = Params.newBuilder();
        Kalle.get(buildUrl(url)).tag(url).params(builder.build()).setHeaders(buildHeaders())
                .perform(new SimpleCallback<AppConfigNotice>(context) {
            @Override
            public void onResponse(SimpleResponse<AppConfigNotice, String> response) {
                handleResponse(response, mcCallback);
            }
        });
        return url;
    }


    /**
     * type, page and pageSize go as query parameters, and the result is a paged list of
     * MessageInfo.
     */
    public String getMessages(Context context, int type, int page, int pageSize
            , final ApiCallback<PageResult<MessageInfo>> mcCallback) {
        final String tag = "/api/front/message/list";

        Params.Builder builder = Params.newBuilder();
        builder.add("type", type);
        builder.add("page", page);
        builder.add("pageSize", pageSize);

        Kalle.get(buildUrl(tag)).tag(tag).params(builder.build()).setHeaders(buildHeaders())
                .perform(new SimpleCallback<PageResult<MessageInfo>>(context) {
            @Override
            public void onResponse(SimpleResponse<PageResult<MessageInfo>, String> response) {
                handleResponse(response, mcCallback);
            }
        });

        return tag;
    }

    /**
     * Marks one message as read with a GET carrying its id, not with a POST body.
     */
    public String markMessageRead(Context context, long id, final ApiCallback<Object> mcCallback) {
        final String tag = "/api/front/message/read";

        Params.Builder builder = Params.newBuilder();
        builder.add("id", id);

        Kalle.get(buildUrl(tag)).tag(tag).params(builder.build()).setHeaders(buildHeaders())
                .perform(new SimpleCallback<Object>(context) {
            @Override
            public void onResponse(SimpleResponse<Object, String> response) {
                handleResponse(response, mcCallback);
            }
        });

        return tag;
    }

    /**
     * Adds the fixed channel header and a JSON content type to every request, GETs included.
     * Authorization is added only when the session token is non-empty; for token "abc" the header
     * value is "Bearer abc". getToken is read twice, and each read goes to UserSession.
     */
    private Headers buildHeaders() {
        Headers headers = new Headers();
        headers.add("awesome-channel", "PSD_1_ANDROID_TY");
        headers.add("Content-Type", "application/json;charset=UTF-8");
        Logger.debug("Create Token");
        if (StringUtils.isNotEmpty(getToken())) {
            headers.add("Authorization", "Bearer " + getToken());
        }
        return headers;
    }

    /**
     * A generic POST for endpoints with no dedicated method. The caller's SimpleCallback goes
     * straight to Kalle, so a 401 here never reaches the token-invalid listener. The body is
     * serialized twice, once for the log and once for sending.
     */
    public void post(String api, Object body, SimpleCallback<S> host) {
        JsonBody jsonBody = new JsonBody(JsonUtils.toJson(body));
        Logger.debug("POST BODY ===> " + JsonUtils.toJson(body));
        Kalle.post(buildUrl(api)).tag(api).setHeaders(buildHeaders()).body(jsonBody).perform(host);
    }

    /**
     * params is dereferenced for the log line before the request is built, so passing null throws
     * before anything is sent.
     */
    public void get(String api, Params params, SimpleCallback<S> host) {
        Logger.debug("GET API ===> " + api + "   PARAMS ==> " + JsonUtils.toJson(params.builder()));
        Kalle.get(buildUrl(api)).tag(api).setHeaders(buildHeaders()).params(params).perform(host);
    }

    /**
     * Every endpoint method tags its request with its path, so two calls in flight to the same
     * endpoint carry the same tag when it is passed to Kalle.cancel.
     */
    public void cancel(String tag) {
        Kalle.cancel(tag);
    }

    /**
     * The code, data and failure are logged before the null check, so even fire-and-forget calls
     * leave a log trace. With a null callback the method returns after logging, and on a 401 it
     * then does not notify the listener either.
     */
    public void handleResponse(SimpleResponse response, ApiCallback callback) {
        Logger.debug("Code:" + response.code());
        Logger.debug("Data:" + JsonUtils.toJson(response.succeed()));
        Logger.debug("Msg:" + response.failed());
        if (callback == null) {
            return;
        }
        // Only exactly 200 counts as success, and onSuccess receives response.succeed(). Any other
        // 2xx code, such as 201 or 204, falls through to onFailed.
        if (response.code() == 200) {
            callback.onSuccess(response.succeed());
        } else if (response.code() == 401) {
            if (tokenInvalidListener != null) {
                tokenInvalidListener.onTokenInvalid();
            }
        } else {
            // Any other code goes to onFailed with failed().toString(). For a 404 with failure
            // text "x", the callback receives (404, "x"); a null failure value here would throw.
            callback.onFailed(response.code(), response.failed().toString());
        }
    }

    /**
     * Even though this is an instance method, it writes the static field, so the listener it sets
     * affects responses handled by every ApiClient object.
     */
    public void setOnTokenInvalidListener(OnTokenInvalidListener listener) {
        tokenInvalidListener = listener;
    }

    /**
     * Plain concatenation of the base URL and the path, with no encoding or slash handling. Query
     * strings come from Params rather than from the path.
     */
    private String buildUrl(String path) {
        return DOMAIN_NAME + path;
    }
}
