/*
 * Registers the plugin as the listener for its own events when enabled, then gates item drops,
 * block placing and block breaking behind permission nodes, and acts on players who kill another
 * player while in creative mode. Each gate handler accepts a global node, a per-world node made by
 * appending the world's name, or blockblock.*. If none is held, it cancels the event and tells the
 * player. The death handler acts only when the victim has a killer in creative mode: holders of
 * blockblock.pvp.gm are warned and logged, while anyone else is stripped, kicked, broadcast and
 * logged.
 */
package com.alsatia.blockblock;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;

public class Init extends JavaPlugin implements Listener {


    @Override
    public void onEnable() {
        getLogger().info("- > - > - > - > - > - > - >");
        getLogger().info("- > Blockblock ENABLED! ");
        getLogger().info("- > - > - > - > - > - > - >");
        getServer().getPluginManager().enablePlugin(this);
        // Without this registration none of the @EventHandler methods below would ever be called.
        getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        getLogger().info("- > - > - > - > - > - > - >");
        getLogger().info("- > Blockblock Disabled. ");
        getLogger().info("- > - > - > - > - > - > - >");
    }

    @EventHandler
    public void catchDeath(PlayerDeathEvent e) {


        Player p = e.getEntity().getPlayer();
        Player k = e.getEntity().getKiller();

        // Deaths not caused by another player have no killer
        if (k == null) {
            return;
        }

        // Captured before any kick so that both branches can log the killer's block coordinates.
        Location k_p = e.getEntity().getKiller().getLocation();

        if (k.getGameMode() == GameMode.CREATIVE) {
            if (k.hasPermission("blockblock.pvp.gm")) {
                k.sendMessage(ChatColor.GRAY + "It's not nice to kill in creative! Be lucky you have the exempt perm.");
                getLogger().info(ChatColor.YELLOW + "[NK] " + k.getDisplayName() + " (" + k.getCustomName() + ") has killed " + p.getDisplayName() + " (" + p.getCustomName() + ") in creative.");
                getLogger().info(ChatColor.YELLOW + "^ At Position; X:" + k_p.getBlockX() + ", Y: " + k_p.getBlockY() + ", Z: " + k_p.getBlockZ());
            } else {
                // Inventory and potion effects are stripped before the kick, while the killer is
                // still online, and each active effect type is removed in turn.
                k.getInventory().clear();
                for (PotionEffect effect : k.getActivePotionEffects()) {
                    k.removePotionEffect(effect.getType());
                }
                k.kickPlayer(ChatColor.RED + "You are not allowed to kill in gamemode!");
                // The broadcast reaches all online players, while the log lines carry the display
                // and custom names of both killer and victim.
                getServer().broadcastMessage(ChatColor.DARK_RED + k.getDisplayName() + " has been kicked for killing " + p.getDisplayName() + " in creative.");
                getLogger().info(ChatColor.YELLOW + "[KD] " + k.getDisplayName() + " (" + k.getCustomName() + ") has killed " + p.getDisplayName() + " (" + p.getCustomName() + ") in creative and was kicked.");
                getLogger().info(ChatColor.YELLOW + "^ At Position; X:" + k_p.getBlockX() + ", Y: " + k_p.getBlockY() + ", Z: " + k_p.getBlockZ());
            }
        }
    }

    @EventHandler
    public void catchDrop(PlayerDropItemEvent e) {

        Player p = e.getPlayer();


        // Dropping is allowed by the global node, a per-world node built from the world's name, or
        // blockblock.*; otherwise it is cancelled.
        if(p.hasPermission("blockblock.drop") || p.hasPermission("blockblock.drop." + p.getWorld().getName()) || p.hasPermission("blockblock.*")){

            return;

        }else{

            e.setCancelled(true);
            p.sendMessage(ChatColor.RED + "You can't drop " + e.getItemDrop().getItemStack().getType() + " in " + p.getWorld().getName() + ". (Permission needed)");

        }
    }

    @EventHandler
    public void catchPlace(BlockPlaceEvent e) {

        Player p = e.getPlayer();

        // Same rule as for drops: in a world named "nether", holding blockblock.place.nether alone
        // is enough.
        if(p.hasPermission("blockblock.place") || p.hasPermission("blockblock.place." + p.getWorld().getName()) || p.hasPermission("blockblock.*")){

            return;

        }else{

            e.setCancelled(true);
            // Unlike the drop message, this reports the block's numeric type id rather than a
            // material name.
            p.sendMessage(ChatColor.RED + "You can't place " + e.getBlock().getTypeId() + " in " + p.getWorld().getName() + ". (Permission needed)");

        }
    }

    @EventHandler
    public void catchBreak(BlockBreakEvent e) {

        Player p = e.getPlayer();

        if(p.hasPermission("blockblock.break") || p.hasPermission("blockblock.break." + p.getWorld().getName()) || p.hasPermission("blockblock.*")){

            return;

        }else{

            // Cancelling leaves the block in place, and the player gets the reason in chat.
            e.setCancelled(true);
            p.sendMessage(ChatColor.RED + "You can't break " + e.getBlock().getTypeId() + " in " + p.getWorld().getName() + ". (Permission needed)");

        }
    }
}
