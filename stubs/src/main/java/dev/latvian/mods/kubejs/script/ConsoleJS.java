// Stand-in for KubeJS's ConsoleJS: the server script console, written to the log.
package dev.latvian.mods.kubejs.script;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConsoleJS {
    public static final ConsoleJS SERVER = new ConsoleJS("KubeJS Server");

    private final Logger logger;

    private ConsoleJS(String name) {
        this.logger = LoggerFactory.getLogger(name);
    }

    public void warn(String message) { logger.warn(message); }

    public void error(String message) { logger.error(message); }
}
