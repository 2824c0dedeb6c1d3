package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/**
 * The stand-in server's state, seeded from the data file, and what every endpoint does with it.
 * Money is in cents and times in ms. Schedules are laid out from the day the server starts: a
 * show's "days" are offsets from that day, its "times" are clock times or "+minutes" from start.
 * Order status: 1 seats locked, 2 priced, 3 waiting for an outside payment, 4 paid, 6 show over,
 * 7 reviewed, 8 closed.
 */
class Store {

    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private final Random random = new Random();
    private final ZoneId zone = ZoneId.systemDefault();
    private final JSONObject data;
    private final JSONObject channel;
    /** Local midnight of the day the server started. */
    private final long today;
    private final List<JSONObject> users, cities, films, cinemas, goods, activities, events, news, newsComments,
            comments, banners, bills, memberCards, rechargeCards, coupons, messages;
    private final List<JSONObject> schedules = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    /** Bank cards checked for a promotion: {user, card}. */
    private final List<JSONObject> bankCards = new ArrayList<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    /** SMS codes by "mobile#category", or "card#id" for member-card payment. */
    private final Map<String, String> codes = new HashMap<>();
    private long nextId = 1000;

    Store(String file) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        channel = data.getJSONObject("config").getJSONObject("channelConfig");
        long now = now();
        today = dayStart(now);
        users = list(data, "users");
        cities = list(data, "cities");
        films = list(data, "films");
        cinemas = list(data, "cinemas");
        goods = list(data, "goods");
        activities = list(data, "activities");
        events = list(data, "events");
        news = list(data, "news");
        newsComments = list(data, "newsComments");
        comments = list(data, "comments");
        banners = list(data, "banners");
        bills = list(data, "bills");
        memberCards = list(data, "memberCards");
        rechargeCards = list(data, "rechargeCards");
        coupons = list(data, "coupons");
        messages = list(data, "messages");
        for (List<JSONObject> dated : Arrays.asList(news, newsComments, comments, bills, messages)) {
            for (JSONObject o : dated) {
                o.put("time", now - o.getLongValue("hours") * HOUR);
            }
        }
        long id = 1;
        for (JSONObject cinema : cinemas) {
            for (JSONObject hall : list(cinema, "halls")) {
                hall.put("seatList", buildSeats(hall));
            }
            for (JSONObject show : list(cinema, "shows")) {
                JSONObject film = filmByCode(show.getString("film"));
                for (Object day : show.getJSONArray("days")) {
                    for (Object time : show.getJSONArray("times")) {
                        String clock = time.toString();
                        long offset = ((Integer) day) * DAY;
                        long start = clock.startsWith("+")
                                ? (now + offset + Long.parseLong(clock.substring(1)) * MINUTE) / (5 * MINUTE) * (5 * MINUTE)
                                : today + offset + LocalTime.parse(clock).toSecondOfDay() * 1000L;
                        schedules.add(obj("id", id++, "cinema", cinema, "hall", find(list(cinema, "halls"), "id", show.get("hall")),
                                "film", film, "start", start, "end", start + film.getLongValue("duration") * MINUTE,
                                "price", show.get("price"), "std", show.get("std"), "vfx", show.get("vfx")));
                    }
                }
            }
        }
        schedules.sort(Comparator.comparingLong(s -> s.getLongValue("start")));
        for (JSONObject seed : list(data, "orders")) {
            JSONObject schedule = schedules.stream().filter(s -> s.getJSONObject("cinema").getIntValue("id") == seed.getIntValue("cinema")
                    && s.getJSONObject("film").getString("code").equals(seed.getString("film"))
                    && dayStart(s.getLongValue("start")) == today + seed.getLongValue("day") * DAY).findFirst().get();
            List<Integer> seats = new ArrayList<>();
            for (Object seat : seed.getJSONArray("seats")) {
                seats.add(seatId(schedule.getJSONObject("hall"), seat.toString()));
            }
            pay(newOrder(find(users, "id", seed.get("user")), schedule, seats));
        }
    }

    // ---------------------------------------------------------------- helpers

    private static long now() {
        return System.currentTimeMillis();
    }

    private long dayStart(long time) {
        return Instant.ofEpochMilli(time).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
    }

    private String format(long time, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).withZone(zone).format(Instant.ofEpochMilli(time));
    }

    private static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> list(JSONObject o, String key) {
        JSONArray array = o.getJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            o.put(key, array);
        }
        return (List<JSONObject>) (List<?>) array;
    }

    /**
     * The list of ids or codes kept under key, created when absent. Ids are kept as Long.
     */
    private static JSONArray ids(JSONObject o, String key) {
        JSONArray array = o.getJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            o.put(key, array);
        }
        return array;
    }

    private static JSONObject find(List<JSONObject> list, String key, Object value) {
        for (JSONObject o : list) {
            if (String.valueOf(o.get(key)).equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject must(JSONObject o, String what) {
        if (o == null) {
            throw new Fail(404, what + "不存在");
        }
        return o;
    }

    private static <T> List<T> filter(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).collect(Collectors.toList());
    }

    private static <T> List<Object> map(List<T> list, Function<T, Object> mapping) {
        return list.stream().map(mapping).collect(Collectors.toList());
    }

    private static List<JSONObject> newest(List<JSONObject> list) {
        List<JSONObject> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("time")).reversed());
        return sorted;
    }

    private static Set<String> csv(String text) {
        Set<String> set = new HashSet<>();
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) {
                set.add(part.trim());
            }
        }
        return set;
    }

    private static long id(JSONObject o) {
        return o.getLongValue("id");
    }

    private static boolean owns(JSONObject user, JSONObject o) {
        return user != null && o.getLongValue("user") == id(user);
    }

    /**
     * One page of the list, as the app's page objects read it.
     */
    private static JSONObject page(List<?> all, Req r, int defaultSize) {
        int page = (int) Math.max(1, r.num("page", 1));
        int size = (int) r.num("pageSize", defaultSize);
        size = size > 0 ? size : defaultSize;
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        boolean end = to >= all.size();
        return obj("list", new ArrayList<>(all.subList(from, to)), "page", page, "total", all.size(), "end", end, "isEnd", end);
    }

    private String code(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    /**
     * No text message goes out here: the code is only printed to the server's standard output,
     * where an SMS gateway would deliver it to the phone, so a client reads the code from the
     * server's log.
     */
    private void sms(String key, String to, String what) {
        String code = code(6);
        codes.put(key, code);
        System.out.println("[SMS] to " + to + ": " + what + " code " + code);
    }

    private void checkCode(String key, String code) {
        if (code.isEmpty() || !code.equals(codes.get(key))) {
            throw new Fail("验证码错误或已失效");
        }
        codes.remove(key);
    }

    /**
     * Closes orders whose seat lock ran out and marks paid orders whose show has begun.
     */
    void sweep() {
        long now = now();
        for (JSONObject o : orders) {
            int status = o.getIntValue("status");
            if (status <= 3 && o.getLongValue("expire") < now) {
                o.put("status", 8);
            } else if (status == 4 && o.getJSONObject("schedule").getLongValue("start") < now) {
                o.put("status", 6);
            }
        }
    }

    JSONObject userOf(String token) {
        return tokens.get(token);
    }

    // ---------------------------------------------------------------- account, wallet

    private static String mobile(Req r) {
        String mobile = r.str("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail("请输入正确的手机号");
        }
        return mobile;
    }

    private static String password(Req r, String key) {
        String password = r.str(key);
        if (password.length() < 6) {
            throw new Fail("密码不能少于6位");
        }
        return password;
    }

    private JSONObject userInfo(JSONObject user, String token) {
        return obj("token", token, "id", id(user), "nick", user.get("nick"), "mobile", user.get("mobile"),
                "avatar", user.get("avatar"), "balance", user.getLongValue("balance"), "pushId", user.get("pushId"),
                "seenFilmCount", seenFilms(user).size(), "likeFilmCount", ids(user, "likes").size());
    }

    Object sendCaptcha(Req r) {
        String mobile = mobile(r);
        long category = r.num("category", 0);
        boolean known = find(users, "mobile", mobile) != null;
        if (category < 1 || category > 3) {
            throw new Fail("验证码类型不正确");
        } else if (category == 1 && known) {
            throw new Fail("该手机号已注册");
        } else if (category != 1 && !known) {
            throw new Fail("该手机号尚未注册");
        }
        sms(mobile + "#" + category, mobile, "category " + category);
        return null;
    }

    Object login(Req r) {
        String mobile = mobile(r);
        JSONObject user = find(users, "mobile", mobile);
        if ("captcha".equals(r.str("loginType"))) {
            checkCode(mobile + "#3", r.str("captcha"));
        } else if (user == null || !user.getString("password").equals(r.str("password"))) {
            throw new Fail("手机号或密码错误");
        }
        if (user == null) {
            throw new Fail("该手机号尚未注册");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        // the device's push client id, to reach this user
        user.put("pushId", r.str("pushId"));
        return userInfo(user, token);
    }

    Object currentUser(Req r) {
        return userInfo(r.user, r.token);
    }

    Object updateProfile(Req r) {
        if (!r.str("nick").isEmpty()) {
            r.user.put("nick", r.str("nick"));
        }
        if (!r.str("avatar").isEmpty()) {
            r.user.put("avatar", r.str("avatar"));
        }
        return null;
    }

    Object avatars(Req r) {
        return obj("avatars", data.getJSONArray("avatars"));
    }

    Object register(Req r) {
        String mobile = mobile(r);
        String password = password(r, "password");
        if (find(users, "mobile", mobile) != null) {
            throw new Fail("该手机号已注册");
        }
        checkCode(mobile + "#1", r.str("captcha"));
        users.add(obj("id", nextId++, "mobile", mobile, "password", password, "nick", "影迷" + mobile.substring(7),
                "avatar", data.getJSONArray("avatars").get(0), "balance", 0L));
        return null;
    }

    Object resetPassword(Req r) {
        String mobile = mobile(r);
        String password = password(r, "password");
        JSONObject user = find(users, "mobile", mobile);
        if (user == null) {
            throw new Fail("该手机号尚未注册");
        }
        checkCode(mobile + "#2", r.str("captcha"));
        user.put("password", password);
        return null;
    }

    Object changePassword(Req r) {
        if (!r.user.getString("password").equals(r.str("oldPassword"))) {
            throw new Fail("原密码错误");
        }
        r.user.put("password", password(r, "newPassword"));
        return null;
    }

    private void bill(JSONObject user, String category, long amount) {
        bills.add(obj("user", id(user), "category", category, "amount", amount, "time", now()));
    }

    Object bills(Req r) {
        return page(map(newest(filter(bills, b -> owns(r.user, b))), b -> obj("category", b.get("category"),
                "amount", b.get("amount"), "createdTimestamp", b.get("time"))), r, 20);
    }

    Object chargeCard(Req r) {
        JSONObject card = find(rechargeCards, "number", r.str("number"));
        if (card == null || !card.getString("password").equals(r.str("password"))) {
            throw new Fail("卡号或密码错误");
        } else if (card.getBooleanValue("used")) {
            throw new Fail("该充值卡已被使用");
        }
        card.put("used", true);
        r.user.put("balance", r.user.getLongValue("balance") + card.getLongValue("amount"));
        bill(r.user, "20", card.getLongValue("amount"));
        return null;
    }

    // ---------------------------------------------------------------- config and dictionaries

    Object config() {
        return data.getJSONObject("config");
    }

    Object notice() {
        return data.getJSONObject("config").get("notice");
    }

    Object searchWords() {
        return data.getJSONArray("searchWords");
    }

    Object banners(Req r) {
        long pos = r.num("pos", 0);
        return page(filter(banners, b -> pos <= 0 || b.getLongValue("pos") == pos), r, 50);
    }

    Object cities() {
        List<Object> hot = new ArrayList<>();
        Map<String, List<Object>> groups = new TreeMap<>();
        for (JSONObject city : cities) {
            JSONObject item = obj("id", city.getIntValue("code"), "name", city.get("name"), "code", city.get("code"),
                    "pinyin", city.get("pinyin"));
            if (city.getBooleanValue("hot")) {
                hot.add(item);
            }
            groups.computeIfAbsent(city.getString("pinyin").substring(0, 1).toUpperCase(), k -> new ArrayList<>()).add(item);
        }
        List<Object> result = new ArrayList<>();
        result.add(obj("group", "hot", "items", hot));
        groups.forEach((group, items) -> result.add(obj("group", group, "items", items)));
        return obj("cities", result);
    }

    /**
     * The districts of a city; hasCinema=true keeps those with a cinema.
     */
    Object districts(Req r) {
        JSONObject city = find(cities, "code", r.str("cityCode"));
        List<Object> list = new ArrayList<>();
        for (Object item : city == null ? new JSONArray() : city.getJSONArray("districts")) {
            JSONArray district = (JSONArray) item;
            String name = district.getString(1);
            if (!"true".equals(r.str("hasCinema"))
                    || cinemas.stream().anyMatch(c -> c.get("city").equals(city.get("code")) && c.get("area").equals(name))) {
                list.add(obj("id", district.getIntValue(0), "name", name, "code", district.get(0)));
            }
        }
        return obj("list", list);
    }

    // ---------------------------------------------------------------- films, comments, search

    private JSONObject filmByCode(String code) {
        return must(find(films, "code", code), "影片");
    }

    private long releaseTs(JSONObject film) {
        return today + film.getLongValue("release") * DAY;
    }

    private static String cover(JSONObject film) {
        return "/img/film/" + film.getString("code") + ".png";
    }

    private JSONObject filmInfo(JSONObject film) {
        return obj("code", film.get("code"), "name", film.get("name"), "cover", cover(film), "score", film.get("score"),
                "type", film.get("type"), "status", film.get("status"), "releaseTs", releaseTs(film),
                "actors", film.get("actors"), "director", film.get("director"), "vfx", film.get("vfx"));
    }

    /**
     * A film's posters (its cover), videos or stills, numbered placeholders on this server.
     */
    private static List<Object> media(JSONObject film, String kind) {
        List<Object> list = new ArrayList<>();
        String base = "/img/film/" + film.getString("code") + "-" + kind + "-";
        if (kind.equals("poster")) {
            list.add(obj("type", 0, "thumb", cover(film), "url", cover(film), "desc", film.get("name") + " 海报"));
        }
        for (int i = 1; i <= film.getIntValue(kind + "s"); i++) {
            boolean video = kind.equals("video");
            list.add(obj("type", video ? 1 : 0, "thumb", base + i + ".png", "url", base + i + (video ? ".mp4" : ".png"),
                    "desc", film.get("name") + (video ? " 预告片" : " 剧照") + i));
        }
        return list;
    }

    private boolean bookable(JSONObject schedule) {
        return schedule.getLongValue("start") - channel.getLongValue("stopSale") * MINUTE > now();
    }

    /**
     * status "2" now showing, "0,1" upcoming; openStatus=true keeps films with a show on sale;
     * the release day falls within dayLimit days from releaseDate's day.
     */
    Object queryFilms(Req r) {
        Set<String> status = csv(r.str("status"));
        String name = r.str("name");
        boolean open = "true".equals(r.str("openStatus"));
        long from = r.num("releaseDate", 0) > 0 ? dayStart(r.num("releaseDate", 0)) : Long.MIN_VALUE;
        long dayLimit = r.num("dayLimit", -1);
        long to = from > Long.MIN_VALUE && dayLimit >= 0 ? from + dayLimit * DAY : Long.MAX_VALUE;
        List<JSONObject> list = filter(films, f -> (status.isEmpty() || status.contains(f.getString("status")))
                && f.getString("name").contains(name) && releaseTs(f) >= from && releaseTs(f) < to
                && (!open || schedules.stream().anyMatch(s -> s.get("film") == f && bookable(s))));
        if (status.contains("2") || status.isEmpty()) {
            list.sort(Comparator.comparingDouble((JSONObject f) -> f.getDoubleValue("score")).reversed());
        } else {
            list.sort(Comparator.comparingLong(this::releaseTs));
        }
        return page(map(list, this::filmInfo), r, 20);
    }

    private long want(JSONObject film) {
        return film.getLongValue("want") + users.stream().filter(u -> ids(u, "likes").contains(film.getString("code"))).count();
    }

    /**
     * Upcoming films most wanted first, with their first trailer.
     */
    Object popularFilms(Req r) {
        List<JSONObject> list = filter(films, f -> f.getIntValue("status") < 2);
        list.sort(Comparator.comparingLong(this::want).reversed());
        return map(list.subList(0, (int) Math.min(list.size(), r.num("count", 10))), f -> {
            List<Object> videos = media(f, "video");
            JSONObject video = videos.isEmpty() ? obj("thumb", cover(f), "url", "") : (JSONObject) videos.get(0);
            return obj("filmCode", f.get("code"), "filmName", f.get("name"), "cover", cover(f),
                    "videoCover", video.get("thumb"), "videoUrl", video.get("url"), "releaseTs", releaseTs(f));
        });
    }

    Object filmDetail(Req r) {
        JSONObject film = filmByCode(r.str("filmCode"));
        List<Object> workers = new ArrayList<>();
        for (Object item : film.getJSONArray("workers")) {
            JSONArray worker = (JSONArray) item;
            String avatar = "/img/person/" + film.getString("code") + "-" + (workers.size() + 1) + ".png";
            workers.add(obj("name", worker.get(0), "role", worker.get(1), "avatarMedia", obj("type", 0, "thumb", avatar, "url", avatar)));
        }
        return obj("code", film.get("code"), "name", film.get("name"), "enName", film.get("enName"), "cover", cover(film),
                "score", film.get("score"), "type", film.get("type"), "country", film.get("country"),
                "duration", film.get("duration"), "releaseDate", releaseTs(film), "commentCount", filmComments(film).size(),
                "likeByMyself", r.user != null && ids(r.user, "likes").contains(film.getString("code")),
                "intro", film.get("intro"), "vfx", film.get("vfx"), "posterMedias", media(film, "poster"),
                "videoMedias", media(film, "video"), "stillMedias", media(film, "still"), "workerList", workers);
    }

    Object setLikeStatus(Req r) {
        String code = filmByCode(r.str("filmCode")).getString("code");
        JSONArray likes = ids(r.user, "likes");
        likes.remove(code);
        if ("true".equals(r.str("status"))) {
            likes.add(code);
        }
        return true;
    }

    /**
     * Films the user has seen: a show of a paid order is over, or the user reviewed them.
     */
    private List<JSONObject> seenFilms(JSONObject user) {
        Set<JSONObject> seen = new LinkedHashSet<>();
        for (JSONObject o : newest(filter(orders, o -> owns(user, o)))) {
            if (o.getIntValue("status") == 6 || o.getIntValue("status") == 7) {
                seen.add(o.getJSONObject("schedule").getJSONObject("film"));
            }
        }
        for (JSONObject c : newest(filter(comments, c -> owns(user, c)))) {
            seen.add(filmByCode(c.getString("film")));
        }
        return new ArrayList<>(seen);
    }

    /**
     * type 0: films the user wants to see; type 1: films seen, with the user's last review.
     */
    Object myFilms(Req r) {
        List<JSONObject> list = r.num("type", 0) == 1 ? seenFilms(r.user)
                : ids(r.user, "likes").stream().map(code -> filmByCode(code.toString())).collect(Collectors.toList());
        return page(map(list, f -> {
            JSONObject see = filmInfo(f);
            newest(filter(comments, c -> owns(r.user, c) && c.get("film").equals(f.get("code")))).stream().findFirst()
                    .ifPresent(c -> see.put("comment", obj("score", c.get("score"), "content", c.get("content"))));
            return see;
        }), r, 20);
    }

    private List<JSONObject> filmComments(JSONObject film) {
        return filter(comments, c -> c.get("film").equals(film.get("code")));
    }

    /**
     * A film's reviews, newest first, or most liked first for the top ones.
     */
    Object comments(Req r, boolean top) {
        List<JSONObject> list = newest(filmComments(filmByCode(r.str("filmCode"))));
        if (top) {
            list.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("like")).reversed());
        }
        return page(map(list, c -> obj("id", id(c), "nick", c.get("nick"),
                "avatar", c.getOrDefault("avatar", data.getJSONArray("avatars").get(0)), "score", c.get("score"),
                "commentTime", c.get("time"), "like", c.getLongValue("like"), "content", c.get("content"),
                "likeByMyself", r.user != null && ids(c, "praised").contains(id(r.user)))), r, 20);
    }

    /**
     * A review; with orderId, the reviewed order's status becomes 7.
     */
    Object addComment(Req r) {
        JSONObject film = filmByCode(r.str("filmId"));
        double score = r.dbl("score", 0);
        if (r.str("content").isEmpty()) {
            throw new Fail("请输入评论内容");
        } else if (score < 0 || score > 10) {
            throw new Fail("评分应在0到10分之间");
        }
        if (r.num("orderId", 0) > 0) {
            JSONObject order = order(r, r.num("orderId", 0));
            if (order.getIntValue("status") != 6 || order.getJSONObject("schedule").get("film") != film) {
                throw new Fail("该订单暂不能评价");
            }
            order.put("status", 7);
        }
        comments.add(obj("id", nextId++, "film", film.get("code"), "user", id(r.user), "nick", r.user.get("nick"),
                "avatar", r.user.get("avatar"), "score", score, "time", now(), "like", 0L, "content", r.str("content")));
        return null;
    }

    /**
     * One like per user; the author, if a user, gets a like message.
     */
    Object praiseComment(Req r) {
        JSONObject comment = must(find(comments, "id", r.str("id")), "影评");
        JSONArray praised = ids(comment, "praised");
        if (!praised.contains(id(r.user))) {
            praised.add(id(r.user));
            comment.put("like", comment.getLongValue("like") + 1);
            if (comment.getLongValue("user") > 0 && !owns(r.user, comment)) {
                messages.add(obj("id", nextId++, "user", comment.getLongValue("user"), "type", 3, "title", "收到点赞",
                        "content", r.user.get("nick") + " 赞了你的影评", "sender", r.user.get("nick"),
                        "film", comment.get("film"), "time", now()));
            }
        }
        return null;
    }

    private static boolean matches(JSONObject o, String keyword, String... keys) {
        for (String key : keys) {
            if (o.getString(key).toLowerCase().contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Films, discovery events and news whose names contain the keyword; news is paged.
     */
    Object search(Req r) {
        String keyword = r.str("keyword").toLowerCase();
        List<JSONObject> foundFilms = keyword.isEmpty() ? new ArrayList<>()
                : filter(films, f -> matches(f, keyword, "name", "enName", "actors", "director"));
        List<JSONObject> foundEvents = keyword.isEmpty() ? new ArrayList<>() : filter(events, e -> matches(e, keyword, "title"));
        List<JSONObject> foundNews = keyword.isEmpty() ? new ArrayList<>() : newest(filter(news, n -> matches(n, keyword, "title")));
        return obj("filmCount", foundFilms.size(), "activityCount", foundEvents.size(), "films", map(foundFilms, this::filmInfo),
                "activities", map(foundEvents, this::eventInfo), "news", page(map(foundNews, n -> newsInfo(n, r.user, false)), r, 10));
    }

    // ---------------------------------------------------------------- cinemas, schedules, seats, goods, cards

    private JSONObject cinemaById(long id) {
        return must(find(cinemas, "id", id), "影院");
    }

    private JSONObject scheduleById(long id) {
        return must(find(schedules, "id", id), "场次");
    }

    private List<JSONObject> activitiesOf(JSONObject cinema) {
        return filter(activities, a -> a.getJSONArray("cinemas").contains(cinema.get("id")));
    }

    private List<JSONObject> goodsOf(JSONObject cinema) {
        return filter(goods, g -> g.get("cinema").equals(cinema.get("id")));
    }

    private static boolean paid(JSONObject order) {
        int status = order.getIntValue("status");
        return status >= 4 && status <= 7 && status != 5;
    }

    private JSONObject cinemaInfo(JSONObject c, JSONObject user, List<JSONObject> shows) {
        List<Object> services = new ArrayList<>();
        for (Object item : c.getJSONArray("services")) {
            services.add(obj("key", ((JSONArray) item).get(0), "value", ((JSONArray) item).get(1)));
        }
        return obj("id", c.get("id"), "name", c.get("name"), "address", c.get("address"), "notice", c.get("notice"),
                "contact", c.get("phone"), "latitude", c.get("lat"), "longitude", c.get("lon"), "distance", 0,
                "lowestPrice", shows.stream().mapToLong(s -> s.getLongValue("price")).min().orElse(0),
                "onceBought", orders.stream().anyMatch(o -> owns(user, o) && paid(o) && o.getJSONObject("schedule").get("cinema") == c),
                "hasPromotion", !activitiesOf(c).isEmpty(), "openCardPay", c.getBooleanValue("cardPay"),
                "openGoodsBuy", !goodsOf(c).isEmpty(), "specialityList", services);
    }

    private static double distance(double lat, double lon, JSONObject c) {
        double dLat = Math.toRadians(c.getDoubleValue("lat") - lat);
        double dLon = Math.toRadians(c.getDoubleValue("lon") - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(c.getDoubleValue("lat"))) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(6371 * 2 * Math.asin(Math.sqrt(a)) * 10) / 10.0;
    }

    /**
     * Cinemas by name, city, district, promotion and, with filmCode, those showing the film from
     * startTime to the end of that day (with those shows). sortBy 1 puts promotions first;
     * otherwise nearest first when the location is given.
     */
    Object queryCinemas(Req r) {
        String name = r.str("name");
        String city = r.str("cityCode");
        String area = r.str("area");
        JSONObject film = r.str("filmCode").isEmpty() ? null : filmByCode(r.str("filmCode"));
        long from = Math.max(now(), r.num("startTime", 0));
        long to = r.num("startTime", 0) > 0 ? dayStart(from) + DAY : Long.MAX_VALUE;
        long activityId = r.num("activityId", 0);
        double lat = r.dbl("latitude", 0);
        double lon = r.dbl("longitude", 0);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : cinemas) {
            List<JSONObject> shows = filter(schedules, s -> s.get("cinema") == c && (film == null || s.get("film") == film)
                    && s.getLongValue("start") >= from && s.getLongValue("start") < to);
            if (c.getString("name").contains(name) && (city.isEmpty() || city.equals(c.get("city")))
                    && (area.isEmpty() || area.equals(c.get("area"))) && (film == null || !shows.isEmpty())
                    && (activityId <= 0 || activitiesOf(c).stream().anyMatch(a -> id(a) == activityId))
                    && (r.num("promotion", -1) != 1 || !activitiesOf(c).isEmpty())) {
                JSONObject info = cinemaInfo(c, r.user, shows);
                info.put("distance", lat != 0 && lon != 0 ? distance(lat, lon, c) : 0);
                if (film != null) {
                    info.put("schedules", map(shows, s -> obj("id", s.get("id"), "startTimeTs", s.get("start"),
                            "dimensional", s.get("vfx"), "price", s.get("price"))));
                }
                list.add(info);
            }
        }
        Comparator<JSONObject> nearest = Comparator.comparingDouble(i -> i.getDoubleValue("distance"));
        list.sort(r.num("sortBy", 0) == 1
                ? Comparator.comparing((JSONObject i) -> !i.getBooleanValue("hasPromotion")).thenComparing(nearest) : nearest);
        return page(list, r, 20);
    }

    Object cinema(Req r) {
        JSONObject c = cinemaById(r.num("id", 0));
        return cinemaInfo(c, r.user, filter(schedules, s -> s.get("cinema") == c && bookable(s)));
    }

    /**
     * The films a cinema shows from the given day on.
     */
    Object scheduledFilms(Req r) {
        JSONObject c = cinemaById(r.num("cinemaId", 0));
        long from = Math.max(now(), r.num("date", 0));
        return map(filter(films, f -> schedules.stream().anyMatch(s -> s.get("cinema") == c && s.get("film") == f
                && s.getLongValue("start") >= from)), f -> obj("filmCode", f.get("code"), "filmName", f.get("name"),
                "cover", cover(f), "score", f.get("score"), "type", f.get("type"), "duration", f.get("duration"),
                "area", f.get("country")));
    }

    /**
     * The days (local midnight) that still have shows of the film, in a cinema or a city.
     */
    Object timeline(Req r) {
        JSONObject film = r.str("filmCode").isEmpty() ? null : filmByCode(r.str("filmCode"));
        long cinemaId = r.num("cinemaId", 0);
        String city = r.str("cityCode");
        Set<Long> days = new TreeSet<>();
        for (JSONObject s : schedules) {
            JSONObject c = s.getJSONObject("cinema");
            if ((film == null || s.get("film") == film) && s.getLongValue("start") >= now()
                    && (cinemaId <= 0 || id(c) == cinemaId) && (city.isEmpty() || city.equals(c.get("city")))) {
                days.add(dayStart(s.getLongValue("start")));
            }
        }
        return new ArrayList<>(days);
    }

    private JSONObject scheduleInfo(JSONObject s) {
        JSONObject c = s.getJSONObject("cinema");
        return obj("id", s.get("id"), "filmCode", s.getJSONObject("film").get("code"), "cinemaId", c.get("id"),
                "cinemaName", c.get("name"), "hallName", s.getJSONObject("hall").get("name"), "startTimeTs", s.get("start"),
                "endTimeTs", s.get("end"), "vfx", s.get("vfx"), "lowestPrice", s.get("price"), "standardPrice", s.get("std"),
                "settlePrice", s.get("price"), "status", bookable(s) ? 0 : 1);
    }

    /**
     * Shows of a film in a cinema between startTime and endTime, earliest first.
     */
    Object querySchedules(Req r) {
        long cinemaId = r.num("cinemaId", 0);
        JSONObject film = r.str("filmCode").isEmpty() ? null : filmByCode(r.str("filmCode"));
        long from = Math.max(now(), r.num("startTime", 0));
        long to = r.num("endTime", Long.MAX_VALUE);
        return page(map(filter(schedules, s -> (cinemaId <= 0 || id(s.getJSONObject("cinema")) == cinemaId)
                && (film == null || s.get("film") == film) && s.getLongValue("start") >= from
                && s.getLongValue("start") < to), this::scheduleInfo), r, 50);
    }

    Object scheduleDetail(Req r) {
        return scheduleInfo(scheduleById(r.num("scheduleId", 0)));
    }

    private static int seatId(JSONObject hall, String rowCol) {
        String[] parts = rowCol.split("-");
        return hall.getIntValue("id") * 10000 + Integer.parseInt(parts[0]) * 100 + Integer.parseInt(parts[1]);
    }

    /**
     * Rows and columns from 1; a couple row pairs its seats left and right.
     */
    private static List<JSONObject> buildSeats(JSONObject hall) {
        List<JSONObject> seats = new ArrayList<>();
        JSONArray couple = ids(hall, "couple");
        for (int row = 1; row <= hall.getIntValue("rows"); row++) {
            for (int col = 1; col <= hall.getIntValue("cols"); col++) {
                String type = !couple.contains(row) ? "普通座" : col % 2 == 1 ? "两人左座" : "两人右座";
                seats.add(obj("id", seatId(hall, row + "-" + col), "x", col - 1, "y", row - 1,
                        "rowId", String.valueOf(row), "columnId", String.valueOf(col), "type", type));
            }
        }
        return seats;
    }

    private static JSONObject seat(JSONObject schedule, int id) {
        return find(list(schedule.getJSONObject("hall"), "seatList"), "id", id);
    }

    /**
     * Seats sold before the server started, sold since, or locked by an open order.
     */
    private Set<Integer> taken(JSONObject schedule) {
        Set<Integer> taken = new HashSet<>();
        for (Object rowCol : ids(schedule.getJSONObject("hall"), "sold")) {
            taken.add(seatId(schedule.getJSONObject("hall"), rowCol.toString()));
        }
        for (JSONObject o : orders) {
            if (o.get("schedule") == schedule && o.getIntValue("status") != 5 && o.getIntValue("status") != 8) {
                taken.addAll(seats(o));
            }
        }
        return taken;
    }

    Object seats(Req r) {
        JSONObject schedule = scheduleById(r.num("scheduleId", 0));
        Set<Integer> taken = taken(schedule);
        return map(list(schedule.getJSONObject("hall"), "seatList"), seat -> {
            JSONObject info = seat.clone();
            info.put("soldStatus", taken.contains(seat.getIntValue("id")) ? 1 : 0);
            return info;
        });
    }

    private static JSONObject goodsInfo(JSONObject g) {
        return obj("id", g.get("id"), "name", g.get("name"), "desc", g.get("desc"), "image", "/img/goods/" + g.get("id") + ".png",
                "realPrice", g.get("realPrice"), "price", g.get("price"), "maxBuyCount", g.get("max"),
                "discount", g.getBooleanValue("discount"), "package", g.getBooleanValue("package"));
    }

    Object goods(Req r) {
        return page(map(goodsOf(cinemaById(r.num("cinemaId", 0))), Store::goodsInfo), r, 20);
    }

    Object memberCards(Req r) {
        return map(filter(memberCards, card -> owns(r.user, card)), card -> obj("id", card.get("id"),
                "cinemaName", cinemaById(card.getLongValue("cinema")).get("name"), "cardNo", card.get("cardNo"),
                "balance", card.getLongValue("balance"), "mobile", card.get("mobile"),
                "expireDate", card.getIntValue("expireDays") > 0 ? format(today + card.getLongValue("expireDays") * DAY, "yyyy-MM-dd") : ""));
    }

    /**
     * Binds a card the cinema issued, given its number and password; the password is read from
     * the body only, never from the query string.
     */
    Object bindMemberCard(Req r) {
        JSONObject card = find(memberCards, "cardNo", r.str("cardNo"));
        if (card == null || card.getLongValue("cinema") != r.num("cinemaId", 0) || !card.getString("password").equals(r.body.getString("passwd"))) {
            throw new Fail("卡号或密码错误");
        } else if (card.getLongValue("user") > 0 && !owns(r.user, card)) {
            throw new Fail("该会员卡已被其他账号绑定");
        }
        card.put("user", id(r.user));
        return true;
    }

    private JSONObject memberCard(Req r, long id) {
        JSONObject card = find(memberCards, "id", id);
        if (card == null || !owns(r.user, card)) {
            throw new Fail(404, "会员卡不存在");
        }
        return card;
    }

    Object unbindMemberCard(Req r) {
        memberCard(r, r.num("cardId", 0)).put("user", 0L);
        return true;
    }

    Object sendCardCaptcha(Req r) {
        JSONObject card = memberCard(r, r.num("cardId", 0));
        sms("card#" + id(card), card.getString("mobile").isEmpty() ? r.user.getString("mobile") : card.getString("mobile"),
                "member card " + card.get("cardNo"));
        return null;
    }

    // ---------------------------------------------------------------- orders, coupons, payment

    @SuppressWarnings("unchecked")
    private static List<Integer> seats(JSONObject order) {
        return (List<Integer>) order.get("seats");
    }

    private JSONObject order(Req r, long id) {
        JSONObject order = find(orders, "id", id);
        if (order == null || !owns(r.user, order)) {
            throw new Fail(404, "订单不存在");
        }
        return order;
    }

    /**
     * An order that can still be priced, paid or cancelled.
     */
    private JSONObject openOrder(Req r) {
        JSONObject order = order(r, r.num("orderId", 0));
        if (order.getIntValue("status") == 8) {
            throw new Fail("订单已关闭，请重新选座");
        } else if (order.getIntValue("status") > 3) {
            throw new Fail("订单已支付");
        }
        return order;
    }

    private JSONObject unfinished(JSONObject user) {
        return orders.stream().filter(o -> owns(user, o) && o.getIntValue("status") <= 3).findFirst().orElse(null);
    }

    Object unfinishedOrder(Req r) {
        JSONObject order = unfinished(r.user);
        return obj("hasUnfinished", order != null, "orderId", order == null ? 0 : id(order));
    }

    private JSONObject newOrder(JSONObject user, JSONObject schedule, List<Integer> seats) {
        long now = now();
        long id = nextId++;
        JSONObject order = obj("id", id, "number", format(now, "yyyyMMddHHmmss") + id, "user", id(user), "schedule", schedule,
                "seats", seats, "status", 1, "time", now, "expire", now + data.getLongValue("lockMinutes") * MINUTE);
        price(order, user, new Req());
        orders.add(order);
        return order;
    }

    /**
     * Locks the seats for a new order of the user, who may have one open order at a time.
     */
    Object lockSeats(Req r) {
        JSONObject schedule = scheduleById(r.num("scheduleId", 0));
        JSONArray ids = r.list("seatIds");
        Set<Integer> taken = taken(schedule);
        List<Integer> seats = new ArrayList<>();
        if (!bookable(schedule)) {
            throw new Fail("该场次已停止售票");
        } else if (ids.isEmpty()) {
            throw new Fail("请选择座位");
        } else if (ids.size() > channel.getIntValue("maxTicket")) {
            throw new Fail("每单最多选择" + channel.getIntValue("maxTicket") + "个座位");
        } else if (unfinished(r.user) != null) {
            throw new Fail("您有未完成的订单，请先支付或取消");
        }
        for (int i = 0; i < ids.size(); i++) {
            int id = ids.getIntValue(i);
            if (seat(schedule, id) == null || taken.contains(id) || seats.contains(id)) {
                throw new Fail("座位已被占用，请重新选择");
            }
            seats.add(id);
        }
        JSONObject order = newOrder(r.user, schedule, seats);
        return obj("orderId", order.get("id"), "number", order.get("number"));
    }

    private long couponEnd(JSONObject coupon) {
        return today + (coupon.getLongValue("endDays") + 1) * DAY - 1;
    }

    /**
     * 1 unused, 2 used, 3 expired.
     */
    private int couponStatus(JSONObject coupon) {
        return coupon.getIntValue("status") == 2 ? 2 : couponEnd(coupon) < now() ? 3 : 1;
    }

    /**
     * The user's unused coupon of one of the categories, not yet chosen in this order, whose
     * threshold the amount reaches.
     */
    private JSONObject coupon(JSONObject user, long id, String categories, Set<Long> chosen, long amount) {
        JSONObject coupon = find(coupons, "id", id);
        if (coupon == null || !owns(user, coupon) || couponStatus(coupon) != 1 || !csv(categories).contains(coupon.getString("category"))) {
            throw new Fail("优惠券不可用，请重新选择");
        } else if (!chosen.add(id)) {
            throw new Fail("同一张优惠券不能重复使用");
        } else if (amount < coupon.getLongValue("min")) {
            throw new Fail("未满足优惠券使用条件：" + coupon.getString("rule"));
        }
        return coupon;
    }

    private boolean checkedCard(JSONObject user, JSONObject activity, String card) {
        return card.startsWith(activity.getString("cardPrefix"))
                && bankCards.stream().anyMatch(b -> owns(user, b) && b.get("card").equals(card));
    }

    /**
     * Prices the order's seats with the chosen promotion, seat coupons, order coupon, goods and
     * goods coupon, and stores the choice and the amounts on the order.
     */
    private JSONObject price(JSONObject order, JSONObject user, Req r) {
        JSONObject schedule = order.getJSONObject("schedule");
        JSONObject cinema = schedule.getJSONObject("cinema");
        Map<Integer, Long> seatCoupons = new HashMap<>();
        for (Object item : r.list("seats")) {
            JSONObject seat = (JSONObject) item;
            if (!seats(order).contains(seat.getIntValue("id"))) {
                throw new Fail("座位与订单不符");
            }
            seatCoupons.put(seat.getIntValue("id"), seat.getLongValue("couponId"));
        }
        long activityId = Math.max(0, r.num("activityId", 0));
        JSONObject activity = activityId > 0 ? must(find(activities, "id", activityId), "活动") : null;
        String cardNumber = r.str("cardNumber");
        if (activity != null && (!activitiesOf(cinema).contains(activity)
                || !ids(activity, "films").isEmpty() && !ids(activity, "films").contains(schedule.getJSONObject("film").get("code")))) {
            throw new Fail("该场次不参与此活动");
        } else if (activity != null && activity.getIntValue("verifyCard") == 1 && !checkedCard(user, activity, cardNumber)) {
            throw new Fail("请先验证参与活动的银行卡");
        }
        Set<Long> chosen = new HashSet<>();
        long ticketPrice = 0;
        long seatTotal = 0;
        int promoted = 0;
        List<Object> tickets = new ArrayList<>();
        List<Object> ticketPrices = new ArrayList<>();
        for (int id : seats(order)) {
            JSONObject seat = seat(schedule, id);
            long base = schedule.getLongValue("price") + (seat.getString("type").startsWith("两人") ? data.getLongValue("coupleExtra") : 0);
            long real = base;
            if (activity != null && promoted++ < activity.getIntValue("max")) {
                real = activity.containsKey("price") ? Math.min(real, activity.getLongValue("price")) : Math.max(0, real - activity.getLongValue("off"));
            }
            long couponId = seatCoupons.getOrDefault(id, 0L);
            if (couponId > 0) {
                real = Math.max(0, real - coupon(user, couponId, "2,3,4", chosen, real).getLongValue("value"));
            }
            ticketPrice += base;
            seatTotal += real;
            tickets.add(obj("seatId", id, "seatRow", seat.get("rowId"), "seatCol", seat.get("columnId"), "couponId", couponId, "realPrice", real));
            ticketPrices.add(obj("label", seat.get("rowId") + "排" + seat.get("columnId") + "座", "realPrice", real));
        }
        long couponId = r.num("couponId", 0);
        if (couponId > 0) {
            seatTotal = Math.max(0, seatTotal - coupon(user, couponId, "1", chosen, seatTotal).getLongValue("value"));
        }
        long goodsPrice = 0;
        List<Object> goodsOrders = new ArrayList<>();
        List<Object> goodsPrices = new ArrayList<>();
        for (Object item : r.list("goods")) {
            JSONObject choice = (JSONObject) item;
            int count = choice.getIntValue("count");
            JSONObject g = must(find(goodsOf(cinema), "id", choice.get("id")), "卖品");
            if (count > g.getIntValue("max")) {
                throw new Fail(g.getString("name") + "最多购买" + g.getIntValue("max") + "份");
            } else if (count > 0) {
                goodsPrice += g.getLongValue("realPrice") * count;
                goodsOrders.add(obj("id", g.get("id"), "cinemaGoodsId", g.get("id"), "name", g.get("name"), "price", g.get("realPrice"), "count", count));
                goodsPrices.add(obj("name", g.get("name"), "realPrice", g.get("realPrice"), "count", count));
            }
        }
        long goodsCouponId = r.num("goodsCouponId", 0);
        long goodsDiscount = 0;
        if (goodsCouponId > 0) {
            goodsDiscount = Math.min(goodsPrice, coupon(user, goodsCouponId, "5", chosen, goodsPrice).getLongValue("value"));
        }
        long memberCardId = r.num("memberCardId", 0);
        if (memberCardId > 0 && memberCards.stream().noneMatch(c -> id(c) == memberCardId && owns(user, c))) {
            throw new Fail("会员卡不存在");
        }
        long ticketDiscount = ticketPrice - seatTotal;
        long amount = ticketPrice + goodsPrice;
        long realPrice = amount - ticketDiscount - goodsDiscount;
        order.putAll(obj("tickets", tickets, "goods", goodsOrders, "couponId", couponId, "goodsCouponId", goodsCouponId,
                "activityId", activityId, "cardNumber", cardNumber, "memberCardId", memberCardId, "amount", amount, "realPrice", realPrice));
        return obj("ticketPrice", ticketPrice, "goodsPrice", goodsPrice, "realPrice", realPrice, "allAmount", amount,
                "tickets", ticketPrices, "goods", goodsPrices, "ticketServicePrice", cinema.getIntValue("fee"),
                "ticketDiscount", ticketDiscount, "ticketServiceDiscount", 0, "goodsDiscount", goodsDiscount,
                "goodsServicePrice", 0, "goodsServiceDiscount", 0, "discount", ticketDiscount + goodsDiscount);
    }

    Object queryPrice(Req r) {
        JSONObject order = openOrder(r);
        JSONObject price = price(order, r.user, r);
        order.put("status", Math.max(2, order.getIntValue("status")));
        return price;
    }

    private List<JSONObject> couponsOf(JSONObject order) {
        List<Long> ids = new ArrayList<>(Arrays.asList(order.getLongValue("couponId"), order.getLongValue("goodsCouponId")));
        for (JSONObject ticket : list(order, "tickets")) {
            ids.add(ticket.getLongValue("couponId"));
        }
        return filter(coupons, c -> ids.contains(id(c)));
    }

    /**
     * Issues the tickets: the coupons are used up and the order gets its codes.
     */
    private void pay(JSONObject order) {
        couponsOf(order).forEach(c -> c.put("status", 2));
        order.putAll(obj("status", 4, "paid", now(), "ticketCode", code(12),
                "goodsCode", list(order, "goods").isEmpty() ? "" : code(8)));
    }

    /**
     * Pays the order as last priced: 0 from the balance, 4 from a member card with its SMS code;
     * Alipay (1), WeChat (2), UnionPay (3) and BOC (5) wait for a payment that never comes.
     */
    Object prepay(Req r) {
        JSONObject order = openOrder(r);
        long price = order.getLongValue("realPrice");
        long paymentId = r.num("paymentId", 0);
        if (couponsOf(order).stream().anyMatch(c -> couponStatus(c) != 1)) {
            throw new Fail("优惠券已失效，请重新选择");
        }
        if (price == 0) {
            pay(order);
        } else if (paymentId == 0) {
            if (r.user.getLongValue("balance") < price) {
                throw new Fail("账户余额不足");
            }
            r.user.put("balance", r.user.getLongValue("balance") - price);
            bill(r.user, "10", price);
            pay(order);
        } else if (paymentId == 4) {
            JSONObject card = memberCard(r, r.num("memberCardId", order.getLongValue("memberCardId")));
            if (card.getLongValue("cinema") != id(order.getJSONObject("schedule").getJSONObject("cinema"))) {
                throw new Fail("该会员卡不能在本影院使用");
            } else if (card.getLongValue("balance") < price) {
                throw new Fail("会员卡余额不足");
            }
            checkCode("card#" + id(card), r.str("validCode"));
            card.put("balance", card.getLongValue("balance") - price);
            order.put("memberCardId", id(card));
            pay(order);
        } else {
            order.put("status", 3);
            String number = order.getString("number");
            // The payment services get made-up requests here. The Alipay order string holds only
            // out_trade_no and total_amount, without the app_id and sign that Alipay's SDK needs.
            // The WeChat fields are fixed ids, a prepayId built from the order number and a sign
            // of 32 random digits, where WeChat Pay issues the prepay id itself and checks a
            // signature. The UnionPay tn is the order number rather than a transaction number
            // UnionPay issues. An order sent this way stays at status 3 until its lock runs out
            // and sweep closes it.
            return obj("needPay", true,
                    "alipayApp", paymentId == 1 ? obj("orderString", "out_trade_no=" + number + "&total_amount=" + price / 100.0) : null,
                    "wechatApp", paymentId == 2 ? obj("appId", "wx0000000000000000", "partnerId", "1900000000", "prepayId", "wx" + number,
                            "nonceStr", code(16), "timeStamp", String.valueOf(now() / 1000), "packageValue", "Sign=WXPay", "sign", code(32)) : null,
                    "unionPay", paymentId == 3 ? obj("tn", number) : null);
        }
        return obj("needPay", false);
    }

    /**
     * A closed order will get no tickets: it answers 5, issuing failed.
     */
    Object payResult(Req r) {
        int status = order(r, r.num("id", 0)).getIntValue("status");
        return obj("status", status == 8 ? 5 : status);
    }

    Object cancelOrder(Req r) {
        JSONObject order = order(r, r.num("orderId", 0));
        if (order.getIntValue("status") > 3 && order.getIntValue("status") != 8) {
            throw new Fail("订单已支付，无法取消");
        }
        order.put("status", 8);
        return null;
    }

    Object orderDetail(Req r) {
        JSONObject order = order(r, r.num("id", 0));
        JSONObject schedule = order.getJSONObject("schedule");
        return obj("id", order.get("id"), "number", order.get("number"), "amount", order.get("amount"),
                "realPrice", order.get("realPrice"), "count", String.valueOf(seats(order).size()), "status", order.get("status"),
                "leftTimestamp", left(order), "createdTimestamp", order.get("time"), "payTimestamp", order.getLongValue("paid"),
                "ticketCode", order.get("ticketCode"), "goodsCode", order.get("goodsCode"), "couponId", order.get("couponId"),
                "goodsCouponId", order.get("goodsCouponId"), "activityId", order.get("activityId"),
                "cardNumber", order.get("cardNumber"), "memberCardId", order.get("memberCardId"),
                "film", obj("name", schedule.getJSONObject("film").get("name"), "cover", cover(schedule.getJSONObject("film")),
                        "startTimestamp", schedule.get("start"), "vfx", schedule.get("vfx")),
                "cinema", obj("name", schedule.getJSONObject("cinema").get("name")),
                "hall", obj("name", schedule.getJSONObject("hall").get("name")),
                "ticketOrders", order.get("tickets"), "goodsOrders", order.get("goods"));
    }

    private long left(JSONObject order) {
        return order.getIntValue("status") <= 3 ? Math.max(0, order.getLongValue("expire") - now()) : 0;
    }

    Object orders(Req r) {
        return page(map(newest(filter(orders, o -> owns(r.user, o))), o -> {
            JSONObject schedule = o.getJSONObject("schedule");
            return obj("id", o.get("id"), "filmName", schedule.getJSONObject("film").get("name"),
                    "filmCode", schedule.getJSONObject("film").get("code"), "filmCover", cover(schedule.getJSONObject("film")),
                    "filmStartTime", schedule.get("start"), "cinemaName", schedule.getJSONObject("cinema").get("name"),
                    "count", seats(o).size(), "status", o.get("status"), "leftTimestamp", left(o), "amount", o.get("realPrice"));
        }), r, 20);
    }

    private JSONObject couponInfo(JSONObject coupon) {
        return obj("id", coupon.get("id"), "name", coupon.get("name"), "code", coupon.get("code"), "rule", coupon.get("rule"),
                "remark", coupon.get("remark"), "endTime", couponEnd(coupon));
    }

    /**
     * The user's unused coupons of the categories, for a show.
     */
    Object scheduleCoupons(Req r) {
        scheduleById(r.num("scheduleId", 0));
        Set<String> categories = csv(r.str("category"));
        return map(filter(coupons, c -> owns(r.user, c) && couponStatus(c) == 1 && categories.contains(c.getString("category"))),
                this::couponInfo);
    }

    /**
     * The user's coupons of a status (1 unused, 2 used, 3 expired), optionally of categories.
     */
    Object coupons(Req r) {
        Set<String> categories = csv(r.str("category"));
        long status = r.num("status", 1);
        List<JSONObject> list = filter(coupons, c -> owns(r.user, c) && couponStatus(c) == status
                && (categories.isEmpty() || categories.contains(c.getString("category"))));
        list.sort(Comparator.comparingLong(this::couponEnd));
        return page(map(list, this::couponInfo), r, 20);
    }

    Object bindCoupon(Req r) {
        JSONObject coupon = find(coupons, "code", r.str("code").toUpperCase());
        if (coupon == null) {
            throw new Fail("兑换码无效");
        } else if (owns(r.user, coupon)) {
            throw new Fail("您已领取过该优惠券");
        } else if (coupon.getLongValue("user") > 0) {
            throw new Fail("该兑换码已被使用");
        } else if (couponStatus(coupon) == 3) {
            throw new Fail("该优惠券已过期");
        }
        coupon.put("user", id(r.user));
        return null;
    }

    // ---------------------------------------------------------------- news

    private JSONObject newsInfo(JSONObject n, JSONObject user, boolean content) {
        JSONObject info = obj("id", n.get("id"), "title", n.get("title"), "cover", "/img/news/" + n.get("id") + ".png",
                "hot", n.get("hot"), "createdTimestamp", n.get("time"), "commentCount", newsCommentsOf(n).size(),
                "likedBySelf", user != null && ids(user, "newsLikes").contains(id(n)), "source", n.get("source"));
        if (content) {
            info.put("content", n.get("content"));
        }
        return info;
    }

    private List<JSONObject> newsCommentsOf(JSONObject n) {
        return filter(newsComments, c -> c.getLongValue("news") == id(n));
    }

    private JSONObject newsById(long id) {
        return must(find(news, "id", id), "资讯");
    }

    /**
     * type 1 hot news, 2 gossip.
     */
    Object newsList(Req r) {
        long type = r.num("type", 0);
        return page(map(newest(filter(news, n -> type <= 0 || n.getLongValue("type") == type)), n -> newsInfo(n, r.user, false)), r, 20);
    }

    Object newsDetail(Req r) {
        return newsInfo(newsById(r.num("id", 0)), r.user, true);
    }

    Object newsComments(Req r) {
        return page(map(newest(newsCommentsOf(newsById(r.num("id", 0)))), c -> obj("content", c.get("content"),
                "createdTimestamp", c.get("time"), "user", obj("nick", c.get("nick"), "avatar", c.get("avatar")))), r, 20);
    }

    Object addNewsComment(Req r) {
        JSONObject n = newsById(r.num("newsId", 0));
        if (r.str("content").isEmpty()) {
            throw new Fail("请输入评论内容");
        }
        newsComments.add(obj("news", id(n), "user", id(r.user), "nick", r.user.get("nick"), "avatar", r.user.get("avatar"),
                "content", r.str("content"), "time", now()));
        return null;
    }

    /**
     * type 1 likes, 2 takes the like back.
     */
    Object likeNews(Req r) {
        long id = id(newsById(r.num("id", 0)));
        JSONArray likes = ids(r.user, "newsLikes");
        likes.remove(id);
        if (r.num("type", 1) == 1) {
            likes.add(id);
        }
        return null;
    }

    // ---------------------------------------------------------------- discovery and promotions

    private JSONObject eventInfo(JSONObject e) {
        return obj("id", e.get("id"), "title", e.get("title"), "cover", "/img/event/" + e.get("id") + ".png",
                "soldOut", e.getBooleanValue("soldOut"), "main", "/img/event/" + e.get("id") + "-main.png",
                "labelActivityId", e.get("labelActivityId"), "labelActivityContent", e.get("labelActivityContent"),
                "labelActivityRule", e.get("labelActivityRule"));
    }

    Object discoverEvents(Req r) {
        return page(map(events, this::eventInfo), r, 20);
    }

    Object discoverEvent(Req r) {
        return eventInfo(must(find(events, "id", r.num("id", 0)), "活动"));
    }

    private static JSONObject activityInfo(JSONObject a) {
        return obj("id", a.get("id"), "name", a.get("name"), "introduce", a.get("introduce"), "verifyCard", a.getIntValue("verifyCard"));
    }

    /**
     * The promotions of the show's cinema that take the show's film.
     */
    Object scheduleActivities(Req r) {
        JSONObject schedule = scheduleById(r.num("scheduleId", 0));
        return map(filter(activitiesOf(schedule.getJSONObject("cinema")), a -> ids(a, "films").isEmpty()
                || ids(a, "films").contains(schedule.getJSONObject("film").get("code"))), Store::activityInfo);
    }

    Object cinemaActivities(Req r) {
        return map(activitiesOf(cinemaById(r.num("cinemaId", 0))), Store::activityInfo);
    }

    Object activity(Req r) {
        return activityInfo(must(find(activities, "id", r.num("id", 0)), "活动"));
    }

    /**
     * Checks that a bank card takes part in the promotion and remembers it for the user.
     */
    Object checkBankCard(Req r) {
        JSONObject activity = must(find(activities, "id", r.num("activityId", 0)), "活动");
        String card = r.str("cartNum").replace(" ", "");
        if (!card.matches("\\d{16,19}")) {
            throw new Fail("请输入正确的银行卡号");
        } else if (!card.startsWith(activity.getOrDefault("cardPrefix", "").toString())) {
            throw new Fail("该卡不参与本活动，仅限" + activity.getString("bank") + "卡");
        }
        if (bankCards.stream().noneMatch(b -> owns(r.user, b) && b.get("card").equals(card))) {
            bankCards.add(obj("user", id(r.user), "card", card));
        }
        long count = Math.min(Math.max(1, r.num("ticketCount", 1)), activity.getLongValue("max"));
        return obj("desc", "验证成功，本单可享受" + count + "张优惠票");
    }

    /**
     * The user's checked bank cards; the app sends its page size as cartNum, which is not read.
     */
    Object bankCards(Req r) {
        return page(map(filter(bankCards, b -> owns(r.user, b)), b -> obj("cardNum", b.get("card"))), r, 20);
    }

    // ---------------------------------------------------------------- messages

    private boolean visible(JSONObject message, JSONObject user) {
        return message.getLongValue("user") == 0 || owns(user, message);
    }

    /**
     * type 2 system notices, 3 likes; status 1 unread, 2 read.
     */
    Object messages(Req r) {
        long type = r.num("type", 2);
        return page(map(newest(filter(messages, m -> visible(m, r.user) && m.getLongValue("type") == type)), m -> obj(
                "id", m.get("id"), "title", m.get("title"), "content", m.get("content"),
                "status", ids(r.user, "read").contains(id(m)) ? 2 : 1, "createdTimestamp", m.get("time"),
                "sender", m.containsKey("sender") ? obj("nick", m.get("sender")) : null,
                "film", m.containsKey("film") ? filmInfo(filmByCode(m.getString("film"))) : null)), r, 50);
    }

    Object readMessage(Req r) {
        JSONObject message = find(messages, "id", r.num("id", 0));
        if (message == null || !visible(message, r.user)) {
            throw new Fail(404, "消息不存在");
        }
        if (!ids(r.user, "read").contains(id(message))) {
            ids(r.user, "read").add(id(message));
        }
        return null;
    }
}
