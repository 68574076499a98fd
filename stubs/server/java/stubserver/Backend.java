/*
 * serve turns a request path under /app/ into an answer: files/ gives back bytes kept by an
 * earlier upload, img/ gives a generated PNG, and docs/ gives a generated PDF, but only for a
 * known lead id with a file segment after it. A name ending in .php is dispatched by reflection to
 * the method of the same name that takes the parameter map and the file-part map, and any other
 * name gives null. Each dispatched call is counted in counts and its parameters are kept in last
 * before the key check, and a wrong key answers {"success":0} without running the endpoint. Every
 * endpoint reads and changes one JSONObject, db, which reset reloads from data.json, so reset must
 * run before the first serve and drops every account, lead and upload added since then; the
 * uploads counter that numbers stored files is not zeroed there. Lookups are linear scans that
 * compare optString values, so ids match as strings and the first match wins. New lead and account
 * ids are one more than the largest existing id.
 */
package stubserver;

import stubserver.StubServer.Part;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The state and endpoints of the backend stand-in (the protocol in ENDPOINTS.md): each endpoint
 * "x.php" is the method x here; the state is seeded from stubs/server/data.json.
 */
class Backend {
    static final String BASE = "https://www.advisor-api.example/app/";
    private static final String[] KYC = {"advisor_aadhar", "advisor_pan", "advisor_bank"};

    final Map<String, Integer> counts = new HashMap<>();
    final Map<String, Map<String, String>> last = new HashMap<>();
    private final Map<String, Object[]> files = new HashMap<>();
    private JSONObject db;
    private int uploads;

    void reset() {
        counts.clear();
        last.clear();
        files.clear();
        try {
            db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The content type and bytes answering the path, or null when there is nothing there. */
    Object[] serve(String path, Map<String, String> p, Map<String, Part> f) throws Exception {
        if (!path.startsWith("/app/")) {
            return null;
        }
        String name = path.substring(5);
        if (name.startsWith("files/")) {
            return files.get(name.substring(6));
        }
        if (name.startsWith("img/")) {
            return new Object[]{"image/png", StubServer.png(name)};
        }
        if (name.startsWith("docs/")) {
            String[] s = name.split("/");
            JSONObject lead = find("leads", "lead_id", s[1]);
            return lead == null || s.length < 3 ? null : new Object[]{"application/pdf", StubServer.pdf("Lead " + s[1]
                    + " (" + lead.optString("lead_name") + "): " + s[2].replace(".pdf", "").replace('_', ' '))};
        }
        Method m;
        try {
            m = Backend.class.getDeclaredMethod(name.endsWith(".php") ? name.substring(0, name.length() - 4) : "", Map.class, Map.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
        counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
        last.put(name, p);
        JSONObject r;
        try {
            r = "YOUR_SECRET_KEY".equals(p.get("secret_key")) ? (JSONObject) m.invoke(this, p, f) : ok(0);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
        return new Object[]{"application/json; charset=utf-8", r.toString().getBytes(UTF_8)};
    }

    // ---- helpers

    private static JSONObject ok(Object success) throws JSONException {
        return new JSONObject().put("success", success);
    }

    private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, src.optString(k));
        }
        return o;
    }

    private List<JSONObject> list(String name) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        JSONArray a = db.getJSONArray(name);
        for (int i = 0; i < a.length(); i++) {
            r.add(a.getJSONObject(i));
        }
        return r;
    }

    /** The entries of a list whose key has the value (none when the value is null). */
    private List<JSONObject> all(String list, String key, String value) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : list(list)) {
            if (o.optString(key).equals(value)) {
                r.add(o);
            }
        }
        return r;
    }

    private JSONObject find(String list, String key, String value) throws JSONException {
        List<JSONObject> r = all(list, key, value);
        return r.isEmpty() ? null : r.get(0);
    }

    private JSONObject account(Map<String, String> p) throws JSONException {
        return find("accounts", "adv_id", p.get("advisor_id"));
    }

    private JSONObject bank(String id) throws JSONException {
        return find("banks", "id", id);
    }

    private JSONObject product(String nameOrType) throws JSONException {
        for (JSONObject o : list("products")) {
            if (o.optString("product_name").equalsIgnoreCase(nameOrType) || o.optString("product_type").equalsIgnoreCase(nameOrType)) {
                return o;
            }
        }
        return null;
    }

    private static long amount(String s) {
        String d = s.replaceAll("[^0-9]", "");
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }

    private static String doc(String leadId, String name) {
        return BASE + "docs/" + leadId + "/" + name + ".pdf";
    }

    private String store(Part part) {
        String name = ++uploads + "_" + part.filename.replaceAll("[^A-Za-z0-9._-]", "");
        files.put(name, new Object[]{part.type == null ? "application/octet-stream" : part.type, part.data});
        return BASE + "files/" + name;
    }

    private JSONObject addLead(String advisorId, String name, String contact, String product, String value) throws JSONException {
        JSONObject pr = product(product);
        if (pr == null) {
            return null;
        }
        int id = 0;
        for (JSONObject l : list("leads")) {
            id = Math.max(id, l.getInt("lead_id"));
        }
        JSONObject lead = new JSONObject().put("lead_id", String.valueOf(id + 1)).put("advisor_id", advisorId)
                .put("lead_name", name).put("lead_contact", contact).put("product_name", pr.getString("product_name"))
                .put("lead_product_type", pr.getString("product_type")).put("lead_product_value", value)
                .put("lead_creation_date", LocalDate.now().toString()).put("lead_status", "1").put("current_status", "1");
        db.getJSONArray("leads").put(lead);
        return lead;
    }

    private JSONArray leadsOf(String advisorId, String... keys) throws JSONException {
        JSONArray r = new JSONArray();
        List<JSONObject> leads = all("leads", "advisor_id", advisorId);
        for (int i = leads.size() - 1; i >= 0; i--) {
            r.put(pick(leads.get(i), keys));
        }
        return r;
    }

    // ---- accounts

    JSONObject adv_login(Map<String, String> p, Map<String, Part> f) throws JSONException {
        for (JSONObject a : all("accounts", "advisor_mobile", p.get("adv_phone"))) {
            if (a.optString("adv_pass").equals(p.get("adv_pass"))) {
                return ok(1).put("adv_id", a.optString("adv_id")).put("adv_name", a.optString("advisor_name"))
                        .put("adv_email", a.optString("advisor_email")).put("is_advisor_customer", a.optString("is_advisor_customer"));
            }
        }
        return ok(2);
    }

    JSONObject adv_register(Map<String, String> p, Map<String, Part> f) throws JSONException {
        String phone = p.get("adv_phone");
        if (phone == null || phone.isEmpty() || find("accounts", "advisor_mobile", phone) != null) {
            return ok(2);
        }
        int id = 0;
        for (JSONObject a : list("accounts")) {
            id = Math.max(id, a.getInt("adv_id"));
        }
        String adv = String.valueOf(id + 1);
        JSONObject a = new JSONObject().put("adv_id", adv).put("advisor_name", p.get("adv_name")).put("advisor_mobile", phone)
                .put("advisor_email", p.get("adv_email")).put("adv_pass", p.get("adv_pass"))
                .put("is_advisor_customer", p.containsKey("is_advisor_customer") ? p.get("is_advisor_customer") : "1")
                .put("advisor_joining_date", LocalDate.now().toString()).put("certified_advisor", "0").put("referral_code", "FIN" + adv);
        for (String k : KYC) {
            a.put(k + "_url", "null").put(k + "_verify", "0");
        }
        db.getJSONArray("accounts").put(a);
        return ok(1).put("adv_id", adv);
    }

    JSONObject forgot_password(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONObject a = find("accounts", "advisor_mobile", p.get("adv_phone"));
        if (a == null) {
            return ok(2);
        }
        a.put("adv_pass", p.get("adv_pass"));
        return ok(1);
    }

    JSONObject fcmregister(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONObject a = account(p);
        if (a == null) {
            return ok(0);
        }
        a.put("token", p.get("token"));
        return ok(1);
    }

    JSONObject adv_profile(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONObject a = account(p);
        return a == null ? ok(0) : pick(a, "advisor_name", "advisor_email", "advisor_mobile", "advisor_joining_date",
                "current_profession", "company_name", "advisor_state", "advisor_city", "advisor_pincode", "profile_pic_url",
                "certified_advisor");
    }

    JSONObject adv_profile_update(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONObject a = account(p);
        if (a == null) {
            return ok(0);
        }
        for (String k : new String[]{"advisor_name", "advisor_mobile", "advisor_email", "current_profession", "company_name", "advisor_pincode"}) {
            if (p.containsKey(k)) {
                a.put(k, p.get(k));
            }
        }
        return ok(1);
    }

    JSONObject adv_profession(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONArray r = new JSONArray();
        JSONArray names = db.getJSONArray("professions");
        for (int i = 0; i < names.length(); i++) {
            r.put(new JSONObject().put("profession_name", names.getString(i)));
        }
        return new JSONObject().put("profession", r);
    }

    JSONObject upload_profile_pic(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONObject a = account(p);
        if (a == null || !f.containsKey("profile_pic")) {
            return ok(0);
        }
        a.put("profile_pic_url", store(f.get("profile_pic")));
        return ok(1);
    }

    JSONObject referral_list(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONObject a = account(p);
        if (a == null) {
            return ok(0);
        }
        JSONArray r = new JSONArray();
        for (JSONObject o : all("referrals", "advisor_id", a.getString("adv_id"))) {
            r.put(pick(o, "advisor_name", "advisor_joining_date", "earning"));
        }
        return new JSONObject().put("referral_code", a.optString("referral_code")).put("referral_list", r);
    }

    // ---- kyc

    JSONObject kyc_status(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONObject a = account(p);
        return a == null ? ok(0) : pick(a, "advisor_aadhar_url", "advisor_aadhar_verify", "advisor_pan_url",
                "advisor_pan_verify", "advisor_bank_url", "advisor_bank_verify");
    }

    JSONObject kyc_upload(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONObject a = account(p);
        int t = Arrays.asList("1", "2", "3").indexOf(p.get("kyc_type"));
        if (a == null || t < 0 || !f.containsKey("img")) {
            return ok(0);
        }
        a.put(KYC[t] + "_url", store(f.get("img"))).put(KYC[t] + "_verify", "0");
        return ok(1);
    }

    JSONObject kyc_update(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONObject a = account(p);
        if (a == null) {
            return ok(0);
        }
        for (String k : new String[]{"advisor_aadhar", "advisor_pan", "advisor_bank", "advisor_account_type",
                "advisor_holder_name", "advisor_account_number", "advisor_ifsc_code"}) {
            if (p.containsKey(k)) {
                a.put(k, p.get(k));
            }
        }
        return ok(1);
    }

    JSONObject request_form(Map<String, String> p, Map<String, Part> f) throws JSONException {
        String text = p.get("request_text");
        if (text == null || text.trim().isEmpty()) {
            return ok(2);
        }
        db.getJSONArray("requests").put(new JSONObject().put("advisor_id", p.get("advisor_id")).put("request_text", text));
        return ok(1);
    }

    // ---- leads

    JSONObject live_leads(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONArray r = leadsOf(p.get("advisor_id"), "lead_id", "lead_name", "lead_contact", "product_name", "lead_product_value",
                "lead_creation_date", "lead_status", "current_status");
        for (int i = 0; i < r.length(); i++) {
            JSONObject l = r.getJSONObject(i);
            JSONArray stages = db.getJSONArray(l.getString("product_name").equals("Credit Card") ? "cc_stages" : "stages");
            l.put("stage_name", stages.optString(l.getInt("lead_status") - 1));
        }
        return new JSONObject().put("lead_list", r);
    }

    JSONObject lead_stage_data(Map<String, String> p, Map<String, Part> f) throws JSONException {
        String id = p.get("lead_id");
        JSONObject l = find("leads", "lead_id", id);
        if (l == null) {
            return ok(0);
        }
        JSONObject pay = find("payouts", "lead_id", id);
        JSONObject o = pick(l, "status_query", "rejected_date", "receiving_type", "receiving_date", "pendency_date",
                "file_login_amount", "file_login_date", "rm_name", "rm_contact", "pi_or_pni", "sanction_amount", "sanction_date",
                "legal_date", "technical_date", "disbursement_amount", "disbursement_date", "disbursement_proof", "telle_pd_date",
                "physical_pd_date", "lead_product_type", "lead_product_value", "lead_name", "lead_contact", "bank", "card_name");
        o.put("lead_status", l.getInt("lead_status")).put("current_status", l.getInt("current_status"))
                .put("disb_confirm", l.optInt("disb_confirm"))
                .put("scratch", pay == null ? 0 : pay.getInt("scratch"))
                .put("pay_out_date", pay == null ? "" : pay.getString("date"))
                .put("pay_out_file_url", pay == null ? "" : doc(id, "payout_statement"))
                .put("pendency_report", l.optString("pendency_date").isEmpty() ? "" : doc(id, "pendency_report"))
                .put("sanction_letter", l.optString("sanction_date").isEmpty() ? "" : doc(id, "sanction_letter"));
        if (o.getString("disbursement_proof").isEmpty() && !l.optString("disbursement_date").isEmpty()) {
            o.put("disbursement_proof", doc(id, "disbursement_proof"));
        }
        return o;
    }

    JSONObject disburse_upload(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONObject l = find("leads", "lead_id", p.get("lead_id"));
        if (l == null || !f.containsKey("img")) {
            return ok(0);
        }
        l.put("disbursement_proof", store(f.get("img"))).put("disb_confirm", "3");
        return ok(1);
    }

    JSONObject scratch(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONObject pay = find("payouts", "lead_id", p.get("lead_id"));
        if (pay == null || !"1".equals(p.get("scratch"))) {
            return ok("0");
        }
        pay.put("scratch", "1");
        return ok("1");
    }

    JSONObject raise_query(Map<String, String> p, Map<String, Part> f) throws JSONException {
        if (find("leads", "lead_id", p.get("lead_id")) == null) {
            return ok("0");
        }
        db.getJSONArray("queries").put(new JSONObject().put("lead_id", p.get("lead_id")).put("query", p.get("query")));
        return ok("1");
    }

    JSONObject add_lead(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONObject l = account(p) == null ? null : addLead(p.get("advisor_id"), p.get("lead_name"), p.get("lead_contact"),
                p.get("product_name"), p.get("lead_product_value"));
        return l == null ? ok(0) : ok(1).put("lead_id", l.getString("lead_id"));
    }

    JSONObject lead_search(Map<String, String> p, Map<String, Part> f) throws JSONException {
        String k = p.containsKey("keyword") ? p.get("keyword").trim().toLowerCase() : "";
        JSONArray r = new JSONArray();
        JSONArray leads = leadsOf(p.get("advisor_id"), "lead_id", "lead_name", "lead_contact", "product_name", "lead_product_type");
        for (int i = 0; i < leads.length(); i++) {
            JSONObject l = leads.getJSONObject(i);
            if (l.getString("lead_name").toLowerCase().contains(k) || l.getString("lead_contact").contains(k) || l.getString("lead_id").contains(k)) {
                r.put(l.put("product_type", l.remove("lead_product_type")));
            }
        }
        return new JSONObject().put("lead_list", r);
    }

    JSONObject lead_summary(Map<String, String> p, Map<String, Part> f) throws JSONException {
        String month = p.get("month"), year = p.get("year");
        JSONArray r = new JSONArray();
        for (JSONObject pr : list("products")) {
            long count = 0, sum = 0;
            for (JSONObject l : all("leads", "advisor_id", p.get("advisor_id"))) {
                String date = l.getString("lead_creation_date");
                if (l.getString("lead_product_type").equals(pr.getString("product_type"))
                        && (year == null || year.isEmpty() || date.startsWith(year + "-"))
                        && (month == null || month.isEmpty() || Integer.parseInt(date.substring(5, 7)) == Integer.parseInt(month))) {
                    count++;
                    sum += amount(l.optString("lead_product_value"));
                }
            }
            r.put(new JSONObject().put("lead_product_type", pr.getString("product_type"))
                    .put("lead_count", String.valueOf(count)).put("lead_amount", String.valueOf(sum)));
        }
        return new JSONObject().put("lead_summary", r);
    }

    JSONObject payout_list(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject pay : list("payouts")) {
            JSONObject l = find("leads", "lead_id", pay.getString("lead_id"));
            if (l != null && l.getString("advisor_id").equals(p.get("advisor_id"))) {
                r.put(new JSONObject().put("lead_id", l.getString("lead_id")).put("name", l.getString("lead_name"))
                        .put("disamount", l.optString("disbursement_amount")).put("amount", pay.getString("amount"))
                        .put("date", pay.getString("date")).put("scratch", pay.getString("scratch")));
            }
        }
        return new JSONObject().put("payout_list", r);
    }

    // ---- customer

    JSONObject loan_form(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONObject a = account(p);
        JSONObject l = a == null ? null : addLead(a.getString("adv_id"), a.optString("advisor_name"), a.optString("advisor_mobile"),
                p.get("product_type"), p.get("product_value"));
        if (l == null) {
            return ok(0);
        }
        for (String k : new String[]{"gender", "date_of_birth", "residence_type", "residence_pincode", "company_name", "net_salary",
                "current_work_exp", "total_work_exp", "salary_acc", "existing_loans", "monthly_emi", "purpose_of_loan"}) {
            l.put(k, p.get(k));
        }
        return ok(1);
    }

    JSONObject cust_add_lead(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONObject a = account(p);
        JSONObject l = a == null ? null : addLead(a.getString("adv_id"), a.optString("advisor_name"), a.optString("advisor_mobile"),
                p.get("product_type"), p.get("product_value"));
        if (l == null) {
            return ok(0);
        }
        l.put("sub_product_type", p.get("sub_product_type"));
        return ok(1);
    }

    JSONObject customer_leads(Map<String, String> p, Map<String, Part> f) throws JSONException {
        return ok("1").put("lead_list", leadsOf(p.get("advisor_id"), "lead_id", "product_name", "current_status",
                "lead_product_type", "sub_product_type", "lead_product_value", "lead_creation_date"));
    }

    JSONObject existing_customer_lead(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONObject r = ok("1");
        for (String t : new String[]{"HL", "BL", "PL", "LAP-TL"}) {
            r.put(t, "0");
        }
        for (JSONObject l : all("leads", "advisor_id", p.get("advisor_id"))) {
            if (r.has(l.getString("lead_product_type"))) {
                r.put(l.getString("lead_product_type"), "1");
            }
        }
        return r;
    }

    // ---- banks and reference lists

    JSONObject cc_pl_bank_list(Map<String, String> p, Map<String, Part> f) throws JSONException {
        String cc = p.get("cc_pl");
        JSONArray r = new JSONArray();
        for (JSONObject b : list("banks")) {
            if (cc == null || cc.isEmpty() || b.getString("cc_pl").equals(cc) || b.getString("cc_pl").equals("3")) {
                r.put(new JSONObject().put("bank_name", b.getString("bank_name")).put("bankurl", b.getString("logo")).put("id", b.getString("id")));
            }
        }
        return new JSONObject().put("bank_list", r);
    }

    JSONObject bank_interest(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject o : list("rates")) {
            if (o.getString("loan_type").equalsIgnoreCase(String.valueOf(p.get("loan_type")))) {
                JSONObject b = bank(o.getString("bank_id"));
                r.put(pick(o, "processing_fee", "bank_mclr", "loan_tenure", "interest_rate_sal", "interest_rate_self")
                        .put("bank_name", b.getString("bank_name")).put("bank_url", b.getString("logo")));
            }
        }
        return new JSONObject().put("bank_list", r);
    }

    JSONObject bank_codes(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject o : list("bank_codes")) {
            JSONObject b = bank(o.getString("bank_id"));
            r.put(pick(o, "code_type", "code").put("bank_name", b.getString("bank_name")).put("bank_url", b.getString("logo")));
        }
        return new JSONObject().put("bank_codes", r);
    }

    JSONObject company_list(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject o : all("companies", "bank_id", p.get("bank_id"))) {
            r.put(pick(o, "comp_name", "comp_id", "comp_category"));
        }
        return new JSONObject().put("company_list", r);
    }

    JSONObject non_sourcing_area(Map<String, String> p, Map<String, Part> f) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject o : all("areas", "cc_pl", p.get("cc_pl"))) {
            r.put(new JSONObject().put("bank_name", bank(o.getString("bank_id")).getString("bank_name")).put("area", o.getString("area")));
        }
        return new JSONObject().put("area_list", r);
    }

    JSONObject payout_slabs(Map<String, String> p, Map<String, Part> f) throws JSONException {
        return new JSONObject().put("slabs", db.getJSONArray("slabs"));
    }

    JSONObject loan_documents(Map<String, String> p, Map<String, Part> f) throws JSONException {
        return new JSONObject().put("documents", db.getJSONArray("documents"));
    }
}
