/*
 * Part of the backend stand-in (see Backend): the answers to the course app's /api/ paths
 * (com.talnonia.anyframe), computed from the data set in Catalog, which writes change. Where the kids'
 * library calls the same path (sign-in, labels, search, detail, reviews, download check, profile,
 * places, teachers, avatar, upgrade, recharge), the one answer here carries the keys both read.
 * Billing answers unpaid: only a test's own call (payNextOrder, registerCard, setBalance) pays.
 */
package backend;

import static backend.Catalog.caller;
import static backend.Catalog.comments;
import static backend.Catalog.items;
import static backend.Catalog.json;
import static backend.Catalog.num;
import static backend.Catalog.obj;
import static backend.Catalog.page;
import static backend.Catalog.place;
import static backend.Catalog.product;
import static backend.Catalog.products;

import backend.Catalog.Comment;
import backend.Catalog.Product;
import backend.Catalog.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CourseApi {

    /** The latest client: older version codes are told to update. */
    static final int LATEST = 229;
    static final String UPDATE = "/files/update/wawalu-2.0.9.apk";

    /** Recharge cards that a test registered: card number to {red beans, green beans, used}. */
    private static final Map<String, int[]> cards = new HashMap<String, int[]>();
    /** Orders that the payment service confirmed, one entry an order: the beans, or -1 for those the request names. */
    private static final List<Integer> paid = new ArrayList<Integer>();
    /** Photographs that a test gave a product in place of its own ("" for a lost one). */
    private static final Map<String, List<String>> photographs = new HashMap<String, List<String>>();

    private CourseApi() {
    }

    // ---- a test's own calls ----

    /** The next recharge_amount order counts as paid, crediting the red and green beans its request names. */
    public static void payNextOrder() {
        payNextOrder(-1);
    }

    /** The next recharge_amount order counts as paid, crediting the given beans (the library's order is encrypted). */
    public static void payNextOrder(int beans) {
        synchronized (Catalog.class) {
            paid.add(beans);
        }
    }

    /** A valid, unused recharge card worth the given beans. */
    public static void registerCard(String cardNo, int redBean, int greenBean) {
        synchronized (Catalog.class) {
            cards.put(cardNo, new int[] {redBean, greenBean, 0});
        }
    }

    /** Sets the bean balance of the user of this device. */
    public static void setBalance(String imei, int beans) {
        synchronized (Catalog.class) {
            Catalog.device(imei).balance = beans;
        }
    }

    /** Sets what query_userInfo gives the user of this device: freeze_flag (2 expired), user_role (2 one year, 3 half a year) and exp_at. */
    public static void setUserInfo(String imei, int freezeFlag, int userRole, String expAt) {
        synchronized (Catalog.class) {
            User u = Catalog.device(imei);
            u.freezeFlag = freezeFlag;
            u.userRole = userRole;
            u.expAt = expAt;
        }
    }

    /** At most this many rows a page, whatever each_pn asks, so that a short list has pages. */
    public static void setPageCap(int rows) {
        synchronized (Catalog.class) {
            Catalog.pageCap = rows;
        }
    }

    /** The photograph paths that application_description gives the product. */
    public static void setPhotographs(String productId, String... paths) {
        synchronized (Catalog.class) {
            photographs.put(productId, java.util.Arrays.asList(paths));
        }
    }

    /** A fresh data set. */
    static void reset() {
        synchronized (Catalog.class) {
            Catalog.reset();
            cards.clear();
            paid.clear();
            photographs.clear();
        }
    }

    static void register() {
        Catalog.files.put(UPDATE, Catalog.bytes("wawalu 2.0.9", 4096));
        Backend.files(Catalog::file);
        Catalog.api("traveler_login", CourseApi::login);
        Catalog.api("terminal_upgrade", CourseApi::upgrade);
        Catalog.api("query_userInfo", p -> {
            User u = caller(p);
            return json(obj("freeze_flag", u.freezeFlag, "user_role", u.userRole, "exp_at", u.expAt, "balance", u.balance));
        });
        Catalog.api("get_lables", p -> json(labels()));
        Catalog.api("search_by_lable", CourseApi::byLabel);
        Catalog.api("search", CourseApi::search);
        Catalog.api("basic_introduction", p -> {
            Product pr = product(p.get("product_id"));
            return pr == null ? fail("该课件不存在") : json(Catalog.item(pr));
        });
        Catalog.api("application_description", CourseApi::description);
        Catalog.api("review", p -> json(reviews(p, false)));
        Catalog.api("application_recommendation", CourseApi::related);
        Catalog.api("prepare_product", CourseApi::prepare);
        Catalog.api("get_product", CourseApi::deliver);
        Catalog.api("share_product", CourseApi::share);
        Catalog.api("up_tuser", CourseApi::updateUser);
        Catalog.api("get_pc", p -> json(places(p.get("pro_id"), true)));
        Catalog.api("get_nurseries", p -> json(places(p.get("city_id"), false)));
        Catalog.api("get_teachers", CourseApi::teachers);
        Catalog.api("upload_avatar", CourseApi::avatar);
        Catalog.api("recharge_list", p -> json(recharges()));
        Catalog.api("get_recharge_list", p -> json(recharges()));
        Catalog.api("recharge_amount", CourseApi::recharge);
        Catalog.api("card_verify", CourseApi::verifyCard);
    }

    static String fail(String reason) {
        return json(obj("status", "fail", "reason", reason));
    }

    // ---- user ----

    /** The user of this device (a guest on first contact), or the Sina/QQ account signed in (user_id its weibo id), with the keys both sign-ins read. */
    static String login(Map<String, String> p) {
        int before = Catalog.users.size();
        User u = caller(p);
        String id = p.get("user_id");
        if (("sina".equals(p.get("account_type")) || "qq".equals(p.get("account_type"))) && id != null && !id.isEmpty() && !id.equals(u.uid)) {
            u = Catalog.account(id, p.get("account_type"), p.get("screen_name"), p.get("name"), u);
        }
        User t = Catalog.person(u.teacherId);
        return json(obj("status", "success", "reason", "", "uid", u.uid, "id", String.valueOf(u.id),
                "account_type", u.accountType, "screen_name", u.screenName, "name", u.name, "email", u.email,
                "birthday", u.birthday, "province", u.province, "province_name", place(u.province),
                "city", u.city, "city_name", place(u.city), "kindergarten", u.kindergarten,
                "kindergarten_name", place(u.kindergarten), "other_kindergarten", "", "avatar", u.avatar,
                "balance", u.balance, "customer_number", "WWL" + (100000 + u.id), "my_teacher_id", u.teacherId,
                "teacher_name", t == null ? "" : t.screenName, "teacher_avatar", t == null ? "" : t.avatar,
                "is_first", Catalog.users.size() > before, "is_vip", u.userRole >= 2, "is_student", !u.teacher));
    }

    static String upgrade(Map<String, String> p) {
        if (num(p.get("version_code"), 0) >= LATEST) {
            return json(obj("status", "no_update", "reson", "已是最新版本"));
        }
        return json(obj("status", "update", "version_code", String.valueOf(LATEST), "version_name", "2.0.9",
                "version_information", "新增课件分类;下载更快更稳定;修复已知问题", "reson", "建议立即升级",
                "package_name", "com.ixvetec.wawalooo.android.phone", "path", UPDATE));
    }

    /** Fields sent are taken as they are; teacher_id is the chosen teacher's id. */
    static String updateUser(Map<String, String> p) {
        User u = caller(p);
        String[] keys = {"screen_name", "name", "city", "kindergarten", "province", "birthday", "email", "teacher_id"};
        for (String k : keys) {
            String v = p.get(k);
            if (v == null) {
                continue;
            }
            switch (k) {
                case "screen_name": u.screenName = v; break;
                case "name": u.name = v; break;
                case "city": u.city = v; break;
                case "kindergarten": u.kindergarten = v; break;
                case "province": u.province = v; break;
                case "birthday": u.birthday = v; break;
                case "email": u.email = v; break;
                default: u.teacherId = v;
            }
        }
        return json(obj("status", "success"));
    }

    /** The multipart "file" part becomes the caller's new avatar. */
    static String avatar(Map<String, String> p) {
        for (String v : p.values()) {
            if (v.startsWith("file:")) {
                return json(obj("status", "success", "avatar", Catalog.newAvatar(caller(p))));
            }
        }
        return fail("没有收到图片");
    }

    /** Provinces (pro_id "0") or the cities of a province: with proId when asked for; else a city's kindergartens. */
    static List<Object> places(String parent, boolean withParent) {
        List<Object> out = new ArrayList<Object>();
        for (String row : Catalog.PLACES) {
            String[] f = row.split("\\|");
            if (f[1].equals(parent)) {
                out.add(withParent ? obj("id", f[0], "proId", f[1], "name", f[2]) : obj("id", f[0], "name", f[2]));
            }
        }
        return out;
    }

    /** The teachers of a kindergarten; page counts from 0. */
    static String teachers(Map<String, String> p) {
        return teachers(p, 0);
    }

    /** The teachers of a kindergarten; page counts from first. */
    static String teachers(Map<String, String> p, int first) {
        List<Object> out = new ArrayList<Object>();
        for (User u : Catalog.users) {
            if (u.teacher && u.kindergarten.equals(p.get("kindergarten"))) {
                out.add(obj("teacher_id", u.id, "screen_name", u.screenName, "head_portrait_path", u.avatar));
            }
        }
        return json(page(out, p, first));
    }

    // ---- catalogue ----

    static List<Object> labels() {
        List<Object> out = new ArrayList<Object>();
        for (String[] group : Catalog.LABELS) {
            List<Object> children = new ArrayList<Object>();
            for (int i = 1; i < group.length; i++) {
                String[] nv = group[i].split("=");
                children.add(obj("lable_name", nv[0], "renturn_value", nv[1]));
            }
            out.add(obj("parent_lable_name", group[0], "lable_array", children));
        }
        return out;
    }

    /** The products under a label (return_value), of the application_type asked for; pages from 1. */
    static String byLabel(Map<String, String> p) {
        List<Product> found = new ArrayList<Product>();
        for (Product pr : products) {
            if (pr.labels.contains(p.get("return_value")) && Catalog.ofType(pr, p.get("application_type"))) {
                found.add(pr);
            }
        }
        return json(items(page(found, p, 1)));
    }

    /** Products whose name, series, key words, publisher or label names hold the keyword; and the keywords searched most. */
    static String search(Map<String, String> p) {
        String key = p.get("keyword") == null ? "" : p.get("keyword").trim().toLowerCase();
        List<Product> found = new ArrayList<Product>();
        for (Product pr : products) {
            String text = pr.name + " " + pr.series + " " + pr.keywords + " " + pr.publisher + " " + labelNames(pr);
            if (text.toLowerCase().contains(key) && Catalog.ofType(pr, p.get("application_type"))) {
                found.add(pr);
            }
        }
        if (!found.isEmpty() && !key.isEmpty() && num(p.get("page"), 1) <= 1) {
            Integer n = Catalog.searches.get(key);
            Catalog.searches.put(key, n == null ? 1 : n + 1);
        }
        List<String> ranking = new ArrayList<String>(Catalog.searches.keySet());
        Collections.sort(ranking, (a, b) -> Catalog.searches.get(b) - Catalog.searches.get(a));
        for (Product pr : products) {
            for (String k : pr.keywords.split(",")) {
                if (!ranking.contains(k)) {
                    ranking.add(k);
                }
            }
        }
        return json(obj("search_results", items(page(found, p, 1)), "keyword_ranking", ranking.subList(0, Math.min(8, ranking.size()))));
    }

    static String labelNames(Product pr) {
        StringBuilder sb = new StringBuilder();
        for (String[] group : Catalog.LABELS) {
            for (int i = 1; i < group.length; i++) {
                String[] nv = group[i].split("=");
                if (pr.labels.contains(nv[1])) {
                    sb.append(nv[0]).append(' ');
                }
            }
        }
        return sb.toString();
    }

    static String description(Map<String, String> p) {
        Product pr = product(p.get("product_id"));
        if (pr == null) {
            return fail("该课件不存在");
        }
        String text = "《" + pr.name + "》是" + pr.publisher + "出品的“" + pr.series + "”系列之一，适合" + pr.age
                + "的小朋友。关键词：" + pr.keywords.replace(',', '、') + "。";
        List<String> photos = new ArrayList<String>();
        for (int i = 1; i <= 3; i++) {
            photos.add("/img/photo/" + pr.id + "-" + i + ".png");
        }
        if (photographs.containsKey(pr.id)) {
            photos = photographs.get(pr.id);
        }
        return json(obj("application_introduction", text, "photographs", photos));
    }

    /** The comments on a product, newest first, pages from 1; only those of the caller's friends when asked. */
    static List<Object> reviews(Map<String, String> p, boolean friendsOnly) {
        User me = caller(p);
        List<Object> out = new ArrayList<Object>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            boolean friend = me.friends.contains(c.user);
            if (c.product.equals(p.get("product_id")) && (friend || !friendsOnly)) {
                out.add(obj("author", Catalog.shownName(Catalog.person(String.valueOf(c.user))), "contents", c.message,
                        "star", c.star, "date", c.date, "is_friend", friend));
            }
        }
        return page(out, p, 1);
    }

    /** type "same_series": the other products of its series; else the others that share a label with it. */
    static String related(Map<String, String> p) {
        Product pr = product(p.get("product_id"));
        List<Product> found = new ArrayList<Product>();
        for (Product q : products) {
            if (pr == null || q == pr) {
                continue;
            }
            boolean shares = false;
            for (String l : q.labels) {
                shares |= !l.equals(q.age) && pr.labels.contains(l);
            }
            if ("same_series".equals(p.get("type")) ? q.series.equals(pr.series) : shares) {
                found.add(q);
            }
        }
        return json(items(page(found, p, 1)));
    }

    // ---- buying and downloading ----

    /** "ok" when the download costs nothing more or the balance covers it, else "pay"; product_id echoed. */
    static String prepare(Map<String, String> p) {
        Product pr = product(p.get("product_id"));
        if (pr == null) {
            return fail("该课件不存在");
        }
        User u = caller(p);
        String reason;
        String status = "ok";
        if (u.bought.contains(pr.id)) {
            reason = "您已经购买过《" + pr.name + "》，本次下载不再扣豆";
        } else if (pr.price == 0) {
            reason = "《" + pr.name + "》免费下载";
        } else if (u.balance >= pr.price) {
            reason = "下载《" + pr.name + "》将扣除" + pr.price + "个豆";
        } else {
            status = "pay";
            reason = "您的余额不足，下载《" + pr.name + "》需要" + pr.price + "个豆，请先充值";
        }
        return json(obj("status", status, "reason", reason, "product_id", pr.id, "price", (double) pr.price,
                "balance", u.balance));
    }

    /**
     * get_product and download_product: the price is charged once a user and product, the download is
     * recorded for download_history, and the reply gives the file's path and the new balance.
     */
    static String deliver(Map<String, String> p) {
        Product pr = product(p.get("product_id"));
        if (pr == null) {
            return fail("该课件不存在");
        }
        User u = caller(p);
        int charged = 0;
        if (!u.bought.contains(pr.id)) {
            if (u.balance < pr.price) {
                return json(obj("status", "fail", "reason", "余额不足，请先充值", "balance", u.balance, "product_id", pr.id));
            }
            charged = pr.price;
            u.balance -= charged;
            u.bought.add(pr.id);
        }
        u.downloads.remove(pr.id);
        u.downloads.add(0, pr.id);
        return json(obj("status", "success", "product_id", pr.id, "name", pr.file, "path", Catalog.path(pr),
                "balance", u.balance, "red_bean", charged, "additional_recharge", "", "reason", ""));
    }

    /** A comment (title and text in message, star_level 0-5): read back by review, recommend and show_friend. */
    static String share(Map<String, String> p) {
        Product pr = product(p.get("product_id"));
        if (pr == null) {
            return json(obj("status", "error", "reason", "该课件不存在"));
        }
        int star = Math.max(0, Math.min(5, num(p.get("star_level"), 0)));
        Catalog.comment(caller(p).id, pr.id, star, p.get("message") == null ? "" : p.get("message"), Catalog.now());
        return json(obj("status", "success", "reason", "分享成功"));
    }

    // ---- billing ----

    static List<Object> recharges() {
        List<Object> out = new ArrayList<Object>();
        for (int[] k : Catalog.RECHARGE) {
            String text = "充" + k[1] + "元得" + k[2] + "豆" + (k[3] > 0 ? "，赠" + k[3] + "豆" : "");
            out.add(obj("id", k[0], "icon", "/img/recharge/" + k[0] + ".png", "the_amount_paid", k[1],
                    "red_bean", k[2], "green_bean", k[3], "recharge_amount", k[2] + k[3], "description", text));
        }
        return out;
    }

    /** Credits a registered card (card_no) or an order the payment service confirmed; anything else fails. */
    static String recharge(Map<String, String> p) {
        User u = caller(p);
        String cardNo = p.get("card_no");
        int beans;
        if (cardNo != null && !cardNo.isEmpty()) {
            int[] card = cards.get(cardNo);
            if (card == null || card[2] != 0) {
                return fail("充值卡无效");
            }
            card[2] = 1;
            beans = card[0] + card[1];
        } else if (paid.isEmpty()) {
            return fail("订单未支付");
        } else {
            beans = paid.remove(0);
            if (beans < 0) {
                beans = num(p.get("red_bean"), 0) + num(p.get("green_bean"), 0);
            }
        }
        u.balance += beans;
        return json(obj("status", "success", "reason", "充值成功", "balance", u.balance, "green_bean", u.balance));
    }

    static String verifyCard(Map<String, String> p) {
        int[] card = cards.get(p.get("card_no"));
        if (card == null) {
            return json(obj("resCode", "WWL0001", "resMsg", "卡号或密码错误"));
        }
        if (card[2] != 0) {
            return json(obj("resCode", "WWL0002", "resMsg", "该卡已被使用"));
        }
        return json(obj("resCode", "WWL0000", "resMsg", "验证成功", "card_no", p.get("card_no"),
                "exp_date", "2099-12-31", "redBean", card[0], "greenBean", card[1], "state", 0));
    }
}
