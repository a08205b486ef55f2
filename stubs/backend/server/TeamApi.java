/*
 * Part of the backend stand-in (see Backend): the endpoints of team members, roles and family groups (issue 5).
 */
package server;

public class TeamApi {
    static void register(Backend b) {
    }
}
