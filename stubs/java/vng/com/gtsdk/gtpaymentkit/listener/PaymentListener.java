// Stand-in for the GT SDK (vng.com.gtsdk; not served).
package vng.com.gtsdk.gtpaymentkit.listener;

public interface PaymentListener {
    void onSuccess();

    void onCancel();

    void onProcessing();

    void onFail(String message);
}
