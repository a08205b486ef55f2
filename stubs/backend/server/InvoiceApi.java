/*
 * Part of the backend stand-in (see Backend): the endpoints of invoices and payments (issue 8).
 */
package server;

public class InvoiceApi {
    static void register(Backend b) {
    }
}
