/*
 * Stand-in for the app's API server: the performers' board posts. Answers GET bbs/search (status
 * posts of board 2 and videos of board 500: newest, most viewed or most liked, of followed
 * performers, of one performer, of a category or the ones I bought), GET bbs/category, GET bbs
 * (a video's detail; its movie path only once bought or when free) and POST bbs/purchases
 * (buying a video with points), all from the in-memory Store.
 */
package stubs.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubs.apiserver.ApiServer.ApiError;
import stubs.apiserver.ApiServer.Handler;
import stubs.apiserver.ApiServer.Req;
import stubs.apiserver.ApiServer.Res;
import stubs.apiserver.Store.Like;
import stubs.apiserver.Store.Member;
import stubs.apiserver.Store.Post;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class VideoApi implements Handler {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(Store.ZONE);
    private static final long VIEWING_PERIOD = 30 * 86400;

    private final Store s;

    VideoApi(Store s) {
        this.s = s;
    }

    @Override
    public Res handle(Req r) {
        switch (r.method + " " + r.path) {
            case "GET bbs/search": return search(r);
            case "GET bbs/category": return categories();
            case "GET bbs": return detail(r);
            case "POST bbs/purchases": return buy(r);
            default: return null;
        }
    }

    private int likes(Post p) {
        int n = 0;
        for (Like l : s.likes) if (l.gid == p.kid && (l.act == Store.VIDEO_LIKE || l.act == Store.STATUS_LIKE)) n++;
        return n;
    }

    private boolean likedBy(Post p, Member me) {
        if (me == null) return false;
        for (Like l : s.likes) if (l.gid == p.kid && l.liker == me.uid) return true;
        return false;
    }

    private boolean owns(Post p, Member me) {
        return p.point == 0 || (me != null && p.buyers.contains(me.uid));
    }

    private JsonObject thumbnails(Post p) {
        JsonObject t = new JsonObject();
        t.addProperty("jpg", p.thumb);
        t.addProperty("jpg4", p.thumb);
        t.addProperty("gif", p.thumb);
        t.addProperty("sprite", p.thumb);
        t.addProperty("sample_mp4", p.movie.isEmpty() ? "" : p.movie.replace(".mp4", "_sample.mp4"));
        t.addProperty("sample_hls", "");
        return t;
    }

    private JsonObject mediaJson(Post p, Member me) {
        JsonObject o = new JsonObject();
        o.addProperty("kid", p.kid);
        o.addProperty("body", p.body);
        o.addProperty("writedate", p.date);
        o.add("thumbnails", thumbnails(p));
        o.addProperty("duration", p.duration);
        JsonObject cats = new JsonObject();
        for (Integer c : p.categories) cats.addProperty(String.valueOf(c), categoryName(c));
        o.add("category", cats);
        o.addProperty("point", String.valueOf(p.point));
        o.addProperty("purchase", me != null && p.buyers.contains(me.uid) ? 1 : 0);
        o.add("user", s.memberJson(s.members.get(p.uid), me));
        o.addProperty("readnum", String.valueOf(p.readers.size()));
        o.addProperty("liked", String.valueOf(likes(p)));
        Long bought = me == null ? null : s.videoBoughtAt.get(me.uid + "/" + p.kid);
        o.addProperty("expiredate", bought == null ? null : DATE.format(Instant.ofEpochSecond(bought + VIEWING_PERIOD)));
        o.addProperty("isliked", likedBy(p, me) ? 1 : 0);
        return o;
    }

    private String categoryName(int c) {
        return s.seed.getAsJsonObject("video_categories").has(String.valueOf(c))
                ? s.seed.getAsJsonObject("video_categories").get(String.valueOf(c)).getAsString() : "";
    }

    /** bbsid 2 status posts / 500 videos; uid one performer; target 1 followed, 3 bought; category; order (the movie tab's ranking) 19 views, 11 likes, else (1, 14 newest) newest. */
    private Res search(Req r) {
        Member me = s.optionalAuth(r);
        int board = r.integer("bbsid", Store.VIDEO_BOARD);
        long uid = r.num("uid", 0);
        int target = r.integer("target", 0);
        if (target != 0 && me == null) s.auth(r);
        int category = r.integer("category", 0);
        List<Post> found = new ArrayList<>();
        for (Post p : s.posts) {
            Member author = s.members.get(p.uid);
            if (p.bbsid != board || author.isMale()) continue;
            if (me != null && me.blocks.contains(p.uid)) continue;
            if (uid != 0 && p.uid != uid) continue;
            if (target == 1 && !me.favorites.contains(p.uid)) continue;
            if (target == 3 && !p.buyers.contains(me.uid)) continue;
            if (category != 0 && !p.categories.contains(category)) continue;
            found.add(p);
        }
        int order = r.integer("order", 1);
        Comparator<Post> newest = Comparator.comparingLong(p -> -p.date);
        found.sort(order == 19 ? Comparator.comparingInt((Post p) -> -p.readers.size()).thenComparing(newest)
                : order == 11 ? Comparator.comparingInt((Post p) -> -likes(p)).thenComparing(newest) : newest);
        List<JsonObject> all = new ArrayList<>();
        for (Post p : found) all.add(mediaJson(p, me));
        return all.isEmpty() ? Res.noContent() : Res.page(all, r);
    }

    private Res categories() {
        JsonObject o = new JsonObject();
        o.add("category", s.seed.getAsJsonObject("video_categories"));
        return Res.ok(o);
    }

    private Post video(Req r) {
        Post p = s.post(r.num("kid", -1));
        if (p == null || p.bbsid != Store.VIDEO_BOARD) throw new ApiError(4, "動画が見つかりません");
        return p;
    }

    /** A video's detail; viewing it counts a view. The movie path comes only when the member may watch it. */
    private Res detail(Req r) {
        Member me = s.auth(r);
        Post p = video(r);
        p.readers.add(me.uid);
        JsonObject o = new JsonObject();
        o.addProperty("kid", String.valueOf(p.kid));
        o.addProperty("bbsid", String.valueOf(p.bbsid));
        o.addProperty("body", p.body);
        o.addProperty("writedate", p.date);
        o.addProperty("readnum", p.readers.size());
        o.addProperty("like", likes(p));
        o.add("thumbPath", thumbnails(p));
        if (owns(p, me)) {
            JsonObject path = new JsonObject();
            path.add("application/x-mpegURL", null);
            path.addProperty("video/mp4", p.movie);
            o.add("moviePath", path);
        } else {
            o.add("moviePath", null);
        }
        JsonArray images = new JsonArray();
        images.add(p.thumb);
        o.add("imagePath", images);
        o.addProperty("duration", p.duration);
        JsonArray cats = new JsonArray();
        for (Integer c : p.categories) cats.add(categoryName(c));
        o.add("category", cats);
        o.addProperty("point", String.valueOf(p.point));
        o.addProperty("purchased", owns(p, me));
        o.addProperty("liked", likedBy(p, me));
        o.addProperty("faved", me.favorites.contains(p.uid));
        o.add("user", s.memberJson(s.members.get(p.uid), me));
        return Res.ok(o);
    }

    private Res buy(Req r) {
        Member me = s.auth(r);
        Post p = video(r);
        if (r.str("bbsid") != null && r.num("bbsid", -1) != p.bbsid) throw new ApiError(4, "動画が見つかりません");
        if (owns(p, me)) throw new ApiError(9, "購入済みです");
        s.spend(me, p.point, "動画");
        p.buyers.add(me.uid);
        s.videoBoughtAt.put(me.uid + "/" + p.kid, Store.now());
        JsonObject o = new JsonObject();
        o.addProperty("point", me.point);
        return Res.ok(o);
    }
}
