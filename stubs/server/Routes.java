/*
 * Part of the backend stand-in (see BackendServer): the endpoints that the app calls, each
 * answering from the server's own data (Store), by area.
 */
package server;

final class Routes {

    private Routes() {
    }

    static void register() {
        AuthRoutes.register();
        PortalRoutes.register();
        MessageRoutes.register();
        AppletRoutes.register();
        CertRoutes.register();
        UploadRoutes.register();
        BztRoutes.register();
    }
}
