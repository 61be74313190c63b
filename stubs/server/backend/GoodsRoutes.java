// Stand-in for the app's backend: home feed, search and goods detail.
package backend;

class GoodsRoutes {

	static void register(final Backend b) {
	}
}
