/*
 * A JFace action that deletes the current node of the active game's node list. It issues one of
 * two model commands, depending on whether that node is the last one in the list. The inner
 * Adapter follows the window controller's active collection controller and registers the action as
 * a view with that controller's event broker. It then recomputes enablement and the label when the
 * current node or the edit mode changes. setController must run before run(), because controller_
 * starts as null and run() uses it without a check.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.eclipse.jface.action.Action;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.ml.Message;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.model.NodeList;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.RemoveCurrentNode;
import org.cynovik.yukinoshita.model.cmd.RemoveLastNode;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.WindowControllerListener;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;
import org.cynovik.yukinoshita.view.provider.nlp.NodeViewLabelProvider;

public class RemoveNodeAction extends Action implements Adaptable {
    // 定数

    private final static Log log_s_ = LogFactory.getLog(RemoveNodeAction.class);

    /**
     * The label message gets either an empty string or a node label wrapped in parentheses, as
     * built by setCommandName.
     */
    private final static Message CLB_NAME = new Message(
            RemoveNodeAction.class, "clbName");

    // インスタンス変数

    private final Adapter adapter_ = new Adapter();

    /**
     * Set only by setController; run() dereferences it, so the action must not be run before that
     * call.
     */
    private WindowController controller_ = null;

    // コンストラクタ

    public RemoveNodeAction() {
        // Starts with no node name, so the label carries no parenthesised part until a current
        // node is reported.
        setCommandName("");

        // Stays disabled until the adapter sees an active collection in a valid state.
        setEnabled(false);
    }

    // public インスタンスメソッド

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

        // The adapter is returned for any type it can be assigned to, such as NodeMonitor.class or
        // Object.class, and null is returned otherwise.
        if (clazz.isAssignableFrom(adapter_.getClass())) {
            return adapter_;
        }

        return null;
    }

    /**
     * Trims the name and wraps a non-empty one in parentheses, so " 12 " becomes "(12)" while ""
     * stays "". A null name fails at trim().
     */
    private void setCommandName(String name) {
        name = name.trim();

        if (0 != name.length()) {
            name = '(' + name + ')';
        }

        setText(CLB_NAME.get(name));
    }

    /**
     * 引数からメインウィンドウコントローラーへの参照を取得し, フィールドにセットする.
     *
     * @param controller
     * @return 自身への参照
     * @throws NullPointerException
     *             引数が <code>null</code> の場合
     */
    public RemoveNodeAction setController(WindowController controller) {
        ArgumentChecker.throwIfNull(controller);

        // Detaches the adapter from any previous controller, so it is never notified by two window
        // controllers at once.
        if (null != controller_) {
            controller_.removeListener(adapter_);
        }

        controller_ = controller;
        controller_.addListener(adapter_);

        return this;
    }

    /**
     * @see Action#run()
     */
    @Override
    public void run() {

        CollectionController collectionController = controller_
                .getActiveCollectionController();
        NodeList lineOfMove = collectionController.getCollectionProxy()
                .getActive().getNodeList();

        // Identity comparison: when the current node is also the last node of the list,
        // RemoveLastNode is used; otherwise RemoveCurrentNode is used.
        if (lineOfMove.getLastNodeView() == lineOfMove.getCurrentNodeView()) {
            collectionController.getEventBroker().executeCommand(
                    new RemoveLastNode());
        } else {
            collectionController.getEventBroker().executeCommand(
                    new RemoveCurrentNode());
        }
    }

    // 内部クラス
    private class Adapter implements ControllerStatusMonitor, NodeMonitor,
            WindowControllerListener {

        /**
         * A weak reference, so the adapter does not keep a collection controller reachable on its
         * own. It starts empty, so a currentChanged call before the first changeActive only logs a
         * warning.
         */
        private Reference<CollectionController> refGfc_ = new WeakReference<CollectionController>(
                null);

        /**
         *
         * @see NodeMonitor#currentChanged(NodeView)
         */
        @Override
        public void currentChanged(NodeView node) {
            CollectionController controller = refGfc_.get();
            if (null == controller) {
                log_s_.log(LogLevel.WARN, "Lost CollectionController (BUG)");
                return;
            }

            // The node is checked only after a live controller is found, so a null node with no
            // controller is logged rather than thrown.
            ArgumentChecker.throwIfNull(node);

            setCommandName(NodeViewLabelProvider.CONTEXT.defaultProvider()
                    .getLabel(node));

            setEnabled(isValidState(controller));
        }

        /**
         *
         * @see WindowControllerListener#changeActive(CollectionController)
         */
        @Override
        public void changeActive(CollectionController active) {
            // The action is removed from the previous broker first, so it receives events only
            // from the active collection.
            CollectionController old = refGfc_.get();

            if (null != old) {
                old.getEventBroker().removeView(RemoveNodeAction.this);
            }

            refGfc_ = new WeakReference<CollectionController>(active);

            CollectionController ref = refGfc_.get();

            if (null != ref) {
                active.getEventBroker().addView(RemoveNodeAction.this);
            }

            // When the state is invalid the label is also reset to the bare name. When it is
            // valid, the label keeps whatever the last currentChanged set.
            if (isValidState(ref)) {
                RemoveNodeAction.this.setEnabled(true);
            } else {
                RemoveNodeAction.this.setEnabled(false);
                RemoveNodeAction.this.setCommandName("");
            }
        }

        /**
         * Returns false for no controller, for a list of at most one node (only the root), or when
         * the current node is the root at index 0; otherwise it follows the edit mode. For
         * example, with three nodes, the current node at index 2 and edit mode on, the result is
         * true.
         */
        private boolean isValidState(CollectionController controller) {
            if (null == controller) {
                return false;
            }

            NodeList lineOfMove = controller.getCollectionProxy().getActive()
                    .getNodeList();

            if (lineOfMove.size() <= 1) {
                return false;
            }

            NodeView rootNode = lineOfMove.getNodeView(0);
            NodeView currentNode = lineOfMove.getCurrentNodeView();

            if (currentNode == rootNode) {
                return false;
            }

            return controller.isEditMode();
        }

        @Override
        public void changeHandlerPhase(HandlerPhase phase) {
        }

        /**
         * Here enablement follows the new edit mode together with the node checks; the controller
         * already holds the new mode when this is called.
         */
        @Override
        public void setEditMode(boolean isEditMode) {
            // refGfc_ may hold nothing here; isValidState then returns false and the action is
            // disabled.
            setEnabled(isValidState(refGfc_.get()));
        }
    }
}
