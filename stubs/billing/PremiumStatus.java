// Stand-in for the app store's billing service, which can't run here. It always answers unpaid;
// only a test's own call to setPremium changes that.
package billing;

public class PremiumStatus {

    private static boolean premium;

    public static boolean isPremium() {
        return premium;
    }

    /** For tests only: the app never calls this. */
    public static void setPremium(boolean paid) {
        premium = paid;
    }
}
