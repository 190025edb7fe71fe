/*
 * Stand-in for the tracking platform's server, which commands GPS devices and so is not rebuilt.
 * It serves, on this machine, the REST paths that WebService names, PUT api/users/{id},
 * photos/devices/{name} and the live socket api/socket, answering from stubs/plataforma/dados.json:
 * filtered by deviceId, from and to; a wrong password gets 401; the commands and user updates it
 * receives are kept for a run to read.
 */
package plataforma;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class Plataforma extends Dispatcher {

    /** The port of the string url_plataforma. */
    public static final int PORTA = 8082;
    private static final ObjectMapper JSON = new ObjectMapper();

    private MockWebServer servidor;
    private final JsonNode dados;
    private final Map<String, JsonNode> sessoes = Collections.synchronizedMap(new HashMap<>());
    private final List<WebSocket> sockets = Collections.synchronizedList(new ArrayList<>());
    /** Bodies of api/commands/send and of PUT api/users/{id}, in the order received. */
    public final List<JsonNode> comandos = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonNode> usuarios = Collections.synchronizedList(new ArrayList<>());

    private Plataforma(File arquivo) throws IOException {
        dados = JSON.readTree(arquivo);
    }

    /** Starts on 127.0.0.1:PORTA with stubs/plataforma/dados.json. */
    public static Plataforma iniciar() throws IOException {
        Plataforma plataforma = new Plataforma(new File("stubs/plataforma/dados.json"));
        plataforma.abrir();
        return plataforma;
    }

    private void abrir() throws IOException {
        servidor = new MockWebServer();
        servidor.setDispatcher(this);
        servidor.start(InetAddress.getByName("127.0.0.1"), PORTA);
    }

    public void parar() throws IOException {
        sockets.clear();
        servidor.shutdown();
    }

    /** How many sockets are open now. */
    public int socketsAbertos() {
        return sockets.size();
    }

    /** Sends a message to every open socket, as the platform does when a device reports. */
    public void enviar(String mensagem) {
        synchronized (sockets) {
            for (WebSocket socket : sockets) {
                socket.send(mensagem);
            }
        }
    }

    /** Drops every open connection and listens again, as a lost connection does; sessions stay. */
    public void derrubarSockets() throws IOException {
        parar();
        abrir();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String caminho = url.encodedPath();
        String corpo = request.getBody().readUtf8();
        try {
            if (caminho.equals("/api/session") && request.getMethod().equals("POST")) {
                return entrar(corpo);
            }
            if (caminho.startsWith("/photos/devices/")) {
                JsonNode foto = dados.path("photos").get(url.pathSegments().get(2));
                return foto == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(new Buffer().write(Base64.getDecoder().decode(foto.asText())));
            }
            if (caminho.startsWith("/api/users/") && request.getMethod().equals("PUT")) {
                return atualizarUsuario(request.getHeader("Authorization"), corpo);
            }
            JsonNode usuario = sessao(request.getHeader("Cookie"));
            if (usuario == null) {
                return new MockResponse().setResponseCode(401);
            }
            String deviceId = url.queryParameter("deviceId");
            switch (caminho) {
                case "/api/socket":
                    return new MockResponse().withWebSocketUpgrade(new Socket());
                case "/api/devices":
                    return json(dados.get("devices"));
                case "/api/positions":
                    return json(filtrar(dados.get("positions"), url, "fixTime", url.queryParameter("id")));
                case "/api/commands/types":
                    return json(dados.path("commandTypes").path(deviceId));
                case "/api/commands/send":
                    comandos.add(JSON.readTree(corpo));
                    return json(JSON.readTree(corpo));
                case "/api/users/notifications":
                    return json(dados.get("notifications"));
                case "/api/reports/summary":
                    return json(filtrar(dados.get("summaries"), url, null, null));
                case "/api/reports/trips":
                case "/api/reports/stops":
                    // "/api/reports/" is 13 characters, so "/api/reports/trips" reads the "trips"
                    // array and "/api/reports/stops" reads the "stops" array.
                    return json(filtrar(dados.get(caminho.substring(13)), url, "startTime", null));
                case "/api/reports/route":
                    return json(filtrar(dados.get("routes"), url, "fixTime", null));
                case "/api/reports/events":
                    return json(filtrar(dados.get("events"), url, "eventTime", null));
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (IOException e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e.getMessage()));
        }
    }

    private MockResponse entrar(String corpo) throws IOException {
        Map<String, String> campos = new HashMap<>();
        for (String par : corpo.split("&")) {
            String[] chaveValor = par.split("=", 2);
            campos.put(URLDecoder.decode(chaveValor[0], "UTF-8"),
                    chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], "UTF-8") : "");
        }
        JsonNode usuario = usuario(campos.get("email"), campos.get("password"));
        if (usuario == null) {
            return new MockResponse().setResponseCode(401).setBody("Unauthorized");
        }
        String sessao = UUID.randomUUID().toString();
        sessoes.put(sessao, usuario);
        return json(((ObjectNode) usuario.deepCopy()).without("password"))
                .addHeader("Set-Cookie", "JSESSIONID=" + sessao + "; Path=/");
    }

    private MockResponse atualizarUsuario(String autorizacao, String corpo) throws IOException {
        String[] credenciais = autorizacao == null || !autorizacao.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(autorizacao.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        if (credenciais.length < 2 || usuario(credenciais[0], credenciais[1]) == null) {
            return new MockResponse().setResponseCode(401);
        }
        usuarios.add(JSON.readTree(corpo));
        return json(JSON.readTree(corpo));
    }

    private JsonNode usuario(String email, String senha) {
        for (JsonNode usuario : dados.get("users")) {
            if (usuario.path("email").asText().equals(email) && usuario.path("password").asText().equals(senha)) {
                return usuario;
            }
        }
        return null;
    }

    private JsonNode sessao(String cookies) {
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("JSESSIONID=")) {
                    return sessoes.get(cookie.substring(11));
                }
            }
        }
        return null;
    }

    /** Items whose deviceId is one of the request's, whose time falls in from..to and, if given, whose id matches. */
    private ArrayNode filtrar(JsonNode itens, HttpUrl url, String campoTempo, String id) {
        List<String> deviceIds = url.queryParameterValues("deviceId");
        String de = url.queryParameter("from");
        String ate = url.queryParameter("to");
        ArrayNode resultado = JSON.createArrayNode();
        for (JsonNode item : itens) {
            // With no deviceId parameter the list is empty, so items of every device pass this
            // check.
            if (!deviceIds.isEmpty() && !deviceIds.contains(item.path("deviceId").asText())) {
                continue;
            }
            if (id != null && !id.equals(item.path("id").asText())) {
                continue;
            }
            if (campoTempo != null && de != null && ate != null) {
                Instant tempo = Instant.parse(item.path(campoTempo).asText());
                if (tempo.isBefore(Instant.parse(de)) || tempo.isAfter(Instant.parse(ate))) {
                    continue;
                }
            }
            resultado.add(item);
        }
        return resultado;
    }

    private static MockResponse json(JsonNode corpo) throws IOException {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(JSON.writeValueAsString(corpo));
    }

    /** On opening, sends the devices, their latest positions and the events, as the platform does. */
    private class Socket extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
            // Later entries overwrite earlier ones, so each device gets its last position in file
            // order, not the one with the newest fixTime. Devices keep the order in which they
            // first appear.
            Map<String, JsonNode> ultimas = new LinkedHashMap<>();
            for (JsonNode posicao : dados.get("positions")) {
                ultimas.put(posicao.path("deviceId").asText(), posicao);
            }
            webSocket.send("{\"devices\":" + dados.get("devices") + "}");
            webSocket.send("{\"positions\":" + JSON.valueToTree(ultimas.values()) + "}");
            webSocket.send("{\"events\":" + dados.get("events") + "}");
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }
    }
}
