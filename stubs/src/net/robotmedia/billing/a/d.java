// Stand-in for an outside billing SDK, for running this project without the SDK. This part only
// turns purchase state codes into states; the calls it takes part in are recorded by
// net.robotmedia.billing.a_2.
package net.robotmedia.billing.a;

/**
 * A purchase state, in the order of its code: 0, 1, 2.
 */
public enum d
{
    PURCHASED,
    CANCELLED,
    REFUNDED;

    /**
     * Throws IllegalArgumentException for a code with no state.
     */
    public static d a(int code)
    {
        d[] states = values();
        if (code < 0 || code >= states.length)
        {
            throw new IllegalArgumentException("unknown purchase state: " + code);
        }
        return states[code];
    }
}
