// Stand-in for the GT SDK (vng.com.gtsdk; not served).
package vng.com.gtsdk.core.social;

public interface SocialListener<T> {
    void onSuccess(T result);

    void onFail(String message);

    void onCancel();
}
