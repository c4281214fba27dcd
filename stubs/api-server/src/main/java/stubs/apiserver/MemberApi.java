/*
 * Stand-in for the app's API server: the performers and the member's relations to them. Answers
 * GET females, females/search (filtered by the query the search screens send), females/match,
 * GET ranking, GET/PUT/DELETE favorites, GET followers, GET/PUT/DELETE blocks and GET/POST
 * trackers (footprints), computed from the in-memory Store.
 */
package stubs.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubs.apiserver.ApiServer.ApiError;
import stubs.apiserver.ApiServer.Handler;
import stubs.apiserver.ApiServer.Req;
import stubs.apiserver.ApiServer.Res;
import stubs.apiserver.Store.Member;
import stubs.apiserver.Store.Visit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MemberApi implements Handler {

    private final Store s;

    MemberApi(Store s) {
        this.s = s;
    }

    @Override
    public Res handle(Req r) {
        switch (r.method + " " + r.path) {
            case "GET females": return female(r);
            case "GET females/search": return search(r);
            case "GET females/match": return match(r);
            case "GET ranking": return ranking(r);
            case "GET favorites": return favorites(r);
            case "PUT favorites": return addFavorite(r);
            case "DELETE favorites": return removeFavorite(r);
            case "GET followers": return followers(r);
            case "GET blocks": return blocks(r);
            case "PUT blocks": return addBlock(r);
            case "DELETE blocks": return removeBlock(r);
            case "GET trackers": return trackers(r);
            case "POST trackers": return addTracker(r);
            default: return null;
        }
    }

    /** Whether the viewer may see the performer: not blocked, and adult-only ones only in adult mode (adult=0). */
    private boolean visible(Member f, Member viewer, Req r) {
        if (viewer != null && viewer.blocks.contains(f.uid)) return false;
        return !f.adultOnly || r.integer("adult", 0) == 0;
    }

    private JsonObject femaleJson(Member f, Member viewer) {
        JsonObject o = s.memberJson(f, viewer);
        JsonArray gallery = new JsonArray();
        f.gallery.forEach(gallery::add);
        o.add("gallery", gallery);
        JsonArray movies = new JsonArray();
        if (f.movie != null) {
            JsonObject mv = new JsonObject();
            mv.addProperty("thumbPath", f.movieThumb);
            mv.addProperty("moviePath", f.movie);
            movies.add(mv);
        }
        o.add("movie", movies);
        return o;
    }

    private Res female(Req r) {
        Member f = s.performer(r.num("uid", -1));
        Member viewer = s.optionalAuth(r);
        JsonArray out = new JsonArray();
        out.add(femaleJson(f, viewer));
        return Res.ok(out);
    }

    /** Codes of a comma-separated parameter ("1,3" → [1, 3]). */
    private static List<Integer> codes(String v) {
        List<Integer> list = new ArrayList<>();
        if (v == null) return list;
        for (String p : v.split(",")) {
            try {
                list.add(Integer.parseInt(p.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return list;
    }

    private boolean matches(Member f, Req r) {
        for (Map.Entry<String, String> k : Store.SEARCH_KEYS.entrySet()) {
            List<Integer> wanted = codes(r.str(k.getKey()));
            if (wanted.isEmpty()) continue;
            boolean any;
            if (k.getValue().equals("region")) any = wanted.contains(f.region);
            else if (k.getValue().equals("opt9"))
                any = wanted.contains(f.profile.get("opt9")) || f.genres.stream().anyMatch(wanted::contains);
            else any = wanted.contains(f.profile.get(k.getValue()));
            if (!any) return false;
        }
        Integer age = f.age();
        if (age != null && (age < r.integer("age_from", 0) || age > r.integer("age_to", 200))) return false;
        String handle = r.str("handle");
        if (handle != null && !f.handle.contains(handle)) return false;
        String category = r.str("category", "");
        if (category.equals("newface") && Store.now() - f.joinDate > 30 * 86400) return false;
        if ((category.equals("talkwait") || r.integer("call", 0) == 1) && (f.voice + f.video == 0 || !f.talkflg)) return false;
        return true;
    }

    private Res search(Req r) {
        Member viewer = s.auth(r);
        List<Member> found = new ArrayList<>();
        for (Member f : s.performers()) if (visible(f, viewer, r) && matches(f, r)) found.add(f);
        String sort = r.str("sort", "logindate");
        found.sort(sort.equals("joindate") ? Comparator.comparingLong((Member m) -> -m.joinDate)
                : Comparator.comparingLong((Member m) -> -m.loginDate));
        List<JsonObject> all = new ArrayList<>();
        for (Member f : found) all.add(s.memberJson(f, viewer));
        return all.isEmpty() ? Res.noContent() : Res.page(all, r);
    }

    /** The favorite wizard: performers who joined in the last 30 days and are not favorites yet (204 when none). */
    private Res match(Req r) {
        Member viewer = s.optionalAuth(r);
        JsonArray out = new JsonArray();
        for (Member f : s.performers()) {
            if (!visible(f, viewer, r) || Store.now() - f.joinDate > 30 * 86400) continue;
            if (viewer != null && viewer.favorites.contains(f.uid)) continue;
            out.add(s.memberJson(f, viewer));
        }
        if (out.size() == 0) throw new ApiError(204, "新しい女の子はいません");
        return Res.ok(out);
    }

    private static long period(Req r) {
        int term = r.integer("term", 0);
        if (term == 0) term = r.integer("optfilter", 1);
        switch (term) {
            case 1: return 86400;
            case 2: return 7 * 86400;
            case 3: return 30 * 86400;
            default: return 3650L * 86400;
        }
    }

    /**
     * Ranking of the performers by the score of the requested type and period. last_rank is the
     * rank this list gave at its previous request; status 1 = up, 2 = down, 0 = same or new.
     */
    private Res ranking(Req r) {
        Member viewer = s.auth(r);
        int type = r.integer("type", 1);
        long seconds = period(r);
        List<Member> list = new ArrayList<>();
        for (Member f : s.performers()) {
            if (!visible(f, viewer, r)) continue;
            if (type >= 11 && type <= 13 && Store.now() - f.joinDate > 30 * 86400) continue;
            list.add(f);
        }
        Map<Long, Long> score = new LinkedHashMap<>();
        for (Member f : list) score.put(f.uid, s.score(f, type, seconds));
        list.sort(Comparator.comparingLong((Member f) -> -score.get(f.uid)).thenComparingLong(f -> -f.loginDate));
        List<JsonObject> all = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Member f = list.get(i);
            String key = type + "/" + seconds + "/" + f.uid;
            Integer last = s.lastRanks.put(key, i + 1);
            JsonObject o = s.memberJson(f, viewer);
            o.addProperty("rank", i + 1);
            o.addProperty("last_rank", last == null ? 0 : last);
            o.addProperty("status", last == null || last == i + 1 ? 0 : last > i + 1 ? 1 : 2);
            o.addProperty("followd", viewer.favorites.contains(f.uid) ? 1 : 0);
            o.addProperty("score", score.get(f.uid));
            all.add(o);
        }
        Res page = Res.page(all, r);
        JsonObject data = new JsonObject();
        data.add("performers", page.data);
        data.add("user", s.memberJson(viewer, viewer));
        data.addProperty("body", "");
        return Res.ok(data).meta("count", all.size());
    }

    private Res listOf(List<Member> members, Member viewer, Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (Member m : members) if (m.isMale() || visible(m, viewer, r)) all.add(s.memberJson(m, viewer));
        return Res.page(all, r);
    }

    private Res favorites(Req r) {
        Member me = s.auth(r);
        List<Member> list = new ArrayList<>();
        for (Long uid : me.favorites) if (r.str("uid") == null || uid == r.num("uid", -1)) list.add(0, s.members.get(uid));
        if (r.str("uid") != null && list.isEmpty()) return new Res(204, "", null);
        return listOf(list, me, r).meta("unread_favorite", 0);
    }

    private Res followers(Req r) {
        Member me = s.auth(r);
        return listOf(s.followers(me.uid), me, r);
    }

    private Res addFavorite(Req r) {
        Member me = s.auth(r);
        Member f = s.performer(r.num("uid", -1));
        if (me.blocks.contains(f.uid)) throw new ApiError(5, "ブロック中の相手はお気に入りにできません");
        me.favorites.add(f.uid);
        JsonObject o = new JsonObject();
        o.addProperty("favorites", me.favorites.size());
        return Res.ok(o);
    }

    private Res removeFavorite(Req r) {
        Member me = s.auth(r);
        if (!me.favorites.remove(r.num("uid", -1))) throw new ApiError(4, "お気に入りに登録されていません");
        JsonObject o = new JsonObject();
        o.addProperty("favorites", me.favorites.size());
        return Res.ok(o);
    }

    private Res blocks(Req r) {
        Member me = s.auth(r);
        List<JsonObject> all = new ArrayList<>();
        List<Long> uids = new ArrayList<>(me.blocks);
        for (int i = uids.size() - 1; i >= 0; i--) {
            if (r.str("uid") == null || uids.get(i) == r.num("uid", -1)) all.add(s.memberJson(s.members.get(uids.get(i)), me));
        }
        if (r.str("uid") != null && all.isEmpty()) return new Res(204, "", null);
        return Res.page(all, r);
    }

    private Res addBlock(Req r) {
        Member me = s.auth(r);
        Member f = s.performer(r.num("uid", -1));
        me.blocks.add(f.uid);
        me.favorites.remove(f.uid);
        return Res.ok();
    }

    private Res removeBlock(Req r) {
        Member me = s.auth(r);
        if (!me.blocks.remove(r.num("uid", -1))) throw new ApiError(4, "ブロックしていません");
        return Res.ok();
    }

    /** category "tracker": who visited me (marks them checked); "me_tracker": whom I visited. Newest first, one row each. */
    private Res trackers(Req r) {
        Member me = s.auth(r);
        boolean visitors = !"me_tracker".equals(r.str("category"));
        Map<Long, Long> latest = new LinkedHashMap<>();
        for (int i = s.visits.size() - 1; i >= 0; i--) {
            Visit v = s.visits.get(i);
            if (visitors ? v.to == me.uid : v.from == me.uid) latest.putIfAbsent(visitors ? v.from : v.to, v.date);
        }
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<Long, Long> e : latest.entrySet()) {
            Member other = s.members.get(e.getKey());
            if (!other.isMale() && !visible(other, me, r)) continue;
            JsonObject o = s.memberJson(other, me);
            o.addProperty("date", e.getValue());
            all.add(o);
        }
        if (visitors) me.checkedTrackersAt = Store.now();
        return all.isEmpty() ? Res.noContent() : Res.page(all, r);
    }

    private Res addTracker(Req r) {
        Member me = s.auth(r);
        Member f = s.performer(r.num("uid", -1));
        s.visits.add(new Visit(me.uid, f.uid, Store.now()));
        return Res.ok();
    }
}
