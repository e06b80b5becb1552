package examples;

import com.pelronix.PxNative;
import com.pelronix.pxextjava.PxDynamicListenerMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native listener bridge as the game engine drives it: it makes listeners for an interface
 * and an abstract class, calls them as the Java side would, posts a message, and prints what came
 * back. The "native ..." lines are what the engine's side (stubs/native) received.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {
    public interface PurchaseListener {
        boolean onPurchase(String sku, int count, Integer[] ids);
    }

    public abstract static class ScoreListener {
        public abstract long onScore(long score, Object extra);
    }

    @Test
    public void run() {
        PurchaseListener purchase = (PurchaseListener) PxDynamicListenerMgr.NewDynamicListener(
                PurchaseListener.class.getName(), "purchase");
        System.out.println("onPurchase returned " + purchase.onPurchase("gem_pack", 3, new Integer[]{7, 9}));

        ScoreListener score = (ScoreListener) PxDynamicListenerMgr.NewDynamicListener(
                ScoreListener.class.getName(), "score");
        System.out.println("onScore returned " + score.onScore(1200L, new java.util.ArrayList<String>()));

        PxDynamicListenerMgr.RemoveDxDynamicObj(purchase);
        PxDynamicListenerMgr.RemoveDxDynamicObj(score);
        PxNative.pxPostMessage(1, 100, "level_done");
        System.out.println("PxExt version " + PxNative.Version());
    }
}
