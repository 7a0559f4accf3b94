/*
 * Adds or removes one move annotation property on the current node of the active game. Each
 * instance is bound to one property, or to null for an instance that removes any annotation of a
 * fixed exclusive group. The static set holds six annotation properties. The constructor derives
 * from it which properties to pass along when this instance's property is added. The inner Adapter
 * follows the active collection, the game and the current node. It switches between add and remove
 * modes and enables the action only for a node holding a move, in edit mode, with a supported game
 * type.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.ValueType;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.None;
import org.cynovik.sgf.type.SgfDouble;
import org.cynovik.sgf.util.provider.plp.BasicPropertyLabelProvider;
import org.cynovik.sgf.util.provider.plp.PropertyLabelProvider;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.model.cmd.UpdateProperty;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.WindowControllerListener;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;

/**
 * 着手のローカルアノテーションに値を付すアクションクラス。
 *
 *
 */
public class SetMoveValueAction extends AbstractAction implements Adaptable {
    // クラス変数

    private static final Set<Property> exclusives_s_;

    /**
     * Label used in add mode, filled with the property's SGF text and its display label.
     */
    private static final Message LB_ADD;

    /**
     * Label used in remove mode, with the same two arguments as LB_ADD.
     */
    private static final Message LB_REMOVE;

    /**
     * Label of the instance built with a null property.
     */
    private static final Message CLB_NO_VALUE;

    /**
     * クラス変数をスタティックイニシャライザにより初期化する。
     */
    static {
        // Six entries: TESUJI and BAD_MOVE each in both SgfDouble strengths, plus INTERESTING and
        // DOUBTFUL, which have no value. Each instance works on its own copy of this group.
        List<Property> list = new ArrayList<Property>(8);
        list.add(SgfId.TESUJI.makeProperty(SgfDouble.EMPHASIZED));
        list.add(SgfId.TESUJI.makeProperty(SgfDouble.NORMAL));
        list.add(SgfId.BAD_MOVE.makeProperty(SgfDouble.EMPHASIZED));
        list.add(SgfId.BAD_MOVE.makeProperty(SgfDouble.NORMAL));
        list.add(SgfId.INTERESTING.makeProperty(None.INSTANCE));
        list.add(SgfId.DOUBTFUL.makeProperty(None.INSTANCE));

        // Made unmodifiable because every instance starts from a copy of this shared set.
        exclusives_s_ = Collections.unmodifiableSet(new HashSet<Property>(list));

        // クラス定数
        LB_ADD = new Message(SetMoveValueAction.class, "lbAdd");
        LB_REMOVE = new Message(SetMoveValueAction.class, "lbRemove");
        CLB_NO_VALUE = new Message(SetMoveValueAction.class, "clbNoValue");
    }

    // インスタンス変数

    private final Adapter adapter_ = new Adapter();
    /**
     * Null marks the instance that removes any exclusive annotation instead of setting one.
     */
    private final Property property_;
    /**
     * Fixed at construction: every one of the six for the null instance, and an empty array for a
     * property outside the group.
     */
    private final Property[] exclusives_;

    // メンバー変数

    private PropertyLabelProvider provider_;
    private GameType gameType_;
    /**
     * Changed by the adapter on every current-node report; it is always false when property_ is
     * null.
     */
    private boolean isAddMode_;

    /**
     * 引数で指定された Property を値とする. <code>null</code> が引数に指定された場合は, 対戦モード共通値用のインスタンス.
     *
     * @param property
     *            <code>null</code> 可
     */
    public SetMoveValueAction(WindowController controller, Property property) {
        super(controller);

        property_ = property == null ? null : new Property(property);

        provider_ = new BasicPropertyLabelProvider();
        // A default until changeActive or a game update supplies the real game type.
        gameType_ = GameType.GAME;

        Set<Property> exclusives = new HashSet<Property>(exclusives_s_);

        if (property_ == null) {
            isAddMode_ = false;
        } else {
            isAddMode_ = true;

            // If the property is not one of the six, the array ends up empty. Otherwise its own
            // entry is dropped, and for a DOUBLE-valued id so is the other strength. For example,
            // TESUJI EMPHASIZED leaves both BAD_MOVE entries, INTERESTING and DOUBTFUL.
            if (!exclusives.remove(property_)) {
                exclusives.clear();
            } else {
                if (property_.sgfId().valueType().equals(ValueType.DOUBLE)) {
                    exclusives.remove(property_.sgfId().makeProperty(SgfDouble.EMPHASIZED));
                    exclusives.remove(property_.sgfId().makeProperty(SgfDouble.NORMAL));
                }
            }
        }

        exclusives_ = exclusives.toArray(new Property[exclusives.size()]);

        updateText();

        setEnabled(false);
        controller_.addListener(adapter_);
    }

    /**
     * クラスが adapter_ の型に代入可能ならば, adapter_ を返す.
     *
     * @see Adaptable#getAdapter(Class)
     */
    @Override
    public Object getAdapter(Class<?> clazz) {
        if (null == clazz) {
            return null;
        }

        if (clazz.isAssignableFrom(adapter_.getClass())) {
            return adapter_;
        }

        return null;
    }

    /**
     * @see Action#run()
     */
    @Override
    public void run() {
        // In remove mode only property_ is passed, in the last position. In add mode property_
        // goes second with exclusives_ last. The null instance also takes the second form, with
        // null second and all six exclusives last.
        UpdateProperty uc = ((!isAddMode_) && (property_ != null)) ? new UpdateProperty(null, null,
                property_) : new UpdateProperty(null, property_, exclusives_);

        controller_.getActiveCollectionController().getEventBroker().executeCommand(uc);
    }

    private void updateText() {
        if (property_ == null) {
            setText(CLB_NO_VALUE.get());
            return;
        }

        // The label shows both the raw SGF text and the provider's label for the current game
        // type.
        setText(isAddMode_ ? LB_ADD.get(property_.toSgf(), provider_.getLabel(gameType_, property_)) : LB_REMOVE.get(
                property_.toSgf(), provider_.getLabel(gameType_, property_)));
    }

    private class Adapter implements GameMonitor, NodeMonitor, ControllerStatusMonitor, WindowControllerListener {
        // メンバー変数

        private Reference<CollectionController> refGfc_ = new WeakReference<CollectionController>(null);

        /**
         * True when the current node holds a MOVE-type property; no branch enables the action
         * without it.
         */
        private boolean hasMove_ = false;

        /**
         *
         * @see WindowControllerListener#changeActive(CollectionController)
         */
        @Override
        public void changeActive(CollectionController active) {
            CollectionController old = refGfc_.get();

            if (null != old) {
                old.getEventBroker().removeView(SetMoveValueAction.this);
            }

            refGfc_ = new WeakReference<CollectionController>(active);

            if (null != active) {
                active.getEventBroker().addView(SetMoveValueAction.this);
                // Takes the game type from the newly active game before enablement and the label
                // are recomputed.
                gameType_ = active.getCollectionProxy().getActive().getGameType();
            }

            // Also runs with no active controller, which leaves the action disabled.
            update();
        }

        /**
         *
         * @see GameMonitor#update(RgtProxy)
         */
        @Override
        public void update(RgtProxy root) {
            ArgumentChecker.throwIfNull(root);

            gameType_ = root.getGameType();
            // Delegates to currentChanged, so the mode, the enablement and the label follow the
            // new game's current node.
            currentChanged(root.getCurrentNodeView());
        }

        /**
         *
         * @see NodeMonitor#currentChanged(NodeView)
         */
        @Override
        public void currentChanged(NodeView newCurrent) {
            ArgumentChecker.throwIfNull(newCurrent);

            hasMove_ = newCurrent.containsPropertyType(PropertyType.MOVE);

            if (property_ == null) {
                isAddMode_ = false;

                // The null instance is enabled when the node holds a move and any of the six ids,
                // whatever its value. This branch checks neither edit mode nor game type.
                boolean contains = false;
                for (Property p : exclusives_) {
                    if (null != newCurrent.getProperty(p.sgfId())) {
                        contains = true;
                        break;
                    }
                }

                setEnabled(hasMove_ && contains);
                return;
            }

            // 選択ノードから同じ種類のプロパティを取得する.
            Property property = newCurrent.getProperty(property_.sgfId());

            // プロパティが存在しない, または, 内容が異なる場合のみ, 追加モード.
            isAddMode_ = property == null || !property.getString().equals(property_.getString());

            // By this point the mode is add unless the node already holds the same value. For
            // example, with property_ TESUJI EMPHASIZED, a node holding TESUJI NORMAL gives add
            // mode, while the same strength gives remove mode.
            update();

            if (!isEnabled()) {
                return;
            }
        }

        /**
         * The null instance allows only the current game type, so its check always passes. A
         * property allows the game types of its SGF id, and an unsupported type gets the
         * not-in-service label and stays disabled.
         */
        private void update() {
            EnumSet<GameType> gameTypes = null;

            if (property_ == null) {
                gameTypes = EnumSet.of(gameType_);
            } else {
                gameTypes = property_.sgfId().gameTypes();
            }

            CollectionController controller = refGfc_.get();

            setEnabled((hasMove_) && (controller != null) && (controller.isEditMode()) && (gameTypes.contains(gameType_)));

            if (gameTypes.contains(gameType_)) {
                updateText();
            } else {
                setText(BasicMessages.LB_NOT_IN_SERVICE.get());
            }
        }

        @Override
        public void changeHandlerPhase(HandlerPhase phase) {
        }

        @Override
        public void setEditMode(boolean isEditMode) {
            // refGfc_ is dereferenced without a null check, so an edit-mode change is expected
            // only while a collection is active.
            currentChanged(refGfc_.get().getCollectionProxy().getActive().getNodeList().getCurrentNodeView());
        }
    }
}
