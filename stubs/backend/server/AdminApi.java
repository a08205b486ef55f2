/*
 * Part of the backend stand-in (see Backend): the endpoints of admin and employee screens (issue 10).
 */
package server;

public class AdminApi {
    static void register(Backend b) {
    }
}
