package me.WelmeNex.Main;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDamageEvent;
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
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.event.weather.LightningStrikeEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.ItemStack;

public class ServerListener implements Listener {

    //Item Enchanted
    @EventHandler
    public void on(EnchantItemEvent e) {
        Stats.ItemsEnchanted++;
    }
    //Splash Potions throw into the air

    @EventHandler
    public void onSplashPotionUsed(PotionSplashEvent e) {
        Stats.SplashPotionUsed++;
    }
    //Distance Traveled
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {

        Location oloc = e.getFrom();
        Location nloc = e.getTo();

        int xdist = Math.abs(oloc.getBlockX() - nloc.getBlockX());
        int zdist = Math.abs(oloc.getBlockZ() - nloc.getBlockZ());
        int dist = xdist + zdist;
        Stats.DistanceTraveled += dist;
    }
    //Level Up
    @EventHandler
    public void onPlayerlevelUp(PlayerLevelChangeEvent e) {
        if (e.getNewLevel() > e.getOldLevel()) {
            Stats.LevelUp++;
        }
    }
    //Tree Grown
    @EventHandler
    public void onTreeGrow(StructureGrowEvent e) {
        Stats.TreesGrown++;
    }
    //Lightning Strike
    @EventHandler
    public void onLightningStrike(LightningStrikeEvent e) {
        Stats.LightningStrike++;
    }
    //Items Smelted
    @EventHandler
    public void onItemSmelt(FurnaceSmeltEvent e) {
        Stats.ItemsSmelted++;
    }
    //Snow melted
    @EventHandler
    public void onBlockFade(BlockFadeEvent e) {
        Stats.SnowMelted++;
    }
    //Blocks Burnt
    @EventHandler
    public void onBlockBurnt(BlockBurnEvent e) {
        Stats.BlocksBurnt++;
    }
    //Message Sent
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent e) {
        Stats.MessagesSent++;
    }
    //Portal Used
    @EventHandler
    public void onPortalUsed(PlayerPortalEvent e) {
        Stats.PortalUsed++;
    }
    //Sheep Shaven
    @EventHandler
    public void onSheepShave(PlayerShearEntityEvent e) {
        Stats.SheepShaven++;
    }
    //Eggs Thrown
    @EventHandler
    public void onEggThrow(PlayerEggThrowEvent e) {
        Stats.EggsThrown++;
    }
    //Items Dropped
    @EventHandler
    public void onItemDrop(PlayerDropItemEvent e) {
        Stats.ItemsDropped++;
    }
    //Buckets Filled
    @EventHandler
    public void onBucketFill(PlayerBucketFillEvent e) {
        Stats.BucketsUse++;
    }
    //Buckets Emptied
    @EventHandler
    public void onBucketEmpty(PlayerBucketEmptyEvent e) {
        Stats.BucketsUse++;
        if (e.getPlayer().getItemInHand().getType() == Material.LAVA_BUCKET) {
            Stats.LavaPlaced++;
        }
        if (e.getPlayer().getItemInHand().getType() == Material.WATER_BUCKET) {
            Stats.WaterPlaced++;
        }
    }
    //Mob killed
    @EventHandler
    public void onEntitiyDeath(EntityDeathEvent e) {

        try {
            if (!(e.getEntity() instanceof Player)) {
                if ((e.getEntity().getLastDamageCause().getCause().equals(EntityDamageEvent.DamageCause.ENTITY_ATTACK))
                        || (e.getEntity().getLastDamageCause().getCause().equals(EntityDamageEvent.DamageCause.MAGIC))
                        || (e.getEntity().getLastDamageCause().getCause().equals(EntityDamageEvent.DamageCause.LIGHTNING))
                        || (e.getEntity().getLastDamageCause().getCause().equals(EntityDamageEvent.DamageCause.ENTITY_EXPLOSION))
                        || (e.getEntity().getLastDamageCause().getCause().equals(EntityDamageEvent.DamageCause.POISON))
                        || (e.getEntity().getLastDamageCause().getCause().equals(EntityDamageEvent.DamageCause.PROJECTILE))) {
                    Stats.MobsKilled++;
                }
            }
        } catch (NullPointerException ex) {

        }
    }
    //Arrow Shot
    @EventHandler
    public void onEntityShootBow(EntityShootBowEvent e) {
        Stats.ArrowsShot++;
    }
    //Snowballs thrown
    @EventHandler
    public void onSnowBallThrow(PlayerInteractEvent e) {
        ItemStack is = e.getPlayer().getItemInHand();
        if ((e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) && is.getType() == Material.SNOW_BALL) {
            Stats.SnowBallsThrown++;
        }
    }
    //Items Crafted
    @EventHandler
    public void onItemCrafted(CraftItemEvent e) {

        Stats.ItemsCrafted++;

        int id = e.getCurrentItem().getTypeId();
        if (id == 348 || id == 345 || id == 259
                || id == 290 || id == 291 || id == 292
                || id == 293 || id == 294 || id == 258
                || id == 271 || id == 275 || id == 279
                || id == 286 || id == 257 || id == 270
                || id == 274 || id == 278 || id == 285 || id == 256
                || id == 269 || id == 273 || id == 277
                || id == 284) {

            Stats.ToolsMade++;
        }
    }
    //Block Places
    @EventHandler
    public void onBlockPlaced(BlockPlaceEvent e) {
        Stats.BlocksPlaced++;
    }
    //Sword Swings
    @EventHandler
    public void onSwordSwing(PlayerInteractEvent e) {
        if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
            Player p = e.getPlayer();
            Material mat = p.getItemInHand().getType();
            if (mat == Material.IRON_SWORD
                    || mat == Material.DIAMOND_SWORD
                    || mat == Material.WOOD_SWORD
                    || mat == Material.STONE_SWORD
                    || mat == Material.GOLD_SWORD) {
                Stats.SwordSwings++;
            }

        }
    }
    //Foods Eaten
    @EventHandler
    public void onPlayerEat(PlayerInteractEvent e) {
        if (e.getAction() == Action.RIGHT_CLICK_AIR) {
            Player p = e.getPlayer();
            Material mat = e.getMaterial();
            if (p.getItemInHand().getType() == Material.AIR) {
                if (mat == Material.RAW_BEEF
                        || mat == Material.GOLDEN_APPLE
                        || mat == Material.BREAD
                        || mat == Material.SPIDER_EYE
                        || mat == Material.MELON
                        || mat == Material.RAW_CHICKEN
                        || mat == Material.RAW_FISH
                        || mat == Material.COOKED_BEEF
                        || mat == Material.COOKED_CHICKEN
                        || mat == Material.COOKED_FISH
                        || mat == Material.COOKIE
                        || mat == Material.SPIDER_EYE
                        || mat == Material.MELON
                        || mat == Material.APPLE) {
                    Stats.FoodEaten++;
                }
            }
            if (e.getClickedBlock() != null) {
                if (e.getClickedBlock().getType() == Material.CAKE_BLOCK) {
                    Stats.FoodEaten++;
                }
            }
        }
    }
    //Blocks Broken And things found
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {

        Stats.BlocksBroken++;

        if (e.getBlock().getType() == Material.DIAMOND_ORE) {
            Stats.DiamondsFound++;
        }
        if (e.getBlock().getType() == Material.REDSTONE_ORE) {
            Stats.RedstoneFound++;
        }
        if (e.getBlock().getType() == Material.LAPIS_ORE) {
            Stats.LapisFound++;
        }
        if (e.getBlock().getType() == Material.COAL_ORE) {
            Stats.CoalFound++;
        }
        if (e.getBlock().getType() == Material.EMERALD_ORE) {
            Stats.EmeraldFound++;
        }
    }
    //Tools Broken
    @EventHandler
    public void toolBroken(PlayerItemBreakEvent e) {
        Stats.ToolsBroke++;
    }
    //Player Died
    @EventHandler
    public void onPlayerDie(PlayerDeathEvent e) {

        Stats.PlayersDied++;
        EntityDamageEvent c = e.getEntity().getLastDamageCause();
        switch (c.getCause()) {
            case DROWNING:
                Stats.PlayerDiedDrowned++;
                break;
            case PROJECTILE:
                Stats.PlayerDiedProjectile++;
                break;
            case LAVA:
                Stats.PlayerDiedLava++;
                break;
            case POISON:
                Stats.PlayerDiedPoison++;
                break;
            case FIRE:
                Stats.PlayerDiedFire++;
                break;
            case SUFFOCATION:
                Stats.PlayerDiedSuffocation++;
                break;
            case STARVATION:
                Stats.PlayerDiedStarvation++;
                break;
            case ENTITY_EXPLOSION:
                Stats.PlayerDiedExplosion++;
                break;
            case FALL:
                Stats.PlayerDiedFall++;
                break;
            case VOID:
                Stats.PlayerDiedVoid++;
                break;
            case BLOCK_EXPLOSION:
                Stats.PlayerDiedExplosion++;
                break;
            case ENTITY_ATTACK:
                Stats.PlayerDiedAttack++;
                break;
        }


    }
    //Player Joined

    @EventHandler
    public void onPlayerLogin(PlayerLoginEvent e) {

        Stats.PlayersJoined++;

        Player p = e.getPlayer();
        File playerDat = new File(p.getWorld().getName() + "/players/" + p.getName() + ".dat");
        if (playerDat.exists() == false) {
            Stats.NewPlayers++;
        }

        Updater.sendPlayerJoin(e.getPlayer());

    }
    //Player Quit

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        Updater.sendPlayerLeave(e.getPlayer());
    }
    //Player Kicked

    @EventHandler
    public void onPlayerKicked(PlayerKickEvent e) {
        Stats.PlayersKicked++;
        Updater.sendPlayerLeave(e.getPlayer());
    }
}
