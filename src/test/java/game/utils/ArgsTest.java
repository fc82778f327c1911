/*
 * Checks that a flag's value is the argument after it, and that a flag at the end or one never
 * given yields null.
 */
package game.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ArgsTest {
    @Test
    void valueFollowsFlagOrNull() {
        Args args = new Args(new String[]{"-mode", "800x600x32", "-fpslimit", "30"});
        assertEquals("30", args.getArg("-fpslimit"));
        assertEquals("800x600x32", args.getArg("-mode"));
        assertNull(new Args(new String[]{"-mode"}).getArg("-mode"));
        assertNull(args.getArg("-other"));
    }
}
