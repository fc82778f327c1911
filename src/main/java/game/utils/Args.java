package game.utils;

/**
 * Command line flags of the form "-name value".
 */
public class Args {
    private final String[] args;

    public Args(String[] args) {
        this.args = args;
    }

    /** @return the value following the flag, or null when the flag is absent */
    public String getArg(String name) {
        for (int i = 0; i < args.length - 1; i++)
            if (args[i].equals(name))
                return args[i + 1];
        return null;
    }
}
