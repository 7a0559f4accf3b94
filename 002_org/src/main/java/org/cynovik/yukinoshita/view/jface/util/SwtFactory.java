package org.cynovik.yukinoshita.view.jface.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.cynovik.jface.ColorResource;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.swt.USashForm;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.ContextValue;
import org.cynovik.yukinoshita.context.CurrentContext;

/**
 * SWTのコンポーネントを生成するためのファクトリークラスです。
 * <p/>
 * このクラスで生成されるオブジェクトは、
 * コンテキストの設定から影響を受けるものがあります。
 */
public class SwtFactory {
	
	// private static final クラス変数
	
	/** ゼブラ配色を施す際、奇数番目の行 (0始まりの場合は偶数番目の行) に対応する色。 */
	private static final ContextValue<RGB> CL_ZEBRA_1 = new ContextValue<RGB>(SwtFactory.class, "clZebra1", new RGB(0xff, 0xff, 0xff));
	
	/** ゼブラ配色を施す際、偶数番目の行 (0始まりの場合は奇数番目の行) に対応する色。 */
	private static final ContextValue<RGB> CL_ZEBRA_2 = new ContextValue<RGB>(SwtFactory.class, "clZebra2", new RGB(0xdd, 0xff, 0xdd));
	
	
	
	// protected コンストラクタ
	
	/**
	 * インスタンス生成不可。
	 */
	protected SwtFactory() {}
	
	
	
	// public static メソッド
	
	/**
	 * {@link org.cynovik.swt.USashForm} を生成して返します。
	 * 
	 * @param parent 親のコンポーネント。
	 * @param style スタイルのビットフラグ。
	 *   {@link org.eclipse.swt.SWT#BORDER},
	 *   {@link org.eclipse.swt.SWT#SMOOTH},
	 *   {@link org.eclipse.swt.SWT#NO_FOCUS},
	 *   {@link org.eclipse.swt.SWT#NO_BACKGROUND}
	 *   のみが有効です。
	 * @return {@link org.cynovik.swt.USashForm} のインスタンス。
	 * @throws ArgumentException
	 *   引数のいずれかが <code>null</code> のとき。
	 */
	public static USashForm createUSashForm(Composite parent, int style) {
		ArgumentChecker.throwIfNull(parent);
		
		// SMOOTH is always added to the caller's bits, so it cannot be turned off. The sash width
		// is fixed at 5 pixels for every form made here.
		USashForm form = new USashForm(parent, style | SWT.SMOOTH);
		form.setSashWidth(5);
		return form;
	}
	
	/**
	 * {@link org.eclipse.swt.widgets.Group} を生成して返します。
	 * 
	 * @param parent 親のコンポーネント。
	 * @param style スタイルのビットフラグ。
	 *   {@link org.eclipse.swt.SWT#SHADOW_IN},
	 *   {@link org.eclipse.swt.SWT#SHADOW_ETCHED_IN},
	 *   {@link org.eclipse.swt.SWT#SHADOW_ETCHED_OUT},
	 *   のみが有効です。
	 * @return {@link org.eclipse.swt.widgets.Group} のインスタンス。
	 * @throws ArgumentException
	 *   引数のいずれかが <code>null</code> のとき。
	 */
	public static Group createGroup(Composite parent, int style) {
		ArgumentChecker.throwIfNull(parent);
		
		// SHADOW_ETCHED_IN is always added, so a caller passing SWT.NULL (0) still gets an etched
		// border.
		return new Group(parent, style | SWT.SHADOW_ETCHED_IN);
	}
	
	/**
	 * チェックボタンを生成して返します。
	 * 
	 * @param parent 親のコンポーネント。
	 * @param style スタイルのビットフラグ。
	 *   {@link org.eclipse.swt.SWT#DOWN}
	 *   のみが有効です。
	 * @return チェックボタンのインスタンス。
	 * @throws ArgumentException
	 *   引数のいずれかが <code>null</code> のとき。
	 */
	public static Button createCheckButton(Composite parent, int style) {
		ArgumentChecker.throwIfNull(parent);
		
		// CHECK and FLAT are always added to the caller's bits. Only the extra bits, such as DOWN,
		// come from the caller.
		return new Button(parent, style | SWT.CHECK | SWT.FLAT);
	}
	
	/**
	 * ラジオボタンを生成して返します。
	 * 
	 * @param parent 親のコンポーネント。
	 * @param style スタイルのビットフラグ。
	 *   {@link org.eclipse.swt.SWT#DOWN}
	 *   のみが有効です。
	 * @return ラジオボタンのインスタンス。
	 * @throws ArgumentException
	 *   引数のいずれかが <code>null</code> のとき。
	 */
	public static Button createRadioButton(Composite parent, int style) {
		ArgumentChecker.throwIfNull(parent);
		
		// RADIO and FLAT are always added to the caller's bits.
		return new Button(parent, style | SWT.RADIO | SWT.FLAT);
	}
	
	
	
	// public static メソッド (GridLayout 関連)
	
	/**
	 * レイアウトマネージャ {@link org.eclipse.swt.layout.GridLayout} を生成して返します。
	 * <p/>
	 * 以下のプロパティは巨視的に設定されます（値は全てピクセル単位）。
	 * <p/>
     * <dl>
     * <dt><b>marginWidth</b>, <b>marginHeight</b></dt>
     * <dd>4</dd>
     * <dt><b>horizontalSpacing</b>, <b>verticalSpacing</b></dt>
     * <dd>4</dd>
     * </dl>
	 *<p/>
	 * このメソッドでは返値のカラム数と、カラムの幅をそろえるかどうかを指定します。
	 * {@link org.eclipse.swt.layout.GridLayout#makeColumnsEqualWidth}
	 * 
	 * @param numColumns カラムの数。
	 * @param makeColumnsEqualWidth カラムの幅をそろえるかどうか。
	 * @return レイアウトマネージャのインスタンス。
	 */
	public static GridLayout createGrid(int numColumns, boolean makeColumnsEqualWidth) {
		// Every gap is 4 pixels. For example, two columns of width w need 4 + w + 4 + w + 4 = 2w +
		// 12 pixels.
		GridLayout layout = new GridLayout(numColumns, makeColumnsEqualWidth);
		layout.marginWidth       = 4;
		layout.marginHeight      = 4;
		layout.horizontalSpacing = 4;
		layout.verticalSpacing   = 4;
		return layout;
	}
	
	/**
	 * レイアウトマネージャ {@link org.eclipse.swt.layout.GridLayout} を生成して返します。
	 * <p/>
	 * このメソッドにより生成されるマネージャは、
	 * {@link #createGrid(int, boolean)} と比較して、
	 * 空白を縮小するための設定がされています。
	 * <p/>
	 * 以下のプロパティ以外は巨視的に設定されるため、
	 * 必要に応じて個別に設定しなくてはなりません。
	 * また、値は全てピクセル単位です。
	 * <p/>
     * <dl>
     * <dt><b>marginWidth</b>, <b>marginHeight</b></dt>
     * <dd>0</dd>
     * <dt><b>horizontalSpacing</b>, <b>verticalSpacing</b></dt>
     * <dd>4</dd>
     * </dl>
	 *<p/>
	 * このメソッドでは返値のカラム数と、カラムの幅をそろえるかどうかを指定します。
	 * {@link org.eclipse.swt.layout.GridLayout#makeColumnsEqualWidth}
	 * 
	 * @param numColumns カラムの数。
	 * @param makeColumnsEqualWidth カラムの幅をそろえるかどうか。
	 * @return レイアウトマネージャのインスタンス。
	 */
	public static GridLayout createInnerGrid(int numColumns, boolean makeColumnsEqualWidth) {
		// Zero margins let a nested composite sit flush with its parent's content area. The
		// parent's own margins supply the outer space, while spacing stays at 4 pixels.
		GridLayout layout = new GridLayout(numColumns, makeColumnsEqualWidth);
		layout.marginWidth       = 0;
		layout.marginHeight      = 0;
		layout.horizontalSpacing = 4;
		layout.verticalSpacing   = 4;
		return layout;
		
	}
	
	/**
	 * レイアウトマネージャ {@link org.eclipse.swt.layout.GridLayout} を生成して返します。
	 * <p/>
	 * このメソッドにより生成されるマネージャは、
	 * {@link #createGrid(int, boolean)} と比較して、
	 * 空白を縮小するための設定がされています。
	 * <p/>
	 * 以下のプロパティ以外は巨視的に設定されるため、
	 * 必要に応じて個別に設定しなくてはなりません。
	 * また、値は全てピクセル単位です。
	 * <p/>
     * <dl>
     * <dt><b>marginWidth</b>, <b>marginHeight</b></dt>
     * <dd>2</dd>
     * <dt><b>horizontalSpacing</b>, <b>verticalSpacing</b></dt>
     * <dd>2</dd>
     * </dl>
	 *<p/>
	 * このメソッドでは返値のカラム数と、カラムの幅をそろえるかどうかを指定します。
	 * {@link org.eclipse.swt.layout.GridLayout#makeColumnsEqualWidth}
	 * 
	 * @param numColumns カラムの数。
	 * @param makeColumnsEqualWidth カラムの幅をそろえるかどうか。
	 * @return レイアウトマネージャのインスタンス。
	 */
	public static GridLayout createThinGrid(int numColumns, boolean makeColumnsEqualWidth) {
		// Every gap is 2 pixels. For example, two columns of width w need 2 + w + 2 + w + 2 = 2w +
		// 6 pixels.
		GridLayout layout = new GridLayout(numColumns, makeColumnsEqualWidth);
		layout.marginWidth       = 2;
		layout.marginHeight      = 2;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing   = 2;
		return layout;
	}
	
	/**
	 * レイアウトマネージャ {@link org.eclipse.swt.layout.GridLayout} を生成して返します。
	 * <p/>
	 * このメソッドにより生成されるマネージャは、
	 * {@link #createGrid(int, boolean)} と比較して、
	 * 空白を縮小するための設定がされています。
	 * <p/>
	 * 以下のプロパティ以外は巨視的に設定されるため、
	 * 必要に応じて個別に設定しなくてはなりません。
	 * また、値は全てピクセル単位です。
	 * <p/>
     * <dl>
     * <dt><b>marginWidth</b>, <b>marginHeight</b></dt>
     * <dd>0</dd>
     * <dt><b>horizontalSpacing</b>, <b>verticalSpacing</b></dt>
     * <dd>2</dd>
     * </dl>
	 *<p/>
	 * このメソッドでは返値のカラム数と、カラムの幅をそろえるかどうかを指定します。
	 * {@link org.eclipse.swt.layout.GridLayout#makeColumnsEqualWidth}
	 * 
	 * @param numColumns カラムの数。
	 * @param makeColumnsEqualWidth カラムの幅をそろえるかどうか。
	 * @return レイアウトマネージャのインスタンス。
	 */
	public static GridLayout createThinInnerGrid(int numColumns, boolean makeColumnsEqualWidth) {
		// This has no margins, for nesting, and 2-pixel spacing. Two columns of width w need
		// exactly 2w + 2 pixels.
		GridLayout layout = new GridLayout(numColumns, makeColumnsEqualWidth);
		layout.marginWidth       = 0;
		layout.marginHeight      = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing   = 2;
		return layout;
	}
	
	
	
	// public static メソッド (配色)
	
	/**
	 * テーブルの各セルに対して背景色を決めます。
	 * このメソッドを用いることで、ゼブラ配色を容易に施すことができます。
	 * 
	 * @param row テーブルの各行。０始まり。
	 * @return テーブルに施す色。
	 */
	public static Color getZebraColor(int row) {
		// Both colors are read from the context on every call, so a changed clZebra1 or clZebra2
		// value applies the next time a row is colored.
		CurrentContext context = Yukinoshita.context(null);
		// Row 0 gets clZebra1 and row 1 gets clZebra2, alternating from there. A negative even row
		// gives 0 and takes clZebra1. A negative odd row gives -1, not 1, but still falls to
		// clZebra2.
		return ColorResource.get(row % 2 == 0 ? context.getAttribute(CL_ZEBRA_1) : context.getAttribute(CL_ZEBRA_2));
	}
	
}
