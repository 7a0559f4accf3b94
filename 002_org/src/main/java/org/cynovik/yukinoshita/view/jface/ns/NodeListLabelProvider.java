/*
 * Supplies the text, icons and colours of a table whose rows are NodeView objects. Column 0 gets
 * the move number and a status icon; column 1 gets the elapsed time, column 2 the move coordinates
 * via a replaceable CoordinatesLabelProvider, and column 3 a tree label. Icons are composed from
 * per-status overlays and cached in the shared JFace image registry under a key built from the
 * status set. Backgrounds come from a fixed palette of light non-grey colours, picked by each
 * node's variation hash.
 */
package org.cynovik.yukinoshita.view.jface.ns;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.cynovik.jface.ColorResource;
import org.cynovik.jface.ImageResource;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.lang.Strings;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.TypeParseException;
import org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider;
import org.cynovik.swt.Swts;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.jface.resource.NodeImage;
import org.cynovik.yukinoshita.view.provider.nlp.NodeViewLabelProvider;

/**
 * NodeList のラベルプロバイダ
 */
class NodeListLabelProvider implements ITableLabelProvider, ITableColorProvider
{

	/**
	 * ステータス
	 *
	 * @see NodeListLabelProvider#getColumnImage
	 */
	private static enum NodeStatus
	{
		/**
		 * Declaration order is the EnumSet iteration order, so it fixes both the cache key and the
		 * drawing order, with later overlays drawn over earlier ones.
		 */
		WHITE_MOVE(NodeImage.WHITE), //
		BLACK_MOVE(NodeImage.BLACK), //
		HAS_VARIATION(NodeImage.VNONE), //
		WARNING(NodeImage.WARNING), //
		;

		// constructor
		private NodeStatus(final ImageResource ir)
		{
			imageResource_ = ir;
		}

		// fields
		private final ImageResource imageResource_;
	}

	// static fields

	private static final Log log_s_ = LogFactory.getLog(NodeListLabelProvider.class);
	/**
	 * This is the global JFace registry, so composed icons are kept there across calls and across
	 * instances.
	 */
	private static final ImageRegistry imageRegistry_s_ = JFaceResources.getImageRegistry();

	/**
	 * コンストラクタ
	 */
	public NodeListLabelProvider()
	{
		// The provider is taken from the application context at first; setProvider can replace it
		// later.
		coordinatesLabelProvider_ = Yukinoshita.context(null)
				.getProvider(CoordinatesLabelProvider.class);
	}

	/**
	 * リソースを破棄する
	 */
	@Override
	public void dispose()
	{
	}

	/**
	 * アイコン
	 */
	@Override
	public Image getColumnImage(final Object element, final int columnIndex)
	{
		if (!(element instanceof NodeView) //
				|| columnIndex != 0)
			return null;

		NodeView e = (NodeView) element;
		Set<NodeStatus> set = EnumSet.noneOf(NodeStatus.class);
		// White is checked first, so a node with both properties shows only WHITE_MOVE, the same
		// precedence getMoveText uses.
		if (e.getProperty(SgfId.WHITE) != null)
			set.add(NodeStatus.WHITE_MOVE);
		else if (e.getProperty(SgfId.BLACK) != null)
			set.add(NodeStatus.BLACK_MOVE);
		if (e.variationSize() != 0)
			set.add(NodeStatus.HAS_VARIATION);
		if (!e.getInvalid().isEmpty())
			set.add(NodeStatus.WARNING);

		StringBuilder ss = new StringBuilder();
		// For example, a black move with variations gives "<class>/BLACK_MOVE:HAS_VARIATION:", and
		// an empty set gives a key ending in "/"; EnumSet order makes equal sets give equal keys.
		ss.append(getClass().toString()).append('/');
		for (NodeStatus i : set)
		{
			ss.append(i.name()).append(':');
		}

		String key = ss.toString();
		Image ret;
		if ((ret = imageRegistry_s_.get(key)) != null)
			return ret;

		GC g = null;
		try
		{
			// A blank 16x16 image on the current display; all overlays are drawn at 0,0, and an
			// empty status set is cached as a blank icon too.
			ret = new Image(null, 16, 16);
			g = new GC(ret);
			for (NodeStatus i : set)
			{
				g.drawImage(i.imageResource_.get(), 0, 0);
			}
			imageRegistry_s_.put(key, ret);
			return ret;
		}
		finally
		{
			// Only the GC is disposed; the image now belongs to the registry.
			Swts.disposeQuietly(g);
		}
	}

	/**
	 * 列ごとの文字表示
	 */
	@Override
	public String getColumnText(final Object element, final int columnIndex)
	{
		if (!(element instanceof NodeView))
			return null;

		NodeView view = (NodeView) element;
		switch (columnIndex)
		{
		case 0:
			return getMoveNumber(view);
		case 1:
			return getTimeLapsed(view);
		case 2:
			return getMoveText(view);
		case 3:
			return getTreeText(view);
		default:
			return "";
		}
	}

	/**
	 * 手数
	 */
	private String getMoveNumber(final NodeView view)
	{
		StringBuilder ss = new StringBuilder();
		{
			// A null move number gives an empty string rather than "null".
			Integer number = view.getMove().getNumber();
			if (number != null)
				ss.append(number);
		}
		return ss.toString();
	}

	/**
	 * 経過時間
	 */
	private String getTimeLapsed(final NodeView view)
	{
		StringBuilder ss = new StringBuilder();
		{
			Double time = view.getMove().getTimeLapsed();
			if (time != null)
			{
				if (ss.length() != 0)
				{
					ss.append(' ');
				}
				// intValue truncates, so 75.9 is formatted as 75.
				ss.append('[').append(Strings.composeDuration(time.intValue())).append(']');
			}
		}
		return ss.toString();
	}

	/**
	 * 着手
	 */
	private String getMoveText(final NodeView view)
	{
		// 着手を記録
		Property p = null;
		try
		{
			SgfPoint sp;
			if ((p = view.getProperty(SgfId.WHITE)) != null)
			{
				sp = SgfPoint.parseMove(view.getSize(), p.getString());
				return coordinatesLabelProvider_.getMoveLabel(sp);
			}
			else if ((p = view.getProperty(SgfId.BLACK)) != null)
			{
				sp = SgfPoint.parseMove(view.getSize(), p.getString());
				return coordinatesLabelProvider_.getMoveLabel(sp);
			}
		}
		catch (TypeParseException e)
		{
			// A move that fails to parse is logged together with its property, and the cell falls
			// back to an empty string.
			log_s_.log(LogLevel.WARN, "Parse error: {0} Ignore this property: {1}",
					e.getLocalizedMessage(), p);
		}
		return "";
	}

	/**
	 * ツリー
	 */
	private String getTreeText(final NodeView e)
	{
		// The tree column uses the default NodeViewLabelProvider, not coordinatesLabelProvider_.
		return NodeViewLabelProvider.CONTEXT.defaultProvider().getLabel(e);
	}

	// getter

	/**
	 * proviiderを返す。
	 */
	public CoordinatesLabelProvider getProvider()
	{
		return coordinatesLabelProvider_;
	}

	// ITableColorProvider

	/**
	 * 前景色
	 */
	@Override
	public Color getForeground(final Object element, final int columnIndex)
	{
		return MAIN_FONT.get();
	}

	/**
	 * 背景色
	 */
	@Override
	public Color getBackground(final Object element, final int columnIndex)
	{
		// Column 0 and non-node elements always use the plain background.
		if (columnIndex == 0 //
				|| !(element instanceof NodeView))
			return BACKGROUND.get();

		NodeView nv = (NodeView) element;
		int hash = nv.getVariationHash();
		// A hash of -1 means the node gets no variation colour.
		if (-1 == hash)
			return BACKGROUND.get();
		// The hash wraps around the palette; for example, hash 9 with 6 colours picks index 3.
		return VARIATIONS[hash % VARIATIONS.length].get();
	}

	@Override
	public void addListener(final ILabelProviderListener unused)
	{
		// NOP
	}

	@Override
	public void removeListener(final ILabelProviderListener unused)
	{
		// NOP
	}

	@Override
	public boolean isLabelProperty(final Object element, final String property)
	{
		return false;
	}

	// setter

	/**
	 * providerの設定
	 * @param provider
	 */
	public void setProvider(final CoordinatesLabelProvider provider)
	{
		// Null is refused because getMoveText calls the provider without checking it.
		ArgumentChecker.throwIfNull(provider);
		coordinatesLabelProvider_ = provider;
	}

	// instance fields -------------------------------------------------
	private CoordinatesLabelProvider coordinatesLabelProvider_;

	// static fields ---------------------------------------------------
	private static final ColorResource BACKGROUND = new ColorResource(25);
	private static final ColorResource MAIN_FONT = new ColorResource(24);
	private static final ColorResource[] VARIATIONS;

	static
	{
		int[] rs = new int[] { 238, 221 };
		int[] gs = new int[] { 238, 221 };
		int[] bs = new int[] { 238, 221 };
		// 2*2*2 combinations minus the 2 greys (all indexes equal) gives 6 slots, which matches
		// exactly because all three arrays have the same length.
		VARIATIONS = new ColorResource[rs.length * gs.length * bs.length - rs.length];
		int n = 0;
		for (int r = 0; r < rs.length; ++r)
		{
			for (int b = 0; b < bs.length; ++b)
			{
				for (int g = 0; g < gs.length; ++g)
				{
					// 灰色(r == g == b)は除く
					if ((r == b && b == g))
						continue;
					// Blue varies in the middle loop and green in the inner one, so the first
					// entry is r=0,b=0,g=1, that is (238, 221, 238).
					VARIATIONS[n++] = new ColorResource(rs[r], gs[g], bs[b]);
				}
			}
		}
	}
}
