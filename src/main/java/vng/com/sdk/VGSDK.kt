package vng.com.sdk

import vng.com.sdk.core.data.models.VGSDKGameContext

object VGSDK {
    /** The player's current game context, replaced on each enter-game and sent with tracking. */
    internal var gameContext: VGSDKGameContext? = null
        private set

    @JvmStatic
    fun setGameContext(gameContext: VGSDKGameContext) {
        this.gameContext = gameContext
    }
}
