package solderel.topya.data;

/**
 * Reference to a user the server created.
 */
public class UserRef {
    public String href;
}
