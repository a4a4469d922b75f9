/*
 * Stand-in for Instagram's sign-in (OAuth) pages, served by ServicesServer under
 * http://localhost:47811/instagram/: the authorize page is a form for a username and a full name
 * that redirects to the app's callback URL with a code (or with the access_denied error), and the
 * token endpoint trades that code, once, for an access token and the user.
 */
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * handle is the only entry point: it strips the /instagram/ prefix, branches on the rest of the
 * path, reads fields through ServicesServer.params and answers through ServicesServer.send. The
 * codes map is the only state the steps share. The grant step adds an entry and the access_token
 * step removes it, so a token can only follow a grant made in the same server run.
 * ServicesServer's reset clears the map through reset. Refused requests get a JSON OAuthException
 * body with status 400.
 */
final class InstagramStandIn {

    /** Codes not yet traded, with the user who allowed access. */
    private static final Map<String, User> codes = new ConcurrentHashMap<>();

    private InstagramStandIn() {
    }

    /**
     * Called from ServicesServer's reset command, so codes granted before a reset can no longer be
     * traded.
     */
    static void reset() {
        codes.clear();
    }

    static void handle(HttpExchange ex) throws IOException {
        // The handler is registered for /instagram/, so the prefix is always there;
        // /instagram/oauth/authorize leaves oauth/authorize.
        String path = ex.getRequestURI().getPath().substring("/instagram/".length());
        Map<String, String> p = ServicesServer.params(ex);
        String redirectUri = p.get("redirect_uri");
        // Both steps need client_id and redirect_uri, but only authorize needs response_type=code,
        // because the form submits to grant without it.
        if (path.equals("oauth/authorize") || path.equals("oauth/grant")) {
            if (p.get("client_id") == null || redirectUri == null
                    || (path.equals("oauth/authorize") && !"code".equals(p.get("response_type")))) {
                error(ex, "You must include a valid client_id, response_type, and redirect_uri parameters");
            } else if (path.equals("oauth/authorize")) {
                // The form's relative action grant resolves to /instagram/oauth/grant, with the
                // answers as query fields.
                ServicesServer.send(ex, 200, "text/html", form(p, ""));
            } else if ("deny".equals(p.get("action"))) {
                redirect(ex, redirectUri, "error=access_denied&error_reason=user_denied&error_description=The+user+denied+your+request");
            } else if (p.getOrDefault("username", "").trim().isEmpty()) {
                ServicesServer.send(ex, 200, "text/html", form(p, "Enter a username."));
            } else {
                String username = p.get("username").trim();
                // The id comes from the lower-cased name's hash read as unsigned, so one name in
                // any case always gets the same id; a hash of -1 gives 4,294,967,295 +
                // 1,000,000,000 = 5,294,967,295.
                String id = String.valueOf(1_000_000_000L + Integer.toUnsignedLong(username.toLowerCase(Locale.ROOT).hashCode()));
                String code = ServicesServer.randomHex();
                // The client_id and redirect_uri are kept so that the token request can be matched
                // against them.
                codes.put(code, new User(id, username, p.getOrDefault("full_name", "").trim(), p.get("client_id"), redirectUri));
                redirect(ex, redirectUri, "code=" + code);
            }
        } else if (path.equals("oauth/access_token")) {
            // The code is removed before it is checked, so it is gone after one attempt even if
            // that attempt is refused for a mismatch.
            User user = p.get("code") == null ? null : codes.remove(p.get("code"));
            if (user == null) {
                error(ex, "Matching code was not found or was already used");
            } else if (!user.clientId().equals(p.get("client_id")) || !user.redirectUri().equals(redirectUri)
                    || !"authorization_code".equals(p.get("grant_type"))) {
                error(ex, "The client_id, redirect_uri or grant_type does not match the code");
            } else {
                JsonObject u = new JsonObject();
                u.addProperty("id", user.id());
                u.addProperty("username", user.username());
                u.addProperty("full_name", user.fullName());
                JsonObject reply = new JsonObject();
                // The access token begins with the user id and a dot, followed by 32 random hex
                // characters.
                reply.addProperty("access_token", user.id() + "." + ServicesServer.randomHex());
                reply.add("user", u);
                ServicesServer.send(ex, 200, "application/json", reply.toString());
            }
        } else {
            ServicesServer.send(ex, 404, "text/plain", "No such page: " + path);
        }
    }

    private static String form(Map<String, String> p, String note) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Instagram sign-in</title></head><body><h3>Allow the app to use your account?</h3>"
                + "<p>" + note + "</p><form action=\"grant\" method=\"get\">"
                + "<input type=\"hidden\" name=\"client_id\" value=\"" + ServicesServer.escape(p.get("client_id")) + "\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + ServicesServer.escape(p.get("redirect_uri")) + "\">"
                + "<p><label>Username <input name=\"username\"></label></p>"
                + "<p><label>Full name <input name=\"full_name\"></label></p>"
                + "<button type=\"submit\" name=\"action\" value=\"allow\">Allow</button> "
                + "<button type=\"submit\" name=\"action\" value=\"deny\">Deny</button></form></body></html>";
    }

    private static void redirect(HttpExchange ex, String uri, String query) throws IOException {
        // A callback URL that already has a query gets the code after an ampersand.
        ex.getResponseHeaders().set("Location", uri + (uri.contains("?") ? "&" : "?") + query);
        // A length of -1 sends the 302 with no body.
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private static void error(HttpExchange ex, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_type", "OAuthException");
        reply.addProperty("code", 400);
        reply.addProperty("error_message", message);
        ServicesServer.send(ex, 400, "application/json", reply.toString());
    }

    /**
     * What the grant step recorded, to be returned by and checked against the token request.
     */
    private record User(String id, String username, String fullName, String clientId, String redirectUri) {
    }
}
