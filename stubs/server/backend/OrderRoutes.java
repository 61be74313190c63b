// Stand-in for the app's backend: orders, payments, balances, bank cards.
package backend;

class OrderRoutes {

	static void register(final Backend b) {
	}
}
