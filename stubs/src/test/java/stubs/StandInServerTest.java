/*
 * Loads the jars from ../target once, then checks the exact output for kills, deaths, drops,
 * placements and breaks under the given permission nodes.
 */
package stubs;

import static org.junit.Assert.*;
import static stubs.StandInServer.act;

import java.io.File;
import org.junit.BeforeClass;
import org.junit.Test;

public class StandInServerTest {

    @BeforeClass
    public static void start() throws Exception {
        StandInServer.start(new File("../target"));
    }

    @Test
    public void loadsByPluginYml() {
        assertTrue(StandInServer.pm.getPlugin("Blockblock").isEnabled());
    }

    @Test
    public void creativeKillerIsEmptiedKickedAndBroadcast() throws Exception {
        assertEquals("done\nkim kicked: You are not allowed to kill in gamemode!; holds [], effects 0\n"
                + "broadcast: kim has been kicked for killing vic in creative.\n", act("kill kim CREATIVE vic"));
    }

    @Test
    public void exemptKillerIsToldOffOthersLeftAlone() throws Exception {
        assertEquals("done\nkim told: It's not nice to kill in creative! Be lucky you have the exempt perm.\n",
                act("kill kim CREATIVE vic blockblock.pvp.gm"));
        assertEquals("done\n", act("kill sam ADVENTURE vic"));
        assertEquals("done\n", act("die vic"));
    }

    @Test
    public void dropPlaceAndBreakNeedANode() throws Exception {
        for (String act : new String[] {"drop", "place", "break"}) {
            String thing = act.equals("drop") ? "DIAMOND" : "1";
            assertEquals("cancelled\nann told: You can't " + act + " " + thing + " in world. (Permission needed)\n",
                    act(act + " ann " + thing + " blockblock.other"));
            for (String node : new String[] {act, act + ".world", "*"}) {
                assertEquals("done\n", act(act + " ann " + thing + " blockblock." + node));
            }
        }
    }
}
