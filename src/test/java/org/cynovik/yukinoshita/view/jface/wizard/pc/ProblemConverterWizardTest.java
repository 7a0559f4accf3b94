/*
 * Drives the problem converter wizard end to end on the default SWT display. It writes three SGF
 * files into a temporary source folder and checks that the source page lists them and that an
 * extra record can be checked. On the converting page it tries a destination inside the source,
 * then an empty folder, and converts with the view option on. It then checks the written files and
 * the status shown for each record. The helpers reach widgets by walking the control tree and set
 * the destination by writing private fields through reflection.
 */
package org.cynovik.yukinoshita.view.jface.wizard.pc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.cynovik.swt.FolderPanel;
import org.cynovik.yukinoshita.TestApplication;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The converter wizard on a folder with two problem files and a game: the problems are copied to
 * the destination under the same relative paths, with a view added; a destination inside the
 * source is refused.
 */
class ProblemConverterWizardTest {

    @TempDir
    Path dir_;

    private static void write(final Path file, final String sgf) throws IOException {
        // Parent folders are created first so nested paths such as sub/b.sgf can be written.
        Files.createDirectories(file.getParent());
        Files.write(file, sgf.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    void convertsFolderKeepingRelativePaths() throws Exception {
        TestApplication.install();
        final Path src = dir_.resolve("src");
        // a.sgf holds a GT[3] tree followed by a plain game tree; together with b.sgf that makes
        // two GT[3] trees, matching the two records expected once the source root is set.
        write(src.resolve("a.sgf"), "(;GM[1]FF[4]SZ[9]GT[3]AB[aa][ba];B[ca];W[ab])(;GM[1]FF[4]SZ[9];B[ee])");
        write(src.resolve("sub/b.sgf"), "(;GM[1]FF[4]SZ[9]GT[3]AB[ee];B[ef];W[eg])");
        write(src.resolve("game.sgf"), "(;GM[1]FF[4]SZ[9];B[ee])");
        final Display display = Display.getDefault();
        final ProblemConverterWizard wizard = new ProblemConverterWizard();
        final WizardDialog dialog = new WizardDialog(new Shell(display), wizard);
        dialog.create();
        final SourceWizardPage source = (SourceWizardPage) wizard.getPages()[0];
        final ConvertingWizardPage converting = (ConvertingWizardPage) wizard.getPages()[1];

        source.setSourceRoot(src.toFile());
        assertEquals(2, source.getRecords().size());
        // The game beside the first problem is checked too: it is left as it is.
        final Table sourceTable = (Table) find(source.getControl(), null);
        sourceTable.getItem(1).setChecked(true);
        // Calling setChecked alone sends no event, so a Selection event with detail CHECK and the
        // item is sent by hand, which lets the page's listener add the record and move the count
        // from 2 to 3.
        final Event check = new Event();
        check.detail = SWT.CHECK;
        check.item = sourceTable.getItem(1);
        sourceTable.notifyListeners(SWT.Selection, check);
        assertEquals(3, source.getRecords().size());
        dialog.showPage(converting);
        // Both pages show their records: each column has a width.
        for (final Control page : new Control[] { source.getControl(), converting.getControl() }) {
            for (final TableColumn column : ((Table) find(page, null)).getColumns()) {
                // A column width of 0 would mean the columns were never sized after the records
                // were shown.
                assertNotEquals(0, column.getWidth());
            }
        }
        final Button convert = (Button) find(converting.getControl(), "Convert");

        // src/sub lies inside the source, so the page must show an error and keep Convert
        // disabled.
        chooseFolder(converting, src.resolve("sub").toFile());
        assertNotNull(converting.getErrorMessage());
        assertFalse(convert.getEnabled());

        final File des = Files.createDirectories(dir_.resolve("des")).toFile();
        chooseFolder(converting, des);
        assertTrue(convert.getEnabled());
        final Button vw = (Button) find(converting.getControl(), "Add the view (VW)");
        // setSelection sends no event either, so the listener is notified explicitly so that the
        // page takes up the view option.
        vw.setSelection(true);
        vw.notifyListeners(SWT.Selection, null);
        convert.notifyListeners(SWT.Selection, null);
        // The loop pumps display events until the page reports completion or 10 seconds pass, and
        // sleeps 10 ms whenever the event queue is empty.
        final long end = System.currentTimeMillis() + 10000;
        while (!converting.isPageComplete() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }

        assertTrue(new String(Files.readAllBytes(des.toPath().resolve("a.sgf")), StandardCharsets.US_ASCII).contains("VW["));
        assertTrue(new File(des, "sub/b.sgf").isFile());
        // game.sgf holds no GT[3] tree, so nothing is written for it.
        assertFalse(new File(des, "game.sgf").exists());
        final Table table = (Table) find(converting.getControl(), null);
        // Row 1 is the checked game tree, which is reported as Ignored while the two problems are
        // Converted.
        assertEquals("Converted", table.getItem(0).getText(0));
        assertEquals("Ignored", table.getItem(1).getText(0));
        assertEquals("Converted", table.getItem(2).getText(0));
        dialog.close();
    }

    /** Stands in for the folder dialog of the page's folder panel. */
    private static void chooseFolder(final ConvertingWizardPage page, final File folder) throws Exception {
        // These lookups rely on the private field names folderPanel_ and folder_; renaming either
        // field makes them throw NoSuchFieldException.
        final Field panelField = ConvertingWizardPage.class.getDeclaredField("folderPanel_");
        panelField.setAccessible(true);
        final FolderPanel panel = (FolderPanel) panelField.get(page);
        final Field folderField = FolderPanel.class.getDeclaredField("folder_");
        folderField.setAccessible(true);
        folderField.set(panel, folder);
        // In SWT, setText sends a Modify event, and folder_ is set before this line so that any
        // listener already finds the new folder.
        panel.getText().setText(folder.getPath());
    }

    /** The button with the text, or the table when text is null. */
    private static Control find(final Control control, final String text) {
        // A null text selects tables, and any other text selects a button whose label matches it
        // exactly.
        if (text == null ? control instanceof Table : control instanceof Button && text.equals(((Button) control).getText())) {
            return control;
        }
        if (control instanceof Composite) {
            for (final Control child : ((Composite) control).getChildren()) {
                final Control found = find(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means neither this control nor any of its descendants matched.
        return null;
    }
}
