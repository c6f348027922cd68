package com.renvafen.videoplayer;

/**
 * Keeps the player that is playing or last played.
 */
public class VideoPlayerManager {
    private static JCVideoPlayer currentPlayer;

    public static JCVideoPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    public static void setCurrentPlayer(JCVideoPlayer player) {
        if (currentPlayer != null && currentPlayer != player) currentPlayer.release();
        currentPlayer = player;
    }
}
