/*
 * Checks the answers the plug-in gives instead of acting: bad argument counts or subcommands,
 * offline players, unknown types, players without admin rights and the floor of removeperm.
 */
package me.oblatra.multipliers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The refusals and limits that the commands rest on. */
class RulesTest extends ServerTest {

    @Test
    void consoleMistakesAreRefused() {
        run("join Bob");
        // No arguments, too few arguments for setperm, or an unknown subcommand all get the same
        // usage line.
        assertEquals("[Multipliers] Usage: /multiplier help", run("multiplier"));
        assertEquals("[Multipliers] Usage: /multiplier help", run("multiplier setperm Bob"));
        assertEquals("[Multipliers] Usage: /multiplier help", run("multiplier frobnicate"));
        assertEquals("[Multipliers] That player is not online.", run("multiplier addtemp Nobody mining 1 10"));
        assertEquals("[Multipliers] Unknown multiplier type.", run("multiplier setperm Bob fishing 2"));
        assertEquals("[Multipliers] Unknown multiplier type.", run("multiplier addtemp Bob fishing 1 10"));
    }

    @Test
    void playersWithoutAdminAreToldToUseMulti() {
        // Bob is neither op nor the console, so even help is refused with this hint.
        assertEquals("Please use /multi", run("join Bob", "sudo Bob multiplier setperm Bob mining 5"));
        assertEquals("Please use /multi", run("sudo Bob multiplier help"));
    }

    @Test
    void removepermFloorsAtOneAndRefusesAPlayerWithNoEntry() {
        // Join gives mining 1.0; taking 5 would give -4.0, but the value stops at 1.0.
        assertEquals("[Multipliers] The permanent multiplier of Bob is now 1.0.", run("join Bob", "multiplier removeperm Bob mining 5"));
        assertEquals("[Multipliers] That player has no permanent multiplier of this type.", run("multiplier removeperm Nobody mining 1"));
    }
}
