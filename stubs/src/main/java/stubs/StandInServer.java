/*
 * Loads the plugin jars in a folder into a Bukkit server built from ByteBuddy subclasses, then
 * turns each input line into a player and a real event, fires it through the plugin manager, and
 * prints whether it was cancelled along with the captured messages.
 */
package stubs;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.util.*;
import java.util.logging.Logger;
import net.bytebuddy.ByteBuddy;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.plugin.messaging.StandardMessenger;
import org.bukkit.potion.*;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stands in for a Minecraft 1.8.8 server, which can't run here: Bukkit's plugin manager loads the
 * jars of a folder; each line read fires a real event.
 */
public class StandInServer {

    static final StringBuilder out = new StringBuilder();
    static SimplePluginManager pm;

    static <T> T fake(Class<T> type, InvocationHandler handler) throws Exception {
        return new ByteBuddy().subclass(type).method(ElementMatchers.isAbstract())
                .intercept(InvocationHandlerAdapter.of(handler)).make()
                .load(type.getClassLoader()).getLoaded().getDeclaredConstructor().newInstance();
    }

    static <T> T fake(Class<T> type, String method, Object answer) throws Exception {
        return fake(type, (o, m, a) -> m.getName().equals(method) ? answer : null);
    }

    static Object say(String line) {
        out.append(ChatColor.stripColor(line)).append('\n');
        return null;
    }

    static void start(File folder) throws Exception {
        Logger log = Logger.getLogger("Minecraft");
        Server server = fake(Server.class, (o, m, a) -> switch (m.getName()) {
            case "getPluginManager" -> pm;
            case "getLogger" -> log;
            case "getUpdateFolder" -> "";
            // Every scheduler call returns null, so tasks a plugin schedules never run, unlike
            // Bukkit, which runs them.
            case "getScheduler" -> fake(BukkitScheduler.class, (s, n, b) -> null);
            case "getServicesManager" -> new SimpleServicesManager();
            case "getMessenger" -> new StandardMessenger();
            // The broadcast reaches no player and always returns 1, whereas Bukkit returns the
            // number of recipients.
            case "broadcastMessage" -> {
                say("broadcast: " + a[0]);
                yield 1;
            }
            default -> null;
        });
        pm = new SimplePluginManager(server, null);
        pm.registerInterface(JavaPluginLoader.class);
        for (Plugin plugin : pm.loadPlugins(folder)) {
            pm.enablePlugin(plugin);
        }
    }

    static Player player(String name, GameMode mode, List<String> perms, Player killer) throws Exception {
        World world = fake(World.class, "getName", "world");
        var items = new ArrayList<>(List.of(Material.DIAMOND_SWORD));
        var effects = new ArrayList<>(List.of(new PotionEffect(PotionEffectType.SPEED, 600, 1)));
        PlayerInventory inventory = fake(PlayerInventory.class, (o, m, a) -> {
            if (m.getName().equals("clear")) {
                items.clear();
            }
            return null;
        });
        return fake(Player.class, (o, m, a) -> switch (m.getName()) {
            case "getDisplayName" -> name;
            case "getPlayer" -> o;
            case "getKiller" -> killer;
            case "getGameMode" -> mode;
            // Only nodes listed exactly grant access, without the permission defaults or child
            // permissions Bukkit applies.
            case "hasPermission" -> perms.contains(a[0]);
            case "getWorld" -> world;
            case "getLocation" -> new Location(world, 10, 64, -5);
            case "getInventory" -> inventory;
            case "getActivePotionEffects" -> new ArrayList<>(effects);
            case "removePotionEffect" -> effects.removeIf(e -> e.getType().equals(a[0]));
            case "sendMessage" -> say(name + " told: " + a[0]);
            case "kickPlayer" -> say(name + " kicked: " + a[0] + "; holds " + items + ", effects " + effects.size());
            default -> null;
        });
    }

    static String act(String line) throws Exception {
        out.setLength(0);
        String[] w = line.split(" ");
        boolean kill = w[0].equals("kill");
        List<String> perms = Arrays.asList(w).subList(Math.min(kill ? 4 : 3, w.length), w.length);
        Player p = player(w[1], kill ? GameMode.valueOf(w[2]) : GameMode.SURVIVAL, perms, null);
        Event e = switch (w[0]) {
            case "kill" -> new PlayerDeathEvent(player(w[3], GameMode.SURVIVAL, perms, p), new ArrayList<>(), 0, null);
            case "die" -> new PlayerDeathEvent(p, new ArrayList<>(), 0, null);
            case "drop" -> new PlayerDropItemEvent(p, fake(Item.class, "getItemStack", new ItemStack(Material.valueOf(w[2]))));
            case "place" -> new BlockPlaceEvent(fake(Block.class, "getTypeId", Integer.valueOf(w[2])), null, null, null, p, true);
            case "break" -> new BlockBreakEvent(fake(Block.class, "getTypeId", Integer.valueOf(w[2])), p);
            default -> throw new IllegalArgumentException(w[0]);
        };
        pm.callEvent(e);
        return (e instanceof Cancellable c && c.isCancelled() ? "cancelled\n" : "done\n") + out;
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]));
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            try {
                System.out.print(act(in.nextLine()));
            } catch (Exception x) {
                System.out.println("error: " + x);
            }
        }
        pm.disablePlugins();
    }
}
