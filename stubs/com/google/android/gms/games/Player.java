// Stand-in for Google Play services' games player (the Play services app is not rebuilt): the
// player of an account has its id and name.
package com.google.android.gms.games;

public class Player {
    private final String playerId;
    private final String displayName;

    Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
