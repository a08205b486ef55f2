/*
 * Part of the backend stand-in (see Backend): the endpoints of customers (issue 7).
 */
package server;

public class CustomerApi {
    static void register(Backend b) {
    }
}
