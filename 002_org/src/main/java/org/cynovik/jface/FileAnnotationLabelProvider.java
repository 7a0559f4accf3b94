/*
 * Fills table cells by passing column 0 to the inherited file icon and name; every other column
 * index gets a null image and null text.
 */
package org.cynovik.jface;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * {@link #getColumnImage(Object, int)},{@link #getColumnText(Object, int)}がオーバーライドされていて、
 * 最初のカラムにファイルのアイコンと名前を表示する。
 * 任意の個数のカラムに拡張する際に参考になるはずだ。
 *
 */
public class FileAnnotationLabelProvider extends FileNameLabelProvider implements ITableLabelProvider
{
    @Override
    public Image getColumnImage(Object element, int columnIndex)
    {
        // Only index 0 is handled; adding a column means adding a case here and in getColumnText.
        switch( columnIndex ){
        case 0:
            return super.getImage(element);
        }

        return null;
    }

    /**
     * @param   element         ファイル
     */
    @Override
    public String getColumnText(Object element, int columnIndex)
    {
        switch( columnIndex ){
            case 0:
                return super.getText(element);
        }

        return null;
    }
}
