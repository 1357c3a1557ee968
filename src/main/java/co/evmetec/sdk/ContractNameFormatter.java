/*
 * Builds a display name for a contract. Every public getter passes through buildContractName, and
 * only getCreditContractName passes a price. The base name is the flex credit title when the price
 * is positive, and otherwise comes from RKParser by the contract's etta and ettb ids. For etta 6,
 * a name whose first token is not an integer gets an amount divided by 100, with a shekel sign,
 * appended.
 */
package co.evmetec.sdk;

import android.content.Context;

import co.evmetec.sdk.hravkav.ContractI;
import co.evmetec.sdk.hravkav.RKParser;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Scanner;

public class ContractNameFormatter {

    private Context context;

    public ContractNameFormatter(Context context) {
        this.context = context;
    }

    public String getContractName(ContractI contract) {
        return buildContractName(contract, null);
    }


    public String getCreditContractName(ContractI contract, Integer creditContractPrice) {
        return buildContractName(contract, creditContractPrice);
    }

    public String getContractFullName(ContractI contract) {
        return buildContractName(contract, null);
    }

    public String getContractLabel(ContractI contract) {
        return this.buildContractName(contract, null);
    }


    public String getContractDisplayName(ContractI contract) {
        return this.buildContractName(contract, null);
    }

    private String buildContractName(ContractI contract, Integer creditContractPrice) {
        String contractName = "";
        // A null or non-positive price falls through to the name parsed from the ett ids.
        if (creditContractPrice != null && creditContractPrice > 0) {
            contractName = this.context.getString(R.string.rk_flex_credit_title);
        } else {
            contractName = RKParser.getContractNameByEtt(context, contract.getEtta_id(), contract.getEttb_id());
        }

        // hasNextInt looks only at the first whitespace-separated token. A name starting with a
        // number gets no amount appended, while a number later in the name does not stop the
        // append.
        Scanner scanner = new Scanner(contractName);
        boolean containsNumber = scanner.hasNextInt();

        if (contract.getEtta_id() == 6 && !containsNumber) {
            // The counter value is divided by 100. For example, 2550 becomes 25.5, which the #.##
            // pattern prints as "25.5".
            float value = (float) contract.getCounter_value() / 100;
            if (contract.getEttb_id() == 5) {
                // With ettb 5 and no price, the bare name is returned; every getter except
                // getCreditContractName reaches this case.
                if (creditContractPrice == null) {
                    return contractName;
                }
                // The credit value is looked up by the passenger profile id and the price, then
                // divided by 100 like the counter value.
                value = (float) RKParser.getCreditValueForPrice(contract.getPassengerProfile().getId(), creditContractPrice) / 100;
            }

            NumberFormat df = new DecimalFormat("#.##");
            String ravkavMoney = df.format(value);


            return String.format("%s %s", contractName,
                    RKParser.addShekelsSign(context, ravkavMoney));
        }

        return contractName;
    }
}
