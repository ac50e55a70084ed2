/*
 * Stand-in for the Policy interface of Google's Play licensing library (LVL), whose copy in the
 * `licensing` package the first commit lacks and no registry serves: the members that
 * licensing.StrictPolicy implements. Nothing here checks a licence or grants access.
 */
package licensing;

/**
 * Decides from the licensing server's responses whether the app may run.
 */
public interface Policy {

    /** Takes the server's response code and the signed data that came with it. */
    void processServerResponse(int response, ResponseData rawData);

    /** @return whether the responses seen so far allow the app to run */
    boolean allowAccess();
}
