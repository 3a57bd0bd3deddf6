/*
 * Handles the shipwreck command. place hands the player's position, yaw and the seed to the core
 * planner, through a library world view that reaches 128 blocks each way. info looks for a wreck
 * plan of either definition at the player. test runs the core plan checks. suggest offers the
 * subcommand names first, then ship, style and wreck ids by argument position.
 */
package net.valreren.bettershipwrecks.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.valreren.bettershipwrecks.core.PlanCheck;
import net.valreren.bettershipwrecks.core.Planning;
import net.valreren.bettershipwrecks.gen.ShipType;
import net.valreren.bettershipwrecks.gen.Style;
import net.valreren.bettershipwrecks.gen.Wreck;
import net.valreren.tonistructures.api.Command;
import net.valreren.tonistructures.api.CommandContext;
import net.valreren.tonistructures.api.Plan;
import net.valreren.tonistructures.api.StructureDef;
import net.valreren.tonistructures.api.TONIStructures;
import net.valreren.tonistructures.api.World;

/** {@code /bettershipwrecks place <ship> [style] [wreck]}, plus {@code info} and {@code test}. */
public final class WreckCommand implements Command {
	/**
	 * Blocks opened on each side of the player, in x and z, for the place world view.
	 */
	private static final int AREA = 128;

	public void run(CommandContext ctx, String[] args) {
		String sub = args.length == 0 ? "" : WreckDef.lower(args[0]);
		if (sub.equals("place") && args.length >= 2) {
			int x = ctx.x();
			int z = ctx.z();
			String result = Planning.placeCommand(
					new LibView(ctx.world(x - AREA, z - AREA, x + AREA, z + AREA)), ctx.seed(),
					x, z, ctx.yaw(), args[1],
					args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : null);
			// The core marks an error with a leading "!", which is stripped before the message is
			// sent as a failure.
			if (result.startsWith("!")) ctx.fail(result.substring(1));
			else ctx.reply(result, true);
		} else if (sub.equals("info")) {
			// The sunken definition is tried first. The first one with a plan at the player is
			// described, and that ends the command.
			for (String id : new String[]{"bettershipwrecks:shipwreck",
					"bettershipwrecks:shipwreck_beached"}) {
				StructureDef d = TONIStructures.get(id);
				if (d == null) continue;
				Plan plan = ctx.structureAt(d);
				if (plan != null) {
					ctx.reply(Planning.describe(WreckDef.decode(plan)), false);
					return;
				}
			}
			int x = ctx.x();
			int z = ctx.z();
			// Only the player's own column is opened, just to report the biome, floor and sea
			// level in the failure message.
			World w = ctx.world(x, z, x, z);
			ctx.fail("You are not at a Better Shipwrecks wreck (here: " + w.biome(x, w.seaLevel() - 8, z)
					+ ", sea floor at " + w.floor(x, z) + ", sea level " + w.seaLevel() + ").");
		} else if (sub.equals("test")) {
			String r = PlanCheck.run(ctx.seed());
			// The whole report passes only if it starts with OK. Every line is then sent either as
			// a reply or as a failure.
			boolean ok = r.startsWith("OK");
			for (String line : r.split("\n")) {
				if (ok) ctx.reply(line, false);
				else ctx.fail(line);
			}
		} else {
			ctx.fail("/bettershipwrecks place <ship> [style] [wreck] | info | test");
		}
	}

	/**
	 * Suggestions depend on how many arguments are given. None gives the subcommands. After place,
	 * one, two or three arguments give ship, style or wreck ids. Anything else gives an empty
	 * list.
	 */
	public List<String> suggest(String[] args) {
		List<String> out = new ArrayList<String>();
		if (args.length == 0) {
			Collections.addAll(out, "place", "info", "test");
		} else if (WreckDef.lower(args[0]).equals("place")) {
			if (args.length == 1) {
				for (ShipType type : ShipType.values()) out.add(type.id());
			} else if (args.length == 2) {
				for (Style style : Style.values()) out.add(style.id());
			} else if (args.length == 3) {
				for (Wreck wreck : Wreck.values()) out.add(wreck.id());
			}
		}
		return out;
	}
}
