package game;

import game.net.signals.TextMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stores received text messages
 * 
 */
public class MessageStore {

    // Old messages are removed only if this is greater than 0. In milliseconds
    private long age;

    // How many messages to keep. Ignored if <= 0
    private int max_messages;

    // The messages received. Stored in the order of arrival.
    private List<TextMessage> messages = new ArrayList<TextMessage>();

    /** Creates a Message Keeper that will keep messages for infinite time */
    public MessageStore() {
        this.age = 0;
    }

    public MessageStore(int age_seconds, int max_messages) {
        // For example, 30 seconds gives 30000 ms. Zero or a negative value disables age-based
        // removal.
        this.age = age_seconds * 1000;
        this.max_messages = max_messages;
    }

    /** Stores a new incoming message */
    public void put(TextMessage msg) {
        messages.add(msg);
        // A put adds only one message, so removing the single oldest entry is enough. For example,
        // with a limit of 3 the fourth put drops the first message.
        if (max_messages > 0 && messages.size() > max_messages) messages.remove(0);
    }

    /** Removes messages that arrived more than age ago */
    public void removeOldMessages() {
        if (age > 0) {
            long now = System.currentTimeMillis();
            for (Iterator<TextMessage> iter = messages.iterator(); iter.hasNext();) {
                TextMessage msg = iter.next();
                if (now > msg.getArriveTime() + age) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // looping.
                    iter.remove();
                }
            }
        }
    }

    /** Removes all messages */
    public void reset() {
        messages = new ArrayList<TextMessage>();
    }

    /** Returns an array of messages, oldest first */
    public TextMessage[] getMessages() {
        // The returned array is a snapshot. Later puts or removals do not change it.
        return messages.toArray(new TextMessage[0]);
    }
}
