// Stand-in for the game's PlayerListS2CPacket (class_2703): player-list entries added or updated.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

public record class_2703(EnumSet<class_5893> actions, List<class_2705> entries) implements class_2596<class_634> {
    public EnumSet<class_5893> method_46327() { return actions; }
    public List<class_2705> method_46329() { return entries; }

    /**
     * Only four actions are declared here, fewer than the game's enum has.
     */
    public enum class_5893 { field_29136, field_29137, field_29138, field_29139 }

    public record class_2705(UUID comp_1106, GameProfile comp_1107, int comp_1109, class_1934 comp_1110,
                             class_2561 comp_1111) {
    }
}
