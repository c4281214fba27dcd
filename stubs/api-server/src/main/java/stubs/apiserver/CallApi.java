/*
 * Stand-in for the app's API server: calls. Answers GET/POST/DELETE calls (start and cancel a
 * video or voice call with a performer), POST twilio/notification (health check, duration and
 * disconnect: talk time costs points per started minute and the call ends when they run out),
 * POST twilio/enterroom, POST twilio/error, POST token/twilio, GET calls/settingspoint,
 * calls/talkabletime, calls/function, PUT calls/duration, POST calls/callingpurchase (refused: no
 * card payment can be made here), GET calls/times, POST calls/waiting, GET my/calllogs and the
 * reviews (GET calls/review, calls/reviewstatus, POST calls/review), all from the Store.
 * No media flows: the tokens handed out only name the call's room and document. Each call started
 * here (POST calls, POST twilio/enterroom, a performer's call) gets its document in the calls' Sync
 * service as the host joined it (ApiServer.joinSync); a write there or a notification that ends the
 * call (CallDuration Successful or Failure, Disconnect) ends and charges it.
 */
package stubs.apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.apiserver.ApiServer.ApiError;
import stubs.apiserver.ApiServer.Handler;
import stubs.apiserver.ApiServer.Req;
import stubs.apiserver.ApiServer.Res;
import stubs.apiserver.Store.Call;
import stubs.apiserver.Store.Member;
import stubs.apiserver.Store.Message;
import stubs.apiserver.Store.Review;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CallApi implements Handler {

    private final Store s;

    CallApi(Store s) {
        this.s = s;
    }

    @Override
    public Res handle(Req r) {
        switch (r.method + " " + r.path) {
            case "GET calls": return service(r);
            case "POST calls": return startCall(r);
            case "DELETE calls": return cancelCall(r);
            case "POST twilio/notification": return notification(r);
            case "POST twilio/enterroom": return enterRoom(r);
            case "POST twilio/error": return twilioError(r);
            case "POST token/twilio": return twilioToken(r);
            case "GET calls/settingspoint": return settingsPoint(r);
            case "GET calls/talkabletime": return talkableTime(r);
            case "GET calls/function": return function(r);
            case "PUT calls/duration": return duration(r);
            case "POST calls/callingpurchase": return callingPurchase(r);
            case "GET calls/times": return times(r);
            case "POST calls/waiting": return waiting(r);
            case "GET my/calllogs": return callLogs(r);
            case "GET calls/reviewstatus": return reviewStatus(r);
            case "POST calls/review": return postReview(r);
            case "GET calls/review": return reviews(r);
            default: return null;
        }
    }

    /** Points per started minute: kind 1 = video, 2 = voice. */
    private int perMinute(int kind) {
        return s.price(kind == 1 ? "video_call_per_minute" : "voice_call_per_minute");
    }

    private Call active(long male, long female) {
        for (Call c : s.calls)
            if (c.male == male && c.female == female && (c.status.equals("calling") || c.status.equals("talking"))) return c;
        return null;
    }

    private boolean busy(Member f) {
        for (Call c : s.calls) if (c.female == f.uid && c.status.equals("talking")) return true;
        return false;
    }

    /** Checks a call may start: she takes that kind of call, is free, not blocked, and the member can pay a minute. */
    private Member checkCallable(Member me, long uid, int kind) {
        Member f = s.performer(uid);
        if (me.blocks.contains(f.uid)) throw new ApiError(5, "ブロック中の相手には発信できません");
        if ((kind == 1 ? f.video : f.voice) != 1) throw new ApiError(6, f.handle + "さんは現在" + (kind == 1 ? "ビデオ" : "音声") + "通話を受け付けていません");
        if (busy(f)) throw new ApiError(7, f.handle + "さんは通話中です");
        if (me.point < perMinute(kind)) throw new ApiError(2, "ポイントが不足しています（1分" + perMinute(kind) + "pt）");
        return f;
    }

    private Res service(Req r) {
        Member me = s.auth(r);
        checkCallable(me, r.num("uid", -1), r.integer("callingkind", 1));
        JsonObject o = new JsonObject();
        o.addProperty("service", 1);
        return Res.ok(o);
    }

    private Call newCall(Member me, Member f, int kind) {
        Call c = new Call();
        c.id = s.newId();
        c.male = me.uid;
        c.female = f.uid;
        c.kind = kind;
        c.start = Store.now();
        c.document = "call_" + c.id;
        c.documentSid = ApiServer.syncDocument(c.document);
        s.calls.add(c);
        return c;
    }

    private Res startCall(Req r) {
        Member me = s.auth(r);
        int kind = r.integer("callingkind", 1);
        Member f = checkCallable(me, r.num("uid", -1), kind);
        Call old = active(me.uid, f.uid);
        if (old != null) end(old, "canceled");
        Call c = newCall(me, f, kind);
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", "twilio-" + s.randomKey(16) + "-" + c.document);
        o.addProperty("connectable", "1");
        o.addProperty("review_status", reviewable(me.uid, f.uid) != null ? "1" : "0");
        o.addProperty("documentName", c.document);
        return Res.ok(o);
    }

    private Res cancelCall(Req r) {
        Member me = s.auth(r);
        Call c = active(me.uid, r.num("uid", -1));
        if (c == null) throw new ApiError(4, "通話がありません");
        end(c, "canceled");
        return Res.ok();
    }

    private Call byDocument(String document, Member me) {
        for (Call c : s.calls) if (c.document.equals(document) && c.male == me.uid) return c;
        throw new ApiError(4, "通話が見つかりません");
    }

    /**
     * Charges the call up to `seconds` of talk (per started minute). When the member can't pay
     * the next minute the call ends at the paid time; returns false then.
     */
    private boolean charge(Call c, int seconds) {
        Member me = s.members.get(c.male);
        int due = (Math.max(c.seconds, seconds) + 59) / 60 * perMinute(c.kind) - c.charged;
        if (due > 0 && me.point < due) {
            c.seconds = Math.min(seconds, c.charged / perMinute(c.kind) * 60);
            end(c, "no_points");
            return false;
        }
        c.seconds = Math.max(c.seconds, seconds);
        if (due > 0) {
            s.spend(me, due, "通話");
            c.charged += due;
        }
        return true;
    }

    /** Ends a call and writes its system message into the talk room (roomSid = the call's document). */
    private void end(Call c, String status) {
        if (c.status.equals("ended") || c.status.equals("canceled") || c.status.equals("no_points")) return;
        c.status = c.seconds > 0 || status.equals("no_points") ? status : "canceled";
        c.end = Store.now();
        Message m = new Message();
        m.id = "m" + s.newId();
        m.from = c.incoming ? c.female : c.male;
        m.to = c.incoming ? c.male : c.female;
        m.date = c.end;
        m.read = true;
        m.system = 1;
        m.systemType = c.kind;
        m.roomSid = c.document;
        m.text = (c.kind == 1 ? "ビデオ通話" : "音声通話") + (c.seconds > 0
                ? String.format(" %02d:%02d", c.seconds / 60, c.seconds % 60) : " キャンセル");
        s.messages.add(m);
    }

    /** resource HealthCheck (value = talk seconds while talking), CallDuration (value = seconds) or Disconnect. */
    private Res notification(Req r) {
        Member me = s.auth(r);
        Call c = byDocument(r.str("documentname", ""), me);
        String resource = r.str("resource", "");
        JsonObject o = new JsonObject();
        o.addProperty("message", "");
        boolean live = c.status.equals("calling") || c.status.equals("talking");
        if (ends(c, resource, r.str("event", ""), r.integer("value", -1))) {
            live = false;
        } else if (live) {
            int value = r.integer("value", -1);
            if (value > 0 || resource.equals("CallDuration")) c.status = "talking";
            if (value > 0 && !charge(c, value)) {
                o.addProperty("message", "ポイントが不足したため通話を終了しました");
                live = false;
            }
        }
        o.addProperty("result", live ? 1 : 0);
        return Res.ok(o);
    }

    /**
     * A change of a call's Sync document. The end of the call (CallDuration Successful with its
     * seconds, Failure, Disconnect) ends and charges it.
     */
    void documentChanged(String document, String resource, String event, int value) {
        for (Call c : s.calls) if (c.document.equals(document)) ends(c, resource, event, value);
    }

    /** Ends (and charges) a call when the app tells its end; returns whether it did. */
    private boolean ends(Call c, String resource, String event, int value) {
        if (!resource.equals("Disconnect") && !event.equals("Successful") && !event.equals("Failure")) return false;
        if (event.equals("Successful") && (c.status.equals("calling") || c.status.equals("talking"))) charge(c, value);
        end(c, "ended");
        return true;
    }

    /**
     * A performer calls the member: starts the call and answers the data of the push the server
     * sends the member's device (a Twilio Voice call invite, or the video call's keys).
     */
    Map<String, String> callMember(long performer, long member, int kind) {
        Member f = s.performer(performer), me = s.members.get(member);
        Call c = newCall(me, f, kind);
        c.incoming = true;
        String accessToken = "twilio-" + s.randomKey(16) + "-" + c.document;
        Map<String, String> push = new LinkedHashMap<>();
        if (kind == 1) {
            push.put("room_name", c.document);
            push.put("uid", String.valueOf(me.uid));
            push.put("auid", String.valueOf(f.uid));
            push.put("callType", String.valueOf(kind));
            push.put("accessToken", accessToken);
            push.put("webToken", me.token);
            push.put("handle", f.handle);
            push.put("documentName", c.document);
        } else {
            push.put("twi_message_type", "twilio.voice.call");
            push.put("twi_call_sid", "CA" + s.randomKey(16));
            push.put("twi_from", "client:" + f.uid);
            push.put("twi_params", "accessToken=" + enc(accessToken) + "&webToken=" + enc(me.token)
                    + "&documentName=" + enc(c.document) + "&NickName=" + enc(enc(f.handle)));
        }
        return push;
    }

    /** A performer invites the member into her room: the talk room's system message of kind 500; answers its room sid. */
    String inviteToRoom(long performer, long member) {
        Member f = s.performer(performer);
        Message m = new Message();
        m.id = "m" + s.newId();
        m.from = f.uid;
        m.to = member;
        m.date = Store.now();
        m.system = 1;
        m.systemType = 500;
        m.roomSid = "RM" + s.randomKey(16);
        m.text = f.handle + "さんがビデオ通話ルームに招待しています。タップして入室してください";
        s.messages.add(m);
        return m.roomSid;
    }

    /** Entering the room of a call message or of her invitation: starts a new call to her and answers the enter_room intent. */
    private Res enterRoom(Req r) {
        Member me = s.auth(r);
        String roomSid = r.str("room_sid", "");
        Message room = null;
        for (Message m : s.messages) if (m.roomSid.equals(roomSid) && (m.from == me.uid || m.to == me.uid)) room = m;
        if (room == null) throw new ApiError(4, "ルームが見つかりません");
        int kind = r.integer("callingkind", 1);
        Member f = checkCallable(me, r.num("target_userid", room.from == me.uid ? room.to : room.from), kind);
        Call c = newCall(me, f, kind);
        String intent = "fatey://enter_room?access_token=" + enc(me.token) + "&site_destinction=app&user_id=" + me.uid
                + "&gender=m&call_kind=" + kind + "&target_user_id=" + f.uid + "&handle=" + enc(f.handle)
                + "&room_name=" + enc(c.document) + "&twilio_access_token=" + enc("twilio-" + s.randomKey(16) + "-" + c.document)
                + "&document_name=" + enc(c.document) + "&document_sid=" + enc(c.documentSid);
        JsonObject o = new JsonObject();
        o.addProperty("intent", intent);
        return Res.ok(o);
    }

    private static String enc(String v) {
        return URLEncoder.encode(v == null ? "" : v, StandardCharsets.UTF_8);
    }

    private Res twilioError(Req r) {
        ApiServer.log("twilio error: " + r.params);
        return Res.ok();
    }

    private Res twilioToken(Req r) {
        Member me = s.auth(r);
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", "twilio-voice-" + me.uid + "-" + s.randomKey(16));
        return Res.ok(o);
    }

    private Res settingsPoint(Req r) {
        Member me = s.auth(r);
        int per = perMinute(r.integer("callingkind", 1));
        JsonObject o = new JsonObject();
        JsonObject method = new JsonObject();
        method.addProperty("w", r.str("payway", "w"));
        o.add("method", method);
        JsonObject left = minutes(me, r.integer("callingkind", 1));
        o.add("minutes", left.get("minutes"));
        o.add("seconds", left.get("seconds"));
        JsonObject amount = new JsonObject();
        for (JsonElement e : s.seed.getAsJsonObject("point_tiers").getAsJsonArray("w")) {
            JsonObject t = e.getAsJsonObject();
            int total = t.get("basepoint").getAsInt() + t.get("servicepoint").getAsInt();
            int money = t.get("payMoney").getAsInt();
            JsonObject tier = new JsonObject();
            tier.addProperty("itemid", t.get("itemid").getAsString());
            tier.addProperty("totalpoint", total);
            tier.addProperty("basepoint", t.get("basepoint").getAsInt());
            tier.addProperty("servicepoint", t.get("servicepoint").getAsInt());
            tier.addProperty("payMoney", money);
            tier.addProperty("recomMoney", money);
            tier.addProperty("minutes", total / per);
            tier.addProperty("withoutTaxMoney", money * 10 / 11);
            amount.add(String.valueOf(money), tier);
        }
        o.add("amount", amount);
        return Res.ok(o);
    }

    private JsonObject minutes(Member me, int kind) {
        int per = perMinute(kind);
        JsonObject o = new JsonObject();
        o.addProperty("minutes", me.point / per);
        o.addProperty("seconds", me.point * 60 / per % 60);
        o.addProperty("callableseconds", me.point * 60 / per);
        return o;
    }

    private Res talkableTime(Req r) {
        Member me = s.auth(r);
        return Res.ok(minutes(me, r.integer("callingkind", 1)));
    }

    private Res function(Req r) {
        s.auth(r);
        Member f = s.performer(r.num("uid", -1));
        JsonObject o = s.callStatus(f);
        o.addProperty("busy", busy(f) ? 1 : 0);
        return Res.ok(o);
    }

    /** The talk seconds `point` points buy for a call kind (type). */
    private Res duration(Req r) {
        s.auth(r);
        JsonObject o = new JsonObject();
        o.addProperty("seconds", r.integer("point", 0) * 60 / perMinute(r.integer("type", 1)));
        return Res.ok(o);
    }

    /** A card payment during a call: there is no card on file and no payment service here, so it is refused. */
    private Res callingPurchase(Req r) {
        s.auth(r);
        throw new ApiError(3, "クレジットカードが登録されていないため購入できません");
    }

    private Res times(Req r) {
        Member me = s.auth(r);
        JsonObject o = new JsonObject();
        o.addProperty("voice", me.waitingKind == 2 || me.waitingKind == 3 ? 1 : 0);
        o.addProperty("tvphone", me.waitingKind == 1 || me.waitingKind == 3 ? 1 : 0);
        o.addProperty("appeal", me.appeal);
        o.addProperty("taikicomment", me.waitingComment);
        JsonObject am = new JsonObject(), pm = new JsonObject();
        for (JsonElement h : s.seed.getAsJsonArray("call_times")) {
            am.addProperty(h.getAsString(), me.am.getOrDefault(h.getAsString(), true));
            pm.addProperty(h.getAsString(), me.pm.getOrDefault(h.getAsString(), true));
        }
        o.add("am", am);
        o.add("pm", pm);
        return Res.ok(o);
    }

    /** runflg "wait" with waitingkind 1 video / 2 voice / 3 both, logout = minutes to wait; "logout" stops waiting. */
    private Res waiting(Req r) {
        Member me = s.auth(r);
        boolean wait = "wait".equals(r.str("runflg"));
        int kind = r.integer("waitingkind", 0);
        if (wait && (kind < 1 || kind > 3)) throw new ApiError(2, "受け付ける通話を選んでください");
        String comment = r.str("taikicomment", "");
        if (wait && comment.trim().isEmpty()) throw new ApiError(2, "待機コメントを入力してください");
        me.waitingKind = wait ? kind : 0;
        me.voice = wait && (kind & 2) != 0 ? 1 : 0;
        me.video = wait && (kind & 1) != 0 ? 1 : 0;
        me.waitingComment = comment;
        me.appeal = wait ? r.integer("logout", 0) : null;
        return Res.ok();
    }

    private static String endStatus(Call c) {
        switch (c.status) {
            case "ended": return "通話終了";
            case "no_points": return "ポイント不足で終了";
            case "canceled": return "キャンセル";
            default: return "通話中";
        }
    }

    /** callway 1 = calls I made, 2 = calls I received. */
    private Res callLogs(Req r) {
        Member me = s.auth(r);
        boolean outgoing = r.integer("callway", 1) == 1;
        List<JsonObject> all = new ArrayList<>();
        for (int i = s.calls.size() - 1; i >= 0; i--) {
            Call c = s.calls.get(i);
            if (c.incoming == outgoing || c.male != me.uid) continue;
            JsonObject o = new JsonObject();
            o.addProperty("date", c.start);
            o.addProperty("end_status_str", endStatus(c));
            o.addProperty("seconds", c.seconds);
            o.addProperty("kind", c.kind);
            o.add("profile", s.memberJson(s.members.get(c.female), me));
            all.add(o);
        }
        return all.isEmpty() ? Res.noContent() : Res.page(all, r);
    }

    /** The latest ended video call with her of 15 s or more that has no review yet. */
    private Call reviewable(long male, long female) {
        for (int i = s.calls.size() - 1; i >= 0; i--) {
            Call c = s.calls.get(i);
            if (c.male != male || c.female != female || c.kind != 1 || c.seconds < 15 || c.end == 0) continue;
            for (Review rv : s.reviews) if (rv.callId == c.id) return null;
            return c;
        }
        return null;
    }

    /** status 1 = a call to review, 2 = nothing to review. */
    private Res reviewStatus(Req r) {
        Member me = s.auth(r);
        JsonObject o = new JsonObject();
        o.addProperty("status", reviewable(me.uid, r.num("uid", -1)) != null ? 1 : 2);
        return Res.ok(o);
    }

    private Res postReview(Req r) {
        Member me = s.auth(r);
        Call c = reviewable(me.uid, r.num("uid", -1));
        if (c == null) throw new ApiError(1, "レビューできる通話がありません");
        int rank = r.integer("rank", 0);
        if (rank < 1 || rank > 5) throw new ApiError(2, "評価を選んでください");
        Review rv = new Review();
        rv.id = s.newId();
        rv.callId = c.id;
        rv.reviewer = me.uid;
        rv.target = c.female;
        rv.rank = rank;
        rv.text = r.str("rvtext", "");
        rv.date = Store.now();
        s.reviews.add(rv);
        return Res.ok();
    }

    /**
     * All reviews of a performer, newest first (the app always asks with category 1 and sorts them into its
     * tabs itself), each with its category: 1 = good (rank 1), 2 = normal (2), 3 = bad (3-5).
     */
    private Res reviews(Req r) {
        Member me = s.auth(r);
        long uid = r.num("uid", -1);
        List<JsonObject> all = new ArrayList<>();
        for (int i = s.reviews.size() - 1; i >= 0; i--) {
            Review rv = s.reviews.get(i);
            int cat = rv.rank == 1 ? 1 : rv.rank == 2 ? 2 : 3;
            if (rv.target != uid) continue;
            JsonObject o = new JsonObject();
            o.addProperty("reviewid", rv.id);
            o.addProperty("rank", rv.rank);
            o.addProperty("rvtext", rv.text);
            o.addProperty("rvflag", rv.reviewer == me.uid ? 1 : 0);
            o.addProperty("rvdate", rv.date);
            o.addProperty("clogid", String.valueOf(rv.callId));
            o.addProperty("category", cat);
            Member who = s.members.get(rv.reviewer);
            JsonObject reviewer = new JsonObject();
            reviewer.addProperty("uid", who.uid);
            reviewer.addProperty("handle", who.handle);
            reviewer.addProperty("picname", who.picname);
            reviewer.addProperty("age", who.age());
            o.add("reviewer", reviewer);
            all.add(o);
        }
        return Res.page(all, r);
    }
}
