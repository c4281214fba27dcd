/*
 * Stand-in for the app's API server: buying points. Answers GET settings/point (the point tiers of
 * the seed data), GET purchase (one-click payment: never, no card is on file), POST purchase and
 * POST purchase/special (open a purchase for a tier), PUT purchase (the store receipt of a purchase:
 * refused, since no store key exists here to check its signature, so no point is ever credited)
 * and PUT purchase/bitcash (refused: no prepaid-card service here).
 */
package stubs.apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.apiserver.ApiServer.ApiError;
import stubs.apiserver.ApiServer.Handler;
import stubs.apiserver.ApiServer.Req;
import stubs.apiserver.ApiServer.Res;
import stubs.apiserver.Store.Member;
import stubs.apiserver.Store.Purchase;

final class PurchaseApi implements Handler {

    private final Store s;

    PurchaseApi(Store s) {
        this.s = s;
    }

    @Override
    public Res handle(Req r) {
        switch (r.method + " " + r.path) {
            case "GET settings/point": return tiers(r);
            case "GET purchase": return oneClick(r);
            case "POST purchase": return create(r, false);
            case "POST purchase/special": return create(r, true);
            case "PUT purchase": return verify(r);
            case "PUT purchase/bitcash": return bitcash(r);
            default: return null;
        }
    }

    private Iterable<JsonElement> tierList(String payway) {
        JsonElement list = s.seed.getAsJsonObject("point_tiers").get(payway == null ? "w" : payway);
        if (list == null) throw new ApiError(1, "この支払い方法は利用できません: " + payway);
        return list.getAsJsonArray();
    }

    private Res tiers(Req r) {
        s.auth(r);
        JsonObject amount = new JsonObject();
        for (JsonElement e : tierList(r.str("payway", "w"))) {
            JsonObject t = e.getAsJsonObject();
            int base = t.get("basepoint").getAsInt(), service = t.get("servicepoint").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("itemid", t.get("itemid").getAsString());
            o.addProperty("totalpoint", base + service);
            o.addProperty("basepoint", base);
            o.addProperty("servicepoint", service);
            o.addProperty("payMoney", t.get("payMoney").getAsInt());
            o.addProperty("badge", t.get("badge").getAsInt());
            o.addProperty("defaultpoint", String.valueOf(base));
            o.addProperty("extrapoint", service);
            amount.add(t.get("payMoney").getAsString(), o);
        }
        JsonObject extra = new JsonObject();
        extra.addProperty("bonus_max", s.seed.getAsJsonObject("point_tiers").get("bonus_max").getAsInt());
        JsonObject data = new JsonObject();
        data.add("amount", amount);
        data.add("extra", extra);
        return Res.ok(data);
    }

    private Res oneClick(Req r) {
        s.auth(r);
        JsonObject o = new JsonObject();
        o.addProperty("is_oneclick", 0);
        return Res.ok(o);
    }

    /** Opens a purchase of the tier with that price (special: with that item id). */
    private Res create(Req r, boolean special) {
        Member me = s.auth(r);
        String payway = r.str("payway", "w");
        long money = r.num("buymoney", -1);
        JsonObject tier = null;
        for (JsonElement e : tierList(payway)) {
            JsonObject t = e.getAsJsonObject();
            if (special ? t.get("itemid").getAsString().equals(r.str("itemid")) : t.get("payMoney").getAsLong() == money) tier = t;
        }
        if (tier == null || tier.get("payMoney").getAsLong() != money) throw new ApiError(2, "購入できるポイントではありません");
        Purchase p = new Purchase();
        p.id = s.newId();
        p.uid = me.uid;
        p.itemid = tier.get("itemid").getAsString();
        s.purchases.put(p.id, p);
        JsonObject o = new JsonObject();
        o.addProperty("buyid", p.id);
        o.add("clientip", null);
        o.addProperty("usrtel", "");
        o.addProperty("usrmail", "");
        o.addProperty("sendid", me.uid);
        o.addProperty("totalmoney", money);
        o.addProperty("requesturl", "");
        o.addProperty("face", p.itemid);
        return Res.ok(o);
    }

    private Res verify(Req r) {
        Member me = s.auth(r);
        Purchase p = s.purchases.get(r.num("buyid", -1));
        if (p == null || p.uid != me.uid) throw new ApiError(4, "購入が見つかりません");
        throw new ApiError(3, "レシートを確認できません");
    }

    private Res bitcash(Req r) {
        s.auth(r);
        throw new ApiError(3, "プリペイドカードでの購入はできません");
    }
}
