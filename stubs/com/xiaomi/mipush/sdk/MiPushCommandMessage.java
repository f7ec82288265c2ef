// Stand-in for Xiaomi MiPush: the result of a command (register, set-alias, subscribe-topic, ...).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only the command, result code and arguments, while the SDK's class also carries a reason
 * and a category.
 */
public class MiPushCommandMessage implements Serializable {
    private final String command;
    private final long resultCode;
    private final List<String> commandArguments;

    MiPushCommandMessage(String command, long resultCode, String... commandArguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.commandArguments = Arrays.asList(commandArguments);
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    @Override
    public String toString() {
        return "command={" + command + "}, resultCode={" + resultCode + "}, commandArguments={" + commandArguments + "}";
    }
}
