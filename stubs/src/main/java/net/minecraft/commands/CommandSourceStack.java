// Stand-in for Minecraft's CommandSourceStack: who runs a command, at which permission level, and where feedback goes.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final int permissionLevel;
    private final Consumer<Component> feedback;

    public CommandSourceStack(MinecraftServer server, int permissionLevel, Consumer<Component> feedback) {
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.feedback = feedback;
    }

    public MinecraftServer getServer() { return server; }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /**
     * This stub ignores broadcastToAdmins and only hands the message to the feedback consumer; in
     * Minecraft, true also sends it to other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { feedback.accept(message.get()); }

    public void sendFailure(Component message) { feedback.accept(message); }
}
