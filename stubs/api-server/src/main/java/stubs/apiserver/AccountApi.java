/*
 * Stand-in for the app's API server: accounts, settings and bonuses. Answers POST system,
 * GET app/version, GET settings (+ /profiles), POST males (register), POST auth (log in),
 * GET/PUT/DELETE me, GET auth, GET males, POST account/return, PUT account/pass, PUT token, GET informations, GET banner/app, GET event/app,
 * POST app/event, GET/POST mission, GET/POST/PUT sms (the code goes to the server's log),
 * PUT freepts (login bonus, SMS bonus), GET/POST account/pointback and GET/POST/PUT/DELETE
 * my/pictures (the pictures kept in memory and served from this server), all from the in-memory Store.
 */
package stubs.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.apiserver.ApiServer.ApiError;
import stubs.apiserver.ApiServer.Handler;
import stubs.apiserver.ApiServer.Req;
import stubs.apiserver.ApiServer.Res;
import stubs.apiserver.Store.Member;
import stubs.apiserver.Store.Picture;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountApi implements Handler {

    private final Store s;

    AccountApi(Store s) {
        this.s = s;
    }

    @Override
    public Res handle(Req r) {
        switch (r.method + " " + r.path) {
            case "POST system": return system(r);
            case "GET app/version": return appVersion(r);
            case "GET settings": return settings(r);
            case "GET settings/profiles": return profiles(r);
            case "POST males": return register(r);
            case "POST auth": case "POST account/return": return login(r);
            case "GET auth": return checkAuth(r);
            case "GET males": return male(r);
            case "GET me": return me(r);
            case "PUT me": return updateMe(r);
            case "DELETE me": return withdraw(r);
            case "PUT account/pass": return changePass(r);
            case "PUT token": return deviceToken(r);
            case "GET informations": return informations(r);
            case "GET banner/app": return banners(r);
            case "GET event/app": return event(r);
            case "POST app/event": return appEvent(r);
            case "GET mission": return missions(r);
            case "POST mission": return takeMission(r);
            case "GET sms": return checkPhone(r);
            case "POST sms": return sendCode(r);
            case "PUT sms": return verifyCode(r);
            case "PUT freepts": return freePoints(r);
            case "GET account/pointback": return pointBack(r);
            case "POST account/pointback": return takePointBack(r);
            case "GET my/pictures": return pictures(r);
            case "POST my/pictures": return addPicture(r);
            case "PUT my/pictures": return updatePicture(r);
            case "DELETE my/pictures": return deletePicture(r);
            default: return null;
        }
    }

    private Res system(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("system", r.str("osname", "android") + " " + r.str("osversion", "") + " / " + r.str("appname", "") + " " + r.str("version", ""));
        o.addProperty("appflag", s.seed.getAsJsonObject("system").get("appflag").getAsInt());
        return Res.ok(o);
    }

    /** The version config; updateFlag is 1 only when the caller's version is older than the latest. */
    private Res appVersion(Req r) {
        JsonObject o = s.seed.getAsJsonObject("app_version").deepCopy();
        String latest = o.get("latestVersion").getAsString();
        boolean older = compareVersions(r.str("nowVersion", latest), latest) < 0;
        o.addProperty("updateFlag", older ? o.get("updateFlag").getAsInt() : 0);
        return Res.ok(o);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String v) {
        try {
            return Integer.parseInt(v.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** With kind: that one list (code → label). Without: every list (SettingModel). */
    private Res settings(Req r) {
        String kind = r.str("kind");
        if (kind == null) return Res.ok(s.settings());
        JsonElement list = s.settings().get(kind);
        if (list == null) throw new ApiError(1, "不明な設定です: " + kind);
        return Res.ok(list);
    }

    private Res profiles(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.profileItems()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("title", item.get("title").getAsString());
            o.addProperty("parameter", item.get("parameter").getAsString());
            o.add("values", s.settings().get(item.get("setting").getAsString()));
            out.add(o);
        }
        return Res.ok(out);
    }

    private Res register(Req r) {
        String handle = r.str("handle"), loginId = r.str("loginid"), pass = r.str("loginpass");
        if (handle == null || handle.trim().isEmpty()) throw new ApiError(80, "ニックネームを入力してください");
        if (loginId == null || pass == null) throw new ApiError(2, "ログインIDとパスワードが必要です");
        for (Member m : s.members.values())
            if (loginId.equals(m.loginId)) throw new ApiError(3, "このログインIDは使用されています");
        int region = r.integer("region", 0);
        if (s.label("region", region) == null) throw new ApiError(2, "地域を選択してください");
        String birth = r.str("birth");
        if (birth != null) {
            try {
                if (LocalDate.parse(birth).plusYears(18).isAfter(LocalDate.now(Store.ZONE)))
                    throw new ApiError(84, "18歳未満の方はご利用いただけません");
            } catch (java.time.format.DateTimeParseException e) {
                throw new ApiError(2, "生年月日が正しくありません");
            }
        }
        Member m = new Member();
        m.uid = s.nextUid++;
        m.gender = "m";
        m.loginId = loginId;
        m.pass = pass;
        m.handle = handle.trim();
        m.region = region;
        m.birth = birth;
        m.adult = r.integer("adult", 0) == 0;
        m.joinDate = m.loginDate = Store.now();
        m.point = s.seed.get("initial_points").getAsInt();
        s.members.put(m.uid, m);
        JsonObject o = new JsonObject();
        o.addProperty("token", s.issueToken(m));
        o.addProperty("uid", m.uid);
        o.addProperty("appflag", s.seed.getAsJsonObject("system").get("appflag").getAsInt());
        o.addProperty("adult", m.adult);
        return Res.ok(o);
    }

    private Res login(Req r) {
        String loginId = r.str("loginid"), pass = r.str("loginpass");
        Member found = null;
        for (Member m : s.members.values()) if (m.loginId != null && m.loginId.equals(loginId)) found = m;
        if (found == null || !found.pass.equals(pass) || !r.str("gender", "m").equals(found.gender))
            throw new ApiError(1, "ログインIDまたはパスワードが違います");
        found.loginDate = Store.now();
        JsonObject o = new JsonObject();
        o.addProperty("token", s.issueToken(found));
        o.addProperty("uid", found.uid);
        o.addProperty("handle", found.handle);
        o.addProperty("wschannel", "ch_" + found.uid);
        o.addProperty("adult", found.adult);
        o.addProperty("appflag", s.seed.getAsJsonObject("system").get("appflag").getAsInt());
        return Res.ok(o);
    }

    private Res checkAuth(Req r) {
        Member m = s.auth(r);
        JsonObject o = new JsonObject();
        o.addProperty("uid", m.uid);
        o.addProperty("expires", m.tokenExpires);
        return Res.ok(o);
    }

    /** A man's public profile (MaleMemberData). */
    private Res male(Req r) {
        Member m = s.members.get(r.num("uid", -1));
        if (m == null || !m.isMale()) throw new ApiError(4, "ユーザーが見つかりません");
        JsonObject o = new JsonObject();
        o.addProperty("uid", m.uid);
        o.addProperty("handle", m.handle);
        o.addProperty("picname", m.picname);
        o.addProperty("age", m.age());
        o.addProperty("logindate", m.loginDate);
        o.addProperty("joindate", m.joinDate);
        o.addProperty("region", s.label("region", m.region));
        o.addProperty("hitokoto", m.hitokoto);
        return Res.ok(o);
    }

    /** Withdrawal: the account and its token are gone; its login id no longer logs in. */
    private Res withdraw(Req r) {
        Member m = s.auth(r);
        s.byToken.remove(m.token);
        s.members.remove(m.uid);
        long uid = m.uid;
        s.messages.removeIf(x -> x.from == uid || x.to == uid);
        s.visits.removeIf(v -> v.from == uid || v.to == uid);
        s.likes.removeIf(l -> l.liker == uid || l.owner == uid);
        s.comments.removeIf(c -> c.uid == uid);
        s.blogs.removeIf(b -> b.uid == uid);
        s.posts.removeIf(p -> p.uid == uid);
        s.reviews.removeIf(v -> v.reviewer == uid);
        s.calls.removeIf(c -> c.male == uid);
        s.pictures.remove(uid);
        return Res.ok();
    }

    private Res me(Req r) {
        Member m = s.auth(r);
        m.loginDate = Store.now();
        return Res.ok(s.myJson(m, r.integer("clogin", 0) == 1));
    }

    private Res updateMe(Req r) {
        Member m = s.auth(r);
        String handle = r.params.get("handle");
        if (handle != null && handle.trim().isEmpty()) throw new ApiError(80, "ニックネームを入力してください");
        if (r.str("region") != null) {
            if (s.label("region", r.integer("region", 0)) == null) throw new ApiError(2, "地域が正しくありません");
            m.region = r.integer("region", 0);
        }
        String birth = r.str("birthday", r.str("birth"));
        if (birth != null) {
            try {
                LocalDate.parse(birth);
            } catch (Exception e) {
                throw new ApiError(2, "生年月日が正しくありません");
            }
            m.birth = birth;
        }
        if (handle != null) m.handle = handle.trim();
        if (r.params.containsKey("hitokoto")) m.hitokoto = r.params.get("hitokoto");
        if (r.str("magmail_rcv") != null) m.magmail = r.integer("magmail_rcv", m.magmail);
        if (r.str("memmail_rcv") != null) m.memmail = r.integer("memmail_rcv", m.memmail);
        if (r.params.containsKey("stime")) m.stime = r.params.get("stime");
        if (r.params.containsKey("etime")) m.etime = r.params.get("etime");
        for (JsonElement e : s.profileItems()) {
            String param = e.getAsJsonObject().get("parameter").getAsString();
            if (r.str(param) == null) continue;
            int code = r.integer(param, 0);
            if (s.label(s.profileSetting(param), code) == null) throw new ApiError(2, "不明な値です: " + param);
            m.profile.put(param, code);
        }
        return Res.ok();
    }

    private Res changePass(Req r) {
        Member m = s.auth(r);
        String pass = r.str("pass");
        if (pass == null || pass.length() < 4) throw new ApiError(2, "パスワードは4文字以上で入力してください");
        m.pass = pass;
        return Res.ok();
    }

    /** Push registration: the device's push token and settings; answers the video quality setting. */
    private Res deviceToken(Req r) {
        Member m = s.auth(r);
        for (Map.Entry<String, String> e : r.params.entrySet())
            if (!e.getKey().equals("token")) m.device.put(e.getKey(), e.getValue());
        JsonObject o = new JsonObject();
        o.add("videoQualitySetting", s.seed.get("video_quality"));
        return Res.ok(o);
    }

    private Res informations(Req r) {
        s.auth(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : s.seed.getAsJsonArray("informations")) {
            JsonObject i = e.getAsJsonObject().deepCopy();
            i.addProperty("modifydate", Store.now() - i.remove("days_ago").getAsLong() * 86400);
            out.add(i);
        }
        return Res.ok(out);
    }

    private Res banners(Req r) {
        s.auth(r);
        return Res.ok(s.seed.getAsJsonArray("banners"));
    }

    /** The campaign running now, if any (code 204 when none). */
    private Res event(Req r) {
        s.auth(r);
        long now = Store.now();
        for (JsonElement e : s.seed.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            long start = now - ev.get("start_days_ago").getAsLong() * 86400;
            long end = now + ev.get("end_days_ahead").getAsLong() * 86400;
            if (start <= now && now <= end) {
                JsonObject o = new JsonObject();
                o.addProperty("id", ev.get("id").getAsLong());
                o.addProperty("name", ev.get("name").getAsString());
                o.addProperty("image", ev.get("image").getAsString());
                o.addProperty("link", ev.get("link").getAsString());
                return Res.ok(o);
            }
        }
        throw new ApiError(204, "開催中のイベントはありません");
    }

    /** A push or event tap the app reports: kept in the event log. */
    private Res appEvent(Req r) {
        Member m = s.auth(r);
        JsonObject o = new JsonObject();
        o.addProperty("uid", m.uid);
        o.addProperty("event", r.str("event", ""));
        o.addProperty("date", Store.now());
        s.appEvents.add(o);
        return Res.ok();
    }

    /** Missions keyed by id, each with the member's progress (resultcnt/result) and whether it was taken. */
    private Res missions(Req r) {
        Member m = s.auth(r);
        JsonObject out = new JsonObject();
        for (JsonElement e : s.seed.getAsJsonArray("missions")) {
            JsonObject mi = e.getAsJsonObject().deepCopy();
            long id = mi.get("mission_id").getAsLong();
            int done = s.missionCount(m, mi.remove("counter").getAsString());
            int need = mi.get("cnt").getAsInt();
            boolean taken = m.missionsTaken.contains(id);
            mi.addProperty("resultcnt", Math.min(done, need));
            mi.addProperty("result", done >= need);
            mi.addProperty("status", taken ? 2 : done >= need ? 1 : 0);
            mi.addProperty("nopointget", taken);
            out.add(String.valueOf(id), mi);
        }
        return Res.ok(out);
    }

    private Res takeMission(Req r) {
        Member m = s.auth(r);
        long id = r.num("missionid", -1);
        for (JsonElement e : s.seed.getAsJsonArray("missions")) {
            JsonObject mi = e.getAsJsonObject();
            if (mi.get("mission_id").getAsLong() != id) continue;
            if (m.missionsTaken.contains(id)) throw new ApiError(9, "このミッションのポイントは受け取り済みです");
            if (s.missionCount(m, mi.get("counter").getAsString()) < mi.get("cnt").getAsInt())
                throw new ApiError(1, "ミッションはまだ達成されていません");
            m.missionsTaken.add(id);
            m.point += mi.get("point").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("point", mi.get("point").getAsInt());
            o.addProperty("total", m.point);
            return Res.ok(o);
        }
        throw new ApiError(1, "ミッションが見つかりません");
    }

    // ----- SMS verification (no SMS can be sent: the code is written to the server's log) -----

    private static String normalize(String number) {
        return number == null ? null : number.replaceAll("[^0-9]", "");
    }

    private Res checkPhone(Req r) {
        String number = normalize(r.str("number"));
        if (number == null || number.length() < 10 || number.length() > 11) throw new ApiError(1, "電話番号が正しくありません");
        if (s.verifiedPhones.contains(number)) throw new ApiError(9, "この電話番号は認証済みです");
        return Res.ok();
    }

    private Res sendCode(Req r) {
        checkPhone(r);
        String number = normalize(r.str("number"));
        int code = s.randomDigits(4);
        String authkey = s.randomKey(12);
        JsonObject req = new JsonObject();
        req.addProperty("number", number);
        req.addProperty("code", code);
        req.addProperty("expires", Store.now() + 600);
        s.smsRequests.put(authkey, req);
        ApiServer.log("SMS to " + number + ": verification code " + code);
        JsonObject o = new JsonObject();
        o.addProperty("authkey", authkey);
        return Res.ok(o);
    }

    private Res verifyCode(Req r) {
        JsonObject req = s.smsRequests.get(r.str("authkey", ""));
        if (req == null || req.get("expires").getAsLong() < Store.now()) throw new ApiError(1, "認証コードの有効期限が切れています");
        if (req.get("code").getAsInt() != r.integer("code", -1)) throw new ApiError(2, "認証コードが違います");
        String number = req.get("number").getAsString();
        if (!s.verifiedPhones.add(number)) throw new ApiError(9, "この電話番号は認証済みです");
        s.smsRequests.remove(r.str("authkey"));
        return Res.ok();
    }

    /** Free points: "clogin" takes today's login bonus (code 9 once taken), "sms" the SMS bonus (once per member). */
    private Res freePoints(Req r) {
        Member m = s.auth(r);
        String type = r.str("type", "");
        if (type.equals("sms")) return smsBonus(m);
        if (!type.equals("clogin")) throw new ApiError(1, "不明なボーナスです: " + type);
        if (Store.today().equals(m.bonusTakenOn)) throw new ApiError(9, "本日のログインボーナスは受け取り済みです");
        int day = s.nextBonusDay(m);
        int point = s.bonusPoint(day);
        m.bonusDay = day;
        m.bonusTakenOn = Store.today();
        m.bonusTotal += point;
        m.point += point;
        JsonObject o = new JsonObject();
        o.addProperty("point", point);
        o.addProperty("total", m.point);
        return Res.ok(o);
    }

    private Res smsBonus(Member m) {
        if (m.smsBonusTaken) throw new ApiError(9, "SMS認証ボーナスは受け取り済みです");
        m.smsBonusTaken = true;
        int point = s.seed.get("sms_bonus_point").getAsInt();
        m.point += point;
        JsonObject o = new JsonObject();
        o.addProperty("point", point);
        o.addProperty("total", m.point);
        return Res.ok(o);
    }

    /** Point back: a share of the points used since the last one, once they pass the threshold. */
    private Res pointBack(Req r) {
        Member m = s.auth(r);
        int back = pointBackAmount(m);
        JsonObject o = new JsonObject();
        o.addProperty("status", back > 0 ? 1 : 0);
        o.addProperty("point", back);
        o.addProperty("used", m.spentSincePointback);
        return Res.ok(o);
    }

    private int pointBackAmount(Member m) {
        if (m.spentSincePointback < s.seed.get("pointback_threshold").getAsInt()) return 0;
        return m.spentSincePointback * s.seed.get("pointback_percent").getAsInt() / 100;
    }

    private Res takePointBack(Req r) {
        Member m = s.auth(r);
        int back = pointBackAmount(m);
        if (back == 0) throw new ApiError(9, "ポイントバックの対象ではありません");
        m.point += back;
        m.spentSincePointback = 0;
        JsonObject o = new JsonObject();
        o.addProperty("point", back);
        o.addProperty("total", m.point);
        return Res.ok(o);
    }

    // ----- my pictures (base64 images; pickind 2 = profile picture, 3 = gallery picture) -----

    private List<Picture> picturesOf(Member m) {
        return s.pictures.computeIfAbsent(m.uid, k -> new ArrayList<>());
    }

    private JsonObject pictureJson(Picture p) {
        JsonObject o = new JsonObject();
        o.addProperty("pictures_id", p.id);
        o.addProperty("picname", p.name);
        o.addProperty("modifydate", p.modified);
        o.addProperty("pickind", p.kind);
        return o;
    }

    private Res pictures(Req r) {
        Member m = s.auth(r);
        List<Picture> list = picturesOf(m);
        int limit = r.integer("limit", list.size());
        JsonArray out = new JsonArray();
        for (int i = list.size() - 1; i >= 0 && out.size() < limit; i--) out.add(pictureJson(list.get(i)));
        return list.isEmpty() ? Res.noContent() : Res.ok(out).meta("count", list.size());
    }

    private static byte[] checkImage(String data) {
        if (data == null) throw new ApiError(2, "画像がありません");
        try {
            byte[] bytes = java.util.Base64.getMimeDecoder().decode(data);
            if (bytes.length == 0) throw new ApiError(2, "画像がありません");
            return bytes;
        } catch (IllegalArgumentException e) {
            throw new ApiError(2, "画像の形式が正しくありません");
        }
    }

    private Res addPicture(Req r) {
        Member m = s.auth(r);
        byte[] data = checkImage(r.str("data"));
        Picture p = new Picture();
        p.id = s.newId();
        p.kind = r.integer("pickind", 0);
        p.modified = Store.now();
        p.name = s.keep(r, "member/" + m.uid + "/" + p.id + ".jpg", data);
        picturesOf(m).add(p);
        if (p.kind == 2 || m.picname.isEmpty()) m.picname = p.name;
        JsonObject o = pictureJson(p);
        return Res.ok(o);
    }

    private Picture picture(Member m, String id) {
        for (Picture p : picturesOf(m)) if (String.valueOf(p.id).equals(id)) return p;
        throw new ApiError(4, "画像が見つかりません");
    }

    private Res updatePicture(Req r) {
        Member m = s.auth(r);
        Picture p = picture(m, r.str("picturesid"));
        s.keep(r, "member/" + m.uid + "/" + p.id + ".jpg", checkImage(r.str("data")));
        p.modified = Store.now();
        return Res.ok(pictureJson(p));
    }

    private Res deletePicture(Req r) {
        Member m = s.auth(r);
        List<Picture> gone = new ArrayList<>();
        for (String id : r.str("pictures_id", "").split(",")) gone.add(picture(m, id.trim()));
        picturesOf(m).removeAll(gone);
        for (Picture p : gone)
            if (m.picname.equals(p.name)) {
                List<Picture> rest = picturesOf(m);
                m.picname = rest.isEmpty() ? "" : rest.get(rest.size() - 1).name;
            }
        return Res.ok();
    }
}
