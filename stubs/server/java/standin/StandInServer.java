// Stand-in for the app's back ends (portal API, init XML, images, intranet pages): one small
// HTTP server on 127.0.0.1 that computes every reply from the request, its data files under
// stubs/server/data and the state it keeps while it runs.
package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every original address https://host/path arrives here as /host/path (see App_Value.address).
 * Each back-end family is one handler class bound to its path prefix in {@link #routes}; the
 * HTTP server picks the longest matching prefix.
 */
public final class StandInServer {
    public static final int DEFAULT_PORT = 18080;
    public static final Path DEFAULT_DATA_DIR = Paths.get("stubs", "server", "data");

    private final HttpServer server;
    private final ExecutorService executor;
    private final RequestLineFront front;
    private final String baseUrl;

    private StandInServer(HttpServer server, ExecutorService executor, RequestLineFront front) {
        this.server = server;
        this.executor = executor;
        this.front = front;
        this.baseUrl = "http://127.0.0.1:" + front.port();
    }

    public static StandInServer start(int port) throws IOException {
        return start(port, DEFAULT_DATA_DIR);
    }

    public static StandInServer start(int port, Path dataDir) throws IOException {
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        StandInServer standIn = new StandInServer(http, executor, new RequestLineFront(port, http.getAddress()));
        standIn.routes(new DataDir(dataDir, standIn.baseUrl));
        http.start();
        return standIn;
    }

    /** The routing table: one line per served prefix. */
    private void routes(DataDir data) throws IOException {
        // Portal API and its static files.
        route("/mobile.app-portal.example/app/public_html/index.php/API/", new PortalApiHandler(data));
        route("/mobile.app-portal.example/app/public_html/init_config.xml",
                new FileHandler(data, data.path("init_config.xml")));
        route("/mobile.app-portal.example/app/public_html/img/", new FileHandler(data, data.path("img")));
        route("/mobile.app-portal.example/app/public_html/page/", new FileHandler(data, data.path("portal/pages")));
        // Intranet: reachability probe, web-app pages and the first-run guide.
        route("/mobile.intranet.example/mobileapp/public_html/",
                new FileHandler(data, data.path("intranet/public_html")));
        route("/mobile.intranet.example/mobileapp/guide/", new FileHandler(data, data.path("intranet/guide")));
        // Legacy online-service portal (init-XML request_link): the function list.
        route("/mobile.app-portal.example/portal/twghs_service.php", new FunctionListHandler(data));
        route("/mobile.app-portal.example/portal/pages/", new FunctionListHandler(data));
        // CM queue API (init-XML cm_url, cmd= POST) with its clinic info page and images; the
        // queue banner, help and consultation guide that the CM queue screens fix.
        CmQueueHandler cmQueue = new CmQueueHandler(data);
        route("/cmq.clinic.example/index.php/API/", cmQueue);
        route("/cmq.clinic.example/info.php", cmQueue);
        route("/cmq.clinic.example/img/", new FileHandler(data, data.path("cmq/img")));
        route("/app-host.example/app/public_html/images/cms/cm_banner.png",
                new FileHandler(data, data.path("cmq/img/cm_banner.png")));
        route("/app-host.example/app/public_html/cm_calling_disclaimer.php",
                new FileHandler(data, data.path("cmq/cm_calling_disclaimer.htm")));
        route("/mobile.clinic.example/app/public_html/cm_calling_guide.php",
                new FileHandler(data, data.path("cmq/cm_calling_guide.htm")));
        // Membership handler and pages, which share the online appointment's patients,
        // and the e-ID login back end.
        CmolStore cmol = new CmolStore(data);
        route("/mobile.app-portal.example/membership/", new MembershipHandler(data, cmol));
        route("/mobile.app-portal.example/iamsmart/", new EidHandler());
        // CM online appointment (init-XML url_onlineappointment, url_vip): handler.php?fun=, the VIP
        // booking page, the booking and payment pages, the plain pages and doctors' photos.
        route("/mobile.clinic.example/cmol/handler.php", new CmolHandler(cmol));
        route("/mobile.clinic.example/cmol/vip.php", new CmolVipPage(cmol));
        CmolBookingPages booking = new CmolBookingPages(cmol);
        for (String page : CmolBookingPages.PAGES) {
            route("/mobile.clinic.example/cmol/" + page, booking);
        }
        // The FPS payment gateway (TwghApp.getURL_FPS()).
        route("/mobile.clinic.example/fps/gateway.php", new PaymentGateway());
        route("/mobile.clinic.example/cmol/", new FileHandler(data, data.path("cmol/web")));
        // Fixed outside sites the app opens (organisation, social page): plain pages by host and path;
        // the organisation's own site, which the code names by its real host, by path alone.
        route("/", new FileHandler(data, data.path("sites"), data.path("sites/any-host")));
        // CM web services (init-XML url_herbstock, url_gopd, url_ebill): refill, outpatient booking, e-bill.
        CmWebServiceHandler webServices = new CmWebServiceHandler(data);
        route("/mobile.clinic.example/herbstock/", webServices);
        route("/mobile.clinic.example/gopd/", webServices);
        route("/mobile.clinic.example/ebill/", webServices);
    }

    private void route(String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        front.stop();
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer standIn = start(port);
        System.out.println(standIn.baseUrl());
    }
}
