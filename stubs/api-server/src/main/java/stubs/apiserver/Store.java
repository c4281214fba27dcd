/*
 * Stand-in for the app's API server: its in-memory state. Holds the members (the men who register
 * and the performers of the seed data), their login ids, passwords, tokens and point balances,
 * favorites, blocks, footprints and the other per-member data, plus the seed lists (settings,
 * point tiers, banners, notices, missions, bonus table, app version). It also builds the JSON
 * views the app's models read (MemberData, MyData). Nothing is persisted: a new server starts
 * from seed.json again.
 */
package stubs.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubs.apiserver.ApiServer.ApiError;
import stubs.apiserver.ApiServer.Req;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    static final ZoneId ZONE = ZoneId.of("Asia/Tokyo");
    static final long TOKEN_LIFETIME = 7 * 24 * 3600;
    static final int STATUS_LIKE = 4, BLOG_LIKE = 56, VIDEO_LIKE = 29, STATUS_BOARD = 2, VIDEO_BOARD = 500;

    /** Setting key (GET settings) → the title under which a member's "other" map shows it. */
    static final Map<String, String> TITLES = new LinkedHashMap<>();
    /** Search parameter (females/search) → setting key. */
    static final Map<String, String> SEARCH_KEYS = new LinkedHashMap<>();

    static {
        String[][] titles = {{"blood", "血液型"}, {"job", "職業"}, {"opt2", "タイプ"}, {"opt3", "スタイル"},
                {"opt1", "性感帯"}, {"opt6", "好きな体位"}, {"opt5", "暇な時間帯"}, {"opt4", "ワクワク度"},
                {"opt9", "登録ジャンル"}, {"tall", "身長"}, {"style", "体型"}, {"hobby", "趣味"}};
        for (String[] t : titles) TITLES.put(t[0], t[1]);
        String[][] keys = {{"region", "region"}, {"job", "job"}, {"blood", "blood"}, {"type", "opt2"},
                {"style", "opt3"}, {"hobby", "hobby"}, {"favorite_posture", "opt6"}, {"free_time", "opt5"},
                {"erogenous_zone", "opt1"}, {"register_genre", "opt9"}, {"body_type", "style"},
                {"excited_degree", "opt4"}};
        for (String[] k : keys) SEARCH_KEYS.put(k[0], k[1]);
    }

    /** A member: a man who registered (gender "m") or a performer of the seed data ("f"). */
    static final class Member {
        long uid;
        String gender;
        String loginId, pass, token;
        long tokenExpires;
        String handle = "", hitokoto = "", waitingComment = "", picname = "";
        /** A performer's profile movie (seed "movie": thumb, movie), or null. */
        String movie, movieThumb;
        /** Whether she accepts comments on her blogs (seed "blog_comment", 1 unless 0). */
        int blogComment = 1;
        int region;
        String birth;
        Integer fixedAge;
        long joinDate, loginDate;
        boolean adult, talkflg = true, adultOnly;
        int voice, video, waitingKind;
        Integer appeal;
        int point;
        long money;
        Long buyDate;
        int magmail = 4, memmail = 4;
        String stime = "", etime = "";
        final Map<String, Integer> profile = new LinkedHashMap<>();
        final List<Integer> genres = new ArrayList<>();
        final List<String> gallery = new ArrayList<>();
        final Set<Long> favorites = new LinkedHashSet<>();
        final Set<Long> blocks = new LinkedHashSet<>();
        final Map<String, Boolean> am = new LinkedHashMap<>(), pm = new LinkedHashMap<>();
        final Map<String, String> device = new HashMap<>();
        final Set<Long> missionsTaken = new LinkedHashSet<>();
        double reviewBase;
        int reviewBaseCount;
        String bonusTakenOn;
        int bonusDay = -1, bonusTotal;
        boolean smsBonusTaken;
        int spentSincePointback;
        long checkedTrackersAt;

        boolean isMale() {
            return "m".equals(gender);
        }

        Integer age() {
            if (fixedAge != null) return fixedAge;
            if (birth == null) return null;
            try {
                return Period.between(LocalDate.parse(birth), LocalDate.now(ZONE)).getYears();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** A footprint: from visited to at the given time. */
    static final class Visit {
        final long from, to, date;

        Visit(long from, long to, long date) {
            this.from = from;
            this.to = to;
            this.date = date;
        }
    }

    /** A picture in a member's gallery. */
    static final class Picture {
        long id;
        String name;
        long modified;
        int kind;
    }

    /** A talk message between a man and a performer. pkind 3 = sent by the man, 4 = by her. */
    static final class Message {
        String id;
        long from, to, date;
        int kind = 1, system, systemType;
        String text = "", roomSid = "";
        boolean read;
        Attachment attachment;
    }

    /** A file sent in a talk room (mes_kind 201 image, 301 video), kept in files; name = its URL. */
    static final class Attachment {
        long id, owner;
        int kind, point;
        String name;
        Integer duration;
        final Set<Long> openedBy = new LinkedHashSet<>();
    }

    static final class Blog {
        long id, uid, date;
        String title = "", body = "", category = "";
        final List<String> images = new ArrayList<>();
        final Set<Long> viewers = new LinkedHashSet<>();
    }

    static final class Comment {
        long id, blogId, uid, date;
        String text;
        boolean read;
    }

    /** A like: act 4 = a status post, 56 = a blog, 29 = a video (the app's act codes); gid the liked item, owner its author. */
    static final class Like {
        int act;
        long gid, owner, liker, date;
    }

    /** A board post: bbsid 2 = a status post ("tweet"), bbsid 500 = a video sold for points. */
    static final class Post {
        long kid, uid, date;
        int bbsid, point, duration;
        String body = "", thumb = "", movie = "", expires;
        final List<Integer> categories = new ArrayList<>();
        final Set<Long> readers = new LinkedHashSet<>();
        final Set<Long> buyers = new LinkedHashSet<>();
    }

    /** A call between a man and a performer (incoming: she called him). kind 1 = video, 2 = voice. */
    static final class Call {
        long id, male, female, start, end;
        int kind, seconds, charged;
        boolean incoming;
        String document, documentSid, status = "calling";
    }

    static final class Review {
        long id, callId, reviewer, target, date;
        int rank;
        String text;
    }

    /** A point purchase opened for a tier (its receipt is never accepted here). */
    static final class Purchase {
        long id, uid;
        String itemid;
    }

    final JsonObject seed;
    final List<Message> messages = new ArrayList<>();
    final Map<Long, Attachment> attachments = new LinkedHashMap<>();
    final List<Blog> blogs = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Like> likes = new ArrayList<>();
    final List<Post> posts = new ArrayList<>();
    final List<Call> calls = new ArrayList<>();
    final List<Review> reviews = new ArrayList<>();
    final Map<Long, Purchase> purchases = new LinkedHashMap<>();
    /** When a member bought a video: "uid/kid" → time (videos can be watched for 30 days). */
    final Map<String, Long> videoBoughtAt = new HashMap<>();
    final Map<Long, Member> members = new LinkedHashMap<>();
    final Map<String, Member> byToken = new HashMap<>();
    final List<Visit> visits = new ArrayList<>();
    final Map<Long, List<Picture>> pictures = new HashMap<>();
    /** Uploaded files (my pictures, blog pictures, chat attachments) by path, served at base URL + path. */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, JsonObject> smsRequests = new HashMap<>();
    final Set<String> verifiedPhones = new LinkedHashSet<>();
    final Map<String, Integer> lastRanks = new HashMap<>();
    final List<JsonObject> appEvents = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    long nextUid = 100001, nextId = 1;

    private Store(JsonObject seed) {
        this.seed = seed;
    }

    static Store fromSeed() {
        try (InputStreamReader in = new InputStreamReader(
                Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            Store s = new Store(JsonParser.parseReader(in).getAsJsonObject());
            s.loadPerformers();
            s.loadContent();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    private void loadPerformers() {
        long now = now();
        JsonArray seeded = seed.getAsJsonArray("performers");
        // 42 plain generated performers (waiting to talk) after the seed's: the female list reaches its status row (20) and ranking row (40/41)
        for (int i = 1; i <= 42; i++) {
            JsonObject p = seeded.get(0).getAsJsonObject().deepCopy();
            p.addProperty("uid", 2000 + i);
            p.addProperty("handle", "ゆき" + i);
            p.addProperty("login_minutes_ago", 60 + i);
            seeded.add(p);
        }
        for (JsonElement e : seeded) {
            JsonObject p = e.getAsJsonObject();
            Member m = new Member();
            m.uid = p.get("uid").getAsLong();
            m.gender = "f";
            m.handle = p.get("handle").getAsString();
            m.fixedAge = p.get("age").getAsInt();
            m.region = p.get("region").getAsInt();
            m.hitokoto = p.get("hitokoto").getAsString();
            m.waitingComment = p.get("taiki_comment").getAsString();
            m.picname = p.get("picname").getAsString();
            m.joinDate = now - p.get("joined_days_ago").getAsLong() * 86400;
            m.loginDate = now - p.get("login_minutes_ago").getAsLong() * 60;
            m.talkflg = p.get("talkflg").getAsBoolean();
            m.adultOnly = p.get("adult_only").getAsBoolean();
            m.voice = p.getAsJsonObject("call").get("voice").getAsInt();
            m.video = p.getAsJsonObject("call").get("video").getAsInt();
            m.waitingKind = m.video == 1 ? 1 : m.voice == 1 ? 2 : 0;
            for (Map.Entry<String, JsonElement> pr : p.getAsJsonObject("profile").entrySet())
                m.profile.put(pr.getKey(), pr.getValue().getAsInt());
            for (JsonElement g : p.getAsJsonArray("genres")) m.genres.add(g.getAsInt());
            for (JsonElement g : p.getAsJsonArray("gallery")) m.gallery.add(g.getAsString());
            if (p.has("movie")) {
                m.movie = p.getAsJsonObject("movie").get("movie").getAsString();
                m.movieThumb = p.getAsJsonObject("movie").get("thumb").getAsString();
            }
            if (p.has("blog_comment")) m.blogComment = p.get("blog_comment").getAsInt();
            m.reviewBase = p.getAsJsonObject("review").get("rating").getAsDouble();
            m.reviewBaseCount = p.getAsJsonObject("review").get("cnt").getAsInt();
            members.put(m.uid, m);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String today() {
        return LocalDate.now(ZONE).toString();
    }

    long newId() {
        return nextId++;
    }

    String randomKey(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    int randomDigits(int n) {
        int min = (int) Math.pow(10, n - 1);
        return min + random.nextInt(9 * min);
    }

    String maintenanceMessage() {
        JsonElement m = seed.get("maintenance");
        return m == null || m.isJsonNull() ? null : m.getAsString();
    }

    /** Keeps an uploaded file under files/PATH and returns its URL on this server. */
    String keep(Req r, String path, byte[] bytes) {
        files.put("files/" + path, bytes);
        return r.base + "files/" + path;
    }

    // ----- members, tokens, points -----

    /** The member of the request's token, or meta code 999 when the token is unknown or expired. */
    Member auth(Req req) {
        return auth(req.str("token"));
    }

    Member auth(String token) {
        Member m = token == null ? null : byToken.get(token);
        if (m == null || m.tokenExpires < now()) throw new ApiError(999, "トークンが無効です");
        return m;
    }

    /** The member of the token, or null when there is no valid one (for calls that also work without). */
    Member optionalAuth(Req req) {
        String t = req.str("token");
        Member m = t == null ? null : byToken.get(t);
        return m == null || m.tokenExpires < now() ? null : m;
    }

    /** The member's token: the current one while it is valid (so parallel re-logins agree), else a new one. */
    String issueToken(Member m) {
        if (m.token != null && m.tokenExpires >= now()) {
            m.tokenExpires = now() + TOKEN_LIFETIME;
            return m.token;
        }
        if (m.token != null) byToken.remove(m.token);
        m.token = randomKey(20);
        m.tokenExpires = now() + TOKEN_LIFETIME;
        byToken.put(m.token, m);
        return m.token;
    }

    Member performer(long uid) {
        Member m = members.get(uid);
        if (m == null || m.isMale()) throw new ApiError(4, "相手が見つかりません");
        return m;
    }

    List<Member> performers() {
        List<Member> list = new ArrayList<>();
        for (Member m : members.values()) if (!m.isMale()) list.add(m);
        return list;
    }

    /** Takes points for a paid action, or refuses with code 2 when the balance is too low. */
    void spend(Member m, int points, String what) {
        spend(m, points, what, 2);
    }

    /** Takes points for a paid action, or refuses with the given code when the balance is too low. */
    void spend(Member m, int points, String what, int code) {
        if (points <= 0) return;
        if (m.point < points) throw new ApiError(code, "ポイントが不足しています（" + what + "：" + points + "pt）");
        m.point -= points;
        m.spentSincePointback += points;
    }

    int price(String name) {
        return seed.getAsJsonObject("prices").get(name).getAsInt();
    }

    // ----- settings -----

    JsonObject settings() {
        return seed.getAsJsonObject("settings");
    }

    String label(String settingKey, Integer code) {
        if (code == null) return null;
        JsonObject list = settings().getAsJsonObject(settingKey);
        JsonElement v = list == null ? null : list.get(String.valueOf(code));
        return v == null ? null : v.getAsString();
    }

    // ----- JSON views -----

    JsonObject other(Member m) {
        JsonObject o = new JsonObject();
        if (m.isMale() && m.birth != null) o.addProperty("生年月日", m.birth);
        for (Map.Entry<String, Integer> p : m.profile.entrySet()) {
            String title = m.isMale() ? profileTitle(p.getKey()) : TITLES.get(p.getKey());
            String settingKey = m.isMale() ? profileSetting(p.getKey()) : p.getKey();
            String label = label(settingKey, p.getValue());
            if (title != null && label != null) o.addProperty(title, label);
        }
        if (!m.isMale()) {
            JsonArray extra = new JsonArray();
            for (Integer g : m.genres) {
                String label = label("opt9", g);
                if (label != null) extra.add(label);
            }
            o.add("その他ジャンル", extra);
        }
        return o;
    }

    /** The profile items a man can set (GET settings/profiles): parameter → {title, setting}. */
    JsonArray profileItems() {
        return seed.getAsJsonArray("profile_items");
    }

    private String profileTitle(String parameter) {
        for (JsonElement e : profileItems())
            if (e.getAsJsonObject().get("parameter").getAsString().equals(parameter))
                return e.getAsJsonObject().get("title").getAsString();
        return null;
    }

    String profileSetting(String parameter) {
        for (JsonElement e : profileItems())
            if (e.getAsJsonObject().get("parameter").getAsString().equals(parameter))
                return e.getAsJsonObject().get("setting").getAsString();
        return null;
    }

    JsonObject callStatus(Member m) {
        JsonObject c = new JsonObject();
        c.addProperty("voice", m.voice);
        c.addProperty("video", m.video);
        return c;
    }

    /** MemberData as the lists read it (also the base of FemaleMemberData and PerformerData). */
    JsonObject memberJson(Member m, Member viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", m.uid);
        o.addProperty("gender", m.gender);
        o.addProperty("handle", m.handle);
        o.addProperty("picname", m.picname);
        o.addProperty("age", m.age());
        o.addProperty("logindate", m.loginDate);
        o.addProperty("joindate", m.joinDate);
        o.addProperty("region", label("region", m.region));
        o.addProperty("hitokoto", m.hitokoto);
        o.addProperty("taiki_comment", m.waitingComment);
        o.addProperty("talkflg", m.talkflg);
        o.addProperty("waitingkind", m.waitingKind);
        o.add("call", callStatus(m));
        o.add("other", other(m));
        o.addProperty("blog_comment", m.blogComment);
        o.addProperty("blog_like", blogLikes(m.uid));
        o.addProperty("read_reply", viewer == null ? 0 : unreadFrom(viewer.uid, m.uid));
        o.addProperty("newface", now() - m.joinDate <= 7 * 86400 ? 1 : 0);
        o.add("ribbon", ribbon(m));
        o.addProperty("is_event", 0);
        JsonObject review = new JsonObject();
        double[] r = review(m);
        review.addProperty("cnt", r[0]);
        review.addProperty("rating", r[1]);
        o.add("review", review);
        o.addProperty("followers", followers(m.uid).size());
        o.addProperty("is_favorite", viewer != null && viewer.favorites.contains(m.uid) ? 1 : 0);
        return o;
    }

    List<Member> followers(long uid) {
        List<Member> list = new ArrayList<>();
        for (Member x : members.values()) if (x.favorites.contains(uid)) list.add(x);
        return list;
    }

    /** MyData (GET me). clogin: include today's login bonus when it is not taken yet. */
    JsonObject myJson(Member m, boolean clogin) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", m.uid);
        o.addProperty("gender", m.gender);
        o.addProperty("talkflg", m.talkflg);
        o.addProperty("logindate", m.loginDate);
        o.addProperty("handle", m.handle);
        o.addProperty("age", m.age());
        o.addProperty("joindate", m.joinDate);
        o.addProperty("waitingkind", m.waitingKind);
        o.addProperty("picname", m.picname);
        o.addProperty("region", label("region", m.region));
        o.addProperty("hitokoto", m.hitokoto);
        o.add("other", other(m));
        o.addProperty("billing", m.money > 0 ? 1 : 0);
        o.addProperty("point", m.point);
        o.addProperty("adult", m.adult);
        JsonObject n = new JsonObject();
        n.addProperty("magmail_rcv", m.magmail);
        n.addProperty("memmail_rcv", m.memmail);
        n.addProperty("stime", m.stime);
        n.addProperty("etime", m.etime);
        o.add("notification", n);
        o.addProperty("unchecked_trackers", uncheckedTrackers(m));
        o.addProperty("unread_messages", unreadTotal(m.uid));
        o.addProperty("wschannel", channel(m.uid));
        o.addProperty("buydate", m.buyDate);
        o.addProperty("money", m.money);
        o.addProperty("like", likesReceived(m.uid));
        JsonArray gallery = new JsonArray();
        for (Picture p : pictures.getOrDefault(m.uid, List.of())) gallery.add(p.name);
        o.add("gallery", gallery);
        o.addProperty("mission", claimableMissions(m));
        o.add("clogin_values", clogin ? loginBonusOffer(m) : null);
        // a member who has not paid gets the special-point campaign: 30 minutes (type 1), then 72 hours (type 2) after joining
        JsonArray popup = new JsonArray();
        if (m.money == 0 && now() - m.joinDate <= 72 * 3600) {
            JsonObject p = new JsonObject();
            p.addProperty("type", now() - m.joinDate <= 30 * 60 ? 1 : 2);
            p.addProperty("intent", "");
            popup.add(p);
        }
        o.add("popup", popup);
        JsonObject bonusup = new JsonObject();
        bonusup.addProperty("payway", "w");
        bonusup.addProperty("badge", 0);
        o.add("bonusup", bonusup);
        o.addProperty("payway", "w");
        o.addProperty("badge", 0);
        o.addProperty("type", 0);
        o.addProperty("intent", "");
        o.addProperty("magmail_rcv", m.magmail);
        o.addProperty("memmail_rcv", m.memmail);
        o.addProperty("stime", m.stime);
        o.addProperty("etime", m.etime);
        return o;
    }

    /** The member's chat socket channel (wschannel), which the chat socket pushes to. */
    static String channel(long uid) {
        return "ch_" + uid;
    }

    int uncheckedTrackers(Member m) {
        int n = 0;
        for (Visit v : visits) if (v.to == m.uid && v.date > m.checkedTrackersAt) n++;
        return n;
    }

    // ----- login bonus (seed "login_bonus": term, default_point, milestone_point) -----

    JsonObject bonusTable() {
        return seed.getAsJsonObject("login_bonus");
    }

    /** The day index (0-based) the next bonus is for, continuing the run only on consecutive days. */
    int nextBonusDay(Member m) {
        int term = bonusTable().get("term").getAsInt();
        if (m.bonusTakenOn == null) return 0;
        boolean yesterday = LocalDate.parse(m.bonusTakenOn).plusDays(1).toString().equals(today());
        return yesterday ? (m.bonusDay + 1) % term : 0;
    }

    int bonusPoint(int day) {
        JsonObject t = bonusTable();
        JsonElement milestone = t.getAsJsonObject("milestone_point").get(String.valueOf(day + 1));
        return milestone != null ? milestone.getAsInt() : t.get("default_point").getAsInt();
    }

    /** clogin_values: the offer of today's bonus, or null once it is taken. */
    JsonObject loginBonusOffer(Member m) {
        if (today().equals(m.bonusTakenOn)) return null;
        int day = nextBonusDay(m);
        JsonObject t = bonusTable();
        JsonObject o = new JsonObject();
        o.addProperty("type", "clogin");
        o.addProperty("point", bonusPoint(day));
        o.addProperty("day", day);
        JsonObject data = new JsonObject();
        data.addProperty("total", m.bonusTotal);
        data.addProperty("term", t.get("term").getAsInt());
        data.addProperty("default_point", t.get("default_point").getAsInt());
        data.add("milestone_point", t.get("milestone_point"));
        o.add("data", data);
        return o;
    }

    // ----- counts computed from the state -----

    int blogLikes(long uid) {
        int n = 0;
        for (Like l : likes) if (l.act == BLOG_LIKE && l.owner == uid) n++;
        return n;
    }

    int likesReceived(long uid) {
        int n = 0;
        for (Like l : likes) if (l.owner == uid) n++;
        return n;
    }

    int unreadFrom(long viewer, long from) {
        int n = 0;
        for (Message m : messages) if (m.to == viewer && m.from == from && !m.read) n++;
        return n;
    }

    int unreadTotal(long viewer) {
        int n = 0;
        for (Message m : messages) if (m.to == viewer && !m.read) n++;
        return n;
    }

    Blog blog(long id) {
        for (Blog b : blogs) if (b.id == id) return b;
        return null;
    }

    Post post(long kid) {
        for (Post p : posts) if (p.kid == kid) return p;
        return null;
    }

    /** {count, rating}: the seed's review base joined with the reviews written here (rank 1 good = 5 stars, 2 normal = 3, bad = 1). */
    double[] review(Member m) {
        double sum = m.reviewBase * m.reviewBaseCount;
        int cnt = m.reviewBaseCount;
        for (Review r : reviews)
            if (r.target == m.uid) {
                sum += r.rank == 1 ? 5 : r.rank == 2 ? 3 : 1;
                cnt++;
            }
        return new double[]{cnt, cnt == 0 ? 0 : Math.round(sum / cnt * 10) / 10.0};
    }

    /**
     * A performer's ranking score of the given type (the app's ranking "type" parameter) over the
     * last `seconds`: 4 video calls, 5 voice calls, 8 blog likes, 10 followers, 11-13 newcomers by
     * followers, anything else (1 = overall) a mix of all of them.
     */
    long score(Member f, int type, long seconds) {
        long since = now() - seconds;
        long video = 0, voice = 0, blogLikes = 0;
        for (Call c : calls)
            if (c.female == f.uid && c.start >= since) {
                if (c.kind == 1) video += c.seconds; else voice += c.seconds;
            }
        for (Like l : likes) if (l.act == BLOG_LIKE && l.owner == f.uid && l.date >= since) blogLikes++;
        long followers = followers(f.uid).size();
        switch (type) {
            case 4: return video;
            case 5: return voice;
            case 8: return blogLikes;
            case 10: case 11: case 12: case 13: return followers;
            default: return followers * 10 + blogLikes * 5 + (video + voice) / 60;
        }
    }

    /** The ribbon of the overall top three (by followers, likes and call time of the last week). */
    JsonObject ribbon(Member f) {
        if (f.isMale()) return null;
        List<Member> all = performers();
        all.sort((a, b) -> Long.compare(score(b, 1, 7 * 86400), score(a, 1, 7 * 86400)));
        int rank = all.indexOf(f) + 1;
        if (rank < 1 || rank > 3 || score(f, 1, 7 * 86400) == 0) return null;
        JsonObject r = new JsonObject();
        r.addProperty("type", "point");
        r.addProperty("rank", rank);
        return r;
    }

    // ----- missions (seed "missions": each counts one kind of the member's actions) -----

    int missionCount(Member m, String counter) {
        int n = 0;
        switch (counter) {
            case "favorites": return m.favorites.size();
            case "pictures": return pictures.getOrDefault(m.uid, List.of()).size();
            case "footprints":
                for (Visit v : visits) if (v.from == m.uid) n++;
                return n;
            case "messages":
                for (Message x : messages) if (x.from == m.uid) n++;
                return n;
            case "blog_comments":
                for (Comment c : comments) if (c.uid == m.uid) n++;
                return n;
            case "likes":
                for (Like l : likes) if (l.liker == m.uid) n++;
                return n;
            case "calls":
                for (Call c : calls) if (c.male == m.uid && c.seconds > 0) n++;
                return n;
            case "hitokoto": return m.hitokoto.isEmpty() ? 0 : 1;
            default: return 0;
        }
    }

    int claimableMissions(Member m) {
        int n = 0;
        for (JsonElement e : seed.getAsJsonArray("missions")) {
            JsonObject mi = e.getAsJsonObject();
            long id = mi.get("mission_id").getAsLong();
            if (!m.missionsTaken.contains(id) && missionCount(m, mi.get("counter").getAsString()) >= mi.get("cnt").getAsInt()) n++;
        }
        return n;
    }

    // ----- seed content: the performers' blogs, status posts and videos -----

    private void loadContent() {
        long now = now();
        for (JsonElement e : seed.getAsJsonArray("blogs")) {
            JsonObject o = e.getAsJsonObject();
            Blog b = new Blog();
            b.id = newId();
            b.uid = o.get("uid").getAsLong();
            b.title = o.get("title").getAsString();
            b.body = o.get("body").getAsString();
            b.category = o.get("category").getAsString();
            b.date = now - o.get("hours_ago").getAsLong() * 3600;
            for (JsonElement i : o.getAsJsonArray("images")) b.images.add(i.getAsString());
            blogs.add(b);
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.kid = newId();
            p.bbsid = o.get("bbsid").getAsInt();
            p.uid = o.get("uid").getAsLong();
            p.body = o.get("body").getAsString();
            p.date = now - o.get("hours_ago").getAsLong() * 3600;
            if (o.has("point")) p.point = o.get("point").getAsInt();
            if (o.has("duration")) p.duration = o.get("duration").getAsInt();
            if (o.has("thumb")) p.thumb = o.get("thumb").getAsString();
            if (o.has("movie")) p.movie = o.get("movie").getAsString();
            if (o.has("categories"))
                for (JsonElement c : o.getAsJsonArray("categories")) p.categories.add(c.getAsInt());
            posts.add(p);
        }
    }
}
