// Stand-in for Unity's com.unity3d.player.UnityPlayer (the game engine is not rebuilt): each message
// sent to the game is printed on one line, so a run shows what reached the game.
package com.unity3d.player;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only prints; Unity calls the named GameObject's method.
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
