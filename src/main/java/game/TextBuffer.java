/*
 * Collects typed characters from key events into a string, where Backspace removes the last
 * character. In hostname mode only letters, digits, dots and hyphens are kept. reset starts over
 * with an empty buffer, and toString returns the text so far.
 */
package game;

import java.awt.event.KeyEvent;

public class TextBuffer {
    private StringBuffer input_buffer = new StringBuffer();
    private boolean hostname_buffer;

    public TextBuffer(boolean hostname_buffer) {
        this.hostname_buffer = hostname_buffer;
    }

    public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            // Backspace on an empty buffer does nothing.
            if (input_buffer.length() > 0) {
                input_buffer.deleteCharAt(input_buffer.length()-1);
            }
        }
        else {
            char ch = event.getKeyChar();
            if (hostname_buffer) {
                if (Character.isLetterOrDigit(ch) ||
                    ch == '.' ||
                    ch == '-') {
                    input_buffer.append(ch);
                }
            }
            else if (ch != KeyEvent.CHAR_UNDEFINED) {
                // Any other key with a character appends it unfiltered; Shift, arrows and other
                // keys without one add nothing.
                input_buffer.append(ch);
            }
        }
    }

    public void reset() {
        input_buffer = new StringBuffer();
    }

    public String toString() {
        return input_buffer.toString();
    }
}
