/*
 * Reports server activity to a remote tracker over plain HTTP GET requests. The run loop calls
 * runUpdate, which calls updateOnlineStats and then sleeps for delay milliseconds, and it repeats
 * while WelmeNex.running is true. Each updateOnlineStats call sends one of three groups of Stats
 * counters in rotation, zeroing each counter it copies, along with the online player names. The
 * other static methods each report a single event (a ticket, a join or a leave) with the same
 * pattern: build the URL, open the connection, then read and drop the first response line. Every
 * request carries WelmeNex.pass as a query parameter.
 */
package me.WelmeNex.Main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Updater extends Thread{
    
    /**
     * Index of the group sent last; starting at -1 makes the first call send group 0.
     */
    public static int group = -1;
    /**
     * Must equal the number of groups the switch in updateOnlineStats handles (cases 0 to 2),
     * because the rotation wraps at this count.
     */
    public static int numOfGroups = 3;
    public static String host = "tracker.example";
    /**
     * Sleep between passes of run, in milliseconds; nothing in this class assigns it, so it stays
     * 0 unless set from outside before the thread runs.
     */
    public static long delay;
    
    public Updater() {
        
    }
    /**
     * The name and content are joined with ||| and URL-encoded as UTF-8, so spaces, & and ? in the
     * content stay inside the one ticket parameter. Calling getInputStream is what sends the
     * request; the reply line is read and ignored, and I/O errors are logged.
     */
    static void sendTicket(Player p, String content)
    {
  
        String ticket = p.getName()+"|||"+content;
        try {
            URL url = new URL("http://" + host + "/actions/add_ticket.php?&ticket=" + URLEncoder.encode(ticket, "UTF-8") + "&pass=" + WelmeNex.pass);
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            BufferedReader reader = new BufferedReader( new InputStreamReader(conn.getInputStream()));
            reader.readLine();
            reader.close();
           
        } catch (MalformedURLException ex) {
            Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    /**
     * Reports a join by name, which goes into the query as it is, with no encoding; the reply is
     * read and dropped the same way as in sendTicket.
     */
    static void sendPlayerJoin(Player p)
    {
  
        try {
            URL url = new URL("http://" + host + "/actions/player_join.php?&player=" + p.getName() + "&pass=" + WelmeNex.pass);
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            BufferedReader reader = new BufferedReader( new InputStreamReader(conn.getInputStream()));
            reader.readLine();
            reader.close();
        } catch (MalformedURLException ex) {
            Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    /**
     * Same request pattern as sendPlayerJoin, sent to the leave action.
     */
    static void sendPlayerLeave(Player p)
    {
  
        try {
            URL url = new URL("http://" + host + "/actions/player_leave.php?&player=" + p.getName() + "&pass=" + WelmeNex.pass);
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            BufferedReader reader = new BufferedReader( new InputStreamReader(conn.getInputStream()));
            reader.readLine();
            reader.close();
        } catch (MalformedURLException ex) {
            Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
     @Override
    public void run() {
        
        // The flag is tested once per pass, so after WelmeNex.running turns false the loop ends
        // when its current sleep is over. Unlike the ticket threads, the first update is sent at
        // once, with no start-up wait.
        while(WelmeNex.running){
           
            runUpdate();
            
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
     
    public static void runUpdate(){
        // The logged time covers the whole network round trip of one group's request.
        long time = System.currentTimeMillis();
        updateOnlineStats();

        WelmeNex.log.log(Level.INFO, "[Welmenex] Updated online stats. Took: "+(System.currentTimeMillis() - time) + " Milliseconds.");
    }
    
    public static void updateOnlineStats(){
        // Each call sends the next group of stats in turn.
        if(group+1 >= numOfGroups){
            // Worked example with numOfGroups 3: group 0 becomes 1, 1 becomes 2, and at 2 the test
            // 2+1 >= 3 resets it to -1, so the increment gives 0 again.
            group = -1;
        }
        group++;
        
        URL url = null;
        URLConnection conn = null;
        String comments = "";
        String players = "";
        Player[] online = Bukkit.getOnlinePlayers();
        // Names are joined by commas with none at the end, so online players a and b give "a,b";
        // with nobody online, players stays empty.
        if(online.length >= 1){
            for(int i = 0 ; i < online.length - 1 ; i++){
                players = players + online[i].getName() + ",";
            }
             players = players + online[online.length - 1].getName();
            } 
        // Each declaration gives a value only to its last variable. The others are assigned in
        // their own case before they are read, and Java's definite-assignment rule accepts this
        // because each variable is used only inside the case that sets it.
        int bp, bb ,pj, pl, pd, df, mk, tb, ms, ic, as, rf, lf, tm, fe, bu = 0; //Case 0.
        int pdd, pdp, pdl, pdo, pdf, pds, pst, pde, pfa, pdv, pda, bd, np, st, pss, cf, ef, lp, wp, pu, et, ss = 0; // Case 1.
        int bbu, ie, spu, dt, lu, tg, ls, is, sm = 0;//Case 2.
        switch(group){
            case 0:
                // Each counter is copied before it is zeroed. Since a group comes up every third
                // call, each value sent is the total since that group was last sent, about three
                // times delay earlier.
                bp = Stats.BlocksPlaced;
                bb = Stats.BlocksBroken;
                pj = Stats.PlayersJoined;
                pl = Stats.PlayersKicked;
                pd = Stats.PlayersDied;
                df = Stats.DiamondsFound;
                mk = Stats.MobsKilled;
                tb = Stats.ToolsBroke;
                ms = Stats.MessagesSent;
                ic = Stats.ItemsCrafted;
                as = Stats.ArrowsShot;
                rf = Stats.RedstoneFound;
                lf = Stats.LapisFound;
                tm = Stats.ToolsMade;
                fe = Stats.FoodEaten;
                bu = Stats.BucketsUse;
                Stats.BlocksBroken = 0;
                Stats.BlocksPlaced = 0;
                Stats.DiamondsFound = 0;
                Stats.ItemsCrafted = 0;
                Stats.MessagesSent = 0;
                Stats.MobsKilled = 0;
                Stats.PlayersDied = 0;
                Stats.PlayersJoined = 0;
                Stats.PlayersKicked = 0;
                Stats.ToolsBroke = 0;
                Stats.ArrowsShot = 0;
                Stats.RedstoneFound = 0;
                Stats.LapisFound = 0;
                Stats.ToolsMade = 0;
                Stats.FoodEaten = 0;
                Stats.BucketsUse = 0;
                try {
                    // Group 0's counters go out as separate query parameters next to the password,
                    // comments and the player list.
                    url = new URL("http://"+host+"/actions/update.php?pass="+WelmeNex.pass+"&bp="+bp+"&bb="+bb+"&pj="+pj+"&pl="+pl+"&pd="+pd+"&df="+df+"&mk="+mk+"&tb="+tb+"&ms="+ms+"&ic="+ic+"&as="+as+"&rf="+rf+"&lf="+lf+"&tm="+tm+"&fe="+fe+"&bu="+bu+"&comments="+comments+"&players="+players);
                } catch (MalformedURLException ex) {
                    Logger.getLogger(WelmeNex.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
            case 1:
                // Group 1 handles the death-cause counters and the other Stats fields that this
                // case both copies and resets.
                pdd = Stats.PlayerDiedDrowned;
                pdp = Stats.PlayerDiedProjectile;
                pdl = Stats.PlayerDiedLava;
                pdo = Stats.PlayerDiedPoison;
                pdf = Stats.PlayerDiedFire;
                pds = Stats.PlayerDiedSuffocation;
                pst = Stats.PlayerDiedStarvation;
                pde = Stats.PlayerDiedExplosion;
                pfa = Stats.PlayerDiedFall;
                pdv = Stats.PlayerDiedVoid;
                pda = Stats.PlayerDiedAttack;
                bd = Stats.ItemsDropped;
                np = Stats.NewPlayers;
                st = Stats.SnowBallsThrown;
                pss = Stats.SwordSwings;
                cf = Stats.CoalFound;
                ef = Stats.EmeraldFound;
                lp = Stats.LavaPlaced;
                wp = Stats.WaterPlaced;
                pu = Stats.PortalUsed;
                et = Stats.EggsThrown;
                ss = Stats.SheepShaven;
                Stats.PortalUsed = 0;
                Stats.EggsThrown = 0;
                Stats.SheepShaven = 0;
                Stats.CoalFound = 0;
                Stats.EmeraldFound = 0;
                Stats.LavaPlaced = 0;
                Stats.WaterPlaced = 0;
                Stats.ItemsDropped = 0;
                Stats.NewPlayers = 0;
                Stats.SnowBallsThrown = 0;
                Stats.SwordSwings = 0;
                Stats.PlayerDiedDrowned = 0;
                Stats.PlayerDiedProjectile = 0;
                Stats.PlayerDiedLava = 0;
                Stats.PlayerDiedPoison = 0;
                Stats.PlayerDiedFire= 0;
                Stats.PlayerDiedSuffocation = 0;
                Stats.PlayerDiedStarvation = 0;
                Stats.PlayerDiedExplosion = 0;
                Stats.PlayerDiedFall = 0;
                Stats.PlayerDiedVoid = 0;
                Stats.PlayerDiedAttack = 0;
                try {
                    url = new URL("http://"+host+"/actions/update.php?pass="+WelmeNex.pass+"&pu="+pu+"&et="+et+"&ss="+ss+"&cf="+cf+"&ef="+ef+"&pdo="+pdo+"&lp="+lp+"&bd="+bd+"&np="+np+"&st="+st+"&wp="+wp+"&pss="+pss+"&pdd="+pdd+"&pdp="+pdp+"&pdl="+pdl+"&pdf="+pdf+"&pds="+pds+"&pst="+pst+"&pde="+pde+"&pfa="+pfa+"&pdv="+pdv+"&pda="+pda+"&comments="+comments+"&players="+players);
                } catch (MalformedURLException ex) {
                    Logger.getLogger(WelmeNex.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
            case 2:
                // Group 2 adds po, the online player count, which the other two groups do not
                // send.
                bbu = Stats.BlocksBurnt;
                ie = Stats.ItemsEnchanted;
                spu = Stats.SplashPotionUsed;
                dt = Stats.DistanceTraveled;
                lu = Stats.LevelUp;
                tg = Stats.TreesGrown;
                ls = Stats.LightningStrike;
                is = Stats.ItemsSmelted;
                sm = Stats.SnowMelted;
                // Taken from the same snapshot as the players string, so the count and the names
                // agree.
                int po = online.length;
                
                Stats.SnowMelted = 0;
                Stats.ItemsSmelted = 0;
                Stats.LightningStrike = 0;
                Stats.TreesGrown = 0;
                Stats.LevelUp = 0;
                Stats.DistanceTraveled = 0;
                Stats.SplashPotionUsed = 0;
                Stats.ItemsEnchanted = 0;
                Stats.BlocksBurnt = 0;
                try {
                    url = new URL("http://"+host+"/actions/update.php?pass="+WelmeNex.pass+ "&bbu=" + bbu + "&ie=" + ie + "&spu=" + spu + "&dt=" + dt + "&lu=" + lu+ "&tg=" + tg + "&ls=" + ls + "&is=" + is + "&sm=" + sm + "&po=" + po + "&comments=" + comments + "&players=" + players);
                } catch (MalformedURLException ex) {
                    Logger.getLogger(WelmeNex.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
            default:
                break;
        }
         // As in the event methods, the request is made only when getInputStream is called below;
         // the single reply line is read and dropped.
         try {
                conn  = url.openConnection();
             } catch (IOException ex) {
                 Logger.getLogger(WelmeNex.class.getName()).log(Level.SEVERE, null, ex);
             }
            conn.setDoOutput(true);
           
            BufferedReader reader = null;
        
         try {
             reader = new BufferedReader( new InputStreamReader(conn.getInputStream()));
             reader.readLine();
             reader.close();
             
         } catch (IOException ex) {
             Logger.getLogger(WelmeNex.class.getName()).log(Level.SEVERE, null, ex);
         }
    }
    
}
