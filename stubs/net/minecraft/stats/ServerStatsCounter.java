// Stand-in for Minecraft 1.21.1's ServerStatsCounter: only the members greatsage calls.
package net.minecraft.stats;

/** The server-side statistics of one player (kept in memory). */
public class ServerStatsCounter extends StatsCounter {
}
