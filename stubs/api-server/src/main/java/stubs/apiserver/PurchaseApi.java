/*
 * Stand-in for the app's API server: buying points. Answers GET settings/point (the point tiers of
 * the seed data), GET purchase (one-click payment: never, no card is on file), POST purchase and
 * POST purchase/special (open a purchase for a tier), PUT purchase (credit it once its store
 * receipt is accepted) and PUT purchase/bitcash (refused: no prepaid-card service here).
 * A receipt is accepted only when its signature verifies (SHA1withRSA, as the store signs) with
 * the store key the server was given, and it is a purchased-state receipt of this app for the
 * purchase's item whose purchase token was never used before. No store key exists here, so the
 * server refuses every receipt unless a test hands it one (ApiServer.trustReceiptKey) together
 * with a billing stand-in set to paid.
 */
package stubs.apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubs.apiserver.ApiServer.ApiError;
import stubs.apiserver.ApiServer.Handler;
import stubs.apiserver.ApiServer.Req;
import stubs.apiserver.ApiServer.Res;
import stubs.apiserver.Store.Member;
import stubs.apiserver.Store.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;

final class PurchaseApi implements Handler {

    static final String PACKAGE = "com.renvalin.fateyandroid";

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
        p.date = Store.now();
        p.money = money;
        p.payway = payway;
        p.itemid = tier.get("itemid").getAsString();
        p.points = tier.get("basepoint").getAsInt() + tier.get("servicepoint").getAsInt();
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
        if (p.credited) throw new ApiError(9, "この購入は反映済みです");
        JsonObject receipt;
        try {
            receipt = JsonParser.parseString(r.str("receipt", "")).getAsJsonObject();
        } catch (Exception e) {
            throw new ApiError(3, "レシートを確認できません");
        }
        String token = receipt.has("purchaseToken") ? receipt.get("purchaseToken").getAsString() : "";
        boolean accepted = signed(r.str("receipt", ""), r.str("signature"))
                && receipt.has("packageName") && PACKAGE.equals(receipt.get("packageName").getAsString())
                && receipt.has("productId") && p.itemid.equals(receipt.get("productId").getAsString())
                && receipt.has("purchaseState") && receipt.get("purchaseState").getAsInt() == 0
                && !token.isEmpty() && !s.usedPurchaseTokens.contains(token);
        if (!accepted) throw new ApiError(3, "レシートを確認できません");
        s.usedPurchaseTokens.add(token);
        p.receipt = r.str("receipt");
        p.credited = true;
        me.point += p.points;
        me.money += p.money;
        me.buyDate = Store.now();
        JsonObject o = new JsonObject();
        o.addProperty("point", p.points);
        o.addProperty("total", me.point);
        return Res.ok(o);
    }

    /** Whether the store key verifies the signature of the receipt; false without a key. */
    private boolean signed(String receipt, String signature) {
        if (s.receiptKey == null || signature == null) return false;
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(s.receiptKey);
            verifier.update(receipt.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private Res bitcash(Req r) {
        s.auth(r);
        throw new ApiError(3, "プリペイドカードでの購入はできません");
    }
}
