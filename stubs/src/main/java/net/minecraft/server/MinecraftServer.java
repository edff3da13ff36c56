// Stand-in for Minecraft's dedicated server: runs the KubeJS server scripts and their data generation,
// loads the generated data, registers commands, and has players join, run commands and leave.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import dev.latvian.mods.kubejs.generator.KubeDataGenerator;
import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;
import dev.latvian.mods.kubejs.script.data.GeneratedData;
import dev.xkmc.l2core.init.reg.datapack.DatapackReg;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final ScriptManager serverScripts;
    private final ServerLevel level;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();

    public MinecraftServer(List<Consumer<ScriptManager>> scripts) {
        Bootstrap.bootStrap();
        serverScripts = new ScriptManager(ScriptType.SERVER, scripts);
        serverScripts.load();
        level = new ServerLevel(loadData(serverScripts.runDataGeneration()));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
    }

    /** Fills each data pack registry and the data maps from the generated files. */
    private static RegistryAccess loadData(KubeDataGenerator generated) {
        var access = new RegistryAccess();
        for (DatapackReg<?> reg : DatapackReg.ALL) {
            load(access, reg, generated);
        }
        for (GeneratedData file : generated.getAll()) {
            String path = file.id().getPath();
            if (!path.startsWith("data_maps/") || !path.endsWith(".json")) continue;
            var map = access.dataMap(ResourceLocation.fromNamespaceAndPath(file.id().getNamespace(),
                    path.substring("data_maps/".length(), path.length() - ".json".length())));
            for (var entry : read(file).getAsJsonObject().getAsJsonObject("values").entrySet()) {
                map.put(ResourceLocation.tryParse(entry.getKey()), entry.getValue());
            }
        }
        return access;
    }

    /** {@code data/<ns>/<registry ns>/<registry path>/<path>.json} becomes entry {@code <ns>:<path>}. */
    private static <T> void load(RegistryAccess access, DatapackReg<T> reg, KubeDataGenerator generated) {
        var registry = new Registry<>(reg.key());
        access.add(registry);
        String folder = reg.key().location().getNamespace() + "/" + reg.key().location().getPath() + "/";
        for (GeneratedData file : generated.getAll()) {
            String path = file.id().getPath();
            if (!path.startsWith(folder) || !path.endsWith(".json")) continue;
            var id = ResourceLocation.fromNamespaceAndPath(file.id().getNamespace(),
                    path.substring(folder.length(), path.length() - ".json".length()));
            var value = reg.codec().decode(read(file));
            // A bad entry is logged and skipped. Minecraft's registry loading collects such errors
            // and fails the whole load instead.
            value.result().ifPresentOrElse(v -> registry.register(id, v),
                    () -> LOGGER.error("Cannot load {} entry {}: {}", reg.key().location(), id, value.error().orElseThrow().message()));
        }
    }

    private static JsonElement read(GeneratedData file) {
        return JsonParser.parseString(new String(file.data().get(), StandardCharsets.UTF_8));
    }

    public ServerLevel overworld() { return level; }

    /**
     * Joining posts no PlayerLoggedInEvent, unlike a NeoForge server, though logout does post
     * PlayerLoggedOutEvent.
     */
    public ServerPlayer addPlayer(String name) {
        var player = new ServerPlayer(level, new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        players.put(name, player);
        return player;
    }

    public ServerPlayer getPlayerByName(String name) { return players.get(name); }

    /**
     * A tick only advances the level's game time; nothing else in the game runs.
     */
    public void tick() { level.setGameTime(level.getGameTime() + 1); }

    /** Runs {@code line} (without the slash) from a source of that permission level; errors go to the feedback too. */
    public int runCommand(String line, int permissionLevel, Consumer<Component> feedback) {
        try {
            return commands.execute(line, new CommandSourceStack(this, permissionLevel, feedback));
        } catch (CommandSyntaxException e) {
            feedback.accept(Component.literal(e.getMessage()));
            return 0;
        }
    }

    public void logout(ServerPlayer player) {
        players.remove(player.getGameProfile().getName());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    public void reloadScripts() { serverScripts.reload(); }

    public void stop() {
        new ArrayList<>(players.values()).forEach(this::logout);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
