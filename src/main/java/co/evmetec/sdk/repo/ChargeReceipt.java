package co.evmetec.sdk.repo;

/** An additional item sold by credit card: its name and price, then the charge's time, ids and state. */
public class ChargeReceipt {
    public final String name;
    public Double price;
    public long createdAt;
    public String transactionId;
    public String receiptCode;
    public String phone;
    public boolean completed;

    public ChargeReceipt(String name, Double price) {
        this.name = name;
        this.price = price;
    }
}
