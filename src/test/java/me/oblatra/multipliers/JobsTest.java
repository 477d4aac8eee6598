/*
 * Drives the plug-in as a server would: each test sends console lines through run and checks the
 * text the last line sent back, the rows that sql reads from the multipliers table, or the
 * plug-in's permMultipliers and tempMultipliers maps. Each test begins on an empty table that
 * enable has just created, and tests that need 1 ms timers or a decimal-comma locale stop that
 * server and start another in the same folder.
 */
package me.oblatra.multipliers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;
import me.oblatra.multipliers.database.Database;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.junit.jupiter.api.Test;

/** One test for each thing the plug-in does, through the stand-in server. */
class JobsTest extends ServerTest {

    @Test
    void enableWritesTheFilesAndCreatesTheTable() throws Exception {
        assertTrue(new File(folder, "plugins/Multipliers/config.yml").isFile());
        assertTrue(new File(folder, "plugins/Multipliers/messages.yml").isFile());
        assertEquals(List.of("0"), sql("SELECT COUNT(*) FROM multipliers"));
    }

    @Test
    void joinAddsMissingPermanentRowsOnceAndLoadsTheRows() throws Exception {
        sql("INSERT INTO multipliers (uuid, type, amount, duration) VALUES ('" + uuid("Bob") + "', 'mining', '2.5', 'perm'), ('"
                + uuid("Bob") + "', 'mining', '0.5', '100')");
        // The second join must add nothing: Bob gains one farming row, because he had no permanent
        // farming value, and mining keeps only its two inserted rows.
        run("join Bob", "quit Bob", "join Bob");
        assertEquals(List.of("farming 1.0 perm", "mining 0.5 100", "mining 2.5 perm"), sql("SELECT type, amount, duration FROM multipliers ORDER BY type, amount"));
        // Mining keeps the stored 2.5, and farming has the 1.0 that join wrote.
        assertEquals(Map.of("mining", 2.5, "farming", 1.0), plugin.permMultipliers.get(uuid("Bob")));
        // Temporary values are keyed by type, then amount, to the seconds left; the 100 comes from
        // the row's duration text.
        assertEquals(Map.of("mining", Map.of(0.5, 100L)), plugin.tempMultipliers.get(uuid("Bob")));
    }

    @Test
    void ownViewListsTemporaryEntriesAndPermanentPlusPermissionValues() {
        // 3725 seconds is 1 h 2 min 5 s, hence 01:02:05; permanent mining shows the stored 1.0
        // plus the permission's 1.5.
        assertEquals("[Multipliers] Multipliers of Bob:\nMining x0.5 (01:02:05)\n- - -\nMining x2.5 (Permanent)\n- - -\nFarming x1.0 (Permanent)",
                run("join Bob", "multiplier addtemp Bob mining 0.5 3725", "lp user Bob permission set multipliers.mining.1.5", "sudo Bob multiplier"));
    }

    @Test
    void adminViewSkipsEntriesWithNoTimeLeft() {
        // The farming entry given 0 seconds is left out, and op Alice's view of another player has
        // no prefix.
        assertEquals("Multipliers of Bob:\nMining x0.5 (00:02:00)\n- - -\nMining x1.0 (Permanent)\n- - -\nFarming x1.0 (Permanent)",
                run("join Alice", "op Alice", "join Bob", "multiplier addtemp Bob mining 0.5 120", "multiplier addtemp Bob farming 0.25 0", "sudo Alice multiplier Bob"));
    }

    @Test
    void setpermReplacesThePermanentValue() {
        assertEquals("[Multipliers] The permanent multiplier of Bob is now 2.0.", run("join Bob", "multiplier setperm Bob farming 2"));
        assertEquals(2.0, plugin.permMultipliers.get(uuid("Bob")).get("farming"));
    }

    @Test
    void addtempWithTheSameValueReplacesItsTime() {
        // Adding the same amount again sets its seconds to 60, rather than making a second entry
        // or a sum of 180.
        assertEquals("[Multipliers] Gave Bob a temporary 0.5 multiplier.", run("join Bob", "multiplier addtemp Bob mining 0.5 120", "multiplier addtemp Bob mining 0.5 60"));
        assertEquals(Map.of(0.5, 60L), plugin.tempMultipliers.get(uuid("Bob")).get("mining"));
    }

    @Test
    void addpermAddsAndTellsPlayersOnly() {
        // Run from the console, addperm answers nothing; run by op Alice it answers, and 1.0 plus
        // 0.5 plus 0.25 makes 1.75.
        assertEquals("", run("join Alice", "op Alice", "join Bob", "multiplier addperm Bob mining 0.5"));
        assertEquals("[Multipliers] The permanent multiplier of Bob is now 1.75.", run("sudo Alice multiplier addperm Bob mining 0.25"));
    }

    @Test
    void deletepermResetsToOne() {
        assertEquals("[Multipliers] Reset the permanent multiplier of Bob to 1.0.", run("join Bob", "multiplier setperm Bob mining 3", "multiplier deleteperm Bob mining x"));
        assertEquals(1.0, plugin.permMultipliers.get(uuid("Bob")).get("mining"));
        // Nobody never joined, so there is no entry to reset.
        assertEquals("[Multipliers] That player has no permanent multiplier of this type.", run("multiplier deleteperm Nobody mining x"));
    }

    @Test
    void removepermSubtracts() {
        assertEquals("[Multipliers] The permanent multiplier of Bob is now 1.5.", run("join Bob", "multiplier setperm Bob mining 2.5", "multiplier removeperm Bob mining 1"));
    }

    @Test
    void reloadRereadsMessages() throws Exception {
        Path messages = folder.toPath().resolve("plugins/Multipliers/messages.yml");
        // Only the file on disk changes, so the new text shows only if reload reads messages.yml
        // again.
        Files.writeString(messages, Files.readString(messages).replace("Reloaded config.yml and messages.yml.", "Files reread."));
        assertEquals("[Multipliers] Files reread.", run("multiplier reload"));
    }

    @Test
    void helpShowsTheMenuToTheConsole() {
        String help = run("multi help");
        assertEquals(8, help.lines().count());
        assertTrue(help.contains("/multiplier removeperm <player> <type> <value> - subtract, never below 1.0"));
    }

    @Test
    void countdownRunsForOnlinePlayersAndDropsEntriesAtZero() throws Exception {
        server.stop();
        start(1);
        run("join Bob", "join Carol", "multiplier addtemp Bob mining 0.5 3", "multiplier addtemp Carol mining 0.5 3", "quit Carol");
        // bob is read once, before the waits, so they see the countdown only while the plug-in
        // changes this same map.
        Map<Double, Long> bob = plugin.tempMultipliers.get(uuid("Bob")).get("mining");
        // getOrDefault avoids unboxing null once the entry is gone; first the seconds must fall
        // below 3, and then the entry must be dropped at zero.
        await(() -> bob.getOrDefault(0.5, 3L) < 3);
        await(bob::isEmpty);
        // Carol is offline, so her entry still holds all 3 seconds.
        assertEquals(Map.of(0.5, 3L), plugin.tempMultipliers.get(uuid("Carol")).get("mining"));
    }

    @Test
    void saveTimerWritesPermanentValues() throws Exception {
        server.stop();
        start(1);
        run("join Bob", "multiplier setperm Bob mining 4");
        // Only the save timer writes here; the lambda wraps SQLException because a BooleanSupplier
        // cannot throw it.
        await(() -> {
            try {
                return sql("SELECT amount FROM multipliers WHERE type = 'mining'").equals(List.of("4.0"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    void disableStoresTheValuesAndANewStartLoadsThemOnJoin() throws Exception {
        run("join Bob", "multiplier setperm Bob mining 2", "multiplier addtemp Bob farming 0.5 100");
        sql("INSERT INTO multipliers (uuid, type, amount, duration) VALUES ('" + uuid("Bob") + "', 'mining', '9.0', '50')");
        server.stop();
        // After stop, Bob's rows match memory exactly: the inserted 9.0 row is gone, and join's
        // farming 1.0 row is written.
        assertEquals(List.of("farming 0.5 100", "farming 1.0 perm", "mining 2.0 perm"), sql("SELECT type, amount, duration FROM multipliers ORDER BY type, amount"));
        start(50);
        run("join Bob");
        // The new server starts with empty maps, so these values come from the rows loaded on
        // join.
        assertEquals(Map.of("mining", 2.0, "farming", 1.0), plugin.permMultipliers.get(uuid("Bob")));
        assertEquals(Map.of("farming", Map.of(0.5, 100L)), plugin.tempMultipliers.get(uuid("Bob")));
    }

    @Test
    void placeholdersGiveTemporaryPermanentAndBoth() throws Exception {
        startWithDecimalComma();
        run("join Bob", "multiplier addtemp Bob mining 0.5 100", "multiplier setperm Bob mining 2", "lp user Bob permission set multipliers.mining.0.5");
        // Under the German locale the values still print with points: perm is 2.0 plus the
        // permission's 0.5, the bare multiplier adds temp 0.5 to make 3.0, and a placeholder with
        // no such suffix gets the plug-in's unknown text.
        assertEquals("0.5 2.5 3.0 &7&oUnknown placeholder", PlaceholderAPI.setPlaceholders(Bukkit.getPlayer("Bob"),
                "%multipliers_mining_multiplier_temp% %multipliers_mining_multiplier_perm% %multipliers_mining_multiplier% %multipliers_mining%"));
    }

    @Test
    void permissionValueIsTheHighestOfGroupAndUserNodes() {
        run("join Bob", "lp group vip permission set multipliers.mining.3", "lp user Bob parent set vip", "lp user Bob permission set multipliers.mining.1.5",
                "lp user Bob permission set multipliers.farming.9");
        // The vip group's 3 beats Bob's own 1.5, and the farming 9 is ignored for mining; a user
        // node of 4 then beats the 3.
        assertEquals(3.0, plugin.getPermissionMulti(Bukkit.getPlayer("Bob"), "mining"));
        run("lp user Bob permission set multipliers.mining.4");
        assertEquals(4.0, plugin.getPermissionMulti(Bukkit.getPlayer("Bob"), "mining"));
    }

    @Test
    void apiSumsPermanentTemporaryAndPermissionValuesToOneDecimal() throws Exception {
        startWithDecimalComma();
        run("join Bob", "multiplier setperm Bob mining 1.24", "multiplier addtemp Bob mining 0.5 100", "lp user Bob permission set multipliers.mining.1");
        // 1.24 plus 0.5 plus 1 is 2.74, rounded to 2.7.
        assertEquals(2.7, Api.getMultiplier(Bukkit.getPlayer("Bob"), "mining"));
    }

    @Test
    void databaseReadsTheMapsAndFetchesEveryRow() throws Exception {
        run("join Alice", "join Bob", "multiplier addtemp Bob mining 0.5 100", "multiplier addtemp Bob mining 0.25 0");
        Database database = Database.inst();
        // Alice has no temporary value, so temp is 0.0 and all is her permanent 1.0.
        assertEquals(0.0, database.getMultiplier(uuid("Alice"), "mining", "temp"));
        assertEquals(1.0, database.getMultiplier(uuid("Alice"), "mining", "all"));
        assertEquals(1.0, database.getMultiplier(uuid("Bob"), "mining", "perm"));
        // The 0-second 0.25 entry adds nothing, so temp is 0.5 and all is 1.0 plus 0.5.
        assertEquals(0.5, database.getMultiplier(uuid("Bob"), "mining", "temp"));
        assertEquals(1.5, database.getMultiplier(uuid("Bob"), "mining", "all"));
        // Carol never joined, so even perm gives 0.0.
        assertEquals(0.0, database.getMultiplier(uuid("Carol"), "mining", "perm"));
        sql("INSERT INTO multipliers (uuid, type, amount, duration) VALUES ('" + uuid("Carol") + "', 'mining', '2.0', 'perm'), ('"
                + uuid("Carol") + "', 'mining', '0.5', '30')");
        // Carol is not online, yet after fetchMultipliers her rows sum to 2.0 plus 0.5.
        database.fetchMultipliers();
        assertEquals(2.5, database.getMultiplier(uuid("Carol"), "mining", "all"));
    }

    @Test
    void tabCompletionAnswersBoosterOnly() {
        // The multiplier command gives no completion list, while the booster one offers four
        // subcommands.
        assertNull(plugin.getCommand("multiplier").tabComplete(server.console, "multiplier", new String[] {""}));
        assertEquals(List.of("create", "delete", "list", "reload"), new Commands(plugin).onTabComplete(server.console, new Command("booster"), "booster", new String[] {""}));
    }
}
