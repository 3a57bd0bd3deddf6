// Stand-in for the structure library's Command (net.valreren.tonistructures.api): a chat command
// the library registers with the game and dispatches.
package net.valreren.tonistructures.api;

import java.util.List;

public interface Command {
    void run(CommandContext ctx, String[] args);

    /** Suggestions for the next word after the given ones. */
    List<String> suggest(String[] args);
}
