// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.tools.logging;

import java.net.URI;

/**
 * A build message with the place in the source it is about.
 */
public class LogEvent {

    private String _text;
    private URI _sourceURI;
    private int _line;

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }

    public URI getSourceURI() {
        return _sourceURI;
    }

    public void setSourceURI(URI sourceURI) {
        _sourceURI = sourceURI;
    }

    public int getLine() {
        return _line;
    }

    public void setLine(int line) {
        _line = line;
    }

    /**
     * Events carry no column here: 0, as for an unknown place.
     */
    public int getColumn() {
        return 0;
    }
}
