// Stand-in of the server API's plug-in command, declared in plugin.yml and bound to an executor.
package org.bukkit.command;

public class PluginCommand extends Command {

    private CommandExecutor executor;

    public void setExecutor(final CommandExecutor executor) {
        this.executor = executor;
    }

    /** Returns false when no executor is bound, as for an unknown command. */
    public boolean execute(final CommandSender sender, final String label, final String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
