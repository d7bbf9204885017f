/*
 * Records player-to-player interactions as victim, attacker and kind, then serializes them as a
 * JSON array. addCouple appends a record to one static list, removeCouple deletes the first record
 * whose three fields match by identity, clear empties the list, and getAsJSONString reads it in
 * insertion order. The list is static, so it is shared by every PlayerStats instance, while the
 * welmenex reference is set separately on each instance.
 */
package me.WelmeNex.Player;

import java.util.ArrayList;

import me.WelmeNex.Main.WelmeNex;

import org.bukkit.entity.Player;
import org.json.simple.JSONArray;

public class PlayerStats {
	
	public WelmeNex welmenex;
	
	/**
	 * Duplicates are allowed and insertion order is kept. It is never replaced, only emptied by
	 * clear.
	 */
	private static ArrayList<PlayerPacket> couples = new ArrayList<PlayerPacket>();
	
	public PlayerStats(WelmeNex welmenex)
	{
		this.welmenex = welmenex;
	}
	
	public static String getAsJSONString()
	{
		// For example, victim Alex killed by Steve becomes the element "Alex,Steve,0", giving
		// ["Alex,Steve,0"]. An empty list gives "[]".
		JSONArray list = new JSONArray();
		
		for(int i = 0; i<couples.size(); i++)
		{
			PlayerPacket pack = couples.get(i);
			
			// A record with a null victim or attacker throws NullPointerException here.
			String victimName = pack.victim.getName();
			String attackerName = pack.attacker.getName();
			int interaction = pack.interaction.value;
			
			list.add(victimName + "," + attackerName + "," + interaction);
		}
		
		return list.toJSONString();
	}
	
	public static void clear()
	{
		couples.clear();
	}
	
	/**
	 * There is no duplicate check, so adding the same triple twice stores two records.
	 */
	public static void addCouple(Player victim, Player attacker,
			Interaction interaction)
	{
		PlayerPacket pack = new PlayerPacket(victim,attacker,interaction);
		
		couples.add(pack);
	}
	
	public static void removeCouple(Player victim, Player attacker,
			Interaction interaction)
	{
		// packets have no equals, so match the stored one by its fields
		for(int i = 0; i<couples.size(); i++)
		{
			PlayerPacket pack = couples.get(i);
			
			// Players are compared with ==, so a different Player object for the same person will
			// not match. The call does nothing if no record matches.
			if(pack.victim == victim && pack.attacker == attacker && pack.interaction == interaction)
			{
				couples.remove(i);
				// Stops after the first match, so only one of several identical records is
				// removed.
				break;
			}
		}
	}
	
	/**
	 * Has no equals or hashCode, which is why removal compares the fields one by one.
	 */
	private static class PlayerPacket
	{
		Player victim = null;
		Player attacker = null;
		Interaction interaction = null;
		
		public PlayerPacket(Player victim, Player attacker, Interaction interaction)
		{
			this.victim = victim;
			this.attacker = attacker;
			this.interaction = interaction;
		}
	}
	
	public static enum Interaction
	{
		/**
		 * The number given here is the one written into the JSON strings.
		 */
		KILLED(0);
		
		private final int value;
		
		private Interaction(int value)
		{
			this.value = value;
		}
		
		
	}
}
