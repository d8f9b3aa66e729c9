/*
 * Stand-in for the price-comparison site www.pricecompare.example. Every answer is
 * computed from stubs/catalogue.json: the category list, category pages with filters, sorting and
 * paging, the search with redirects, messages and barcode verdicts, barcode registration, suggestions,
 * product pages with paged reviews, generated PNG images (/kep/.../WxH-bg.png) and offer pages (/kattintas/...).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteServer extends StubServers {

    public static final String BASE = "http://www.pricecompare.example";
    public static final int PAGE_SIZE = 10;
    public static final int REVIEWS_PAGE_SIZE = 5;

    private static final Pattern IMAGE = Pattern.compile("/kep/(.+)/(\\d+)x(\\d+)-(\\w+)\\.png");
    private static final Pattern NUMBER = Pattern.compile("\\d+([.,]\\d+)?");

    private final List<String> verdicts = new CopyOnWriteArrayList<String>();
    private final List<String> barcodes = new CopyOnWriteArrayList<String>();

    SiteServer() {
        super("www.pricecompare.example", "stubs/catalogue.json");
    }

    /** Barcode verdicts sent through the search, e.g. "yes:5990000001234" or "no:5990000001234". */
    public List<String> barcodeVerdicts() {
        return new ArrayList<String>(verdicts);
    }

    /** Registered barcodes as "barcode=search text", e.g. "5990000001234=kabel". */
    public List<String> registeredBarcodes() {
        return new ArrayList<String>(barcodes);
    }

    /** Sets (or adds) a shop's offer price for a product until the data file is read again. */
    public synchronized void setPrice(String productId, String shop, int price) {
        try {
            JSONArray offers = product(productId).getJSONArray("offers");
            for (int i = 0; i < offers.length(); i++) {
                if (shop.equals(offers.getJSONObject(i).getString("shop"))) {
                    offers.getJSONObject(i).put("price", price);
                    return;
                }
            }
            offers.put(new JSONObject().put("shop", shop).put("price", price));
        } catch (Exception e) {
            throw new IllegalArgumentException("No product " + productId, e);
        }
    }

    @Override
    protected synchronized void clear() {
        verdicts.clear();
        barcodes.clear();
        super.clear();
    }

    @Override
    protected void serve(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
        Matcher image = IMAGE.matcher(path);
        if (image.matches()) {
            send(exchange, 200, "image/png", image(image.group(1), Integer.parseInt(image.group(2)),
                    Integer.parseInt(image.group(3)), "transparent".equals(image.group(4))));
            return;
        }
        JSONObject answer = null;
        String html = null;
        synchronized (this) {
            if (path.startsWith("/kattintas/")) {
                html = offerPage(path.split("/"));
            } else {
                answer = answer(path, params);
            }
        }
        if (answer != null) {
            send(exchange, 200, "application/json; charset=utf-8", answer.toString());
        } else if (html != null) {
            send(exchange, 200, "text/html; charset=utf-8", html);
        } else {
            send(exchange, 404, "text/html; charset=utf-8", "<html><body><h1>Az oldal nem található</h1></body></html>");
        }
    }

    private JSONObject answer(String path, Map<String, String> params) throws Exception {
        if (path.equals("/RPC/getListCategories/")) {
            return categoryList(false);
        } else if (path.equals("/RPC/getHighlightedCategories/")) {
            return categoryList(true);
        } else if (path.equals("/RPC/registerBarcode/")) {
            return registerBarcode(params);
        } else if (path.equals("/kereses/")) {
            return search(params);
        } else if (path.equals("/search/suggest/")) {
            return suggest(params.containsKey("q") ? params.get("q") : "");
        } else if (!"json".equals(params.get("_format"))) {
            return null;
        }
        JSONObject category = category(path);
        if (category != null) {
            return categoryPage(category, params);
        }
        for (JSONObject product : products()) {
            if (path.equals(path(product))) {
                return detail(product, params);
            }
        }
        return null;
    }

    private JSONObject categoryList(boolean highlightedOnly) throws Exception {
        JSONArray categories = new JSONArray();
        for (JSONObject category : categories()) {
            if (!highlightedOnly || category.optBoolean("highlighted")) {
                categories.put(new JSONObject().put("name", category.getString("namePlural"))
                        .put("url", BASE + category.getString("path"))
                        .put("activeDatasheetCount", inCategory(category.getString("path")).size()));
            }
        }
        return new JSONObject().put("data", new JSONObject().put("categories", categories));
    }

    // filtered by the filter slugs among the parameters, sorted by order_by, paged by pagenum
    private JSONObject categoryPage(JSONObject category, Map<String, String> params) throws Exception {
        List<JSONObject> filters = list(category.optJSONArray("filters"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject product : inCategory(category.getString("path"))) {
            if (matches(product, filters, params)) {
                found.add(product);
            }
        }
        String order = params.get("order_by");
        sort(found, "olcso".equals(order) ? 1 : "arak".equals(order) ? -1 : 0);

        JSONArray clusters = new JSONArray();
        JSONArray clusterValues = new JSONArray();
        for (JSONObject filter : filters) {
            clusters.put(new JSONObject().put("propertySlug", filter.getString("slug"))
                    .put("propertyTitle", filter.getString("title")).put("resolution", filter.optInt("resolution", 1))
                    .put("sortMode", filter.optString("sortMode")));
            JSONObject values = clusterValues(filter, found);
            if (values != null) {
                clusterValues.put(values);
            }
        }
        JSONObject data = new JSONObject().put("category", new JSONObject().put("name", category.getString("name"))
                .put("namePlural", category.getString("namePlural")).put("activeDatasheetCount", found.size())
                .put("clusters", clusters));
        int first = (number(params.get("pagenum"), 1) - 1) * PAGE_SIZE;
        for (int i = first; i < found.size() && i < first + PAGE_SIZE; i++) {
            JSONObject product = found.get(i);
            data.put(String.valueOf(i - first), new JSONObject().put("title", product.getString("name"))
                    .put("name", product.getString("name")).put("image", image(product, 1, 120, 120))
                    .put("aggregate", new JSONObject().put("minPrice", price(product)).put("maxPrice", maxPrice(product))
                            .put("offerCount", list(product.optJSONArray("offers")).size()))
                    .put("url", product.optString("url", BASE + path(product))));
        }
        return new JSONObject().put("data", data.put("clusterValues", clusterValues));
    }

    private static boolean matches(JSONObject product, List<JSONObject> filters, Map<String, String> params) {
        for (JSONObject filter : filters) {
            String wanted = params.get(filter.optString("slug"));
            if (wanted == null) {
                continue;
            }
            String value = value(product, filter);
            if (value == null) {
                return false;
            }
            if (isRange(filter)) {
                String[] bounds = wanted.split("~", -1);
                double n = number(value);
                if (n < number(bounds[0]) || n > number(bounds[bounds.length - 1])) {
                    return false;
                }
            } else if (!Arrays.asList(wanted.split("-")).contains(slug(value, "_"))) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject clusterValues(JSONObject filter, List<JSONObject> products) throws JSONException {
        int count = 0;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        Map<String, JSONObject> values = new LinkedHashMap<String, JSONObject>();
        for (JSONObject product : products) {
            String value = value(product, filter);
            if (value != null) {
                count++;
                min = Math.min(min, number(value));
                max = Math.max(max, number(value));
                JSONObject entry = values.get(slug(value, "_"));
                if (entry == null) {
                    entry = new JSONObject().put("slug", slug(value, "_")).put("value", value).put("count", 0);
                    values.put(slug(value, "_"), entry);
                }
                entry.put("count", entry.getInt("count") + 1);
            }
        }
        JSONObject result = new JSONObject().put("_type", filter.getString("type")).put("_cluster", filter.getString("slug"))
                .put("unit", filter.optString("unit")).put("count", count);
        if (!isRange(filter)) {
            return result.put("values", new JSONArray(values.values()));
        }
        return count == 0 ? null : result.put("min", (int) Math.floor(min)).put("max", (int) Math.ceil(max));
    }

    private JSONObject search(Map<String, String> params) throws Exception {
        String text = params.containsKey("search") ? params.get("search") : "";
        JSONArray result = new JSONArray();
        JSONObject data = new JSONObject().put("searchText", text).put("total", 0).put("message", "").put("result", result);
        JSONObject answer = new JSONObject().put("status", "success").put("data", data);
        for (String verdict : new String[] {"yes", "no"}) {
            if (text.startsWith("barcode-valid-" + verdict + ":")) {
                verdicts.add(verdict + text.substring(("barcode-valid-" + verdict).length()));
                return answer;
            }
        }
        String query = fold(text).trim();
        boolean barcode = query.matches("\\d{8,13}");
        List<JSONObject> found = new ArrayList<JSONObject>();
        List<JSONObject> named = new ArrayList<JSONObject>();
        StringBuilder names = new StringBuilder();
        for (JSONObject product : products()) {
            String name = fold(product.getString("name"));
            String words = name + " " + fold(category(product.getString("category")).getString("namePlural"));
            if (query.equals(product.optString("ean")) || !query.isEmpty() && containsAll(words, query.split("\\s+"))) {
                found.add(product);
                names.append(names.length() > 0 ? ", " : "").append(product.getString("name"));
            }
            if (name.equals(query)) {
                named.add(product);
            }
        }
        data.put("total", found.size());
        for (JSONObject category : barcode ? new ArrayList<JSONObject>() : categories()) {
            if (query.equals(fold(category.getString("name"))) || query.equals(fold(category.getString("namePlural")))) {
                return answer.put("data", data.put("redirectType", "category").put("redirectUrl", category.getString("path")));
            }
        }
        if (!barcode && named.size() == 1) {
            data.put("redirectType", "product").put("redirectUrl", named.get(0).optString("url", BASE + path(named.get(0))));
        }
        if (barcode && !found.isEmpty()) {
            data.put("message", "A(z) " + query + " vonalkód alapján ezt találtuk: " + names + ".");
        } else if (found.isEmpty() && !query.isEmpty()) {
            String better = correct(query);
            if (!better.equals(query)) {
                data.put("message", "<p>Nincs találat erre: <b>" + escape(text) + "</b>. Erre gondolt: <a href=\"" + BASE
                        + "/kereses/?search=" + better.replace(' ', '+') + "\">" + better + "</a>?</p>");
            }
        }
        String sorter = params.get("sorter");
        sort(found, "priceasc".equals(sorter) ? 1 : "pricedesc".equals(sorter) ? -1 : 0);
        int size = number(params.get("mpp"), 20);
        int first = (number(params.get("page"), 1) - 1) * size;
        for (int i = first; i < found.size() && i < first + size; i++) {
            JSONObject product = found.get(i);
            result.put(new JSONObject().put("name", product.getString("name")).put("imageUrl", image(product, 1, 120, 120))
                    .put("price", price(product)).put("url", BASE + path(product)));
        }
        return answer;
    }

    /** The query with every word unknown to the catalogue replaced by the nearest known word. */
    private String correct(String query) throws Exception {
        Set<String> known = new LinkedHashSet<String>();
        for (JSONObject product : products()) {
            known.addAll(Arrays.asList(fold(product.getString("name")).split("[^a-z0-9]+")));
        }
        for (JSONObject category : categories()) {
            known.addAll(Arrays.asList(fold(category.getString("namePlural")).split("[^a-z0-9]+")));
        }
        StringBuilder better = new StringBuilder();
        for (String word : query.split("[^a-z0-9]+")) {
            if (word.isEmpty()) {
                continue;
            }
            String nearest = word;
            int best = word.length() <= 4 ? 2 : 3;
            for (String candidate : known.contains(word) ? new LinkedHashSet<String>() : known) {
                int distance = distance(word, candidate);
                if (distance < best) {
                    best = distance;
                    nearest = candidate;
                }
            }
            better.append(better.length() > 0 ? " " : "").append(nearest);
        }
        return better.toString();
    }

    private JSONObject registerBarcode(Map<String, String> params) throws JSONException {
        String barcode = params.get("barcode");
        boolean ok = barcode != null && !barcode.isEmpty();
        if (ok) {
            barcodes.add(barcode + "=" + (params.containsKey("search") ? params.get("search") : ""));
        }
        return new JSONObject().put("data", new JSONObject().put("status", ok ? "ok" : "error"));
    }

    private JSONObject suggest(String q) throws Exception {
        String query = fold(q);
        JSONArray categories = new JSONArray();
        JSONArray products = new JSONArray();
        for (JSONObject category : query.trim().length() < 2 ? new ArrayList<JSONObject>() : categories()) {
            String name = category.getString("namePlural");
            int at = fold(name).indexOf(query);
            if (at >= 0 && categories.length() < 5) {
                categories.put(new JSONObject().put("name", strong(name, at, query.length()))
                        .put("info", inCategory(category.getString("path")).size() + " termék"));
            }
        }
        List<JSONObject> all = query.trim().length() < 2 ? new ArrayList<JSONObject>() : products();
        sort(all, 0);
        for (JSONObject product : all) {
            String name = product.getString("name");
            int at = fold(name).indexOf(query);
            if (at >= 0 && products.length() < 5) {
                products.put(new JSONObject().put("name", strong(name, at, query.length())).put("info",
                        price(product) > 0 ? forint(price(product)) + " - " + forint(maxPrice(product)) + " Ft" : "nincs ajánlat"));
            }
        }
        return new JSONObject().put("data", new JSONObject().put("result",
                new JSONObject().put("categories", categories).put("products", products)));
    }

    // reviews paged by reviewsPage
    private JSONObject detail(JSONObject product, Map<String, String> params) throws Exception {
        String id = product.getString("id");
        JSONObject category = category(product.getString("category"));
        List<JSONObject> filters = list(category.optJSONArray("filters"));

        JSONArray images = new JSONArray();
        for (int i = 1; i <= product.optInt("images"); i++) {
            images.put(image(product, i, 200, 200));
        }
        JSONArray groups = new JSONArray();
        JSONArray properties = new JSONArray();
        JSONObject source = product.has("properties") ? product.getJSONObject("properties") : new JSONObject();
        Iterator<String> groupNames = source.keys();
        for (int g = 1; groupNames.hasNext(); g++) {
            String groupName = groupNames.next();
            groups.put(new JSONObject().put("_id", "g" + g).put("title", groupName));
            JSONObject group = source.getJSONObject(groupName);
            for (Iterator<String> titles = group.keys(); titles.hasNext();) {
                String title = titles.next();
                String value = group.getString(title);
                JSONObject property = new JSONObject().put("groupId", "g" + g).put("title", title).put("value", value)
                        .put("slug", slug(title, "_")).put("rawValue", new JSONObject().put("urlEncoded", slug(value, "_")));
                for (JSONObject filter : filters) {
                    if (title.equals(filter.optString("property"))) {
                        String search = isRange(filter) ? numberText(value) + "~" + numberText(value) : slug(value, "_");
                        property.put("slug", filter.getString("slug")).put("rawValue", new JSONObject().put("urlEncoded", search))
                                .put("search", filter.getString("slug") + "=" + search);
                    }
                }
                properties.put(property);
            }
        }

        List<JSONObject> offerList = list(product.optJSONArray("offers"));
        Collections.sort(offerList, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(a.optInt("price"), b.optInt("price"));
            }
        });
        JSONArray offers = new JSONArray();
        for (JSONObject offer : offerList) {
            String key = offer.getString("shop");
            JSONObject shop = data().getJSONObject("shops").getJSONObject(key);
            offers.put(new JSONObject().put("price", offer.getInt("price")).put("name", shop.getString("name"))
                    .put("shopName", shop.getString("name")).put("shopLogoUrl", BASE + "/kep/bolt/" + key + "/120x60-transparent.png")
                    .put("shopTrusted", shop.optBoolean("trusted") ? 1 : 0).put("url", BASE + "/kattintas/" + id + "/" + key + "/")
                    .put("credit", shop.optInt("credit")));
        }

        List<JSONObject> reviews = list(product.optJSONArray("reviews"));
        JSONArray content = new JSONArray();
        int first = (number(params.get("reviewsPage"), 1) - 1) * REVIEWS_PAGE_SIZE;
        for (int i = first; i < reviews.size() && i < first + REVIEWS_PAGE_SIZE; i++) {
            JSONObject review = reviews.get(i);
            content.put(new JSONObject().put("creatorRating", review.optInt("rating"))
                    .put("created", LocalDate.parse(review.getString("date")).atStartOfDay(ZoneOffset.UTC).toEpochSecond())
                    .put("creatorName", review.optString("author")).put("comment", review.optString("text"))
                    .put("good", review.optString("good")).put("bad", review.optString("bad")));
        }

        List<JSONObject> others = inCategory(category.getString("path"));
        others.remove(product);
        sort(others, 0);
        JSONArray similar = new JSONArray();
        for (int i = 0; i < others.size() && i < 4; i++) {
            JSONObject other = others.get(i);
            similar.put(new JSONObject().put("name", other.getString("name")).put("primaryImage", image(other, 1, 120, 120))
                    .put("minPrice", price(other)).put("link", BASE + path(other)));
        }

        JSONObject datasheet = new JSONObject().put("_id", new JSONObject().put("$id", id)).put("name", product.getString("name"))
                .put("ean", product.optString("ean")).put("primaryImage", images.optString(0)).put("images", images)
                .put("properties", properties).put("primaryCategory", new JSONObject().put("uri", category.getString("path"))
                        .put("name", category.getString("namePlural")));
        return new JSONObject().put("data", new JSONObject().put("title", product.getString("name"))
                .put("priceMin", price(product)).put("priceMax", maxPrice(product)).put("offerCount", offerList.size())
                .put("link", BASE + path(product)).put("datasheet", datasheet).put("groups", groups).put("offers", offers)
                .put("datasheetRating", new JSONObject().put("container", new JSONObject().put("contentCount", reviews.size()))
                        .put("content", content))
                .put("similarProducts", similar));
    }

    // /kattintas/<product id>/<shop>/: the shop's page of an offer
    private String offerPage(String[] parts) throws Exception {
        JSONObject product = parts.length > 3 ? product(parts[2]) : null;
        JSONObject shop = product != null ? data().getJSONObject("shops").optJSONObject(parts[3]) : null;
        for (JSONObject offer : shop != null ? list(product.optJSONArray("offers")) : new ArrayList<JSONObject>()) {
            if (parts[3].equals(offer.getString("shop"))) {
                return "<html><head><meta charset=\"utf-8\"><title>" + escape(shop.getString("name")) + "</title></head><body><h1>"
                        + escape(shop.getString("name")) + "</h1><p>" + escape(product.getString("name")) + "</p><p>"
                        + forint(offer.getInt("price")) + " Ft</p></body></html>";
            }
        }
        return null;
    }

    private static byte[] image(String key, int width, int height, boolean transparent) throws IOException {
        width = Math.max(1, Math.min(width, 2000));
        height = Math.max(1, Math.min(height, 2000));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        if (!transparent) {
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, width, height);
        }
        graphics.setColor(new Color(Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
        graphics.fillRect(width / 8, height / 8, width - width / 4, height - height / 4);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private List<JSONObject> categories() throws Exception {
        return list(data().getJSONArray("categories"));
    }

    private List<JSONObject> products() throws Exception {
        return list(data().getJSONArray("products"));
    }

    private JSONObject category(String path) throws Exception {
        for (JSONObject category : categories()) {
            if (path.equals(category.getString("path"))) {
                return category;
            }
        }
        return null;
    }

    private JSONObject product(String id) throws Exception {
        for (JSONObject product : products()) {
            if (id.equals(product.getString("id"))) {
                return product;
            }
        }
        return null;
    }

    private List<JSONObject> inCategory(String path) throws Exception {
        List<JSONObject> products = new ArrayList<JSONObject>();
        for (JSONObject product : products()) {
            if (path.equals(product.getString("category"))) {
                products.add(product);
            }
        }
        return products;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    /** A product's page path: its category's path and its name as a slug, e.g. "/.../laptopok/asus-x550cc/". */
    private static String path(JSONObject product) throws JSONException {
        return product.getString("category") + slug(product.getString("name"), "-") + "/";
    }

    private static String image(JSONObject product, int index, int width, int height) throws JSONException {
        return BASE + "/kep/" + product.getString("id") + "/" + index + "/" + width + "x" + height + "-ffffff.png";
    }

    /** The lowest offer price, 0 without offers. */
    private static int price(JSONObject product) {
        int min = 0;
        for (JSONObject offer : list(product.optJSONArray("offers"))) {
            min = min == 0 ? offer.optInt("price") : Math.min(min, offer.optInt("price"));
        }
        return min;
    }

    private static int maxPrice(JSONObject product) {
        int max = 0;
        for (JSONObject offer : list(product.optJSONArray("offers"))) {
            max = Math.max(max, offer.optInt("price"));
        }
        return max;
    }

    /** Popularity first (direction 0), or the lowest price ascending (1) or descending (-1), no price last. */
    private static void sort(List<JSONObject> products, final int direction) {
        Collections.sort(products, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int diff = direction == 0 ? Integer.compare(b.optInt("popularity"), a.optInt("popularity"))
                        : direction * Integer.compare(key(a), key(b));
                return diff != 0 ? diff : a.optString("name").compareTo(b.optString("name"));
            }

            private int key(JSONObject product) {
                return price(product) == 0 && direction > 0 ? Integer.MAX_VALUE : price(product);
            }
        });
    }

    /** What a filter reads from a product: the named property, or the lowest price if it names none. */
    private static String value(JSONObject product, JSONObject filter) {
        if (!filter.has("property")) {
            return price(product) > 0 ? String.valueOf(price(product)) : null;
        }
        JSONObject groups = product.optJSONObject("properties");
        for (Iterator<String> names = groups != null ? groups.keys() : new ArrayList<String>().iterator(); names.hasNext();) {
            JSONObject group = groups.optJSONObject(names.next());
            if (group != null && group.has(filter.optString("property"))) {
                return group.optString(filter.optString("property"));
            }
        }
        return null;
    }

    private static boolean isRange(JSONObject filter) {
        return "range".equals(filter.optString("type"));
    }

    /** The first number in a text, e.g. "15.6" of "15,6 hüvelyk"; "0" if there is none. */
    private static String numberText(String text) {
        Matcher matcher = NUMBER.matcher(text);
        return matcher.find() ? matcher.group().replace(',', '.') : "0";
    }

    private static double number(String text) {
        return Double.parseDouble(numberText(text));
    }

    private static int number(String text, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(text));
        } catch (Exception e) {
            return otherwise;
        }
    }

    /** Lower case without accents, one char for each char: "Hűtőgépek" gives "hutogepek". */
    static String fold(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            sb.append(Character.toLowerCase(Normalizer.normalize(text.substring(i, i + 1), Normalizer.Form.NFD).charAt(0)));
        }
        return sb.toString();
    }

    /** "Western Digital" gives "western_digital" with "_"; value slugs never hold "-". */
    static String slug(String text, String separator) {
        return fold(text).replaceAll("[^a-z0-9]+", separator).replaceAll("^" + separator + "|" + separator + "$", "");
    }

    private static boolean containsAll(String text, String[] words) {
        for (String word : words) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static String strong(String text, int at, int length) {
        return text.substring(0, at) + "<strong>" + text.substring(at, at + length) + "</strong>" + text.substring(at + length);
    }

    private static String forint(int price) {
        return String.format(Locale.US, "%,d", price).replace(',', ' ');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int distance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            row[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }
}
