package me.WelmeNex.Main;

import java.io.File;

import me.WelmeNex.Data.OverallStats;
import me.WelmeNex.Data.Stats;
import me.WelmeNex.Player.PlayerStats;
import me.WelmeNex.Signs.StatSigns;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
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

/**
 * Every handler bumps the same named counter in both Stats and OverallStats, so the two always
 * move together.
 */
public class ServerListener implements Listener {
	WelmeNex welmenex;

	public ServerListener(WelmeNex welmenex) {
		this.welmenex = welmenex;
	}

	@EventHandler
	public void onItemEnchant(EnchantItemEvent e) {
		Stats.ItemsEnchanted++;
		OverallStats.ItemsEnchanted++;
	}

	@EventHandler
	public void onSplashPotionUsed(PotionSplashEvent e) {
		Stats.SplashPotionUsed++;
		OverallStats.SplashPotionUsed++;
	}

	/**
	 * Adds the straight-line distance of every move event, head turns included.
	 */
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent e) {
		Location oloc = e.getFrom();
		Location nloc = e.getTo();

		double dist = oloc.distance(nloc);
		Stats.DistanceTraveled += dist;
		OverallStats.DistanceTraveled += dist;
	}

	@EventHandler
	public void onPlayerLevelUp(PlayerLevelChangeEvent e) {
		// Levels also change downward; only a rise counts, and a jump from 3 to 5 counts once.
		if (e.getNewLevel() > e.getOldLevel()) {
			Stats.LevelUp++;
			OverallStats.LevelUp++;
		}
	}

	@EventHandler
	public void onTreeGrow(StructureGrowEvent e) {
		Stats.TreesGrown++;
		OverallStats.TreesGrown++;
	}

	@EventHandler
	public void onLightningStrike(LightningStrikeEvent e) {
		Stats.LightningStrike++;
		OverallStats.LightningStrike++;
	}

	@EventHandler
	public void onItemSmelt(FurnaceSmeltEvent e) {
		Stats.ItemsSmelted++;
		OverallStats.ItemsSmelted++;
	}

	@EventHandler
	public void onBlockFade(BlockFadeEvent e) {
		// Only melting snow counts here.
		if (e.getBlock().getType() == Material.SNOW) {
			Stats.SnowMelted++;
			OverallStats.SnowMelted++;
		}
	}

	@EventHandler
	public void onBlockBurnt(BlockBurnEvent e) {
		Stats.BlocksBurnt++;
		OverallStats.BlocksBurnt++;
	}

	@EventHandler
	public synchronized void onPlayerChat(AsyncPlayerChatEvent e) {
		Stats.MessagesSent++;
		OverallStats.MessagesSent++;
	}

	@EventHandler
	public void onPortalUsed(PlayerPortalEvent e) {
		Stats.PortalUsed++;
		OverallStats.PortalUsed++;
	}

	@EventHandler
	public void onSheepShave(PlayerShearEntityEvent e) {
		Stats.SheepShaven++;
		OverallStats.SheepShaven++;
	}

	@EventHandler
	public void onEggThrow(PlayerEggThrowEvent e) {
		Stats.EggsThrown++;
		OverallStats.EggsThrown++;
	}

	@EventHandler
	public void onItemDrop(PlayerDropItemEvent e) {
		Stats.ItemsDropped++;
		OverallStats.ItemsDropped++;
	}

	@EventHandler
	public void onBucketFill(PlayerBucketFillEvent e) {
		Stats.BucketsUse++;
		OverallStats.BucketsUse++;
	}

	/**
	 * Filling and emptying both add to BucketsUse.
	 */
	@EventHandler
	public void onBucketEmpty(PlayerBucketEmptyEvent e) {
		Stats.BucketsUse++;
		OverallStats.BucketsUse++;
		// The held item is read during the event, so it is still the full bucket being emptied.
		if (e.getPlayer().getItemInHand().getType() == Material.LAVA_BUCKET) {
			Stats.LavaPlaced++;
			OverallStats.LavaPlaced++;
		}
		if (e.getPlayer().getItemInHand().getType() == Material.WATER_BUCKET) {
			Stats.WaterPlaced++;
			OverallStats.WaterPlaced++;
		}
	}

	@EventHandler
	public void onEntityDeath(EntityDeathEvent e) {

		// A mob with no recorded damage cause throws NullPointerException in the check below; the
		// catch swallows it, so that death is not counted.
		try {
			// Player deaths are counted in onPlayerDie instead.
			if (!(e.getEntity() instanceof Player)) {
				if (e.getEntity().getLastDamageCause().getCause().equals(DamageCause.ENTITY_ATTACK)
						|| e.getEntity().getLastDamageCause().getCause().equals(DamageCause.MAGIC)
						|| e.getEntity().getLastDamageCause().getCause().equals(DamageCause.LIGHTNING)
						|| e.getEntity().getLastDamageCause().getCause().equals(DamageCause.ENTITY_EXPLOSION)
						|| e.getEntity().getLastDamageCause().getCause().equals(DamageCause.POISON)
						|| e.getEntity().getLastDamageCause().getCause().equals(DamageCause.PROJECTILE)) {
					Stats.MobsKilled++;
					OverallStats.MobsKilled++;
				}
			}
		} catch (NullPointerException ex) {
		}
	}

	@EventHandler
	public void onEntityShootBow(EntityShootBowEvent e) {
		Stats.ArrowsShot++;
		OverallStats.ArrowsShot++;
	}

	/**
	 * This handler, onSwordSwing and onPlayerEat all receive the same PlayerInteractEvent, each on
	 * its own.
	 */
	@EventHandler
	public void onSnowBallThrow(PlayerInteractEvent e) {
		ItemStack is = e.getPlayer().getItemInHand();
		if ((e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)
				&& is.getType() == Material.SNOW_BALL) {
			Stats.SnowBallsThrown++;
			OverallStats.SnowBallsThrown++;
		}
	}

	@EventHandler
	public void onItemCrafted(CraftItemEvent e) {
		Stats.ItemsCrafted++;
		OverallStats.ItemsCrafted++;
		int id = e.getCurrentItem().getTypeId();
		// Counts as a tool only when the result's numeric type id is in this list.
		if (id == 347 || id == 345 || id == 259 || id == 290 || id == 291 || id == 292 || id == 293 || id == 294
				|| id == 258 || id == 271 || id == 275 || id == 279 || id == 286 || id == 257 || id == 270 || id == 274
				|| id == 278 || id == 285 || id == 256 || id == 269 || id == 273 || id == 277 || id == 284) {
			Stats.ToolsMade++;
			OverallStats.ToolsMade++;
		}
	}

	@EventHandler
	public void onBlockPlaced(BlockPlaceEvent e) {
		Stats.BlocksPlaced++;
		OverallStats.BlocksPlaced++;
	}

	/**
	 * Only a left click with one of the five sword materials counts.
	 */
	@EventHandler
	public void onSwordSwing(PlayerInteractEvent e) {
		if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
			Player p = e.getPlayer();
			Material mat = p.getItemInHand().getType();
			if (mat == Material.IRON_SWORD || mat == Material.DIAMOND_SWORD || mat == Material.WOOD_SWORD
					|| mat == Material.STONE_SWORD || mat == Material.GOLD_SWORD) {
				Stats.SwordSwings++;
				OverallStats.SwordSwings++;
			}
		}
	}

	@EventHandler
	public void onPlayerEat(PlayerInteractEvent e) {

		if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {

			Player p = e.getPlayer();
			Material mat = e.getMaterial();

			if (p.getItemInHand().getType() != Material.AIR && (mat == Material.RAW_BEEF || mat == Material.GOLDEN_APPLE
					|| mat == Material.BREAD || mat == Material.SPIDER_EYE || mat == Material.MELON
					|| mat == Material.RAW_CHICKEN || mat == Material.RAW_FISH || mat == Material.COOKED_BEEF
					|| mat == Material.COOKED_CHICKEN || mat == Material.COOKED_FISH || mat == Material.COOKIE
					|| mat == Material.APPLE)) {
				Stats.FoodEaten++;
				OverallStats.FoodEaten++;
			}

			if (e.getClickedBlock() != null && e.getClickedBlock().getType() == Material.CAKE_BLOCK) {
				Stats.FoodEaten++;
				OverallStats.FoodEaten++;
			}
		}
	}

	@EventHandler
	public void onSignPlaced(SignChangeEvent e) {
		// The match ignores case, and the first line is then rewritten with a colour code.
		if (e.getLine(0).equalsIgnoreCase("[welmenex]")) {
			if (e.getPlayer().hasPermission("welmenex.sign.create")) {
				e.setLine(0, ChatColor.DARK_BLUE + "[Welmenex]");
				e.setLine(1, ChatColor.BLUE + e.getLine(1));

				StatSigns.addLocation(e.getBlock().getLocation(), e.getPlayer());
			} else {
				e.getPlayer().sendMessage(WelmeNex.prefix + "You do not have permission to place Welmenex signs.");
			}

		}
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		// Cancelled breaks are skipped, so blocks that stay in place are not counted.
		if (e.isCancelled())
			return;
		Stats.BlocksBroken++;
		OverallStats.BlocksBroken++;

		// Placed signs carry a colour code on their first line, so it is stripped before the text
		// is compared below.
		if (e.getBlock().getType() == Material.SIGN || e.getBlock().getType() == Material.WALL_SIGN
				|| e.getBlock().getType() == Material.SIGN_POST) {
			if (e.getBlock().getState() instanceof Sign) {

				Sign sign = (Sign) e.getBlock().getState();
				if (ChatColor.stripColor(sign.getLine(0)).equalsIgnoreCase("[welmenex]")) {
					if (e.getPlayer().hasPermission("welmenex.sign.break")) {
						// The stored location is removed only for players with the break
						// permission.
						StatSigns.RemoveLocation(e.getBlock().getLocation());
					} else {
						// The sign stays, so this break is not counted either.
						e.setCancelled(true);
						Stats.BlocksBroken--;
						OverallStats.BlocksBroken--;
						e.getPlayer().sendMessage(
								WelmeNex.prefix + "You do not have permission to break Mienstats signs.");
					}
				}

			}
		}
		if (e.getBlock().getType() == Material.DIAMOND_ORE) {
			Stats.DiamondsFound++;
			OverallStats.DiamondsFound++;
		}
		if (e.getBlock().getType() == Material.REDSTONE_ORE) {
			Stats.RedstoneFound++;
			OverallStats.RedstoneFound++;
		}
		if (e.getBlock().getType() == Material.LAPIS_ORE) {
			Stats.LapisFound++;
			OverallStats.LapisFound++;
		}
		if (e.getBlock().getType() == Material.COAL_ORE) {
			Stats.CoalFound++;
			OverallStats.CoalFound++;
		}
		if (e.getBlock().getType() == Material.EMERALD_ORE) {
			Stats.EmeraldFound++;
			OverallStats.EmeraldFound++;
		}
	}

	@EventHandler
	public void toolBroken(PlayerItemBreakEvent e) {
		Stats.ToolsBroke++;
		OverallStats.ToolsBroke++;
	}

	@EventHandler
	public void onPlayerDie(PlayerDeathEvent e) {
		Stats.PlayersDied++;
		OverallStats.PlayersDied++;
		// Set before the cause check, so it updates even for deaths with no recorded cause.
		lastDeath = e.getEntity().getName();
		EntityDamageEvent c = e.getEntity().getLastDamageCause();

		// Such deaths still count in PlayersDied above, so the per-cause totals can add up to less
		// than PlayersDied.
		if (c == null || c.getCause() == null) {
			return;
		}
		// Causes not listed here add to no per-cause counter.
		switch (c.getCause()) {
		case DROWNING:
			Stats.PlayerDiedDrowned++;
			OverallStats.PlayerDiedDrowned++;
			break;

		case PROJECTILE:
			Stats.PlayerDiedProjectile++;
			OverallStats.PlayerDiedProjectile++;
			break;

		case LAVA:
			Stats.PlayerDiedLava++;
			OverallStats.PlayerDiedLava++;
			break;

		case POISON:
			Stats.PlayerDiedPoison++;
			OverallStats.PlayerDiedPoison++;
			break;

		case FIRE:
			Stats.PlayerDiedFire++;
			OverallStats.PlayerDiedFire++;
			break;

		case SUFFOCATION:
			Stats.PlayerDiedSuffocation++;
			OverallStats.PlayerDiedSuffocation++;
			break;

		case STARVATION:
			Stats.PlayerDiedStarvation++;
			OverallStats.PlayerDiedStarvation++;
			break;

		case ENTITY_EXPLOSION:
			Stats.PlayerDiedExplosion++;
			OverallStats.PlayerDiedExplosion++;
			break;

		case FALL:
			Stats.PlayerDiedFall++;
			OverallStats.PlayerDiedFall++;
			break;

		case VOID:
			Stats.PlayerDiedVoid++;
			OverallStats.PlayerDiedVoid++;
			break;

		// Block and entity explosions share one explosion counter.
		case BLOCK_EXPLOSION:
			Stats.PlayerDiedExplosion++;
			OverallStats.PlayerDiedExplosion++;
			break;

		case ENTITY_ATTACK:
			Stats.PlayerDiedAttack++;
			OverallStats.PlayerDiedAttack++;
			// getKiller() returns null when the attacker was not a player: only PvP kills are kept.
			if (e.getEntity().getKiller() != null)
				PlayerStats.addCouple(e.getEntity(), e.getEntity().getKiller(), PlayerStats.Interaction.KILLED);
			break;

		}
	}

	/**
	 * Static, so these hold the last values across every listener instance.
	 */
	public static String lastPlayer = "";
	public static String lastDeath = "";

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		Stats.PlayersJoined++;
		OverallStats.PlayersJoined++;
		Player p = e.getPlayer();
		lastPlayer = p.getName();
		// A player counts as new when no data file under their name exists in their world's
		// players folder, resolved relative to the working directory.
		File playerDat = new File(p.getWorld().getName() + "/players/" + p.getName() + ".dat");
		if (!playerDat.exists()) {
			Stats.NewPlayers++;
			OverallStats.NewPlayers++;
		}

		me.WelmeNex.Updating.Updater.sendPlayerJoin(e.getPlayer());
		new PlayerManger().run(p);
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		me.WelmeNex.Updating.Updater.sendPlayerLeave(e.getPlayer());
	}

	@EventHandler
	public void onPlayerKicked(PlayerKickEvent e) {
		Stats.PlayersKicked++;
		OverallStats.PlayersKicked++;
		me.WelmeNex.Updating.Updater.sendPlayerLeave(e.getPlayer());
	}
}
