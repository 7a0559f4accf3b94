/*
 * Lays out the non-sash children in one row or column, with a sash between each neighbouring pair
 * of visible controls, and sizes them from the weights kept in each child's USashFormData. The
 * setters store state, then call layout(false). That runs USashFormLayout.layout, which keeps one
 * sash per gap, splits the client area with computeSizes and records each control's actual size.
 * Dragging a sash calls onDragSash, which reads those recorded sizes, clamps the new split to the
 * drag minimums, rewrites the weights and lays out again. A drag therefore relies on a layout
 * having run first.
 */
package org.cynovik.swt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

/**
 * 子コントロールを{@link Sash}で区切って並べるコンポジットです({@link org.eclipse.swt.custom.SashForm}相当)。
 * <p>
 * {@link #setWeights(int[])}の正の値は残りの幅(高さ)を分け合う比率、負の値はその絶対値を固定の幅(ピクセル)とします。
 * 例えば<code>{1, -200}</code>では二つ目のコントロールが幅200のまま、一つ目が残りの幅を使います。
 * ドラッグでは各コントロールが{@link #setDragMinimums(int[])}の最小幅(既定20)より小さくなりません。
 * 子コントロールのレイアウトデータには{@link USashFormData}が使われます。
 * </p>
 */
public class USashForm extends Composite {

	/** Sashのスタイル。SWT.VERTICALなら子コントロールが横に並びます。 */
	private int sashStyle_;

	/**
	 * Thickness of each sash in pixels; layout subtracts it once per gap between visible controls.
	 */
	private int sashWidth_ = 3;

	/**
	 * Sashes are created and disposed only by layout, and kept here so that getControls can leave
	 * them out of the children.
	 */
	private final List<Sash> sashes_ = new ArrayList<Sash>();

	/**
	 * One listener serves every sash; onDragSash finds the sash by its index in sashes_.
	 */
	private final Listener sashListener_ = new Listener() {
		public void handleEvent(final Event event) {
			onDragSash(event);
		}
	};

	/**
	 * @param style
	 *            {@link SWT#HORIZONTAL}(横に並べる、既定)か{@link SWT#VERTICAL}、および
	 *            {@link SWT#BORDER}, {@link SWT#SMOOTH}
	 */
	public USashForm(final Composite parent, final int style) {
		// Only the border and direction bits reach the Composite; the arrangement and SMOOTH bits
		// are kept in sashStyle_.
		super(parent, style & (SWT.BORDER | SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT));
		super.setLayout(new USashFormLayout());
		// A sash runs across the row, so a form laid out with SWT.HORIZONTAL needs SWT.VERTICAL
		// sashes and the other way round; isHorizontal reads this back.
		sashStyle_ = ((style & SWT.VERTICAL) != 0) ? SWT.HORIZONTAL : SWT.VERTICAL;
		sashStyle_ |= style & (SWT.BORDER | SWT.SMOOTH);
	}

	/**
	 * 並べる方向を{@link SWT#HORIZONTAL}か{@link SWT#VERTICAL}で変更します。
	 * それ以外の値は{@link Control#setOrientation(int)}に渡します。
	 */
	@Override
	public void setOrientation(final int orientation) {
		checkWidget();
		if (orientation != SWT.HORIZONTAL && orientation != SWT.VERTICAL) {
			super.setOrientation(orientation);
			return;
		}
		final int newSashStyle = (orientation == SWT.HORIZONTAL) ? SWT.VERTICAL : SWT.HORIZONTAL;
		// The direction is unchanged, so the existing sashes are kept.
		if ((sashStyle_ & newSashStyle) != 0) {
			return;
		}
		sashStyle_ = (sashStyle_ & ~(SWT.HORIZONTAL | SWT.VERTICAL)) | newSashStyle;
		// The sashes were created with the old style; after they are disposed, the next layout
		// makes new ones from sashStyle_.
		for (final Sash sash : sashes_) {
			sash.dispose();
		}
		sashes_.clear();
		layout(false);
	}

	public void setSashWidth(final int width) {
		checkWidget();
		if (width < 0) {
			return;
		}
		sashWidth_ = width;
		layout(false);
	}

	/**
	 * 子コントロールごとの比率(正)または固定の幅(負)を設定します。
	 * 
	 * @throws IllegalArgumentException
	 *             配列の長さが子コントロールの数と異なるとき
	 */
	public void setWeights(final int[] weights) {
		checkWidget();
		final Control[] controls = getControls(false);
		// Hidden children count too, so the array matches every non-sash child in child order; a
		// mismatch or null throws IllegalArgumentException through SWT.error.
		if (weights == null || weights.length != controls.length) {
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		}
		for (int i = 0; i < controls.length; i++) {
			// A negative value is a fixed width in pixels; zero is a share of nothing.
			getData(controls[i]).weight = weights[i];
		}
		layout(false);
	}

	/**
	 * 子コントロールごとのドラッグ時の最小幅(ピクセル)を設定します。
	 * 
	 * @throws IllegalArgumentException
	 *             配列の長さが子コントロールの数と異なるとき
	 */
	public void setDragMinimums(final int[] minimums) {
		checkWidget();
		final Control[] controls = getControls(false);
		if (minimums == null || minimums.length != controls.length) {
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		}
		for (int i = 0; i < controls.length; i++) {
			// No layout follows, because minimums only take effect while a sash is dragged.
			getData(controls[i]).setDragMinimum(minimums[i]);
		}
	}

	private boolean isHorizontal() {
		return (sashStyle_ & SWT.VERTICAL) != 0;
	}

	/**
	 * Sashを除いた子コントロールを返します。
	 */
	private Control[] getControls(final boolean onlyVisible) {
		final List<Control> result = new ArrayList<Control>();
		for (final Control child : getChildren()) {
			if (!sashes_.contains(child) && (!onlyVisible || child.getVisible())) {
				result.add(child);
			}
		}
		return result.toArray(new Control[result.size()]);
	}

	/**
	 * A control with no USashFormData gets a new one with weight 1, which replaces whatever layout
	 * data it had.
	 */
	private static USashFormData getData(final Control control) {
		final Object data = control.getLayoutData();
		if (data instanceof USashFormData) {
			return (USashFormData) data;
		}
		final USashFormData newData = new USashFormData();
		newData.weight = 1;
		control.setLayoutData(newData);
		return newData;
	}

	/**
	 * Sashの移動です。隣り合う二つのコントロールの幅を最小幅の範囲で変え、その幅を保つように重みを更新します。
	 */
	private void onDragSash(final Event event) {
		final int index = sashes_.indexOf(event.widget);
		final Control[] controls = getControls(true);
		// Sash i lies between visible controls i and i+1; the event is ignored if the sash is
		// unknown or that pair no longer exists.
		if (index < 0 || index + 1 >= controls.length) {
			return;
		}
		final boolean horizontal = isHorizontal();
		final USashFormData data1 = getData(controls[index]);
		final USashFormData data2 = getData(controls[index + 1]);
		final Rectangle bounds1 = controls[index].getBounds();
		final int size1 = data1.getActualSize();
		// The pair's combined size stays fixed, so only these two controls move.
		final int total = size1 + data2.getActualSize();
		final int start = horizontal ? bounds1.x : bounds1.y;

		int newSize1 = (horizontal ? event.x : event.y) - start;
		// If the pair is smaller than both minimums together, the sash stays where it is.
		if (total < data1.getDragMinimum() + data2.getDragMinimum()) {
			newSize1 = size1;
		} else {
			// With total 300 and both minimums 20, a pointer at start+290 gives 280, and one at
			// start-10 gives 20.
			newSize1 = Math.max(data1.getDragMinimum(), Math.min(total - data2.getDragMinimum(), newSize1));
		}
		// Writing the clamped place back into the event makes the sash feedback stop at the limit.
		if (horizontal) {
			event.x = start + newSize1;
		} else {
			event.y = start + newSize1;
		}
		// Without SMOOTH, a drag only moves the feedback; the layout waits for the final selection
		// event.
		if (event.detail == SWT.DRAG && (sashStyle_ & SWT.SMOOTH) == 0) {
			return;
		}

		// The shares become the present pixel sizes, so only the two neighbours change.
		for (final Control control : controls) {
			final USashFormData data = getData(control);
			if (data.weight >= 0) {
				data.weight = data.getActualSize();
			}
		}
		// A fixed control stays fixed at its new width: weight -200 dragged to 250 becomes -250.
		data1.weight = (data1.weight < 0) ? -newSize1 : newSize1;
		data2.weight = (data2.weight < 0) ? -(total - newSize1) : total - newSize1;
		layout(false);
	}

	private class USashFormLayout extends Layout {

		@Override
		protected Point computeSize(final Composite composite, final int wHint, final int hHint,
				final boolean flushCache) {
			final Control[] controls = getControls(true);
			final boolean horizontal = isHorizontal();
			Point size = new Point(0, 0);
			for (final Control control : controls) {
				size = Swts.add(size, control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache),
						horizontal ? SWT.HORIZONTAL : SWT.VERTICAL);
			}
			// One sash width per gap; no controls give no gaps.
			final int sashes = Math.max(0, controls.length - 1) * sashWidth_;
			if (horizontal) {
				size.x += sashes;
			} else {
				size.y += sashes;
			}
			// A given hint wins; otherwise each side is at least 64 pixels.
			return new Point((wHint != SWT.DEFAULT) ? wHint : Math.max(size.x, 64),
					(hHint != SWT.DEFAULT) ? hHint : Math.max(size.y, 64));
		}

		@Override
		protected void layout(final Composite composite, final boolean flushCache) {
			final Control[] controls = getControls(true);
			// Zero visible controls give zero sashes, and the add loop below then never runs
			// because its bound is -1.
			while (sashes_.size() > Math.max(0, controls.length - 1)) {
				sashes_.remove(sashes_.size() - 1).dispose();
			}
			while (sashes_.size() < controls.length - 1) {
				final Sash sash = new Sash(USashForm.this, sashStyle_);
				sash.addListener(SWT.Selection, sashListener_);
				sashes_.add(sash);
			}
			final Rectangle area = getClientArea();
			// The sashes are already in step with the controls, but an empty form or a tiny area
			// leaves every bound and recorded size as it was.
			if (controls.length == 0 || area.width <= 1 || area.height <= 1) {
				return;
			}
			final boolean horizontal = isHorizontal();
			final int[] sizes = computeSizes(controls,
					(horizontal ? area.width : area.height) - sashWidth_ * (controls.length - 1));
			int position = horizontal ? area.x : area.y;
			for (int i = 0; i < controls.length; i++) {
				// onDragSash reads this recorded size.
				getData(controls[i]).setActualSize(sizes[i]);
				if (horizontal) {
					controls[i].setBounds(position, area.y, sizes[i], area.height);
				} else {
					controls[i].setBounds(area.x, position, area.width, sizes[i]);
				}
				position += sizes[i];
				// The last control has no sash after it.
				if (i < sashes_.size()) {
					if (horizontal) {
						sashes_.get(i).setBounds(position, area.y, sashWidth_, area.height);
					} else {
						sashes_.get(i).setBounds(area.x, position, area.width, sashWidth_);
					}
					position += sashWidth_;
				}
			}
		}

		/**
		 * 固定の幅を先に取り、残りを比率で分けます。残りが足りないときは比率のコントロールを0とし、固定の幅を前から削ります。
		 */
		private int[] computeSizes(final Control[] controls, final int available) {
			final int[] sizes = new int[controls.length];
			// Sums are long so that many large weights cannot overflow int.
			long fixed = 0;
			long weights = 0;
			int proportionals = 0;
			for (final Control control : controls) {
				final long weight = getData(control).weight;
				if (weight < 0) {
					fixed -= weight;
				} else {
					weights += weight;
					proportionals++;
				}
			}
			// With available 150 and weights {1, -200}: fixed 200, overflow 50, rest 0, so the
			// sizes are 0 and 150; with available 500 they are 300 and 200.
			long overflow = Math.max(0, fixed - available);
			final long rest = Math.max(0, available - fixed);
			long given = 0;
			int done = 0;
			for (int i = 0; i < controls.length; i++) {
				final long weight = getData(controls[i]).weight;
				if (weight < 0) {
					final long cut = Math.min(overflow, -weight);
					overflow -= cut;
					sizes[i] = (int) (-weight - cut);
				} else if (++done == proportionals) {
					sizes[i] = (int) (rest - given);
				} else {
					// If every share weight is zero, the rest is split evenly.
					sizes[i] = (int) ((weights == 0) ? rest / proportionals : rest * weight / weights);
					given += sizes[i];
				}
			}
			return sizes;
		}
	}
}
