// Stand-in for the game's ProfileComponent (class_9296): the profile a player head shows.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_9296(String name, GameProfile profile) {
    public static class_9296 method_73307(GameProfile profile) { return new class_9296(profile.name(), profile); }
    public static class_9296 method_74889(String name) { return new class_9296(name, null); }
}
