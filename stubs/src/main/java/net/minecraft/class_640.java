// Stand-in for the game's PlayerListEntry (class_640).
package net.minecraft;

import com.mojang.authlib.GameProfile;

/**
 * Unlike the game's entry, this stub has no latency or game mode.
 */
public class class_640 {
    private final GameProfile profile;
    public class_2561 displayName;

    public class_640(GameProfile profile) { this.profile = profile; }

    public GameProfile method_2966() { return profile; }
}
