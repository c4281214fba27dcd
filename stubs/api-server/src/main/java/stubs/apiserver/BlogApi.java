/*
 * Stand-in for the app's API server: blogs, status posts and likes. Answers GET blogs (all, one
 * performer's, followed performers' or my own), GET blogs/articles (also without a token, as the
 * app asks), POST blogs (multipart: token, title, body, category, file: the picture kept and served
 * from this server; published at once, status number 3), DELETE blogs, PUT blogs/trackers (a view),
 * GET/POST blogs/comment
 * (commenting on someone else's blog costs points), POST/DELETE/GET like and GET/POST/DELETE
 * bbs/message (my status posts), all from the in-memory Store.
 */
package stubs.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubs.apiserver.ApiServer.ApiError;
import stubs.apiserver.ApiServer.Handler;
import stubs.apiserver.ApiServer.Req;
import stubs.apiserver.ApiServer.Res;
import stubs.apiserver.Store.Blog;
import stubs.apiserver.Store.Comment;
import stubs.apiserver.Store.Like;
import stubs.apiserver.Store.Member;
import stubs.apiserver.Store.Post;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class BlogApi implements Handler {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(Store.ZONE);

    private final Store s;

    BlogApi(Store s) {
        this.s = s;
    }

    @Override
    public Res handle(Req r) {
        switch (r.method + " " + r.path) {
            case "GET blogs": return blogs(r);
            case "GET blogs/articles": return article(r);
            case "POST blogs": return postBlog(r);
            case "DELETE blogs": return deleteBlog(r);
            case "PUT blogs/trackers": return view(r);
            case "GET blogs/comment": return comments(r);
            case "POST blogs/comment": return comment(r);
            case "POST like": return like(r);
            case "DELETE like": return unlike(r);
            case "GET like": return likers(r);
            case "GET bbs/message": return myPosts(r);
            case "POST bbs/message": return post(r);
            case "DELETE bbs/message": return deletePost(r);
            default: return null;
        }
    }

    private boolean liked(int act, long gid, long uid) {
        for (Like l : s.likes) if (l.act == act && l.gid == gid && l.liker == uid) return true;
        return false;
    }

    private List<Member> likersOf(int act, long gid) {
        List<Member> list = new ArrayList<>();
        for (Like l : s.likes) if (l.act == act && l.gid == gid) list.add(s.members.get(l.liker));
        return list;
    }

    private JsonObject commentJson(Comment c) {
        Member who = s.members.get(c.uid);
        JsonObject o = new JsonObject();
        o.addProperty("uid", who.uid);
        o.addProperty("gender", who.gender);
        o.addProperty("billing", who.money > 0 ? 1 : 0);
        o.addProperty("commenttext", c.text);
        o.addProperty("commentdate", c.date);
        JsonObject user = new JsonObject();
        user.addProperty("uid", who.uid);
        user.addProperty("gender", who.gender);
        user.addProperty("handle", who.handle);
        user.addProperty("picname", who.picname);
        user.addProperty("age", who.age());
        user.addProperty("region", s.label("region", who.region));
        o.add("user", user);
        return o;
    }

    /** viewer: null when asked without a token (GET blogs/articles). */
    private JsonObject blogJson(Blog b, Member viewer) {
        long me = viewer == null ? 0 : viewer.uid;
        JsonObject o = new JsonObject();
        o.addProperty("blog_id", b.id);
        o.addProperty("title", b.title);
        o.addProperty("body", b.body);
        o.addProperty("writedate", b.date);
        o.addProperty("entrydate", b.date);
        o.addProperty("image", b.images.isEmpty() ? "" : b.images.get(0));
        o.add("user", s.memberJson(s.members.get(b.uid), viewer));
        List<Member> likers = likersOf(Store.BLOG_LIKE, b.id);
        o.addProperty("like", likers.size());
        o.addProperty("is_liked", liked(Store.BLOG_LIKE, b.id, me) ? 1 : 0);
        JsonArray likeUsers = new JsonArray();
        for (Member m : likers) likeUsers.add(s.memberJson(m, viewer));
        o.add("like_user", likeUsers);
        o.addProperty("category", b.category);
        JsonArray comments = new JsonArray();
        int unread = 0;
        for (Comment c : s.comments)
            if (c.blogId == b.id) {
                comments.add(commentJson(c));
                if (!c.read && c.uid != b.uid) unread++;
            }
        o.add("comments", comments);
        o.addProperty("comment_noread", b.uid == me ? unread : 0);
        o.addProperty("status", "公開中");
        o.addProperty("status_number", 3);
        o.addProperty("view", b.viewers.size());
        o.addProperty("check", b.viewers.contains(me) ? "既読" : "未読");
        o.addProperty("check_number", b.viewers.contains(me) ? 1 : 0);
        return o;
    }

    /** uid = one author's blogs (0 = all), kind 2 = followed performers only, kind 3 = my own. */
    private Res blogs(Req r) {
        Member me = s.auth(r);
        long uid = r.num("uid", 0);
        int kind = r.integer("kind", 0);
        List<JsonObject> all = new ArrayList<>();
        for (int i = s.blogs.size() - 1; i >= 0; i--) {
            Blog b = s.blogs.get(i);
            Member author = s.members.get(b.uid);
            boolean mine = b.uid == me.uid && (kind == 3 || uid == me.uid);
            if (kind == 3 ? !mine : author.isMale() && !mine) continue;
            if (uid != 0 && b.uid != uid) continue;
            if (kind == 2 && !me.favorites.contains(b.uid)) continue;
            if (me.blocks.contains(b.uid) || (author.adultOnly && r.integer("adult", 0) != 0)) continue;
            all.add(blogJson(b, me));
        }
        return all.isEmpty() ? Res.noContent() : Res.page(all, r);
    }

    private Blog blog(Req r) {
        Blog b = s.blog(r.num("blog_id", -1));
        if (b == null) throw new ApiError(4, "ブログが見つかりません");
        return b;
    }

    /** The app asks for an article without a token. */
    private Res article(Req r) {
        Member me = s.optionalAuth(r);
        return Res.ok(blogJson(blog(r), me));
    }

    private Res postBlog(Req r) {
        Member me = s.auth(r);
        String title = r.str("title"), body = r.str("body");
        if (title == null || body == null || body.trim().isEmpty()) throw new ApiError(2, "タイトルと本文を入力してください");
        Blog b = new Blog();
        b.id = s.newId();
        b.uid = me.uid;
        b.title = title.trim();
        b.body = body;
        b.category = r.str("category", "");
        b.date = Store.now();
        if (r.files.containsKey("file") && r.files.get("file").length > 0)
            b.images.add(s.keep(r, "blog/" + b.id + ".jpg", r.files.get("file")));
        s.blogs.add(b);
        JsonObject o = new JsonObject();
        o.addProperty("blog_id", b.id);
        return Res.ok(o);
    }

    private Res deleteBlog(Req r) {
        Member me = s.auth(r);
        Blog b = blog(r);
        if (b.uid != me.uid) throw new ApiError(4, "自分のブログではありません");
        s.blogs.remove(b);
        s.comments.removeIf(c -> c.blogId == b.id);
        s.likes.removeIf(l -> l.act == Store.BLOG_LIKE && l.gid == b.id);
        return Res.ok();
    }

    private Res view(Req r) {
        Member me = s.auth(r);
        Blog b = blog(r);
        b.viewers.add(me.uid);
        JsonObject o = new JsonObject();
        o.addProperty("view", b.viewers.size());
        return Res.ok(o);
    }

    /** Oldest first; the author reading them marks them read. */
    private Res comments(Req r) {
        Member me = s.auth(r);
        Blog b = blog(r);
        List<JsonObject> all = new ArrayList<>();
        for (Comment c : s.comments)
            if (c.blogId == b.id) {
                all.add(commentJson(c));
                if (b.uid == me.uid) c.read = true;
            }
        return Res.page(all, r);
    }

    private Res comment(Req r) {
        Member me = s.auth(r);
        Blog b = blog(r);
        String text = r.str("text");
        if (text == null || text.trim().isEmpty()) throw new ApiError(2, "コメントを入力してください");
        if (b.uid != me.uid) s.spend(me, s.price("blog_comment"), "ブログコメント");
        Comment c = new Comment();
        c.id = s.newId();
        c.blogId = b.id;
        c.uid = me.uid;
        c.text = text.trim();
        c.date = Store.now();
        s.comments.add(c);
        JsonObject o = new JsonObject();
        o.addProperty("point", me.point);
        return Res.ok(o);
    }

    /** act 4 = a status post, 56 = a blog, 29 = a video; gid = the item, uid = its author. */
    private Res like(Req r) {
        Member me = s.auth(r);
        int act = r.integer("act", 0);
        long gid = r.num("gid", -1);
        long owner = ownerOf(act, gid);
        if (liked(act, gid, me.uid)) throw new ApiError(9, "いいね済みです");
        Like l = new Like();
        l.act = act;
        l.gid = gid;
        l.owner = owner;
        l.liker = me.uid;
        l.date = Store.now();
        s.likes.add(l);
        JsonObject o = new JsonObject();
        o.addProperty("like", likersOf(act, gid).size());
        return Res.ok(o);
    }

    private long ownerOf(int act, long gid) {
        if (act == Store.BLOG_LIKE) {
            Blog b = s.blog(gid);
            if (b != null) return b.uid;
        } else if (act == Store.STATUS_LIKE || act == Store.VIDEO_LIKE) {
            Post p = s.post(gid);
            if (p != null) return p.uid;
        }
        throw new ApiError(4, "対象が見つかりません");
    }

    private Res unlike(Req r) {
        Member me = s.auth(r);
        int act = r.integer("act", 0);
        long gid = r.num("gid", -1);
        if (!s.likes.removeIf(l -> l.gid == gid && l.liker == me.uid && (act == 0 || l.act == act)))
            throw new ApiError(4, "いいねしていません");
        JsonObject o = new JsonObject();
        o.addProperty("like", likersOf(act, gid).size());
        return Res.ok(o);
    }

    /** Who liked item bid (act as in POST like). */
    private Res likers(Req r) {
        Member me = s.auth(r);
        long bid = r.num("bid", -1);
        int act = r.integer("act", Store.STATUS_LIKE);
        List<JsonObject> all = new ArrayList<>();
        for (Like l : s.likes)
            if (l.gid == bid && l.act == act) {
                JsonObject o = s.memberJson(s.members.get(l.liker), me);
                o.addProperty("date", l.date);
                all.add(o);
            }
        return Res.page(all, r);
    }

    private Res myPosts(Req r) {
        Member me = s.auth(r);
        List<JsonObject> all = new ArrayList<>();
        for (int i = s.posts.size() - 1; i >= 0; i--) {
            Post p = s.posts.get(i);
            if (p.bbsid != Store.STATUS_BOARD || p.uid != me.uid) continue;
            JsonObject o = new JsonObject();
            o.addProperty("body", p.body);
            o.addProperty("bbsid", String.valueOf(p.bbsid));
            o.addProperty("kid", p.kid);
            o.addProperty("writedate", DATE.format(Instant.ofEpochSecond(p.date)));
            o.addProperty("point", p.point);
            o.addProperty("readnum", p.readers.size());
            o.addProperty("liked", likersOf(Store.STATUS_LIKE, p.kid).size());
            o.add("user", s.myJson(me, false));
            all.add(o);
        }
        return Res.page(all, r);
    }

    private Res post(Req r) {
        Member me = s.auth(r);
        String text = r.str("message");
        if (text == null || text.trim().isEmpty()) throw new ApiError(2, "ステータスを入力してください");
        Post p = new Post();
        p.kid = s.newId();
        p.bbsid = Store.STATUS_BOARD;
        p.uid = me.uid;
        p.body = text.trim();
        p.date = Store.now();
        s.posts.add(p);
        JsonObject o = new JsonObject();
        o.addProperty("kid", p.kid);
        return Res.ok(o);
    }

    private Res deletePost(Req r) {
        Member me = s.auth(r);
        Post p = s.post(r.num("kid", -1));
        if (p == null || p.uid != me.uid || p.bbsid != Store.STATUS_BOARD) throw new ApiError(4, "投稿が見つかりません");
        s.posts.remove(p);
        s.likes.removeIf(l -> l.act == Store.STATUS_LIKE && l.gid == p.kid);
        return Res.ok();
    }
}
