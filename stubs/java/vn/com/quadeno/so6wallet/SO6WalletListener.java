// Stand-in for the SO6 wallet's listener (the wallet's payment outcomes; not served).
package vn.com.quadeno.so6wallet;

public interface SO6WalletListener {
    void onWalletCancelled();

    void onWalletFailure();

    void onWalletProcessing();

    void onWalletSuccess();
}
