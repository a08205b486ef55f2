/*
 * Part of the backend stand-in (see Backend): the endpoints of owner home, profile, settings and history (issue 4).
 */
package server;

public class ProfileApi {
    static void register(Backend b) {
    }
}
