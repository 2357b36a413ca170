package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player (the Unity engine is not rebuilt here): UnitySendMessage prints each
 * message as "unity object.method(data)" and records it.
 */
public class UnityPlayer {
    public static final List<String> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + "(" + message + ")";
        sentMessages.add(line);
        System.out.println("unity " + line);
    }
}
