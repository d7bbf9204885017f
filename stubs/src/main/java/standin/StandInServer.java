// Stand-in for a Bukkit server (the host program): loads plugins/*.jar and takes console lines as player actions.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerEggThrowEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.event.weather.LightningStrikeEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {
    /** Actions that fire an event carrying nothing the plug-in reads: "egg NAME", "grow", ... */
    private static final Map<String, Supplier<Event>> SIMPLE = Map.ofEntries(
            Map.entry("fill", PlayerBucketFillEvent::new), Map.entry("egg", PlayerEggThrowEvent::new),
            Map.entry("drop", PlayerDropItemEvent::new), Map.entry("portal", PlayerPortalEvent::new),
            Map.entry("shear", PlayerShearEntityEvent::new), Map.entry("shoot", EntityShootBowEvent::new),
            Map.entry("toolbreak", PlayerItemBreakEvent::new), Map.entry("enchant", EnchantItemEvent::new),
            Map.entry("potion", PotionSplashEvent::new), Map.entry("grow", StructureGrowEvent::new),
            Map.entry("lightning", LightningStrikeEvent::new), Map.entry("smelt", FurnaceSmeltEvent::new));

    private final PluginManager pluginManager = new PluginManager();
    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
    private final AtomicInteger taskIds = new AtomicInteger();
    private final World world = new World("world");
    private final List<Player> online = new CopyOnWriteArrayList<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final Map<String, JavaPlugin> commands = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final CommandSender console = System.out::println;
    private volatile boolean stopped;

    public StandInServer() {
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!server.stopped && (line = in.readLine()) != null) {
            server.console(line.trim());
        }
        server.console("stop");
        System.exit(0);
    }

    /** Loads a plug-in jar (or class folder) by its plugin.yml and enables it. */
    @SuppressWarnings("unchecked")
    public void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> yaml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yaml = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yaml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new PluginDescriptionFile(yaml));
        ((Map<String, Object>) yaml.getOrDefault("commands", Map.of())).keySet().forEach(c -> commands.put(c, plugin));
        plugins.add(plugin);
        onMainThread(plugin::onEnable);
    }

    /** Runs one console line on the main thread and waits for it. */
    public void console(String line) {
        if (!stopped) {
            onMainThread(() -> {
                try {
                    run(line, line.split(" +"));
                } catch (RuntimeException ex) {
                    System.out.println("Could not run '" + line + "': " + ex);
                }
            });
        }
    }

    private void onMainThread(Runnable task) {
        try {
            mainThread.submit(task).get();
        } catch (InterruptedException | ExecutionException ex) {
            ex.printStackTrace();
        }
    }

    private void run(String line, String[] a) {
        switch (a[0]) {
            case "" -> { }
            case "join" -> join(a[1]);
            case "quit" -> quit(player(a[1]));
            case "chat" -> {
                System.out.println("<" + player(a[1]).getName() + "> " + rest(line, 2));
                // The chat event fires synchronously on the main thread, after the line is already
                // printed, so no listener can change or stop the message; in Bukkit, player chat
                // fires this event off the main thread, before the message is sent.
                fire(new AsyncPlayerChatEvent());
            }
            case "cmd" -> dispatchCommand(player(a[1]), rest(line, 2));
            case "hold" -> player(a[1]).itemInHand = new ItemStack(Material.valueOf(a[2]));
            case "place" -> {
                player(a[1]);
                // The block is set before BlockPlaceEvent fires, and the event is never read
                // afterwards; in Bukkit, a cancelled place event restores the block that was there
                // before.
                block(a, 3).setType(Material.valueOf(a[2]));
                fire(new BlockPlaceEvent());
            }
            case "sign" -> sign(player(a[1]), block(a, 2), rest(line, 5).split("\\|"));
            case "break" -> {
                BlockBreakEvent e = new BlockBreakEvent(block(a, 2), player(a[1]));
                fire(e);
                if (!e.isCancelled()) {
                    e.getBlock().setType(Material.AIR);
                }
            }
            case "click" -> {
                boolean onBlock = a.length > 3;
                Action action = Action.valueOf(a[2].toUpperCase() + "_CLICK_" + (onBlock ? "BLOCK" : "AIR"));
                Player p = player(a[1]);
                fire(new PlayerInteractEvent(p, action, p.itemInHand, onBlock ? block(a, 3) : null));
            }
            case "craft" -> {
                player(a[1]);
                fire(new CraftItemEvent(new ItemStack(Material.valueOf(a[2]))));
            }
            case "move" -> {
                Player p = player(a[1]);
                Location to = new Location(world, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                fire(new PlayerMoveEvent(p.location, to));
                // The player always ends up at the new location; in Bukkit, a cancelled
                // PlayerMoveEvent keeps the player at the from location.
                p.location = to;
            }
            case "level" -> {
                player(a[1]);
                fire(new PlayerLevelChangeEvent(Integer.parseInt(a[2]), Integer.parseInt(a[3])));
            }
            case "die" -> {
                Player p = player(a[1]);
                p.lastDamageCause = new EntityDamageEvent(DamageCause.valueOf(a[2]));
                p.killer = a.length > 3 ? player(a[3]) : null;
                fire(new PlayerDeathEvent(p));
            }
            case "kill" -> {
                LivingEntity mob = new LivingEntity();
                mob.lastDamageCause = new EntityDamageEvent(DamageCause.valueOf(a[1]));
                fire(new EntityDeathEvent(mob));
            }
            case "empty" -> {
                Player p = player(a[1]);
                fire(new PlayerBucketEmptyEvent(p));
                p.itemInHand = new ItemStack(Material.BUCKET);
            }
            case "fade", "burn" -> {
                fire(a[0].equals("fade") ? new BlockFadeEvent(block(a, 1)) : new BlockBurnEvent());
                // The block turns to air whatever listeners did with the event; in Bukkit,
                // cancelling a fade or burn leaves the block in place.
                block(a, 1).setType(Material.AIR);
            }
            case "look" -> {
                Block block = block(a, 1);
                BlockState state = block.getState();
                System.out.println(block.getType() + (state instanceof Sign ? " " + Arrays.toString(lines((Sign) state)) : ""));
            }
            case "set" -> block(a, 2).setType(Material.valueOf(a[1]));
            default -> {
                if (!SIMPLE.containsKey(a[0])) {
                    dispatchCommand(console, line);
                    return;
                }
                if (a.length > 1) {
                    player(a[1]);
                }
                fire(SIMPLE.get(a[0]).get());
            }
        }
    }

    private void join(String name) {
        Player p = new Player(name, new Location(world, 0, 64, 0));
        p.op = ops.contains(name);
        online.add(p);
        fire(new PlayerJoinEvent(p));
    }

    /** The player leaves; a player's data file is written as they go. */
    private void quit(Player p) {
        fire(new PlayerQuitEvent(p));
        online.remove(p);
        File dat = new File(world.getName() + "/players/" + p.getName() + ".dat");
        dat.getParentFile().mkdirs();
        try {
            dat.createNewFile();
        } catch (IOException ex) {
            System.out.println("Could not save " + dat + ": " + ex);
        }
    }

    /** Places a sign; the block keeps the lines that SignChangeEvent leaves. */
    private void sign(Player p, Block block, String[] text) {
        block.setType(Material.SIGN_POST);
        fire(new BlockPlaceEvent());
        String[] lines = {"", "", "", ""};
        System.arraycopy(text, 0, lines, 0, Math.min(4, text.length));
        SignChangeEvent e = new SignChangeEvent(block, p, lines);
        fire(e);
        Sign sign = (Sign) block.getState();
        for (int i = 0; i < 4; i++) {
            sign.setLine(i, e.getLine(i));
        }
        sign.update();
    }

    private static String[] lines(Sign sign) {
        return new String[] {sign.getLine(0), sign.getLine(1), sign.getLine(2), sign.getLine(3)};
    }

    private Player player(String name) {
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(name + " is not online"));
    }

    private Block block(String[] a, int i) {
        return world.getBlockAt(new Location(world, Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2])));
    }

    private static String rest(String line, int words) {
        return line.split(" +", words + 1)[words];
    }

    private void fire(Event event) {
        pluginManager.callEvent(event);
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] a = commandLine.trim().split(" +");
        // Plugin commands are found only by their exact plugin.yml name, and a false result from
        // onCommand sends nothing; Bukkit also accepts the aliases and the plugin-prefixed form,
        // and it sends the command's usage text on false.
        JavaPlugin plugin = commands.get(a[0].toLowerCase());
        if (plugin != null) {
            return plugin.onCommand(sender, new Command(a[0].toLowerCase()), a[0], Arrays.copyOfRange(a, 1, a.length));
        }
        if (sender == console) {
            switch (a[0]) {
                case "say":
                    broadcastMessage("[Server] " + rest(commandLine.trim(), 1));
                    return true;
                case "kick":
                    Player p = player(a[1]);
                    fire(new PlayerKickEvent(p));
                    quit(p);
                    return true;
                case "op":
                    ops.add(a[1]);
                    online.stream().filter(o -> o.getName().equalsIgnoreCase(a[1])).forEach(o -> o.op = true);
                    System.out.println("Opped " + a[1]);
                    return true;
                case "stop":
                    stopped = true;
                    plugins.forEach(JavaPlugin::onDisable);
                    mainThread.shutdown();
                    return true;
                default:
            }
        }
        sender.sendMessage("Unknown command. Type \"help\" for help.");
        return false;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return (plugin, task, delay) -> {
            // The plugin argument is ignored, and the task stays queued even after that plugin's
            // onDisable; Bukkit rejects a null or disabled plugin and cancels a plugin's pending
            // tasks when it disables it.
            mainThread.schedule(task, delay * 50, TimeUnit.MILLISECONDS);
            return taskIds.incrementAndGet();
        };
    }

    @Override
    public Player[] getOnlinePlayers() {
        return online.toArray(new Player[0]);
    }

    @Override
    public int broadcastMessage(String message) {
        System.out.println("[broadcast] " + message);
        return online.size();
    }

    @Override
    public World getWorld(String name) {
        // The name must match exactly here; Bukkit lower-cases world names, so its lookup ignores
        // case.
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }
}
