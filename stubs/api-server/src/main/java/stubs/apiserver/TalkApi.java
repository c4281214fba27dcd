/*
 * Stand-in for the app's API server: talk rooms. Answers GET rooms (one room per performer the
 * member talked with, filtered as the talk tabs ask), GET rooms/messages (read by the app as raw
 * JSON: newest first, code 204 when a room is empty), POST rooms/messages (a message costs points;
 * code 901 when they are short), POST rooms/attachments (a base64 file, kept and served from this
 * server), GET rooms/attachments
 * (opening a performer's file costs points once) and PUT rooms/messagesalreadyread, all from the
 * in-memory Store.
 */
package stubs.apiserver;

import com.google.gson.JsonObject;
import stubs.apiserver.ApiServer.ApiError;
import stubs.apiserver.ApiServer.Handler;
import stubs.apiserver.ApiServer.Req;
import stubs.apiserver.ApiServer.Res;
import stubs.apiserver.Store.Attachment;
import stubs.apiserver.Store.Member;
import stubs.apiserver.Store.Message;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TalkApi implements Handler {

    static final int MAX_FILE_BYTES = 20 * 1024 * 1024;

    private final Store s;

    TalkApi(Store s) {
        this.s = s;
    }

    @Override
    public Res handle(Req r) {
        switch (r.method + " " + r.path) {
            case "GET rooms": return rooms(r);
            case "GET rooms/messages": return messages(r);
            case "POST rooms/messages": return send(r);
            case "POST rooms/attachments": return upload(r);
            case "GET rooms/attachments": return open(r);
            case "PUT rooms/messagesalreadyread": return readAll(r);
            default: return null;
        }
    }

    private static long partner(Message m, long me) {
        return m.from == me ? m.to : m.from;
    }

    private JsonObject messageJson(Message m, Member me) {
        JsonObject o = new JsonObject();
        o.addProperty("message_id", m.id);
        o.addProperty("mes_kind", m.kind);
        o.addProperty("message", m.text);
        o.addProperty("pkind", m.from == me.uid ? 3 : 4);
        o.addProperty("senddate", m.date);
        if (m.attachment != null) {
            JsonObject a = new JsonObject();
            a.addProperty("thumnail", thumbnail(m.attachment));
            a.addProperty("point", m.from == me.uid || m.attachment.openedBy.contains(me.uid) ? 0 : m.attachment.point);
            if (m.attachment.duration != null) a.addProperty("duration", String.valueOf(m.attachment.duration));
            o.add("attachment", a);
        }
        o.addProperty("system", m.system);
        o.addProperty("systemType", m.systemType);
        o.addProperty("roomSid", m.roomSid);
        return o;
    }

    /** A picture is its own thumbnail; a movie's (no frame is taken from it) is not kept. */
    private static String thumbnail(Attachment a) {
        return a.kind == 301 ? a.name.replace(".mp4", "_thumb.jpg") : a.name;
    }

    /** Rooms: the last message with each partner. read_reply=0 unread only, sent=1 waiting for her reply, is_favorite=1 favorites, pin = pinned uids first. */
    private Res rooms(Req r) {
        Member me = s.auth(r);
        Map<Long, Message> last = new LinkedHashMap<>();
        for (int i = s.messages.size() - 1; i >= 0; i--) {
            Message m = s.messages.get(i);
            if (m.from == me.uid || m.to == me.uid) last.putIfAbsent(partner(m, me.uid), m);
        }
        List<String> pins = List.of(r.str("pin", "").split(","));
        List<JsonObject> pinned = new ArrayList<>(), rest = new ArrayList<>();
        int unreadFavorite = 0, unreadMessages = 0, unreadSent = 0;
        for (Map.Entry<Long, Message> e : last.entrySet()) {
            Member other = s.members.get(e.getKey());
            Message m = e.getValue();
            int unread = s.unreadFrom(me.uid, other.uid);
            boolean waiting = m.from == me.uid;
            boolean favorite = me.favorites.contains(other.uid);
            if (unread > 0) unreadMessages++;
            if (unread > 0 && favorite) unreadFavorite++;
            if (waiting) unreadSent++;
            if (r.str("read_reply") != null && unread == 0) continue;
            if (r.integer("sent", 0) == 1 && !waiting) continue;
            if (r.integer("is_favorite", 0) == 1 && !favorite) continue;
            JsonObject o = new JsonObject();
            o.addProperty("uid", other.uid);
            o.addProperty("gender", other.gender);
            o.addProperty("read_reply", unread > 0 ? 0 : 1);
            o.addProperty("message", m.attachment != null && m.text.trim().isEmpty() ? (m.kind == 301 ? "動画" : "画像") : m.text);
            boolean pin = pins.contains(String.valueOf(other.uid));
            o.addProperty("pinned", pin ? 1 : 0);
            o.addProperty("pkind", m.from == me.uid ? 3 : 4);
            o.addProperty("senddate", m.date);
            o.addProperty("read_reply_num", unread);
            o.add("profile", s.memberJson(other, me));
            (pin ? pinned : rest).add(o);
        }
        pinned.addAll(rest);
        return Res.page(pinned, r).meta("unread_favorite", unreadFavorite)
                .meta("unread_messages", unreadMessages).meta("unread_sent", unreadSent);
    }

    /** The messages with a performer, newest first; reading them marks hers as read. */
    private Res messages(Req r) {
        Member me = s.auth(r);
        long uid = r.num("uid", -1);
        List<JsonObject> all = new ArrayList<>();
        for (int i = s.messages.size() - 1; i >= 0; i--) {
            Message m = s.messages.get(i);
            if ((m.from == me.uid && m.to == uid) || (m.from == uid && m.to == me.uid)) {
                all.add(messageJson(m, me));
                if (m.to == me.uid) m.read = true;
            }
        }
        Res page = Res.page(all, r);
        if (page.data.getAsJsonArray().size() == 0) throw new ApiError(204, "メッセージはありません");
        return page;
    }

    /** A text message, or a file message when attachid names an unsent upload of the member. */
    private Res send(Req r) {
        Member me = s.auth(r);
        Member f = s.performer(r.num("uid", -1));
        if (me.blocks.contains(f.uid)) throw new ApiError(900, "ブロック中の相手にはメッセージを送れません");
        Attachment a = s.attachments.get(r.num("attachid", 0));
        if (a != null && (a.owner != me.uid || used(a))) a = null;
        String text = r.params.getOrDefault("message", "");
        if (a == null && text.trim().isEmpty()) throw new ApiError(2, "メッセージを入力してください");
        s.spend(me, s.price(a == null ? "message" : "message_attachment"), "メッセージ", 901);
        Message m = new Message();
        m.id = "m" + s.newId();
        m.from = me.uid;
        m.to = f.uid;
        m.date = Store.now();
        m.text = text;
        m.attachment = a;
        m.kind = a == null ? 1 : a.kind;
        s.messages.add(m);
        JsonObject o = new JsonObject();
        o.addProperty("message_id", m.id);
        o.addProperty("point", me.point);
        return Res.ok(o);
    }

    private boolean used(Attachment a) {
        for (Message m : s.messages) if (m.attachment == a) return true;
        return false;
    }

    /** integer 1 = photo (mes_kind 201), 2 = movie (301); file = base64. Code 413 when too large. */
    private Res upload(Req r) {
        Member me = s.auth(r);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(r.str("file", ""));
        } catch (IllegalArgumentException e) {
            throw new ApiError(2, "ファイルの形式が正しくありません");
        }
        if (bytes.length == 0) throw new ApiError(2, "ファイルがありません");
        if (bytes.length > MAX_FILE_BYTES) throw new ApiError(413, "ファイルが大きすぎます");
        Attachment a = new Attachment();
        a.id = s.newId();
        a.owner = me.uid;
        a.kind = r.integer("integer", 1) == 2 ? 301 : 201;
        a.name = s.keep(r, "talk/" + a.id + (a.kind == 301 ? ".mp4" : ".jpg"), bytes);
        a.point = s.price("attachment_view");
        s.attachments.put(a.id, a);
        JsonObject o = new JsonObject();
        o.addProperty("attachid", String.valueOf(a.id));
        return Res.ok(o);
    }

    /** Opens the file of a message: free for the sender, paid once by the receiver. */
    private Res open(Req r) {
        Member me = s.auth(r);
        String id = r.str("message_id", "");
        for (Message m : s.messages) {
            if (!m.id.equals(id) || m.attachment == null || (m.from != me.uid && m.to != me.uid)) continue;
            Attachment a = m.attachment;
            if (m.from != me.uid && a.openedBy.add(me.uid)) {
                try {
                    s.spend(me, a.point, "添付ファイル", 901);
                } catch (ApiError e) {
                    a.openedBy.remove(me.uid);
                    throw e;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("picname", a.name);
            o.addProperty("thumnail", thumbnail(a));
            o.addProperty("mes_kind", m.kind);
            o.addProperty("senddate", m.date);
            return Res.ok(o);
        }
        throw new ApiError(4, "添付ファイルが見つかりません");
    }

    private Res readAll(Req r) {
        Member me = s.auth(r);
        int n = 0;
        for (Message m : s.messages)
            if (m.to == me.uid && !m.read) {
                m.read = true;
                n++;
            }
        if (n == 0) throw new ApiError(204, "未読メッセージはありません");
        JsonObject o = new JsonObject();
        o.addProperty("read", n);
        return Res.ok(o);
    }
}
