package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import net.luckperms.api.platform.PlayerAdapter;

import org.bukkit.entity.Player;

/**
 * Stand-in for the LuckPerms plug-in: users and groups with their node keys, answered through the
 * real LuckPerms API. Only the members that this project calls answer; the others throw
 * UnsupportedOperationException. A user's primary group is "default" until set.
 */
public class LuckPermsStandIn {
    private final Map<String, Set<String>> nodes = new HashMap<>(); // "user:<name>" or "group:<name>" -> node keys
    private final Map<String, String> primaryGroups = new HashMap<>();

    /** Registers this stand-in as the one that LuckPermsProvider.get() returns. */
    public LuckPermsStandIn() {
        nodes.put("group:default", new LinkedHashSet<>());
        LuckPerms api = proxy(LuckPerms.class, Map.of(
                "getPlayerAdapter", a -> proxy(PlayerAdapter.class, Map.of("getUser", b -> holder(User.class, "user:" + ((Player) b[0]).getName().toLowerCase()))),
                "getGroupManager", a -> proxy(GroupManager.class, Map.of("getGroup", b -> nodes.containsKey("group:" + b[0]) ? holder(Group.class, "group:" + b[0]) : null))));
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, api);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs "lp user|group name permission set node" and "lp user name parent set group" (the
     * words of the console line).
     */
    public void command(String[] words) {
        String holder = words[1] + ":" + words[2].toLowerCase();
        if (words[3].equals("parent")) {
            primaryGroups.put(holder, words[5]);
            nodes.computeIfAbsent("group:" + words[5], k -> new LinkedHashSet<>());
        } else {
            nodes.computeIfAbsent(holder, k -> new LinkedHashSet<>()).add(words[5]);
        }
        System.out.println("[LuckPerms] " + String.join(" ", words));
    }

    private Object holder(Class<?> type, String key) {
        return proxy(type, Map.of(
                "getPrimaryGroup", a -> primaryGroups.getOrDefault(key, "default"),
                "getNodes", a -> nodes.getOrDefault(key, Set.of()).stream().map(node -> proxy(Node.class, Map.of("getKey", b -> node))).toList()));
    }

    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            Function<Object[], Object> answer = answers.get(method.getName());
            if (answer == null) {
                throw new UnsupportedOperationException(method.getName());
            }
            return answer.apply(args);
        }));
    }
}
