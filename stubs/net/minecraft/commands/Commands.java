// Stand-in for Minecraft 1.21.1's Commands: the server's dispatcher, builder helpers, command execution,
// and the vanilla commands the host needs (/gamerule, /summon, /setblock, /damage).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Optional;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;

public class Commands {
    private static final DynamicCommandExceptionType UNKNOWN_GAME_RULE =
            new DynamicCommandExceptionType(name -> new LiteralMessage("Unknown game rule: " + name));
    private static final DynamicCommandExceptionType UNKNOWN_ENTITY = new DynamicCommandExceptionType(
            id -> new LiteralMessage("Can't find element '" + id + "' of type 'minecraft:entity_type'"));
    private static final SimpleCommandExceptionType SUMMON_FAILED =
            new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity"));
    private static final SimpleCommandExceptionType EXPECTED_COORDINATE =
            new SimpleCommandExceptionType(new LiteralMessage("Expected a coordinate"));
    private static final SimpleCommandExceptionType INCOMPLETE_POSITION =
            new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));
    private static final DynamicCommandExceptionType UNKNOWN_BLOCK =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown block type '" + id + "'"));
    private static final SimpleCommandExceptionType NO_ENTITY =
            new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    private static final SimpleCommandExceptionType EXPECTED_ID =
            new SimpleCommandExceptionType(new LiteralMessage("Expected a resource location"));

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        registerGameRule();
        registerSummon();
        registerSetBlock();
        registerDamage();
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line (leading "/" optional) on this server's dispatcher; see performCommand. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        return performCommand(dispatcher, source, command);
    }

    /**
     * Runs a command line on any dispatcher (the host also uses it for client commands). Returns the command's
     * result; on a syntax error or an exception the failure is sent to the source and 0 is returned.
     */
    public static int performCommand(CommandDispatcher<CommandSourceStack> dispatcher, CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(dispatcher.parse(line, source));
        } catch (CommandSyntaxException e) {
            source.sendFailure(toComponent(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int at = Math.min(e.getInput().length(), e.getCursor());
                String before = (at > 10 ? "..." : "") + e.getInput().substring(Math.max(0, at - 10), at);
                source.sendFailure(Component.literal(before + e.getInput().substring(at) + "<--[HERE]"));
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            source.sendFailure(Component.literal(String.valueOf(e)));
            return 0;
        }
    }

    private static Component toComponent(Message message) {
        return message instanceof Component component ? component : Component.literal(message.getString());
    }

    private static ServerLevel levelOf(CommandSourceStack source) {
        return source.getLevel() != null ? source.getLevel() : source.getServer().overworld();
    }

    // /gamerule <rule> [value]: queries or sets a rule of the source's level.
    private void registerGameRule() {
        // Every rule takes a single word here and is checked by a round trip through
        // setFromString, whereas vanilla /gamerule gives each rule its own literal with a typed
        // argument.
        dispatcher.register(literal("gamerule").requires(s -> s.hasPermission(2))
                .then(argument("rule", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                GameRules.keys().stream().map(GameRules.Key::getId), b))
                        .executes(c -> gameRule(c.getSource(), StringArgumentType.getString(c, "rule"), null))
                        .then(argument("value", StringArgumentType.word())
                                .executes(c -> gameRule(c.getSource(), StringArgumentType.getString(c, "rule"),
                                        StringArgumentType.getString(c, "value"))))));
    }

    private static int gameRule(CommandSourceStack source, String name, String newValue) throws CommandSyntaxException {
        GameRules.Key<?> key = GameRules.byName(name);
        if (key == null) {
            throw UNKNOWN_GAME_RULE.create(name);
        }
        GameRules.Value<?> value = levelOf(source).getGameRules().getRule(key);
        if (newValue != null) {
            String old = value.serialize();
            value.setFromString(newValue);
            // A value the rule could not take (e.g. "abc" for a boolean) is refused and the old value kept.
            if (!sameValue(value.serialize(), newValue)) {
                value.setFromString(old);
                throw new CommandSyntaxException(new LiteralMessage("Invalid value '" + newValue + "' for game rule " + name));
            }
            String now = value.serialize();
            source.sendSuccess(() -> Component.literal("Gamerule " + name + " is now set to: " + now), true);
        } else {
            String now = value.serialize();
            source.sendSuccess(() -> Component.literal("Gamerule " + name + " is currently set to: " + now), false);
        }
        return value.getCommandResult();
    }

    private static boolean sameValue(String stored, String given) {
        if (stored.equalsIgnoreCase(given)) {
            return true;
        }
        try {
            return Double.parseDouble(stored) == Double.parseDouble(given);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // /summon <entity> [<x> <y> <z>]: coordinates may be absolute or "~"-relative to the source position;
    // whole absolute x/z are centred on the block (+0.5) as vanilla does.
    private void registerSummon() {
        dispatcher.register(literal("summon").requires(s -> s.hasPermission(2))
                .then(argument("entity", (ArgumentType<String>) Commands::readId)
                        .suggests((c, b) -> SharedSuggestionProvider.suggestResource(BuiltInRegistries.ENTITY_TYPE.keySet(), b))
                        .executes(c -> summon(c.getSource(), c.getArgument("entity", String.class), c.getSource().getPosition()))
                        .then(argument("pos", (ArgumentType<Coordinates>) Commands::readCoordinates)
                                .executes(c -> summon(c.getSource(), c.getArgument("entity", String.class),
                                        c.getArgument("pos", Coordinates.class).resolve(c.getSource().getPosition()))))));
    }

    private static int summon(CommandSourceStack source, String id, Vec3 pos) throws CommandSyntaxException {
        Optional<EntityType<?>> type = EntityType.byString(id);
        if (type.isEmpty()) {
            throw UNKNOWN_ENTITY.create(id);
        }
        ServerLevel level = levelOf(source);
        Entity entity = type.get().create(level);
        if (entity == null) {
            throw SUMMON_FAILED.create();
        }
        // Vanilla /summon also refuses positions outside the spawnable bounds and calls
        // finalizeSpawn on mobs; neither happens here.
        entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        if (!level.addFreshEntity(entity)) {
            throw SUMMON_FAILED.create();
        }
        source.sendSuccess(() -> Component.literal("Summoned new " + entity.getName().getString()), true);
        return 1;
    }

    // /setblock <pos> <block>: puts the block there (minecraft:air clears it).
    private void registerSetBlock() {
        dispatcher.register(literal("setblock").requires(s -> s.hasPermission(2))
                .then(argument("pos", (ArgumentType<Coordinates>) Commands::readCoordinates)
                        .then(argument("block", (ArgumentType<String>) Commands::readId)
                                .executes(c -> setBlock(c.getSource(),
                                        c.getArgument("pos", Coordinates.class).resolve(c.getSource().getPosition()),
                                        c.getArgument("block", String.class))))));
    }

    private static int setBlock(CommandSourceStack source, Vec3 at, String id) throws CommandSyntaxException {
        // For "5 64 -3", readCoordinates gives (5.5, 64, -2.5), which containing floors back to
        // block (5, 64, -3).
        BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
        ResourceLocation key = ResourceLocation.tryParse(id);
        if (key == null || !BuiltInRegistries.BLOCK.containsKey(key)) {
            throw UNKNOWN_BLOCK.create(id);
        }
        // Only a bare id is read, with no block states or NBT, and success is always reported,
        // whereas vanilla fails when the position is not loaded or the block is already there.
        levelOf(source).setBlockAndUpdate(pos, BuiltInRegistries.BLOCK.get(key).defaultBlockState());
        source.sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
        return 1;
    }

    // /damage <target> <amount>: generic damage to @s or a player by name, through the entity's own hurt().
    private void registerDamage() {
        dispatcher.register(literal("damage").requires(s -> s.hasPermission(2))
                .then(argument("target", (ArgumentType<String>) Commands::readTarget)
                        .then(argument("amount", (ArgumentType<Double>) StringReader::readDouble)
                                .executes(c -> damage(c.getSource(), c.getArgument("target", String.class),
                                        c.getArgument("amount", Double.class).floatValue())))));
    }

    private static int damage(CommandSourceStack source, String target, float amount) throws CommandSyntaxException {
        Entity entity = "@s".equals(target) ? source.getEntityOrException() : source.getServer().getPlayerList().getPlayerByName(target);
        if (!(entity instanceof LivingEntity living)) {
            throw NO_ENTITY.create();
        }
        // The result of hurt is ignored and a negative amount is accepted, whereas vanilla
        // requires an amount of at least 0, fails when hurt returns false, and also takes
        // non-living targets and a damage type.
        living.hurt(levelOf(source).damageSources().generic(), amount);
        source.sendSuccess(() -> Component.literal("Applied " + amount + " damage to " + entity.getName().getString()), true);
        return 1;
    }

    private static String readTarget(StringReader reader) {
        int start = reader.getCursor();
        // Only "@s" acts as a selector: "@p" is looked up as a player name, finds no player, and
        // ends in "No entity was found".
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    private static String readId(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && "abcdefghijklmnopqrstuvwxyz0123456789_-.:/".indexOf(reader.peek()) >= 0) {
            reader.skip();
        }
        if (reader.getCursor() == start) {
            throw EXPECTED_ID.createWithContext(reader);
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    private record Coordinates(double[] values, boolean[] relative) {
        Vec3 resolve(Vec3 base) {
            return new Vec3(relative[0] ? base.x + values[0] : values[0], relative[1] ? base.y + values[1] : values[1],
                    relative[2] ? base.z + values[2] : values[2]);
        }
    }

    private static Coordinates readCoordinates(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw INCOMPLETE_POSITION.createWithContext(reader);
                }
                reader.skip();
            }
            // Local "^" coordinates are not supported, unlike vanilla; for "^1" the "^" is neither
            // "~" nor a digit, so readDouble fails with brigadier's expected-double error.
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) {
                reader.skip();
            }
            if (!reader.canRead() || reader.peek() == ' ') {
                if (!relative[i]) {
                    throw EXPECTED_COORDINATE.createWithContext(reader);
                }
                continue;
            }
            int start = reader.getCursor();
            values[i] = reader.readDouble();
            boolean whole = reader.getString().substring(start, reader.getCursor()).indexOf('.') < 0;
            if (!relative[i] && i != 1 && whole) {
                values[i] += 0.5;
            }
        }
        return new Coordinates(values, relative);
    }
}
