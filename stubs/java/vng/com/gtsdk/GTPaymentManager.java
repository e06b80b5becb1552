// Stand-in for the GT SDK (vng.com.gtsdk; not served): its payment (billing). A payment answers
// unpaid (onFail) unless a test's own call (setNextOutcome) completes, cancels or holds the next one.
package vng.com.gtsdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;

public class GTPaymentManager {
    public enum Outcome { SUCCESS, CANCEL, PROCESSING }

    /** The payments started, in order. */
    public static final List<PaymentInfo> payments = new ArrayList<>();
    private static Outcome nextOutcome;

    public static void setNextOutcome(Outcome outcome) {
        nextOutcome = outcome;
    }

    public static void pay(Activity activity, PaymentInfo paymentInfo, PaymentListener listener) {
        payments.add(paymentInfo);
        Outcome outcome = nextOutcome;
        nextOutcome = null;
        if (outcome == null) {
            listener.onFail("The payment was not made");
        } else if (outcome == Outcome.SUCCESS) {
            listener.onSuccess();
        } else if (outcome == Outcome.CANCEL) {
            listener.onCancel();
        } else {
            listener.onProcessing();
        }
    }
}
