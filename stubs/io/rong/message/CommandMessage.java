// Stand-in for the RongCloud IM SDK: a command message body ("RC:CmdMsg"): a command name and its
// data, which the app's receive listener dispatches on.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class CommandMessage extends MessageContent {

    private String name;
    private String data;

    public CommandMessage() {
        super("RC:CmdMsg");
    }

    public static CommandMessage obtain(String name, String data) {
        CommandMessage m = new CommandMessage();
        m.name = name;
        m.data = data;
        return m;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}
