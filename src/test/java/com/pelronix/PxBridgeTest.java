/*
 * Tests PxDynamicListenerMgr, which builds objects for listener interfaces and abstract classes
 * and forwards each abstract method call to the native side. Native calls show up as text on
 * System.out, which each test captures and then restores. The printed line gives the call's tag
 * and method name, the argument count, the type-prefixed encoded arguments and a table of objects
 * passed by reference. The value the native side returns becomes the Java return value.
 */
package com.pelronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelronix.pxextjava.PxDynamicListenerMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class PxBridgeTest {
    /**
     * Its methods cover booleans, ints, strings, Integer arrays and plain objects; each echo
     * method expects the native answer to equal its argument.
     */
    public interface GameListener {
        void onEvent(boolean b, int i, String s, Integer[] a);
        int echoInt(int v);
        String echoName(String name);
        Object echoObject(Object o);
    }

    /**
     * Only onScore is abstract and routed to native code; concrete must stay plain Java.
     */
    public abstract static class ScoreListener {
        public abstract double onScore(double d, StringBuilder note);
        public String concrete() {
            return "java";
        }
    }

    /**
     * Both setters are non-public and are reached only by name through the manager's setter
     * methods.
     */
    public static class Host {
        static GameListener staticListener;
        GameListener listener;

        private static void setStatic(GameListener l) {
            staticListener = l;
        }

        void setListener(GameListener l) {
            listener = l;
        }
    }

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream saved;

    @Before
    public void captureNativeOutput() {
        saved = System.out;
        // Autoflush makes each printed line land in out as soon as it is written.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restore() {
        // Puts the original stream back so later tests and the runner print normally.
        System.setOut(saved);
    }

    @Test
    public void interfaceListenerSendsEncodedArgumentsAndReturnsNativeAnswer() {
        GameListener l = (GameListener) PxDynamicListenerMgr.NewDynamicListener(
                GameListener.class.getName(), "game");
        l.onEvent(true, 5, "hi", new Integer[]{1, 2});
        // The four arguments are joined by "@|@" with type prefixes, and the Integer array {1, 2}
        // becomes IA2:1,2. Nothing is passed by reference, so objects=0.
        assertTrue(out.toString(), out.toString().contains(
                "game.onEvent n=4 params=Z:true@|@I:5@|@L:hi@|@IA2:1,2 objects=0"));
        assertEquals(42, l.echoInt(42));
        assertEquals("player", l.echoName("player"));
        StringBuilder sb = new StringBuilder("x");
        // A plain object travels as O:0, an index into the object table that names its class. The
        // same instance comes back.
        assertTrue(l.echoObject(sb) == sb);
        assertTrue(out.toString().contains("params=O:0 objects=1 [0]java/lang/StringBuilder"));
    }

    @Test
    public void abstractListenerRoutesOnlyAbstractMethods() {
        ScoreListener l = (ScoreListener) PxDynamicListenerMgr.NewDynamicListener(
                ScoreListener.class.getName(), "score");
        assertEquals(2.5, l.onScore(2.5, new StringBuilder()), 0.0);
        assertTrue(out.toString().contains("score.onScore n=2 params=D:2.5@|@O:0"));
        // Clears the buffer so that calling the concrete method alone can be shown to print
        // nothing.
        out.reset();
        assertEquals("java", l.concrete());
        assertEquals("", out.toString());
    }

    @Test
    public void unknownOrConcreteClassGivesNullAndRemoveForgetsListener() {
        assertNull(PxDynamicListenerMgr.NewDynamicListener("no.such.Listener", "x"));
        // A class that is neither an interface nor abstract gets no proxy, just as a missing class
        // does.
        assertNull(PxDynamicListenerMgr.NewDynamicListener(StringBuilder.class.getName(), "x"));
        Object l = PxDynamicListenerMgr.NewDynamicListener(GameListener.class.getName(), "game");
        PxDynamicListenerMgr.RemoveDxDynamicObj(l);
        // A second remove of the same listener neither fails nor prints.
        PxDynamicListenerMgr.RemoveDxDynamicObj(l);
        assertEquals("", out.toString());
    }

    @Test
    public void staticAndObjectSettersReceiveProxies() {
        // The last argument becomes the tag at the start of each forwarded call's output line.
        PxDynamicListenerMgr.SetStaticListener(Host.class.getName(), GameListener.class.getName(), "setStatic", "static");
        assertEquals(7, Host.staticListener.echoInt(7));
        assertTrue(out.toString().contains("static.echoInt n=1 params=I:7"));

        Host host = new Host();
        PxDynamicListenerMgr.SetStaticObjListener(host, Host.class.getName(), GameListener.class.getName(), "setListener", "obj");
        assertEquals("a", host.listener.echoName("a"));
        assertTrue(out.toString().contains("obj.echoName n=1 params=L:a"));
    }

    @Test
    public void postMessageReachesNative() {
        PxNative.pxPostMessage(1, 2, "ready");
        assertTrue(out.toString().contains("nativePostMessage behaviour=1 type=2 value=ready"));
    }
}
