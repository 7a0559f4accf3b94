/*
 * Wraps a JFace TableViewer that lists one folder's entries in a single name column, with
 * directories first and names compared case-insensitively. createContents must run before
 * getControl or setFileFilter, because tableViewer_ stays null until then; setFolder simply
 * returns before it. The table shows the entries FileListContentProvider returns, labelled by
 * FileAnnotationLabelProvider and filtered by ViewerFilterImpl against fileFilter_.
 * TableViewersListener passes selection changes and double-clicks on to the registered
 * FileFolderListeners. A double-clicked directory is stored in folder_, while the table input
 * changes only through setFolder.
 */
package org.cynovik.jface;

import java.io.File;
import java.io.FileFilter;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.io.filefilter.TrueFileFilter;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.cynovik.io.Ios;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.ml.Message;
import org.cynovik.swt.Swts;
import org.cynovik.swt.WidgetContainer;

public class FilesTableViewer implements WidgetContainer
{
    private static final Log                        log_s_ = LogFactory.getLog( FilesTableViewer.class );

    private static final Message LB_FILENAME    = new Message( FilesTableViewer.class, "lbFilename" );

    /**
     * Starts as the current directory and is updated by setFolder or by double-clicking a
     * directory.
     */
    private File                        folder_;
    /**
     * SWT style bits passed to the TableViewer; the no-argument constructor uses
     * SINGLE|FULL_SELECTION|BORDER.
     */
    private final int                   tvFlag_;
    private TableViewer                 tableViewer_;
    /**
     * Starts out accepting every file; ViewerFilterImpl consults it only for entries that are not
     * directories.
     */
    private FileFilter                  fileFilter_;
    /**
     * As a HashSet, a listener added twice is notified once, in no fixed order.
     */
    private final Set<FileFolderListener>   listeners_;


    private static class CollatorImpl extends Collator
    {
        @Override
        public int compare( final String source, final String target ) { return source.compareTo( target ); }

        @Override
        public CollationKey getCollationKey( final String source ) { return null; }

        @Override
        public int hashCode() { return 0; }
    }

    /**
     * Sorts first by category and then by label text using the case-insensitive comparator.
     * Example: directory "B" and files "a.txt" and "C.sgf" end up as B, a.txt, C.sgf.
     */
    private static class ViewerSorterImpl extends ViewerSorter
    {
        private final Comparator<String> comparator_ = new Comparator<String>()
                {
                    @Override
                    public int compare( final String source, final String target )
                    {
                        return source.compareToIgnoreCase( target );
                    }
                };

        public ViewerSorterImpl( final Collator collator ) { super( collator ); }

        @Override
        protected Comparator<? super String> getComparator() { return this.comparator_; }

        @Override
        public int category( final Object element )
        {
            if( element instanceof File ){
                final File file = (File)element;
                // Directories (category 0) sort before files (category 1).
                return ( file.isDirectory() ) ? 0 : 1;
            }

            return super.category( element );
        }
    }


    /**
     * As an inner class it reads fileFilter_ on every select call, so setFileFilter followed by
     * refresh applies a new filter without replacing this one.
     */
    private class ViewerFilterImpl extends ViewerFilter
    {
        @Override
        public boolean select( final Viewer viewer, final Object parentElement, final Object element )
        {
            if( element instanceof File ){
                final File file = (File)element;
                // Directories skip fileFilter_ so the user can still navigate into them; hidden
                // entries are always excluded.
                return ( file.isDirectory() || fileFilter_.accept( file ) )
                    && !file.isHidden();
            }
            return false;
        }
    }


    private class TableViewersListener implements ISelectionChangedListener, IDoubleClickListener
    {
        @Override
        public void selectionChanged( final SelectionChangedEvent event )
        {
            Object[] selectedObjs = ( (IStructuredSelection)event.getSelection() ).toArray();
            if( selectedObjs == null ) selectedObjs = new Object[0];

            // The content provider yields only File objects, so copying into File[] works; an
            // empty selection gives a zero-length array.
            final File[] selectedFiles = new File[selectedObjs.length];
            System.arraycopy( selectedObjs, 0, selectedFiles, 0, selectedFiles.length );

            for( final Iterator<FileFolderListener> it = FilesTableViewer.this.listeners_.iterator(); it.hasNext(); ){
                final FileFolderListener listener = it.next();
                listener.filesFocused( selectedFiles );
            }
        }

        @Override
        public void doubleClick( final DoubleClickEvent event )
        {
            // Takes the first selected element; with the default SWT.SINGLE style it is the only
            // one.
            final File file = (File)((IStructuredSelection)event.getSelection()).getFirstElement();
            if( file.isDirectory() ){
                for( final Iterator<FileFolderListener> it = FilesTableViewer.this.listeners_.iterator(); it.hasNext(); ){
                    final FileFolderListener listener = it.next();
                    listener.folderChanged( file );
                }
                // Assigned after the listeners run, so getFolder still returns the previous folder
                // while folderChanged is being handled.
                FilesTableViewer.this.folder_ = file;

            } else {
                for( final Iterator<FileFolderListener> it = FilesTableViewer.this.listeners_.iterator(); it.hasNext(); ){
                    final FileFolderListener listener = it.next();
                    listener.filesDoubleClicked(file);
                }
            }
        }
    }


    // =========================================================


    public FilesTableViewer()
    {
        this( SWT.SINGLE|SWT.FULL_SELECTION|SWT.BORDER );
    }


    public FilesTableViewer( final int tvFlag ){
        this.tvFlag_       = tvFlag;
        this.folder_       = Ios.getCurrentDirectory();
        this.tableViewer_  = null;
        this.fileFilter_   = TrueFileFilter.INSTANCE;
        this.listeners_    = new HashSet<FileFolderListener>();
    }


    public Control createContents( final Composite parent )
    {
        ArgumentChecker.throwIfNull( parent );

        // Until this runs, tableViewer_ is null; setFileFilter and getControl rely on it.
        this.tableViewer_ = new TableViewer( parent, this.tvFlag_ );

        //--------------------------------------------------------------------
        final Table table = this.tableViewer_.getTable();
        table.setHeaderVisible( true );
        table.setLinesVisible( true );
        Swts.defeatMouseWheel( table );

        final TableColumn column_obsFilename = new TableColumn( table, SWT.NONE );
        column_obsFilename.setText( LB_FILENAME.get() );
        column_obsFilename.setWidth( 200 );

        //-------------------------------------------
        this.tableViewer_.setContentProvider(  new FileListContentProvider() );
        this.tableViewer_.setLabelProvider( new FileAnnotationLabelProvider() );
        this.tableViewer_.addFilter(              new ViewerFilterImpl() );
        // Content provider, filter and sorter are all set before setInput, so the first listing is
        // already filtered and sorted.
        this.tableViewer_.setSorter(               new ViewerSorterImpl(new CollatorImpl()) );
        this.tableViewer_.setInput(                      this.folder_ );

        //-------------------------------------------
        final TableViewersListener listener = new TableViewersListener();
        // A single listener object handles both post-selection and double-click events.
        this.tableViewer_.addPostSelectionChangedListener( listener );
        this.tableViewer_.addDoubleClickListener( listener );

        return this.tableViewer_.getControl();
    }


    public Control getControl(){
        return this.tableViewer_.getControl();
    }


    public void close(){
    }


    public File getFolder() { return this.folder_; }


    public void setFolder( final File folder ){
        // Before createContents the call does nothing, and folder_ keeps its old value.
        if( this.tableViewer_ == null ) return;

        // null is accepted: FileListContentProvider returns no elements for a null input, which
        // empties the table.
        if( folder == null || Ios.isReadableDirectory( folder ) ){
            this.folder_ = folder;
            this.tableViewer_.setInput( folder );
        } else {
            log_s_.log( LogLevel.INFO, "Invalid directory is assigned(ignore this): {0}", folder );
        }
    }


    public void setFileFilter( final FileFilter filter )
    {
        ArgumentChecker.throwIfNull( filter );
        this.fileFilter_ = filter;
        // Refreshing re-runs ViewerFilterImpl with the new filter.
        this.tableViewer_.refresh();
    }


    public void addListener( final FileFolderListener listener )
    {
        // A null listener is silently ignored.
        if( listener == null ) return;
        this.listeners_.add( listener );
    }


    public void removeListener( final FileFolderListener listener )
    {
        this.listeners_.remove( listener );
    }
}
