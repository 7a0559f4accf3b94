/*
 * Builds the default game-info panel in a shell and opens a two-game SGF collection through a
 * controller wired to that panel. It then checks the text of every Text widget, first for game 0
 * and again after switching to game 1. The texts helpers walk the widget tree and join all field
 * texts into one string, so a single assertion covers the whole panel. The shell is disposed in
 * finally, so a failed assertion still releases the widgets.
 */
package org.cynovik.yukinoshita.view.jface.gi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.TestApplication;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.cmd.ChangeGameCommand;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The game-info panel as the factory builds it from Rule.xml and DefaultFormat.xml.
 */
class GameInfoPanelTest {

    @TempDir
    Path dir_;

    /**
     * Walks depth-first in getChildren order: a Text adds its text and a '|', a Composite recurses
     * into its children, and any other control adds nothing.
     */
    static void texts(final Control control, final StringBuilder sb) {
        if (control instanceof Text) {
            sb.append(((Text) control).getText()).append('|');
        } else if (control instanceof Composite) {
            for (final Control c : ((Composite) control).getChildren()) {
                texts(c, sb);
            }
        }
    }

    static String texts(final Control control) {
        final StringBuilder sb = new StringBuilder();
        texts(control, sb);
        // Replacing the platform line separator makes a multi-line field compare the same
        // everywhere; for example "Comment:", a separator and "Nice" becomes "Comment:/Nice".
        return sb.toString().replace(System.lineSeparator(), "/");
    }

    @Test
    void showsThePlayersResultDateAndKomiOfTheCurrentGame() throws Exception {
        TestApplication.install();
        // The first game sets every info property the panel shows, while the second sets only the
        // players, so after the switch the other fields show their empty forms.
        final File file = Files.write(dir_.resolve("a.sgf"),
                ("(;GM[1]FF[4]SZ[9]GN[Final]PB[Kuro]BR[3d]PW[Shiro]WR[2d]HA[2]KM[0.5]RE[W+3.5]DT[2020-01-02]GC[Nice])"
                        + "(;GM[1]FF[4]SZ[9]PB[Alpha]PW[Beta])").getBytes(StandardCharsets.US_ASCII)).toFile();
        final Shell shell = new Shell(Display.getDefault());
        try {
            final GameInfoPanel panel = GameInfoPanelFactory.instance().createDefault();
            panel.createContents(shell);
            // As the assertion that follows shows, the panel already displays game 0 once the
            // controller's constructor returns.
            final CollectionController ctrl = new CollectionController(FileManager.instance().open(file),
                    new TestApplication.Frame(panel), false, 0);
            assertEquals("Game: Final|Black: Kuro[3d] White: Shiro[2d]|Handicap: 2 stones Komi: 0.5 Result: W+3.5|"
                    + "Date: 2020-01-02|Comment:/Nice|", texts(panel.getControl()));

            // The switch goes through the event broker, and the panel is updated by the time
            // executeCommand returns. Missing values then show as "(no name)", "Even game" and "[
            // ]" for the ranks.
            ctrl.getEventBroker().executeCommand(new ChangeGameCommand(1));
            assertEquals("Game: (no name)|Black: Alpha[ ] White: Beta[ ]|Handicap: Even game Komi:   Result:  |"
                    + "Date:  |Comment:/ |", texts(panel.getControl()));
        } finally {
            shell.dispose();
        }
    }
}
