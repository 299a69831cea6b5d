/*
 * STAND-IN for Elasticsearch 8 with the IK analysis plugin, which can't be had here. It is not the
 * real server: it runs an embedded OpenSearch node (single node on loopback, data in a temporary
 * folder) and, in front of it, a small HTTP adapter on the port the service's settings name, so
 * that the elasticsearch-java 8 client accepts it. The IK plugin's "ik_max_word" analyzer is
 * given by the standard analyzer.
 * Run: java -cp 'target/classes:target/lib/*' cn.belrilia.stubs.elasticsearch.ElasticsearchStub [port]
 */
package cn.belrilia.stubs.elasticsearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.opensearch.analysis.common.CommonAnalysisPlugin;
import org.opensearch.common.settings.Settings;
import org.opensearch.http.HttpServerTransport;
import org.opensearch.index.analysis.StandardAnalyzerProvider;
import org.opensearch.index.reindex.ReindexPlugin;
import org.opensearch.node.InternalSettingsPreparer;
import org.opensearch.node.Node;
import org.opensearch.painless.PainlessPlugin;
import org.opensearch.plugins.AnalysisPlugin;
import org.opensearch.plugins.Plugin;
import org.opensearch.transport.Netty4Plugin;

public class ElasticsearchStub {

    /**
     * The IK plugin's stand-in: "ik_max_word" analyses text as the standard analyzer does.
     */
    public static class IkStandInPlugin extends Plugin implements AnalysisPlugin {
        @Override
        public Map<String, org.opensearch.indices.analysis.AnalysisModule.AnalysisProvider<
                org.opensearch.index.analysis.AnalyzerProvider<? extends org.apache.lucene.analysis.Analyzer>>> getAnalyzers() {
            return Map.of("ik_max_word", StandardAnalyzerProvider::new);
        }
    }

    static class EmbeddedNode extends Node {
        EmbeddedNode(Settings settings) {
            super(InternalSettingsPreparer.prepareEnvironment(settings, Map.of(), null, () -> "es-stub"),
                    List.of(Netty4Plugin.class, PainlessPlugin.class, ReindexPlugin.class,
                            CommonAnalysisPlugin.class, IkStandInPlugin.class), true);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9200;
        Path home = Files.createTempDirectory("es-stub");
        Node node = new EmbeddedNode(Settings.builder()
                .put("path.home", home.toString())
                .put("cluster.name", "es-stub")
                .put("node.name", "es-stub")
                .put("discovery.type", "single-node")
                .put("network.host", "127.0.0.1")
                .put("http.port", 0)
                .put("transport.port", 0)
                .build());
        node.start();
        int backend = node.injector().getInstance(HttpServerTransport.class).boundAddress().publishAddress().getPort();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                node.close();
                try (var files = Files.walk(home)) {
                    files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }));

        HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try (exchange) {
                forward(client, backend, exchange);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.start();
        System.out.println("Elasticsearch stand-in listening on 127.0.0.1:" + port);
    }

    private static void forward(HttpClient client, int backend, HttpExchange exchange) throws Exception {
        byte[] body = exchange.getRequestBody().readAllBytes();
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + backend + exchange.getRequestURI()))
                .method(exchange.getRequestMethod(), HttpRequest.BodyPublishers.ofByteArray(body));
        // The 8.x client asks for its compatibility media types, which OpenSearch answers with 406.
        for (String header : List.of("Content-Type", "Accept")) {
            String value = exchange.getRequestHeaders().getFirst(header);
            if (value != null) {
                request.header(header, value.replaceAll("application/vnd\\.elasticsearch\\+([a-z-]+).*", "application/$1"));
            }
        }
        HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        byte[] answer = response.body();
        if ("GET".equals(exchange.getRequestMethod()) && "/".equals(exchange.getRequestURI().getPath())) {
            // client.info() requires version.build_flavor, which OpenSearch does not send.
            answer = new String(answer, StandardCharsets.UTF_8)
                    .replaceFirst("\"build_type\"", "\"build_flavor\" : \"default\", \"build_type\"")
                    .getBytes(StandardCharsets.UTF_8);
        }
        response.headers().firstValue("Content-Type").ifPresent(v -> exchange.getResponseHeaders().set("Content-Type", v));
        // The client refuses every response that does not name the product.
        exchange.getResponseHeaders().set("X-Elastic-Product", "Elasticsearch");
        boolean empty = "HEAD".equals(exchange.getRequestMethod()) || answer.length == 0;
        exchange.sendResponseHeaders(response.statusCode(), empty ? -1 : answer.length);
        if (!empty) {
            exchange.getResponseBody().write(answer);
        }
    }
}
