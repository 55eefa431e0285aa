// Stand-in for the game-center SDK: the exit screen's answer.
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
