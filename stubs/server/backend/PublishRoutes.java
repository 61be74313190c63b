// Stand-in for the app's backend: publishing goods and my goods.
package backend;

class PublishRoutes {

	static void register(final Backend b) {
	}
}
