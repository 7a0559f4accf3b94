/*
 * Keeps a sequence of ints and a suffix array of its offsets in two file-backed lists, and finds
 * every offset where a given int pattern starts. add appends a value together with its own offset
 * and marks the array unsorted. search and ensureSort sort the offsets lazily by comparing
 * suffixes lexicographically. search then binary-searches for one match and widens the range to
 * the neighboring matches. close releases both lists.
 */
package org.cynovik.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import org.cynovik.io.IntFileMapList;
import org.cynovik.io.Ios;
import org.cynovik.lang.IntComparator;

/**
 * SaIntString: suffix array for IntFileMapList. For memory efficiency.
 */
public class SaIntString implements Closeable {
  private final IntFileMapList intString_;
  private final IntFileMapList suffixArray_;
  private boolean isSorted_;

  /**
   * Constructor.
   * @param str number of ints to reserve
   * @param strFile
   * @param sarFile
   */
  public SaIntString(int str, File strFile, File sarFile) {
    intString_ = new IntFileMapList(str * 4, strFile);
    suffixArray_ = new IntFileMapList(str * 4, sarFile);
    // An empty sequence has nothing to order, so it starts out marked as sorted.
    isSorted_ = true;
  }

  /**
   * Constructor: used when file already exists.
   * @param strFile
   * @param sarFile
   */
  public SaIntString(File strFile, File sarFile) {
    intString_ = new IntFileMapList(strFile);
    suffixArray_ = new IntFileMapList(sarFile);
    // The loaded suffix file is treated as already sorted, and no sort runs until the next add.
    isSorted_ = true;
  }


  @Override
  public void close() throws IOException {
    Ios.closeQuietly(intString_);
    Ios.closeQuietly(suffixArray_);
  }

  public void add(int i) {
    intString_.add(i);
    // The new offset equals the previous size, which is the index of the int just appended,
    // because both lists grow together.
    suffixArray_.add(suffixArray_.size());
    isSorted_ = false;
  }

  public int get(int index) {
    return intString_.get(index);
  }

  public int size() {
    return intString_.size();
  }

  public int getSuffixArray(int index) {
    return suffixArray_.get(index);
  }

  /**
   * Returns the start offsets of all occurrences in suffix-array order rather than position order,
   * or an empty array if there are none.
   */
  public int[] search(int[] patt) {
    sortSuffixArray();

    int begin = 0;
    int end = suffixArray_.size() - 1;
    int mid = -1;

    while (begin <= end) {
      // The + binds before >>>, so this is (begin+end)>>>1. The unsigned shift keeps the midpoint
      // non-negative even if the sum overflows.
      int half = begin + end >>> 1;
      int comparison = compare(suffixArray_.get(half), patt);
      if (comparison == 0) {
        mid = half;
        break;
      } else if (comparison < 0) {
        begin = half + 1;
      } else {
        end = half -1;
      }
    }

    if (mid == -1) {
      return new int[0];
    }

    // In a sorted suffix array all matches are contiguous, so the scan moves outward from the
    // found match until the comparison stops being 0.
    int leftBound = mid;
    while (leftBound > 0 && compare(suffixArray_.get(leftBound - 1), patt) == 0) {
      --leftBound;
    }

    int rightBound = mid;
    while (rightBound + 1 < suffixArray_.size()
        && compare(suffixArray_.get(rightBound + 1), patt) == 0) {
      ++rightBound;
    }

    int[] result = new int[rightBound - leftBound + 1];
    for (int i = 0; i <= rightBound - leftBound; ++i) {
      result[i] = suffixArray_.get(leftBound + i);
    }

    return result;
  }

  /**
   * Returns 0 when the pattern is a prefix of the suffix, and -1 when the suffix ends first. For
   * example, with sequence [1,2] and pattern [2,3], offset 1 matches 2 and then reaches the end,
   * so the result is -1.
   */
  private int compare(int offset, int[] patt) {
    int pos = offset;
    int ind = 0;
    while (true) {
      int myStr = intString_.get(pos);
      int paStr = patt[ind];

      if (myStr != paStr) {
        return myStr < paStr ? -1 : 1;
      } else if (++ind == patt.length) {
        return 0;
      } else if (++pos == intString_.size()) {
        return -1;
      }
    }
  }

  /**
   * Returns whether the array was already sorted before this call.
   */
  public boolean ensureSort() {
    boolean preIsSorted = isSorted_;

    // explicit sorting
    sortSuffixArray();

    return preIsSorted;
  }

  /**
   * Sort suffix array. If the array is already sorted, do nothing.
   */
  private void sortSuffixArray() {
    if (isSorted_) {
      return;
    }

    // A suffix that is a prefix of another sorts first. For example, in [5,5] the suffix at offset
    // 1 ([5]) runs out first and is placed before offset 0.
    suffixArray_.sort(new IntComparator() {
      @Override
      public int compare(int offset1, int offset2) {
        // The two offsets can never reach the end together, because they differ and advance in
        // step.
        if (offset1 == offset2) {
          return 0;
        }

        while (true) {
          int str1 = intString_.get(offset1);
          int str2 = intString_.get(offset2);

          if (str1 != str2) {
            return str1 < str2 ? -1 : 1;
          }

          ++offset1;
          ++offset2;

          if (offset1 == intString_.size()) {
            return -1;
          } else if (offset2 == intString_.size()) {
            return 1;
          }
        }
      }
    });

    isSorted_ = true;
  }
}
