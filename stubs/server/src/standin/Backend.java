/*
 * Stand-in for the app's servers (not the real backend): the main / dash API (MainApi, DashApi,
 * UploadApi links) and the profile library's RK and PAPI services. State lives in memory (users and
 * tokens, the kiosk budget, sales with their top-up tokens, coupons, fines, pre-orders, profile
 * requests); the catalogue comes from the data file. README: "The stand-in server".
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Backend {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String PROFILE_BASE = "services/mot/";
    private static final int MAX_CODE_REQUESTS = 5;
    /** The card-write transaction each kind of top-up opens (ravkavlib OpenTransaction's types). */
    private static final int CHARGING_SUCCESS = 1;
    private static final int OPEN_TRANSACTION_WRITE = 5;
    private static final int OPEN_TRANSACTION_CANCEL = 9;
    private static final Map<String, Integer> OPEN_TRANSACTION_TYPES = Map.of("extendRavkav", 10,
            "extensionStudentProfile", 13, "predefinedTopups", 14, "convertStoredValueTopup", 16);

    private final JsonObject data;
    private final JsonArray contracts = new JsonArray();
    private final String contractsEtag;
    private final SecureRandom random = new SecureRandom();

    // sign-in: pending SMS codes and how often each was asked for, by "cc-phone"; issued tokens
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Integer> codeRequests = new HashMap<>();
    private final Map<String, String> tokenPhones = new HashMap<>();
    private final Map<String, String> tokenSecrets = new HashMap<>();

    private BigDecimal budget;
    private final List<Sale> sales = new ArrayList<>();
    private final Set<String> usedCoupons = new HashSet<>();
    private final Map<String, Sale> finePayments = new HashMap<>();
    private final Set<String> chargedPreOrders = new HashSet<>();
    private final Map<Long, String> assignedPhones = new HashMap<>();
    private final List<JsonObject> profileRequests = new ArrayList<>();

    /** One recorded sale, top-up, cancellation or payment. Amounts in agorot (cents). */
    static final class Sale {
        String token;
        String kind;
        String phone;
        long cardSerial;
        int contractId;
        String product;
        int etta;
        int ettb;
        long amountCents;
        String purchaseType;
        String lastDigits;
        /** A Ravpass charge: the passenger's phone. */
        String passengerPhone;
        ZonedDateTime date = ZonedDateTime.now().withNano(0);
        /** The card write reported for it did not end in ChargingStatus SUCCESS: not a sale. */
        boolean failed;
        /** For a cancellation: the sale it cancels. */
        Sale original;
        boolean cancelled;
    }

    Backend(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        budget = kiosk().get("budget").getAsBigDecimal();
        for (JsonElement element : array("contracts")) {
            contracts.add(servedContract(element.getAsJsonObject()));
        }
        contractsEtag = "\"" + StandInServer.md5(GSON.toJson(contracts).getBytes(StandardCharsets.UTF_8)) + "\"";
    }

    /** Answers the request, or null when no endpoint here takes it (the storage paths do). */
    synchronized StandInServer.Reply handle(StandInServer.Request request) {
        String path = request.path.substring(1);
        String route = request.method + " " + path;
        if (path.startsWith(PROFILE_BASE)) {
            return profileLibrary(request, path.substring(PROFILE_BASE.length()));
        }
        switch (route) {
            case "POST users":
                return requestSmsCode(json(request));
            case "POST tokens":
                return createToken(json(request));
            case "GET agencies":
                return ok(object("agencies", array("agencies")));
            default:
                break;
        }
        if (!isMainApi(request.method, path)) {
            return null;
        }
        String phone = user(request);
        if (phone == null) {
            return new StandInServer.Reply(401, "application/json", envelope(1, "Unauthorized", JsonNull.INSTANCE, null));
        }
        return mainApi(request, route, path, phone);
    }

    private static final Pattern MAIN_GET = Pattern.compile("ravkavContracts|kiosk|kiosk/validate/pin_code|settings|ravkavReformAreas"
            + "|universities|topupParameters|ravKavCoupon|codeCouponApp|purchase_history|purchase_history_sum|predefinedTopups"
            + "|awsProfileUploadLinksDocs|topupProfileUploadLinks|session_id|kiosk/ravpass_contracts|kiosk/passenger/[^/]+"
            + "|charging_stations/pre_order_contracts/\\d+|assignRavkavToPhone/\\d+");
    private static final Pattern MAIN_POST = Pattern.compile("topupTokenPos|topupToken|compensationTopup|autoApprovedTopup|extendRavkav"
            + "|extensionStudentProfile|convertStoredValueTopup|predefinedTopups|createPredefinedTopup|cancelContract|cancelTopup"
            + "|checkForRefundEligibility|checkForRavkavActions|checkForCompensationEligibility|checkInaccessibleStoredValueRefund"
            + "|applyPersonalizationRefund|ravkavChargingState|ravkavCancellationChargingState|assignRavkavToPhone|verify_cc_auth_code"
            + "|charging_stations/pre_order_contracts_status|fine/pos|fine/pos/summary|fine/payment/pos/cash|fine/payment/pos/cc|coupons");

    private static boolean isMainApi(String method, String path) {
        return ("GET".equals(method) && MAIN_GET.matcher(path).matches()) || ("POST".equals(method) && MAIN_POST.matcher(path).matches())
                || ("PUT".equals(method) && path.startsWith("coupons/"));
    }

    private StandInServer.Reply mainApi(StandInServer.Request request, String route, String path, String phone) {
        JsonObject body = json(request);
        Map<String, String> q = request.params;
        switch (route) {
            case "GET ravkavContracts": {
                StandInServer.Reply reply = ok(object("contracts", contracts));
                reply.headers.put("ETag", contractsEtag);
                return reply;
            }
            case "GET kiosk": {
                JsonObject kiosk = kiosk().deepCopy();
                kiosk.addProperty("budget", budget);
                return ok(object("kiosk", kiosk));
            }
            case "GET kiosk/validate/pin_code":
                return pinMatches(q.get("pin_code")) ? ok(JsonNull.INSTANCE) : fail(51, "Wrong pin code");
            case "GET settings":
                return ok(data.get("settings"));
            case "GET ravkavReformAreas":
                return ok(reformAreas(q.get("contract_id")));
            case "GET universities":
                return ok(data.get("universities"));
            case "GET topupParameters":
                return ok(data.get("topupParameters"));
            case "GET ravKavCoupon":
                return ok(object("coupons", unused(array("coupons"), q.get("card_serial"))));
            case "GET codeCouponApp":
                return ok(object("codeCoupons", unused(array("codeCoupons"), q.get("card_serial"))));
            case "GET purchase_history":
                return ok(object("history", history(phone)));
            case "GET purchase_history_sum":
                return ok(object("history", summaries(phone, q)));
            case "GET predefinedTopups":
                return ok(predefinedStatus(q.get("card_serial")));
            case "GET awsProfileUploadLinksDocs": {
                String base = uploadBase(request, q.get("card_serial"));
                JsonObject idDoc = new JsonObject();
                idDoc.addProperty("jpg", base + "id_doc_" + q.get("id_doc") + ".jpg" + PRESIGNED);
                idDoc.addProperty("pdf", base + "id_doc_" + q.get("id_doc") + ".pdf" + PRESIGNED);
                return ok(object("urls", object("idDoc", idDoc)));
            }
            case "GET topupProfileUploadLinks": {
                String base = uploadBase(request, q.get("card_serial")) + q.get("academicSchoolYear") + "/";
                JsonObject links = new JsonObject();
                for (String document : new String[]{"id_doc", "academic_doc", "student_card", "ravkav_doc"}) {
                    links.addProperty(document, base + document + ".jpg" + PRESIGNED);
                }
                return ok(object("upload_links", links));
            }
            case "GET session_id": {
                return ok(object("session_id", new JsonPrimitive(UUID.randomUUID().toString())));
            }
            case "GET kiosk/ravpass_contracts":
                return ok(object("contracts", data.get("ravpassContracts")));
            case "POST topupTokenPos":
            case "POST topupToken":
            case "POST compensationTopup":
            case "POST autoApprovedTopup":
            case "POST extendRavkav":
            case "POST extensionStudentProfile":
            case "POST convertStoredValueTopup":
                return topup(path, body, phone);
            case "POST predefinedTopups":
                return predefinedTopup(body, phone);
            case "POST createPredefinedTopup":
                profileRequests.add(profileRequest(body, find(body, "requested_profile_id"), "pending"));
                return ok(new JsonObject());
            case "POST cancelContract":
            case "POST cancelTopup":
                return cancel(path, body, phone);
            case "POST checkForRefundEligibility": {
                Sale sale = lastSale(cardSerial(body));
                if (sale == null) {
                    return fail(2, "no refundable contract on this card");
                }
                JsonObject refund = new JsonObject();
                // in agorot, as the cancel screen formats it
                refund.addProperty("amount", String.valueOf(sale.amountCents));
                refund.addProperty("rk_contract_id", String.valueOf(sale.contractId));
                refund.addProperty("cancel_method", sale.etta == 6 ? "stored_value" : "CASH".equals(sale.purchaseType) ? "cash" : "credit_card");
                return ok(refund);
            }
            case "POST checkForRavkavActions":
                return ok(object("ravkav_actions", bySerial("ravkavActions", cardSerial(body))));
            case "POST checkForCompensationEligibility":
                return ok(bySerial("compensations", cardSerial(body)));
            case "POST checkInaccessibleStoredValueRefund":
                return ok(bySerial("inaccessibleStoredValues", cardSerial(body)));
            case "POST applyPersonalizationRefund": {
                JsonElement check = bySerial("inaccessibleStoredValues", cardSerial(body));
                long cents = check.isJsonObject() && check.getAsJsonObject().has("inaccessible_stored_amount")
                        ? check.getAsJsonObject().get("inaccessible_stored_amount").getAsLong() : 0;
                record("REFUND", phone, cardSerial(body), null, -cents, "CASH", null);
                return ok(object("amount", new JsonPrimitive(cents / 100f)));
            }
            case "POST ravkavChargingState":
            case "POST ravkavCancellationChargingState": {
                Sale sale = saleNamedIn(body);
                if (sale == null) {
                    String token = find(body, "topup_token");
                    return token != null && isTopupToken(token) ? ok(JsonNull.INSTANCE) : fail(2, "unknown topup token");
                }
                String status = find(body, "status");
                boolean failed = !String.valueOf(CHARGING_SUCCESS).equals(status);
                if (failed && !sale.failed && "CASH".equals(sale.purchaseType)) {
                    budget = budget.add(cents(sale.amountCents));
                }
                if (failed && sale.original != null) {
                    sale.original.cancelled = false;
                }
                sale.failed = failed;
                return ok(JsonNull.INSTANCE);
            }
            case "POST assignRavkavToPhone":
                assignedPhones.put(cardSerial(body), find(body, "phone", "phone_number", "phoneNumber"));
                return ok(new JsonObject());
            case "POST verify_cc_auth_code": {
                String code = find(body, "otp_code", "code");
                return code != null && code.matches("\\d{4,6}") ? ok(JsonNull.INSTANCE) : fail(90, "Wrong code");
            }
            case "POST charging_stations/pre_order_contracts_status": {
                String id = find(body, "pre_order_id", "preOrderId", "id");
                return id != null && chargedPreOrders.add(id) ? ok(JsonNull.INSTANCE) : fail(2, "pre-order already charged");
            }
            case "POST fine/pos": {
                JsonObject fine = fine(body);
                if (fine != null && fine.has("legal_process")) {
                    return fail(77, "fine in legal process");
                }
                return fine == null ? fail(2, "fine not found") : ok(object("fineDetails", fineDetails(fine)));
            }
            case "POST fine/payment/pos/cash":
            case "POST fine/payment/pos/cc":
                return payFine(body, path.endsWith("cash"), phone);
            case "POST fine/pos/summary":
                return ok(fineSummary(body));
            case "POST coupons":
                return chargeRavpassCoupons(body, phone);
            default:
                break;
        }
        if (path.startsWith("coupons/")) {
            return refundRavpassCharge(path.substring("coupons/".length()), phone);
        }
        Matcher m = Pattern.compile("(?:charging_stations/pre_order_contracts|assignRavkavToPhone|kiosk/passenger)/(.+)").matcher(path);
        if (m.matches() && path.startsWith("charging_stations")) {
            JsonArray open = new JsonArray();
            for (JsonElement preOrder : unused(array("preOrders"), m.group(1))) {
                if (!chargedPreOrders.contains(preOrder.getAsJsonObject().get("id").getAsString())) {
                    open.add(preOrder);
                }
            }
            return ok(object("pre_orders", open));
        }
        if (m.matches() && path.startsWith("assignRavkavToPhone")) {
            String assigned = assignedPhones.get(Long.parseLong(m.group(1)));
            return assigned == null ? fail(2, "card is not assigned") : ok(object("phone_number", new JsonPrimitive(assigned)));
        }
        if (m.matches()) {
            for (JsonElement passenger : array("ravpassPassengers")) {
                if (m.group(1).equals(passenger.getAsJsonObject().get("phone").getAsString())) {
                    return ok(passenger);
                }
            }
            return fail(2, "passenger not found");
        }
        return null;
    }

    // ---- sign-in ----

    private StandInServer.Reply requestSmsCode(JsonObject body) {
        String key = find(body, "cc", "country_code", "countryCode") + "-" + find(body, "phone");
        int requests = codeRequests.merge(key, 1, Integer::sum);
        if (requests > MAX_CODE_REQUESTS) {
            return fail(6, "Too many attempts");
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(key, code);
        StandInServer.log("SMS to " + key + ": your code is " + code);
        return ok(JsonNull.INSTANCE);
    }

    private StandInServer.Reply createToken(JsonObject body) {
        String key = find(body, "cc", "country_code", "countryCode") + "-" + find(body, "phone");
        String code = smsCodes.get(key);
        if (code == null || !code.equals(find(body, "verification_code", "code"))) {
            return fail(3, "Wrong code");
        }
        smsCodes.remove(key);
        codeRequests.remove(key);
        String token = UUID.randomUUID().toString().replace("-", "");
        String secret = UUID.randomUUID().toString().replace("-", "");
        tokenPhones.put(token, key);
        tokenSecrets.put(token, secret);
        JsonObject credentials = new JsonObject();
        credentials.addProperty("token", token);
        credentials.addProperty("user_secret", secret);
        return ok(credentials);
    }

    private static final Pattern SIGNED = Pattern.compile("EvmeTec oauth_signature=\"([^\"]*)\".*oauth_timestamp=\"(\\d+)\",oauth_token=\"([^\"]*)\".*");

    /**
     * The user of the request: its Authorization is either signed with an issued token and that
     * token's secret (EvmeTec oauth_signature = Base64 HMAC-SHA1 of "method+body+timestamp+token"),
     * or "Token <issued token>" (the profile library's PAPI client).
     */
    private String user(StandInServer.Request request) {
        String authorization = request.header("Authorization");
        if (authorization == null) {
            return null;
        }
        if (authorization.startsWith("Token ")) {
            return tokenPhones.get(authorization.substring("Token ".length()).trim());
        }
        Matcher signed = SIGNED.matcher(authorization);
        if (!signed.matches() || !tokenSecrets.containsKey(signed.group(3))) {
            return null;
        }
        String token = signed.group(3);
        try {
            Mac hmac = Mac.getInstance("HmacSHA1");
            hmac.init(new SecretKeySpec(tokenSecrets.get(token).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = hmac.doFinal((request.method + "+" + request.text() + "+" + signed.group(2) + "+" + token).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(expected).equals(signed.group(1)) ? tokenPhones.get(token) : null;
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A token of a sale here or of a pre-order paid elsewhere (data file), not cancelled. */
    synchronized boolean isTopupToken(String token) {
        for (Sale sale : sales) {
            if (sale.token.equals(token) && !sale.cancelled) {
                return true;
            }
        }
        for (JsonElement preOrder : array("preOrders")) {
            if (token.equals(preOrder.getAsJsonObject().get("topup_token").getAsString())) {
                return true;
            }
        }
        return false;
    }

    // ---- sales ----

    private StandInServer.Reply topup(String kind, JsonObject body, String phone) {
        long serial = cardSerial(body);
        JsonObject contract = contract(find(body, "contract_id"));
        boolean sale = kind.startsWith("topupToken");
        if (sale && contract == null) {
            return fail(2, "contract was not found or is not sold");
        }
        String flexible = find(body, "flexible_credit_value_price", "flexible_stored_value");
        long price = flexible != null ? Long.parseLong(flexible) : contract != null ? contract.get("price_cents").getAsLong() : 0;
        String purchaseType;
        String lastDigits = null;
        String couponToken = find(body, "couponToken");
        String institute = find(body, "couponInstituteCode");
        if (couponToken == null && institute != null) {
            couponToken = instituteCoupon(serial, institute);
        }
        if (couponToken != null || institute != null) {
            purchaseType = "COUPON";
            if (couponToken == null || !hasCoupon(couponToken) || !usedCoupons.add(couponToken)) {
                return fail(2, "coupon is not valid");
            }
        } else if (find(body, "cc_token") != null) {
            purchaseType = "POS_CREDIT";
            String token = find(body, "cc_token");
            lastDigits = token.substring(Math.max(0, token.length() - 4));
        } else if (find(body, "pin_code") != null || "true".equals(find(body, "cashTransaction"))) {
            purchaseType = "CASH";
            if (!pinMatches(find(body, "pin_code"))) {
                return fail(51, "Wrong pin code");
            }
            if (budget.compareTo(cents(price)) < 0) {
                return fail(48, "Kiosk budget exceeded");
            }
            budget = budget.subtract(cents(price));
        } else {
            purchaseType = "OTHER";
        }
        Sale recorded = record(kind, phone, serial, contract, price, purchaseType, lastDigits);
        return ok(token(recorded, contract));
    }

    private StandInServer.Reply predefinedTopup(JsonObject body, String phone) {
        long serial = cardSerial(body);
        JsonObject predefined = predefined(serial);
        if (predefined == null) {
            return fail(2, "no predefined top-up for this card");
        }
        usedCoupons.add("predefined-" + serial);
        return ok(token(record("predefinedTopups", phone, serial, null, 0, "OTHER", null), null));
    }

    private StandInServer.Reply cancel(String kind, JsonObject body, String phone) {
        long serial = cardSerial(body);
        Sale sale = saleNamedIn(body);
        if (sale == null) {
            sale = lastSale(serial);
        }
        if (sale == null) {
            return fail(2, "no contract to cancel");
        }
        sale.cancelled = true;
        if ("CASH".equals(sale.purchaseType)) {
            budget = budget.add(cents(sale.amountCents));
        }
        Sale refund = record(kind, phone, sale.cardSerial, contract(String.valueOf(sale.contractId)), -sale.amountCents, sale.purchaseType, sale.lastDigits);
        refund.original = sale;
        JsonObject reply = new JsonObject();
        reply.addProperty(kind.equals("cancelTopup") ? "topupToken" : "topup_token", refund.token);
        if (kind.equals("cancelTopup")) {
            reply.addProperty("transaction_code", OPEN_TRANSACTION_CANCEL);
        } else {
            reply.addProperty("charge_type", sale.purchaseType);
            reply.addProperty("reference_number", sale.token);
            reply.addProperty("amount", sale.amountCents);
        }
        return ok(reply);
    }

    private Sale record(String kind, String phone, long serial, JsonObject contract, long cents, String purchaseType, String lastDigits) {
        Sale sale = new Sale();
        sale.token = UUID.randomUUID().toString();
        sale.kind = kind;
        sale.phone = phone;
        sale.cardSerial = serial;
        sale.amountCents = cents;
        sale.purchaseType = purchaseType;
        sale.lastDigits = lastDigits;
        if (contract != null) {
            sale.contractId = contract.get("id").getAsInt();
            sale.product = contract.get("name").getAsString();
            sale.etta = contract.get("etta_id").getAsInt();
            sale.ettb = contract.get("ettb_id").getAsInt();
        } else {
            sale.product = kind;
        }
        sales.add(sale);
        StandInServer.log("recorded " + kind + " " + purchaseType + " " + cents + " for card " + serial + ", token " + sale.token);
        return sale;
    }

    private JsonObject token(Sale sale, JsonObject contract) {
        JsonObject token = new JsonObject();
        token.addProperty("topup_token", sale.token);
        JsonArray operators = contract == null ? null : contract.getAsJsonArray("operators");
        token.addProperty("operator_id", operators == null || operators.size() == 0 ? 0 : operators.get(0).getAsInt());
        token.addProperty("transaction_code", OPEN_TRANSACTION_TYPES.getOrDefault(sale.kind, OPEN_TRANSACTION_WRITE));
        token.addProperty("cc_error_code", 0);
        return token;
    }

    private Sale saleNamedIn(JsonObject body) {
        for (Sale sale : sales) {
            if (body.toString().contains("\"" + sale.token + "\"")) {
                return sale;
            }
        }
        return null;
    }

    private Sale lastSale(long serial) {
        for (int i = sales.size() - 1; i >= 0; i--) {
            Sale sale = sales.get(i);
            if (sale.cardSerial == serial && !sale.cancelled && !sale.failed && sale.amountCents > 0) {
                return sale;
            }
        }
        return null;
    }

    private JsonArray history(String phone) {
        JsonArray history = new JsonArray();
        for (int i = sales.size() - 1; i >= 0; i--) {
            Sale sale = sales.get(i);
            if (!sale.phone.equals(phone) || "fine".equals(sale.kind) || sale.failed) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("unique_id", sale.token);
            item.addProperty("product", sale.product);
            item.addProperty("ettb_name", sale.product);
            item.addProperty("purchase_date", sale.date.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            item.addProperty("ravkav_number", sale.cardSerial == 0 ? null : sale.cardSerial);
            item.add("total_price", new JsonPrimitive(cents(sale.amountCents)));
            item.addProperty("purchase_type", sale.purchaseType);
            item.addProperty("etta", sale.etta);
            item.addProperty("ettb", sale.ettb);
            item.addProperty("last_digits", sale.lastDigits);
            item.addProperty("passenger_phone", sale.passengerPhone != null ? sale.passengerPhone : assignedPhones.get(sale.cardSerial));
            history.add(item);
        }
        return history;
    }

    /** The sums by period; custom_date_sum covers from / until (epoch seconds) when both are given. */
    private JsonObject summaries(String phone, Map<String, String> q) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        LocalDate weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        LocalDate monthStart = today.withDayOfMonth(1);
        JsonObject history = new JsonObject();
        history.add("daily_sum", sum(phone, today, today));
        history.add("yesterday_sum", sum(phone, today.minusDays(1), today.minusDays(1)));
        history.add("weekly_sum", sum(phone, weekStart, today));
        history.add("prev_week_sum", sum(phone, weekStart.minusWeeks(1), weekStart.minusDays(1)));
        history.add("monthly_sum", sum(phone, monthStart, today));
        history.add("prev_monthly_sum", sum(phone, monthStart.minusMonths(1), monthStart.minusDays(1)));
        if (q.get("from") != null && q.get("until") != null) {
            history.add("custom_date_sum", sum(phone,
                    Instant.ofEpochSecond(Long.parseLong(q.get("from"))).atZone(zone).toLocalDate(),
                    Instant.ofEpochSecond(Long.parseLong(q.get("until"))).atZone(zone).toLocalDate()));
        }
        return history;
    }

    private JsonObject sum(String phone, LocalDate start, LocalDate end) {
        long credit = 0;
        long cash = 0;
        long coupons = 0;
        int count = 0;
        for (Sale sale : sales) {
            LocalDate day = sale.date.withZoneSameInstant(ZoneId.systemDefault()).toLocalDate();
            if (!sale.phone.equals(phone) || "fine".equals(sale.kind) || sale.failed || day.isBefore(start) || day.isAfter(end)) {
                continue;
            }
            switch (sale.purchaseType) {
                case "CASH":
                    cash += sale.amountCents;
                    break;
                case "POS_CREDIT":
                    credit += sale.amountCents;
                    break;
                case "COUPON":
                    coupons += sale.amountCents;
                    break;
                default:
                    break;
            }
            if (sale.amountCents > 0) {
                count++;
            }
        }
        JsonObject sum = new JsonObject();
        sum.addProperty("start_date", start.toString());
        sum.addProperty("end_date", end.toString());
        sum.add("credit_amount", new JsonPrimitive(cents(credit)));
        sum.add("cash_amount", new JsonPrimitive(cents(cash)));
        sum.add("coupons_amount", new JsonPrimitive(cents(coupons)));
        sum.add("paybox_amount", new JsonPrimitive(BigDecimal.ZERO));
        sum.add("total_amount", new JsonPrimitive(cents(credit + cash + coupons)));
        sum.addProperty("total_sum", count);
        return sum;
    }

    // ---- fines ----

    private JsonObject fine(JsonObject body) {
        String id = find(body, "fine_id", "fineId", "fine_number", "fineNumber");
        for (JsonElement element : array("fines")) {
            JsonObject fine = element.getAsJsonObject();
            if (fine.get("fine_id").getAsString().equals(id) || fine.get("fine_number").getAsString().equals(id)) {
                return fine;
            }
        }
        return null;
    }

    /** The fine as the data file holds it (state 0: to pay), its state 2 (paid) once a payment is recorded. */
    private JsonObject fineDetails(JsonObject fine) {
        JsonObject details = fine.deepCopy();
        if (finePayments.containsKey(fine.get("fine_id").getAsString())) {
            details.addProperty("state", 2);
        }
        return details;
    }

    private StandInServer.Reply payFine(JsonObject body, boolean cash, String phone) {
        JsonObject fine = fine(body);
        if (fine == null) {
            return fail(2, "fine not found");
        }
        String id = fine.get("fine_id").getAsString();
        if (finePayments.containsKey(id)) {
            return fail(2, "fine already paid");
        }
        if (cash && !pinMatches(find(body, "pin_code", "pinCode"))) {
            return fail(51, "Wrong pin code");
        }
        long cents = fine.get("amount").getAsBigDecimal().movePointRight(2).longValue();
        String ccToken = find(body, "credit_card_token", "creditCardToken", "cc_token");
        Sale payment = record("fine", phone, 0, null, cents, cash ? "CASH" : "POS_CREDIT",
                ccToken == null ? null : ccToken.substring(Math.max(0, ccToken.length() - 4)));
        payment.product = "fine " + id;
        finePayments.put(id, payment);
        return ok(object("paymentIdentifier", new JsonPrimitive(payment.token)));
    }

    private JsonObject fineSummary(JsonObject body) {
        List<LocalDate> dates = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            try {
                dates.add(LocalDate.parse(entry.getValue().getAsString().substring(0, 10)));
            } catch (RuntimeException notADate) {
                // only the date fields count
            }
        }
        LocalDate start = dates.isEmpty() ? LocalDate.now() : dates.stream().min(LocalDate::compareTo).get();
        LocalDate end = dates.isEmpty() ? LocalDate.now() : dates.stream().max(LocalDate::compareTo).get();
        long cash = 0;
        long credit = 0;
        for (Sale payment : finePayments.values()) {
            LocalDate day = payment.date.toLocalDate();
            if (!day.isBefore(start) && !day.isAfter(end)) {
                if ("CASH".equals(payment.purchaseType)) {
                    cash += payment.amountCents;
                } else {
                    credit += payment.amountCents;
                }
            }
        }
        JsonObject summary = new JsonObject();
        summary.add("total_cash", new JsonPrimitive(cents(cash)));
        summary.add("total_credit", new JsonPrimitive(cents(credit)));
        return summary;
    }

    private StandInServer.Reply chargeRavpassCoupons(JsonObject body, String phone) {
        String passengerPhone = find(body, "phone", "phone_number", "phoneNumber");
        String amount = find(body, "amount", "amount_cents", "amountCents");
        if (passengerPhone == null || amount == null) {
            return fail(2, "phone and amount are required");
        }
        String ccToken = find(body, "cc_token");
        if (ccToken == null && !pinMatches(find(body, "pin_code"))) {
            return fail(51, "Wrong pin code");
        }
        long cents = new BigDecimal(amount).longValue();
        Sale sale = record("ravpass", phone, 0, null, cents, "RAVPASS_CONTRACT",
                ccToken == null ? null : ccToken.substring(Math.max(0, ccToken.length() - 4)));
        sale.product = "Ravpass " + passengerPhone;
        sale.passengerPhone = passengerPhone;
        return ok(object("topupToken", new JsonPrimitive(sale.token)));
    }

    /** PUT coupons/{id}: a Ravpass charge of this point of sale refunded; it leaves the history and sums. */
    private StandInServer.Reply refundRavpassCharge(String id, String phone) {
        for (Sale sale : sales) {
            if (sale.token.equals(id) && sale.phone.equals(phone) && "ravpass".equals(sale.kind) && !sale.failed) {
                sale.failed = true;
                return ok(JsonNull.INSTANCE);
            }
        }
        return fail(2, "charge not found");
    }

    // ---- profile library (RK: ravkav_profiles/..., PAPI: profiles/..., passengers/me/..., ravkav/entity_profiles/...) ----

    private StandInServer.Reply profileLibrary(StandInServer.Request request, String path) {
        if (user(request) == null) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Unauthorized");
            error.addProperty("resultCode", 1);
            error.addProperty("responseCode", 401);
            return new StandInServer.Reply(401, "application/json", GSON.toJson(error).getBytes(StandardCharsets.UTF_8));
        }
        String route = request.method + " " + path.replaceFirst("^(ravkav_profiles|profiles)/", "profiles/");
        Matcher serial = Pattern.compile("(?:ravkav_profiles|ravkav/entity_profiles)/(\\d+)").matcher(path);
        Matcher submit = Pattern.compile("(?:ravkav_profiles|passengers/me/profiles)/([^/]+)").matcher(path);
        switch (route) {
            case "GET profiles/grouped":
                return plain(object("data", array("profiles")));
            case "GET profiles/suburbanResidentCities":
                return plain(object("data", object("suburbanResidentCities", array("suburbanResidentCities"))));
            case "GET profiles/academicInstitutes":
                return plain(object("data", object("academicInstitutes", array("academicInstitutes"))));
            default:
                break;
        }
        if ("GET".equals(request.method) && serial.matches()) {
            JsonArray profiles = new JsonArray();
            for (JsonObject profileRequest : profileRequests) {
                if (serial.group(1).equals(profileRequest.get("card_serial").getAsString())) {
                    profiles.add(profileRequest);
                }
            }
            return plain(object("data", object("profiles", profiles)));
        }
        if ("PUT".equals(request.method) && submit.matches()) {
            JsonObject profile = null;
            for (JsonElement element : array("profiles")) {
                if (submit.group(1).equals(element.getAsJsonObject().get("id").getAsString())) {
                    profile = element.getAsJsonObject();
                }
            }
            if (profile == null) {
                JsonObject error = new JsonObject();
                error.addProperty("message", "profile not found");
                error.addProperty("resultCode", 2);
                return new StandInServer.Reply(404, "application/json", GSON.toJson(error).getBytes(StandardCharsets.UTF_8));
            }
            boolean approved = profile.has("auto_approved") && profile.get("auto_approved").getAsBoolean();
            JsonObject body = json(request);
            JsonObject recorded = profileRequest(body, profile.get("id").getAsString(), approved ? "approved" : "pending");
            recorded.addProperty("name", profile.get("name").getAsString());
            recorded.add("external_id", profile.get("external_id"));
            profileRequests.add(recorded);
            return plain(object("resultCode", new JsonPrimitive(approved ? 10 : 0)));
        }
        return null;
    }

    private JsonObject profileRequest(JsonObject body, String profileId, String status) {
        JsonObject request = new JsonObject();
        String id = String.valueOf(profileRequests.size() + 1);
        request.addProperty("id", id);
        request.addProperty("profile_id", profileId);
        request.addProperty("entity_profile_id", id);
        request.addProperty("card_serial", String.valueOf(cardSerial(body)));
        request.addProperty("created_at", ZonedDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        request.addProperty("valid_from", LocalDate.now() + "T00:00:00");
        request.addProperty("valid_until", LocalDate.now().plusYears(1) + "T00:00:00");
        JsonObject requestData = new JsonObject();
        for (String field : new String[]{"date_of_birth", "email", "first_name", "id_number", "last_name"}) {
            requestData.addProperty(field, find(body, field));
        }
        request.add("request_data", requestData);
        JsonObject state = new JsonObject();
        state.addProperty("name", status);
        state.addProperty("description", status);
        request.add("status", state);
        return request;
    }

    // ---- catalogue ----

    /** A contract of the data file with its references (customer profile, predefined contract, groups) filled in. */
    private JsonObject servedContract(JsonObject stored) {
        JsonObject contract = stored.deepCopy();
        contract.add("passenger_profile", byId("customerProfiles", contract.remove("customer_profile_id")));
        contract.add("predefined_contract", byId("predefinedContracts", contract.remove("predefined_contract_id")));
        contract.add("primary_group", byId("primaryGroups", contract.remove("primary_group_id")));
        contract.add("sub_group", byId("subGroups", contract.remove("sub_group_id")));
        return contract;
    }

    private JsonElement byId(String list, JsonElement id) {
        for (JsonElement element : array(list)) {
            if (element.getAsJsonObject().get("id").equals(id)) {
                return element;
            }
        }
        return JsonNull.INSTANCE;
    }

    private JsonObject contract(String id) {
        for (JsonElement element : contracts) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The reform areas of the contract's predefined contract; all of them for an unknown contract. */
    private JsonObject reformAreas(String contractId) {
        JsonObject contract = contract(contractId);
        JsonElement predefined = contract == null ? null : contract.get("predefined_contract");
        JsonArray areas = new JsonArray();
        for (JsonElement area : array("reformAreas")) {
            if (predefined == null || !predefined.isJsonObject()
                    || predefined.getAsJsonObject().getAsJsonArray("reform_areas").contains(area.getAsJsonObject().get("id"))) {
                areas.add(area);
            }
        }
        return object("reform_areas", areas);
    }

    private JsonObject predefined(long serial) {
        for (JsonElement element : array("predefinedTopups")) {
            JsonObject predefined = element.getAsJsonObject();
            if (predefined.get("card_serial").getAsLong() == serial && !usedCoupons.contains("predefined-" + serial)) {
                return predefined;
            }
        }
        return null;
    }

    private JsonObject predefinedStatus(String serial) {
        JsonObject predefined = serial == null ? null : predefined(Long.parseLong(serial));
        JsonObject status = new JsonObject();
        status.addProperty("status", predefined != null);
        status.add("profile_data", predefined == null ? JsonNull.INSTANCE : predefined.get("profile_data"));
        return status;
    }

    /** The entries of a list for the card (or for every card when they name none), less the used ones. */
    private JsonArray unused(JsonArray list, String serial) {
        JsonArray result = new JsonArray();
        for (JsonElement element : list) {
            JsonObject entry = element.getAsJsonObject();
            JsonElement card = entry.get("card_serial");
            String token = entry.has("coupon_token") ? entry.get("coupon_token").getAsString() : null;
            if ((card == null || card.getAsString().equals(serial)) && (token == null || !usedCoupons.contains(token))) {
                result.add(entry);
            }
        }
        return result;
    }

    private boolean hasCoupon(String token) {
        for (String list : new String[]{"codeCoupons", "coupons"}) {
            for (JsonElement element : array(list)) {
                if (token.equals(element.getAsJsonObject().get("coupon_token").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The token of the card's unused coupon from that institute (GET ravKavCoupon lists them), or null. */
    private String instituteCoupon(long serial, String institute) {
        for (JsonElement element : unused(array("coupons"), String.valueOf(serial))) {
            JsonObject coupon = element.getAsJsonObject();
            if (institute.equals(coupon.get("coupon_institute_code").getAsString())) {
                return coupon.get("coupon_token").getAsString();
            }
        }
        return null;
    }

    private JsonElement bySerial(String map, long serial) {
        JsonObject entries = data.getAsJsonObject(map);
        JsonElement entry = entries.get(String.valueOf(serial));
        return entry != null ? entry : entries.get("default");
    }

    private boolean pinMatches(String pin) {
        return data.get("kioskPinCode").getAsString().equals(pin);
    }

    private JsonObject kiosk() {
        return data.getAsJsonObject("kiosk");
    }

    /** Upload links are pre-signed as S3's are: the app sends their query pairs as headers. */
    private static final String PRESIGNED = "?X-Amz-Expires=900";

    /**
     * The links built here point at this server's own /uploads path and carry only X-Amz-Expires,
     * whereas real S3 pre-signed URLs point at the bucket and also carry X-Amz-Algorithm,
     * X-Amz-Credential, X-Amz-Date, X-Amz-SignedHeaders and X-Amz-Signature.
     */
    private String uploadBase(StandInServer.Request request, String serial) {
        return "http://" + request.header("Host") + "/uploads/" + serial + "/";
    }

    // ---- JSON helpers ----

    private JsonArray array(String name) {
        JsonElement element = data.get(name);
        return element == null ? new JsonArray() : element.getAsJsonArray();
    }

    private static JsonObject object(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private static JsonObject json(StandInServer.Request request) {
        String text = request.text().trim();
        if (!text.startsWith("{")) {
            return new JsonObject();
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** The first of the names found anywhere in the body (nested objects included), as text. */
    static String find(JsonObject body, String... names) {
        for (String name : names) {
            JsonElement value = body.get(name);
            if (value != null && value.isJsonPrimitive()) {
                return value.getAsString();
            }
        }
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (entry.getValue().isJsonObject()) {
                String nested = find(entry.getValue().getAsJsonObject(), names);
                if (nested != null) {
                    return nested;
                }
            }
        }
        return null;
    }

    private static long cardSerial(JsonObject body) {
        String serial = find(body, "card_serial", "card_tag_id", "ravkav_number");
        try {
            return serial == null ? 0 : Long.parseLong(serial);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static BigDecimal cents(long cents) {
        return BigDecimal.valueOf(cents, 2);
    }

    private static StandInServer.Reply ok(JsonElement data) {
        return new StandInServer.Reply(200, "application/json", envelope(0, "OK", data, null));
    }

    /** A refusal the app reads from the body: status code (and errorCode) with the message; badParams for code 2. */
    private static StandInServer.Reply fail(int code, String message) {
        return new StandInServer.Reply(200, "application/json", envelope(code, message, JsonNull.INSTANCE, code == 2 ? message : null));
    }

    private static StandInServer.Reply plain(JsonObject body) {
        return new StandInServer.Reply(200, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] envelope(int code, String message, JsonElement data, String badParams) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("errorCode", code);
        status.addProperty("message", message);
        status.addProperty("errorMsg", message);
        JsonObject body = new JsonObject();
        body.add("status", status);
        body.add("data", data);
        body.addProperty("bad_params", badParams);
        return GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }
}
