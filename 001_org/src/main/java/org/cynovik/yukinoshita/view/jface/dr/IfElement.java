package org.cynovik.yukinoshita.view.jface.dr;

import java.io.File;

import org.cynovik.sgf.Collection;
import org.cynovik.sgf.io.CollectionRepository;
import org.cynovik.util.ArgumentChecker;

/**
 * The tree element for the {@link DrillEditorPanel}.
 */
class IfElement
{
  /**
   * The input file name of this element.
   */
  private String inputFileName_;

  /**
   * The input file for this element.
   */
  private File inputFile_;

  /**
   * The collection object corresponding to this element. {@code collection_}
   * is {@code null} if that is not loaded.
   */
  private Collection collection_;

  /**
   * Makes an instance.
   *
   * @param parentPath The parent file path.
   * @param inputFileName The drill input file name.
   */
  IfElement(final String parentPath, final String inputFileName)
  {
    ArgumentChecker.throwIfNull(parentPath, inputFileName);
    this.inputFileName_ = inputFileName;
    // The name is resolved against the parent path; the name itself is kept as given, for matching
    // in the editor tree.
    inputFile_ = new File(parentPath, inputFileName);
  }

  /**
   * Returns the collection loaded from {@code inputFile_}. The collection is
   * loaded on the first call and kept in {@code collection_}.
   *
   * @return The collection loaded from {@code inputFile_}.
   */
  Collection getCollection()
  {
    // Loaded lazily and cached. If load returns null, the next call tries to load it again.
    if (collection_ == null)
    {
      collection_ =  CollectionRepository.instance().load(getInputFile());
    }

    return collection_;
  }

  /**
   * Returns the drill input file.
   *
   * @return The drill input file.
   */
  File getInputFile()
  {
    return inputFile_;
  }

  /**
   * Returns the drill input file name.
   *
   * @return The drill input file name.
   */
  String getInputFileName()
  {
    return inputFileName_;
  }

  /**
   * Sets the given collection.
   *
   * @param collection The collection to set.
   */
  void setCollection(final Collection collection)
  {
    // Passing null makes the next getCollection load from the input file again.
    this.collection_ = collection;
  }

  /**
   * Sets the given file as the input file.
   *
   * @param inputFile The input file to set.
   */
  void setInputFile(final File inputFile)
  {
    // Changing the file or the name does not clear a collection that is already cached.
    this.inputFile_ = inputFile;
  }

  /**
   * Sets the string as the input file name.
   *
   * @param inputFileName The input file name to set.
   */
  void setInputFileName(final String inputFileName)
  {
    this.inputFileName_ = inputFileName;
  }
}
