package billing;

/**
 * Stand-in for the billing service of Google Play, which this build cannot reach. A purchase
 * answers unpaid; only a test's own call to setPaid makes it answer paid.
 */
public class GooglePlayBilling {
    private static boolean paid = false;

    public static void setPaid(boolean is_paid) {
        paid = is_paid;
    }

    public static boolean purchase(String product_id) {
        return paid;
    }
}
