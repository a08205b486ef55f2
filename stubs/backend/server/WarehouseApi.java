/*
 * Part of the backend stand-in (see Backend): the endpoints of warehouses (issue 6).
 */
package server;

public class WarehouseApi {
    static void register(Backend b) {
    }
}
