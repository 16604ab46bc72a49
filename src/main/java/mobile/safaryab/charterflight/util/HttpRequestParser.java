package mobile.safaryab.charterflight.util;

/**
 * Parses an HTTP message the way clientcomet hands over the server's reply: a first line (a
 * status line such as "HTTP/1.0 200 OK", or a request line such as "POST / HTTP/1.0"), header
 * lines "Name: value", an empty line, then the body. Lines end in CRLF, as clientcomet rejoins
 * them.
 */
public class HttpRequestParser {
    private String messageBody = "";

    /**
     * Throws HttpFormatException when the headers have no empty line after them, the first line
     * names no HTTP version or a header line has no name before its ':'.
     */
    public void parseRequest(String request) throws HttpFormatException {
        int headersEnd = request.indexOf("\r\n\r\n");
        if (headersEnd < 0) {
            throw new HttpFormatException("no empty line after the headers");
        }
        String[] lines = request.substring(0, headersEnd).split("\r\n");
        if (!lines[0].startsWith("HTTP/") && !lines[0].contains(" HTTP/")) {
            throw new HttpFormatException("bad first line: " + lines[0]);
        }
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].indexOf(':') <= 0) {
                throw new HttpFormatException("bad header line: " + lines[i]);
            }
        }
        messageBody = request.substring(headersEnd + 4);
    }

    /**
     * Everything after the empty line, as it came; empty before a message is parsed.
     */
    public String getMessageBody() {
        return messageBody;
    }

    public static class HttpFormatException extends Exception {
        public HttpFormatException(String message) {
            super(message);
        }
    }
}
