/*
 * Stand-in for the ResponseData class of Google's Play licensing library (LVL), not served: the
 * type that Policy.processServerResponse takes. No caller reads a member of it.
 */
package licensing;

/**
 * The signed data of a licensing server's response.
 */
public class ResponseData {
}
