/*
 * Stand-in for the game engine that hosts the voice recorder: it receives the recorder's messages
 * (name and value), prints each one and keeps them in order for the tests and the example to read.
 */
package engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GameEngine {
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<>());

    public static void receiveMessage(String name, String value) {
        System.out.println("engine received " + name + " " + value);
        messages.add(new String[] {name, value});
    }
}
