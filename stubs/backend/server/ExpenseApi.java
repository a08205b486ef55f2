/*
 * Part of the backend stand-in (see Backend): the endpoints of expenses, vendors, service types, bank accounts, GST and reminders (issue 9).
 */
package server;

public class ExpenseApi {
    static void register(Backend b) {
    }
}
