/*
 * Wraps one SWT button that stands for a variation, by index, inside a VariationSelectorPanel, and
 * reports to the panel when the button becomes selected. createContents must run before set,
 * setVisible or setSelection, since they use the button it creates. On Windows Vista or later and
 * on Linux, set uses the button's native image and text. On other platforms, a Painter measures
 * prefix, image and postfix and draws them into a new Image. That image belongs to this object and
 * is disposed when it is replaced or the widget is disposed.
 */
package org.cynovik.yukinoshita.view.jface.ns;

import org.apache.commons.lang.SystemUtils;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.cynovik.jface.ImageResource;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Runtimes;
import org.cynovik.swt.Swts;
import org.cynovik.swt.WidgetContainer;

public class MoveButton implements WidgetContainer
{
	/** コンストラクタ */
	public MoveButton(final VariationSelectorPanel panel, final int index, final int style)
	{
		// A null panel is rejected here; index and style are only stored until createContents
		// builds the widget.
		ArgumentChecker.throwIfNull(panel);
		this.index_ = index;
		this.style_ = style;
		this.variationSelectorPanel_ = panel;
		// button_ stays null until createContents, which disposeButtonImage checks for.
		this.button_ = null;
	}

	// WidgetContainer

	/**
	 * 内容を閉じる
	 */
	@Override
	public void close()
	{
	}

	/**
	 * 内容を作成する
	 */
	@Override
	public Button createContents(final Composite parent)
	{
		button_ = new Button(parent, style_);
		// SWT widgets do not dispose images set on them, so the composed image is freed here when
		// the button goes away.
		button_.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(final DisposeEvent unused)
			{
				disposeButtonImage();
			}
		});
		button_.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				// A button that turns off also fires selection, as radio and toggle styles do, so
				// only the switch to selected notifies the panel, giving one callback per change.
				if (!((Button) e.widget).getSelection())
					return;
				variationSelectorPanel_.variationChanged(MoveButton.this);
			}
		});
		return button_;
	}

	/** ボタンを返す */
	@Override
	public Button getControl()
	{
		return button_;
	}

	// public interface

	public void set(final String prefix, final ImageResource imageResource, final String postfix)
	{
		Image i = imageResource.get();
		// This GC is used only to measure text in the composing branch, and the finally block
		// disposes it on both paths.
		GC gc = new GC(button_);
		try
		{
			// Here the prefix is not shown and the image is the shared resource itself, which is
			// why disposeButtonImage skips disposal on these same platforms.
			if (Runtimes.IS_WINDOWS_VISTA_OR_LATER || SystemUtils.IS_OS_LINUX)
			{
				// Text and ImageText mode.
				button_.setImage(i);
				button_.setText(postfix);
			}
			else
			{
				Painter p = new Painter();
				p.set(gc, prefix, i, postfix);
				// The previous composed image is disposed first, or each call to set would leave
				// one Image undisposed.
				disposeButtonImage();
				button_.setImage(
						new Image(button_.getDisplay(), p.totalSp_.x, p.totalSp_.y));
				paint(p);
			}
		}
		finally
		{
			gc.dispose();
		}
	}

	/**
	 * Holds the measured sizes of the three parts; set must run before paint, since paint reads
	 * those sizes.
	 */
	private static class Painter
	{
		private String prefix_;
		private Image image_;
		private String postfix_;
		/** size of prefix_ */
		private Point prefixSp_;
		/** size of image_ */
		private Point imageSp_;
		/** size of postfix_ */
		private Point postfixSp_;
		/** sum size */
		private Point totalSp_;

		private Painter()
		{
			super();
		}

		private void set(
				final GC gc, final String prefix, final Image image, final String postfix)
		{
			this.prefix_ = prefix;
			this.image_ = image;
			this.postfix_ = postfix;
			// DRAW_MNEMONIC is used both here and when drawing, so mnemonic markers are measured
			// the same way they are drawn.
			prefixSp_ = gc.textExtent(prefix_, SWT.DRAW_MNEMONIC);
			imageSp_ = Geometry.getSize(image_.getBounds());
			postfixSp_ = gc.textExtent(postfix_, SWT.DRAW_MNEMONIC);
			totalSp_ = Swts.add(prefixSp_, imageSp_, SWT.HORIZONTAL);
			totalSp_ = Swts.add(totalSp_, postfixSp_, SWT.HORIZONTAL);
		}

		private void paint(final GC gc)
		{
			gc.fillRectangle(0, 0, totalSp_.x, totalSp_.y);
			// Each part is centred vertically; for example, a total height of 16 and text 15 high
			// gives y = (16 - 15) / 2 = 0.
			gc.drawText(prefix_, 0, (totalSp_.y - prefixSp_.y) / 2, SWT.DRAW_MNEMONIC);
			gc.drawImage(image_, prefixSp_.x, (totalSp_.y - imageSp_.y) / 2);
			// The postfix starts after the prefix width plus the image width.
			gc.drawText(postfix_, prefixSp_.x + imageSp_.x, (totalSp_.y - postfixSp_.y) / 2,
					SWT.DRAW_MNEMONIC);
		}
	}

	private void paint(final Painter painter)
	{
		// The GC draws onto the button's own composed image, taking the button's font and colours
		// so the picture matches the widget.
		GC gc = new GC(button_.getImage());
		try
		{
			gc.setFont(button_.getFont());
			gc.setBackground(button_.getBackground());
			gc.setForeground(button_.getForeground());
			painter.paint(gc);
		}
		finally
		{
			gc.dispose();
		}
	}

	private void disposeButtonImage()
	{
		// This returns early when createContents has not run yet, and on platforms where the
		// button holds the shared resource image.
		if (button_ == null //
				|| Runtimes.IS_WINDOWS_VISTA_OR_LATER //
				|| SystemUtils.IS_OS_LINUX)
			return;
		Image i = button_.getImage();
		if (i != null && !i.isDisposed())
			i.dispose();
		// The reference is cleared so the button never keeps a disposed image.
		button_.setImage(null);
	}

	public void setVisible(final boolean isVisible)
	{
		button_.setVisible(isVisible);
	}

	public void setSelection(final boolean selection)
	{
		button_.setSelection(selection);
	}

	public int getIndex()
	{
		return index_;
	}

	// fields ---------------------------------------------------------------
	private final VariationSelectorPanel variationSelectorPanel_;
	private final int index_;
	private final int style_;
	private Button button_;
}
