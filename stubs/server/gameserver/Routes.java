package gameserver;

/** Every area's paths; each area registers its own in a class of its own. */
final class Routes {
    private Routes() {
    }

    static void registerAll() {
        NetRoutes.register();
        AccessRoutes.register();
        PayRoutes.register();
        RewordRoutes.register();
        ServiceRoutes.register();
    }
}
