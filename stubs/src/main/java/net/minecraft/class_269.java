// Stand-in for the game's Scoreboard (class_269): objectives, display slots, scores and teams.
package net.minecraft;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_268> teams = new LinkedHashMap<>();
    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<class_8646, class_266> slots = new EnumMap<>(class_8646.class);
    /** Scores by objective name, then by score holder, in arrival order. */
    final Map<String, Map<String, Integer>> scores = new LinkedHashMap<>();

    public Collection<class_268> method_1159() { return teams.values(); }
    public class_266 method_1189(class_8646 slot) { return slots.get(slot); }

    public class_268 addTeam(String name) { return teams.computeIfAbsent(name, class_268::new); }
    public class_268 getTeam(String name) { return teams.get(name); }
    public void removeTeam(String name) { teams.remove(name); }

    /**
     * A name already present gives back the old objective and ignores the new display name,
     * whereas the game's Scoreboard throws on a duplicate objective name.
     */
    public class_266 addObjective(String name, class_2561 displayName) {
        return objectives.computeIfAbsent(name, n -> new class_266(this, n, displayName));
    }
    public class_266 getObjective(String name) { return objectives.get(name); }
    public void removeObjective(String name) {
        class_266 o = objectives.remove(name);
        slots.values().remove(o);
        scores.remove(name);
    }
    public void setObjectiveSlot(class_8646 slot, class_266 objective) {
        if (objective == null) slots.remove(slot); else slots.put(slot, objective);
    }
    public void setScore(String holder, String objective, int value) {
        scores.computeIfAbsent(objective, k -> new LinkedHashMap<>()).put(holder, value);
    }
    public void resetScore(String holder, String objective) {
        for (Map.Entry<String, Map<String, Integer>> e : scores.entrySet())
            if (objective == null || e.getKey().equals(objective)) e.getValue().remove(holder);
    }
    /** The team a score holder belongs to, or null. */
    public class_268 teamOf(String holder) {
        for (class_268 t : teams.values()) if (t.members.contains(holder)) return t;
        return null;
    }
}
