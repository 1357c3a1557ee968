/*
 * Static helpers that turn stored records and server replies into app objects: a transaction
 * record into a RequestConfig for a receipt, and agencies into CodeEntry rows. They also check
 * replies for status code 1 and look up string resources by name for callers such as
 * RavkavProfileNames.
 */
package co.evmetec.sdk.repo;

import android.content.Context;

import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.database.entity.CodeEntry;
import co.evmetec.sdk.database.entity.TransactionRecord;
import co.evmetec.sdk.network.v1.AgencyV1;
import co.evmetec.sdk.network.v1.ResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.GenericResponseBodyV1;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ResponseMapper {
    /**
     * Both amounts are written: amountCents as plain digits through withSecret, and record.amount
     * formatted as ILS currency through withLanguage.
     */
    public static RequestConfig buildReceiptItem(Context context, TransactionRecord record, String salt) {
        RequestConfig.Builder builder;
        builder = new RequestConfig.Builder(context)
                .withAppId(salt)
                .withClientId(record.description)
                .withClientSecret(record.type)
                .withSecret(String.valueOf(record.amountCents))
                .withLanguage(CurrencyFormatter.formatCurrency(new BigDecimal(record.amount), "ILS"))
                .withCountry(record.timestamp.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)));
        // record.currency must not be null, since a switch on a null String throws
        // NullPointerException. CASH sets debug mode and POS_CREDIT adds the card number; COUPON
        // or any other value adds nothing.
        switch (record.currency) {
            case "CASH":
                builder.withDebugMode(true);
                break;
            case "POS_CREDIT":
                builder.withApiKey(record.cardNumber);
                break;
            case "COUPON":
                break;
        }
        return builder.build();
    }

    // true when the response carries status code 1, which the fine requests treat as an authorization failure
    public static boolean isAuthError(ResponseBodyV1<?> spresponse) {
        return (spresponse != null && spresponse.status != null && spresponse.status.errorCode == 1);
    }

    // true when the response carries status code 1
    public static boolean isAuthError(GenericResponseBodyV1 spresponse) {
        return (spresponse != null && spresponse.status != null && spresponse.status.errorCode == 1);
    }

    public static CodeEntry toAgencyEntity(AgencyV1 agency) {
        CodeEntry item = new CodeEntry();
        item.code = agency.agencyId;
        item.label = agency.agencyName;
        // The agency color is stored in the version field.
        item.version = agency.getColor();
        return item;
    }

    public static List<CodeEntry> toAgencyEntities(ArrayList<AgencyV1> body) {
        List<CodeEntry> entities = new ArrayList<>();

        // Entries keep the order of the input list; a null list throws.
        for (AgencyV1 a : body) {
            CodeEntry item = ResponseMapper.toAgencyEntity(a);
            entities.add(item);
        }

        return entities;
    }

    public static int getStringResourceId(Context context, String name) {
        int resId = 0;
        try {
            // getIdentifier returns 0 when no string resource has that name. A lookup exception is
            // printed and also yields 0, so callers treat 0 as not found.
            resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }
}
