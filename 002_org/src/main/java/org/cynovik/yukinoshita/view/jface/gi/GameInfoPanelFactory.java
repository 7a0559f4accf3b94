/*
 * Builds GameInfoPanel objects from XML descriptions of game-info sheets using Commons Digester,
 * whose parsing rules are loaded once from a Rule.xml resource beside GameInfoSheet. A single
 * instance is created eagerly and shared through instance(). create parses a stream into a list of
 * sheets, labels each from the given properties and adds them in order to a new panel.
 * createDefault does the same for the bundled DefaultFormat.xml, using this package's messages.
 */
package org.cynovik.yukinoshita.view.jface.gi;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.cynovik.io.Ios;
import org.cynovik.ml.Messages;
import org.cynovik.lang.ArgumentChecker;
import org.xml.sax.SAXException;

public class GameInfoPanelFactory {

    private static final Messages messages_s_;

    private static final GameInfoPanelFactory instance_s_;

    static {
        // The messages are assigned before the instance is built, so they are set by the time
        // createDefault reads them.
        messages_s_ = Messages.createByPackage(GameInfoPanelFactory.class);
        instance_s_ = new GameInfoPanelFactory();
    }

    public static GameInfoPanelFactory instance() {
        return instance_s_;
    }

    private final Digester digester_;

    private GameInfoPanelFactory() {
        digester_ = DigesterLoader.createDigester(GameInfoSheet.class
                .getResource("Rule.xml"));
    }

    public GameInfoPanel createDefault() {
        InputStream is = GameInfoSheet.class
                .getResourceAsStream("DefaultFormat.xml");
        try {
            return create(is, messages_s_.getAll());
        } finally {
            // createDefault opened this stream, so it closes it; create never closes the stream it
            // is given.
            Ios.closeQuietly(is);
        }
    }

    public GameInfoPanel create(InputStream is, Properties props) {
        // A null stream or null properties is rejected before any parsing.
        ArgumentChecker.throwIfNull(is, props);
        try {
            @SuppressWarnings("unchecked")
            List<GameInfoSheet> sheets = (List<GameInfoSheet>) digester_
                    .parse(is);
            GameInfoPanel panel = new GameInfoPanel();
            for (GameInfoSheet sheet : sheets) {
                sheet.setLabel(props);
                panel.add(sheet);
            }
            return panel;
        } catch (IOException e) {
            // Read and XML errors are rethrown unchecked, so callers of create need no checked
            // exception handling.
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
    }

}
