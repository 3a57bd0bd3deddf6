// Stand-in for the structure library's CommandContext (net.valreren.tonistructures.api): the
// player who ran a command, the world around them, and the chat.
package net.valreren.tonistructures.api;

public interface CommandContext {
    int x();

    int z();

    float yaw();

    long seed();

    /** The area at full height, bounds inclusive. */
    World world(int minX, int minZ, int maxX, int maxZ);

    /** The plan of that definition whose box holds the player's x and z, or null. */
    Plan structureAt(StructureDef def);

    void reply(String text, boolean broadcast);

    void fail(String text);
}
